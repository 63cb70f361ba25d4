package com.obvarex.realistic_takeoff;

import net.fabricmc.api.ClientModInitializer;

public final class RealisticTakeoffClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Registered once here. From then on the HUD callback runs on every frame.
		TakeoffHud.register();
	}
}
