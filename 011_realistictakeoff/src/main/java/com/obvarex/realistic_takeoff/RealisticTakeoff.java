/*
 * Server- and common-side entry point: it holds the mod id and the config shared by the rest of
 * the mod, and on startup it only logs a line.
 */
package com.obvarex.realistic_takeoff;

import net.fabricmc.api.ModInitializer;

public final class RealisticTakeoff implements ModInitializer {
	public static final String MOD_ID = "immersive-aircraft-realistic-takeoff-addon";
	/**
	 * Loaded once, when this class is first used; the HUD reads its anchor, offsets and rating
	 * display time from here.
	 */
	public static final TakeoffConfig CONFIG = TakeoffConfig.load();

	@Override
	public void onInitialize() {
		System.out.println("[Realistic Takeoff] 3.1.0 runway and rotation model loaded.");
	}
}
