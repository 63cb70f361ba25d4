package com.obvarex.realistic_landing;

import net.fabricmc.api.ModInitializer;

public final class RealisticLanding implements ModInitializer {
    public static final String MOD_ID = "immersive-aircraft-realistic-landing-addon";
    /**
     * Loaded once, when this class initializes; the HUD reads it every frame.
     */
    public static final LandingConfig CONFIG = LandingConfig.load();

    @Override
    public void onInitialize() {
        System.out.println("[Realistic Landing] 3.2.0 landing and taxi model loaded.");
    }
}
