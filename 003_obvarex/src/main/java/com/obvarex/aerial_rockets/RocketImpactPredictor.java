/*
 * Predicts where a rocket fired straight ahead would hit by stepping a simulated flight one tick
 * at a time through ignition delay, boost, sustain and coast, raycasting each step against the
 * world. predict fronts calculate with a per-vehicle cache that serves a result for three vehicle
 * ticks. calculate reads that same cache to smooth the new impact point toward the previous one,
 * so the lookup must happen before predict stores the new entry.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

import org.joml.Vector3f;

public final class RocketImpactPredictor {
    /**
     * Weakly keyed, so an entry goes once its vehicle is no longer referenced elsewhere; access is
     * serialised because only the synchronized predict reaches calculate.
     */
    private static final Map<InventoryVehicleEntity, CachedPrediction>
            CACHE = new WeakHashMap<>();

    private RocketImpactPredictor() {}

    public static synchronized Prediction predict(InventoryVehicleEntity vehicle) {
        CachedPrediction cached = CACHE.get(vehicle);
        // Example: a result computed at vehicle tick 100 is reused at ticks 101 and 102 and
        // recomputed at 103; a cached null, meaning no impact found, is reused the same way.
        if (cached != null
                && vehicle.field_6012 - cached.vehicleTick() < 3) {
            return cached.prediction();
        }
        // calculate runs before the put so its smoothing step still sees the previous entry.
        Prediction calculated = calculate(vehicle);
        // A prediction is reused for up to three vehicle ticks before the path is traced again.
        CACHE.put(vehicle, new CachedPrediction(vehicle.field_6012, calculated));
        return calculated;
    }

    private static Prediction calculate(InventoryVehicleEntity vehicle) {
        Vector3f rawForward = vehicle.getForwardDirection();
        class_243 direction = new class_243(rawForward.x(), rawForward.y(), rawForward.z())
                .method_1029();
        // Launch point slightly ahead of the aircraft's centre.
        class_243 position = vehicle.method_5829().method_1005().method_1019(direction.method_1021(1.72));
        // Initial velocity is 2.35 along the nose plus the aircraft's own velocity; if that sum is
        // essentially zero there is no path to trace.
        class_243 velocity = direction.method_1021(2.35).method_1019(vehicle.getSpeedVector());
        if (velocity.method_1027() < 1.0E-6) return null;

        AerialRocketsConfig config = AerialRocketsAddon.CONFIG;
        double maximumDistance = config.maxRange;
        class_243 current = position;
        double traveled = 0.0;
        class_239 impact = null;
        int impactTick = 0;
        // The trace ends after 240 steps, once the travelled distance reaches the configured
        // maximum range, or when speed falls below 0.001.
        for (int tick = 0;
             tick < 240 && traveled < maximumDistance; tick++) {
            double speed = velocity.method_1033();
            if (speed < 0.001) break;
            // During the ignition delay no branch applies and velocity carries over unchanged.
            // Boost and sustain rescale the vector to keep its direction while its length becomes
            // speed plus the acceleration, capped at the maximum; e.g. speed 2.35, acceleration
            // 0.3 and cap 4 give a factor of 2.65/2.35. After the motor ticks each step multiplies
            // by the coast drag.
            if (tick >= config.ignitionDelayTicks && tick < config.ignitionDelayTicks
                    + config.boostTicks) {
                velocity = velocity.method_1021(Math.min(config.maximumMissileSpeed,
                        speed + config.boostAcceleration) / speed);
            } else if (tick < config.ignitionDelayTicks + config.boostTicks
                    + config.sustainTicks && tick >= config.ignitionDelayTicks
                    + config.boostTicks) {
                velocity = velocity.method_1021(Math.min(config.maximumMissileSpeed,
                        speed + config.sustainAcceleration) / speed);
            } else if (tick >= config.ignitionDelayTicks + config.boostTicks
                    + config.sustainTicks) {
                velocity = velocity.method_1021(config.coastDrag);
            }
            class_243 next = current.method_1019(velocity);
            // Each step casts from the current to the next point, excluding the vehicle; any
            // result other than a miss ends the trace, and a hit on the first step gives
            // impactTick 1.
            class_239 stepHit = vehicle.method_37908().method_17742(new class_3959(
                    current, next, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, vehicle));
            if (stepHit.method_17783() != class_239.class_240.field_1333) {
                impact = stepHit;
                impactTick = tick + 1;
                break;
            }
            traveled += current.method_1022(next);
            current = next;
        }
        // A path that hits nothing within the limits yields null, which predict caches as well.
        if (impact == null) return null;

        class_243 impactPosition = impact.method_17784();
        CachedPrediction previous = CACHE.get(vehicle);
        if (previous != null && previous.prediction() != null) {
            class_243 previousImpact = previous.prediction().position();
            // Small shifts are smoothed; larger jumps move the marker at once.
            if (previousImpact.method_1025(impactPosition) < 32.0 * 32.0) {
                impactPosition = previousImpact.method_35590(impactPosition, 0.46);
            }
        }
        // Measured from the launch point to the smoothed position, not to the raw hit.
        double distance = position.method_1022(impactPosition);
        return new Prediction(impactPosition, distance, Math.max(1, impactTick));
    }

    public record Prediction(class_243 position, double distance, int ticksToImpact) {}

    private record CachedPrediction(int vehicleTick, Prediction prediction) {}
}
