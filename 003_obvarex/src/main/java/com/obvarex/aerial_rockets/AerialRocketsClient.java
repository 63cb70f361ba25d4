/*
 * Client-only wiring on the mod bus: it attaches renderers to the rocket and countermeasure entity
 * types, forwards key mapping registration to AerialRocketsControls, and gives each missile
 * profile's pod item a RocketPodRenderer during client setup.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.WeaponRendererRegistry;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = AerialRocketsAddon.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AerialRocketsClient {
    private AerialRocketsClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AerialRocketsAddon.ROCKET.get(), RocketEntityRenderer::new);
        event.registerEntityRenderer(AerialRocketsAddon.COUNTERMEASURE.get(), CountermeasureRenderer::new);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        AerialRocketsControls.register(event);
    }

    /**
     * Runs on the main thread via enqueueWork, after items are registered so that podItem lookups
     * resolve.
     */
    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            for (MissileProfile profile : MissileProfile.values()) {
                // The model id comes from the lowercased enum name, for example COORDINATE becomes
                // aerial_rockets:rocket_pod_coordinate. Renaming a profile therefore changes which
                // model it loads.
                RocketPodRenderer renderer = new RocketPodRenderer(AerialRocketsAddon.id("rocket_pod_" + profile.name().toLowerCase(Locale.ROOT)));
                // The renderer is keyed by the pod item's registry key, so each profile needs a
                // pod item from AircraftLoadout.podItem.
                WeaponRendererRegistry.register(BuiltInRegistries.ITEM.getKey(AircraftLoadout.podItem(profile)), renderer);
            }
        });
    }
}
