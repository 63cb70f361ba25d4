/*
 * Client entry point: it loads the config, hands it and a new GamepadManager to ControllerRuntime,
 * then registers the per-tick, per-frame and shutdown handlers with Fabric events, plus the HUD.
 */
package com.obvarex.immersive_controls;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_310;

public final class ImmersiveControlsClient implements ClientModInitializer {
	public static final String MOD_ID = "gamepad-immersive-aircraft";
	/**
	 * Set once in onInitializeClient, and the same object is passed to ControllerRuntime.
	 */
	public static ImmersiveControlsConfig CONFIG;

	@Override
	public void onInitializeClient() {
		CONFIG = ImmersiveControlsConfig.load();
		// Initialization comes before registration, so the first tick already finds config and
		// gamepad set.
		ControllerRuntime.initialize(CONFIG, new GamepadManager());

		ClientTickEvents.START_CLIENT_TICK.register(ControllerRuntime::tick);
		WorldRenderEvents.START_MAIN.register(context -> ControllerRuntime.renderFrame(class_310.method_1551()));
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ControllerRuntime.shutdown());
		ImmersiveControlsHud.register();

		System.out.println("[Immersive Aircraft: Controller Support] 1.3.0 loaded.");
	}
}
