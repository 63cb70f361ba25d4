package com.obvarex.realistic_landing;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * The client entry point hooks this addon's landing HUD and SharedFlightHud into HUD rendering. It
 * passes each received report packet's vehicle, report and open flag to LandingClientReports,
 * registers the ENGINE key binding only when it is non-null, and runs LandingClientControls.tick
 * at the end of each client tick.
 */
public final class RealisticLandingClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        LandingHud.register();
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> SharedFlightHud.render(graphics));
        ClientPlayNetworking.registerGlobalReceiver(LandingNetworking.ReportPacket.TYPE,
                (packet, context) -> LandingClientReports.accept(packet.vehicle(), packet.report(), packet.open()));
        if (LandingClientControls.ENGINE != null) KeyBindingHelper.registerKeyBinding(LandingClientControls.ENGINE);
        ClientTickEvents.END_CLIENT_TICK.register(LandingClientControls::tick);
    }
}
