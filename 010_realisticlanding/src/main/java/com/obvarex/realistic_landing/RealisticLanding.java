/*
 * The common entry point loads the config once into a static field when the class loads. It then
 * registers networking, hooks LandingCommands into each command registration event, and calls
 * LandingCommands.clear when a server stops.
 */
package com.obvarex.realistic_landing;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public final class RealisticLanding implements ModInitializer {
    public static final String MOD_ID = "immersive-aircraft-realistic-landing-addon";
    public static final LandingConfig CONFIG = LandingConfig.load();

    @Override
    public void onInitialize() {
        LandingNetworking.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> LandingCommands.register(dispatcher));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LandingCommands.clear());
        System.out.println("[Realistic Landing] 3.2.0 landing and taxi model loaded.");
    }
}
