/*
 * Answers per-aircraft detail questions for the fighter renderers. It gathers three inputs:
 * squared distance from the renderer's m_109153_ position to the aircraft, whether the client's
 * view entity belongs to that aircraft's crew, and the performance toggle from F15CConfig. It
 * forwards them to FighterRenderPolicy, which holds the thresholds. Each query recomputes distance
 * and crew state, so several queries in one frame repeat that work.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterRenderPolicy;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

/** Central player-centric distance/performance budgets for the fighter models. */
public final class FighterRenderBudget {
    private FighterRenderBudget() {}

    public static boolean isCrewView(AircraftEntity aircraft) {
        // When there is no view entity the result is false; otherwise it is true only when that
        // entity's m_20202_ result is this very aircraft.
        Entity view = Minecraft.m_91087_().m_91288_();
        return view != null && view.m_20202_() == aircraft;
    }

    public static double distanceSquared(AircraftEntity aircraft) {
        Minecraft mc = Minecraft.m_91087_();
        // Without a loaded level the distance is positive infinity, so any distance test of the
        // form d < limit fails.
        return mc.f_91073_ == null ? Double.POSITIVE_INFINITY
            : mc.f_91063_.m_109153_().m_90583_().m_82557_(aircraft.m_20182_());
    }

    private static boolean optimized() {
        // Read on every query rather than cached here.
        return F15CConfig.get().performanceOptimizationsEnabled;
    }

    public static boolean instruments(AircraftEntity aircraft) {
        // Unlike the other queries, instruments does not take the performance toggle.
        return FighterRenderPolicy.instruments(distanceSquared(aircraft), isCrewView(aircraft));
    }

    public static boolean mechanicalDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.mechanical(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    public static boolean exhaustDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.exhaust(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    public static boolean dynamicLighting(AircraftEntity aircraft) {
        return FighterRenderPolicy.lighting(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    public static boolean audioDetail(AircraftEntity aircraft) {
        return FighterRenderPolicy.audioDetail(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    public static boolean audible(AircraftEntity aircraft) {
        return FighterRenderPolicy.audible(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }

    public static int meshLevel(AircraftEntity aircraft) {
        return FighterRenderPolicy.meshLevel(distanceSquared(aircraft), isCrewView(aircraft), optimized());
    }
}
