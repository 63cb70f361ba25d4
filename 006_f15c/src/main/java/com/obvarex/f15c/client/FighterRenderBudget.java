/*
 * Turns live client state into per-aircraft detail decisions. Each public query measures the
 * squared distance, checks whether the camera entity rides the aircraft, and reads the performance
 * switch. It then hands these to the matching FighterRenderPolicy method. Nothing is cached, so
 * every query re-reads the client and the config, and two queries in one frame can disagree if
 * that state changes between them.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterRenderPolicy;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Client-side render and audio detail decisions for a fighter, based on the
 * camera distance, whether the camera rides the aircraft, and the
 * performance-optimization setting.
 */
public final class FighterRenderBudget {
    /**
     * The class holds only static queries, and the private constructor means no instance is made.
     */
    private FighterRenderBudget() { }

    /** True when the camera entity is riding this aircraft. */
    public static boolean isCrewView(AircraftEntity aircraft) {
        class_1297 camera = class_310.method_1551().method_1560();
        // The comparison is by identity. With no camera entity the result is false, so the
        // aircraft is treated as seen from outside.
        return camera != null && camera.method_5854() == aircraft;
    }

    /** Squared camera-to-aircraft distance; {@code +inf} when no world is loaded. */
    public static double distanceSquared(AircraftEntity aircraft) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) {
            // Infinity puts the aircraft beyond any distance threshold FighterRenderPolicy
            // compares against.
            return Double.POSITIVE_INFINITY;
        }
        // Thresholds in the policy therefore work in squared blocks; for example, a 64-block
        // cut-off corresponds to 4096.
        return mc.field_1773.method_19418().method_19326().method_1025(aircraft.method_19538());
    }

    /** The performance-optimization switch from the config. */
    private static boolean optimized() {
        // This is read on every call, so a changed setting takes effect at the next query without
        // restarting anything.
        return F15CConfig.get().performanceOptimizationsEnabled;
    }

    /** Whether instruments are drawn. Independent of the performance switch. */
    public static boolean instruments(AircraftEntity aircraft) {
        return FighterRenderPolicy.instruments(distanceSquared(aircraft), isCrewView(aircraft));
    }

    /** Whether mechanical detail is drawn. */
    public static boolean mechanicalDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.mechanical(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    /** Whether exhaust detail is drawn. */
    public static boolean exhaustDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.exhaust(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    /** Whether dynamic lighting is used. */
    public static boolean dynamicLighting(AircraftEntity aircraft) {
        return FighterRenderPolicy.lighting(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    /** Whether detailed audio is played. */
    public static boolean audioDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.audioDetail(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    /** Whether this fighter's sounds play at all. */
    public static boolean audible(AircraftEntity aircraft) {
        return FighterRenderPolicy.audible(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    /** The mesh detail level to render. */
    public static int meshLevel(AircraftEntity aircraft) {
        // The range of levels is decided entirely by FighterRenderPolicy.meshLevel.
        return FighterRenderPolicy.meshLevel(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }
}
