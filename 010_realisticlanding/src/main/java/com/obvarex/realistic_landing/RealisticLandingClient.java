package com.obvarex.realistic_landing;

import net.fabricmc.api.ClientModInitializer;

public final class RealisticLandingClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Client-only entry point; adds the HUD render callback once at startup.
        LandingHud.register();
    }
}
