/*
 * Wires the client into Fabric at startup: it registers key bindings, runs CameraZoomClient.tick
 * at the end of every client tick, saves the config when the client is stopping, and draws the HUD
 * on each HUD render.
 */
package com.obvarex.camera_zoom;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class CameraZoomFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        CameraZoomClient.registerKeys(KeyBindingHelper::registerKeyBinding);
        ClientTickEvents.END_CLIENT_TICK.register(CameraZoomClient::tick);
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> CameraZoomClient.saveNow());
        HudRenderCallback.EVENT.register((graphics, delta) -> CameraZoomHud.draw(graphics, delta.method_60637(false)));
    }
}
