/*
 * Common-side entry point that initializes the shared mod code and registers the gear packet
 * receiver and the practice commands. It also wires server tick, entity-load and tracking events
 * into FighterPractice and FighterWeaponSync.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.spar.FighterPractice;

import immersive_aircraft.fabric.CommonFabric;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;

public final class F15CFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        new CommonFabric();
        F15CImmersiveAircraft.init();
        EagleGearNetworking.register();
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                FighterPractice.register(dispatcher));

        // Both END_SERVER_TICK listeners run every server tick in registration order,
        // FighterPractice before FighterWeaponSync.
        ServerTickEvents.END_SERVER_TICK.register(FighterPractice::tick);
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) ->
                FighterWeaponSync.track(entity));
        ServerTickEvents.END_SERVER_TICK.register(FighterWeaponSync::tick);
        EntityTrackingEvents.START_TRACKING.register(FighterWeaponSync::tracking);
    }
}
