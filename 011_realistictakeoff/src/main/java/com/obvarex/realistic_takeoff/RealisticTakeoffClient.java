/*
 * Client entry point that hooks the takeoff panel and SharedFlightHud into HUD rendering,
 * registers the training key binding and runs TakeoffClientControls.tick at the end of every
 * client tick.
 */
package com.obvarex.realistic_takeoff;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class RealisticTakeoffClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		TakeoffHud.register();
		HudRenderCallback.EVENT.register((graphics, tickCounter) -> SharedFlightHud.render(graphics));
		KeyBindingHelper.registerKeyBinding(TakeoffClientControls.TRAINING);
		ClientTickEvents.END_CLIENT_TICK.register(TakeoffClientControls::tick);
	}
}
