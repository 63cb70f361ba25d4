/*
 * The mod's Fabric client entrypoint: it attaches renderers to the rocket and countermeasure entity
 * types, forwards key mapping registration to AerialRocketsControls, gives each missile profile's
 * pod item a RocketPodRenderer, receives the server's payloads, and hooks the controls into the
 * client tick, the HUD into the frame and the target marker into the world pass.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.WeaponRendererRegistry;
import immersive_aircraft.cobalt.registration.Registration;

import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_7923;

public final class AerialRocketsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        registerRenderers();
        registerKeyMappings();
        clientSetup();
        // The server's payloads, each to its client handler.
        ClientPlayNetworking.registerGlobalReceiver(AerialRocketsNetworking.LockStatePayload.TYPE,
                (payload, context) -> AerialRocketsClientNetworking.handleLockState(payload));
        ClientPlayNetworking.registerGlobalReceiver(AerialRocketsNetworking.TargetLockWarningPayload.TYPE,
                (payload, context) -> AerialRocketsClientNetworking.handleTargetLockWarning(payload));
        ClientPlayNetworking.registerGlobalReceiver(AerialRocketsNetworking.CombatFeedbackPayload.TYPE,
                (payload, context) -> AerialRocketsClientNetworking.handleCombatFeedback(payload));
        ClientPlayNetworking.registerGlobalReceiver(CoordinateNetworking.FlightState.TYPE,
                (payload, context) -> CoordinateFlightHud.receive(payload));
        ClientPlayNetworking.registerGlobalReceiver(CoordinateNetworking.Response.TYPE,
                (payload, context) -> CoordinateScreen.receive(payload.result()));
        ClientTickEvents.END_CLIENT_TICK.register(AerialRocketsControls::tick);
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> RocketHud.draw(graphics));
        HomingTargetRenderer.register();
    }

    public static void registerRenderers() {
        Registration.register(AerialRocketsAddon.ROCKET.get(), RocketEntityRenderer::new);
        Registration.register(AerialRocketsAddon.COUNTERMEASURE.get(), CountermeasureRenderer::new);
    }

    public static void registerKeyMappings() {
        AerialRocketsControls.register();
    }

    /**
     * Runs after the main entrypoint registered the items, so that podItem lookups resolve.
     */
    public static void clientSetup() {
        for (MissileProfile profile : MissileProfile.values()) {
            // The model id comes from the lowercased enum name, for example COORDINATE becomes
            // aerial_rockets:rocket_pod_coordinate. Renaming a profile therefore changes which
            // model it loads.
            RocketPodRenderer renderer = new RocketPodRenderer(AerialRocketsAddon.id("rocket_pod_" + profile.name().toLowerCase(Locale.ROOT)));
            // The renderer is keyed by the pod item's registry key, so each profile needs a
            // pod item from AircraftLoadout.podItem.
            WeaponRendererRegistry.register(class_7923.field_41178.method_10221(AircraftLoadout.podItem(profile)), renderer);
        }
    }
}
