/*
 * Grades a shot from a vehicle into one of seven labelled, coloured Assessment values. assess
 * first returns early for a missing target or an unlocked snapshot. It then checks a minimum and a
 * maximum distance, and only after both pass does it blend seeker signal, remaining range and
 * target motion into a score. Score thresholds then choose between MARGINAL, GOOD and OPTIMAL.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.class_1297;
import net.minecraft.class_243;

/**
 * Firing-solution advisor. Rates a shot from target distance, seeker signal and the target's
 * opening speed along the line of sight.
 */
public final class LaunchEnvelope {
    private LaunchEnvelope() {
    }

    public static Assessment assess(VehicleEntity source, HomingLockManager.LockSnapshot lock) {
        class_1297 target = lock.target();
        if (target == null) {
            return Assessment.NO_TARGET;
        }
        if (!lock.locked()) {
            return Assessment.HOLD_FOR_LOCK;
        }
        class_243 sourcePoint = source.method_5829().method_1005();
        class_243 targetPoint = target.method_5829().method_1005();
        class_243 separation = targetPoint.method_1020(sourcePoint);
        double distance = separation.method_1033();
        // Minimum standoff is 1.45 times the configured arming distance but never under 16. An
        // arming distance of 8 gives 16, one of 20 gives 29, and any distance at or inside it is
        // TOO_CLOSE.
        double safeDistance = Math.max(16.0, AerialRocketsAddon.CONFIG.armingDistance * 1.45);
        if (distance <= safeDistance) {
            return Assessment.TOO_CLOSE;
        }
        // Useful range is the smaller of the configured maximum and the profile's lock range.
        // Shots from 92% of it outward are LOW_ENERGY, so a range of 200 cuts off at 184, and a
        // non-positive range always lands here.
        double usefulRange = Math.min(AerialRocketsAddon.CONFIG.maxRange, HomingTargeting.lockRange(lock.profile()));
        if (distance >= usefulRange * 0.92) {
            return Assessment.LOW_ENERGY;
        }
        class_243 lineOfSight = distance > 0.001 ? separation.method_1021(1.0 / distance) : class_243.field_1353;
        class_243 relativeVelocity = target.method_18798().method_1020(source.method_18798());
        double openingSpeed = relativeVelocity.method_1026(lineOfSight);
        // Earlier checks keep distance below 92% of usefulRange, so this factor is at least 0.08
        // here; the clamp bounds it anyway.
        double rangeFactor = clamp(1.0 - distance / usefulRange, 0.0, 1.0);
        // Higher openingSpeed lowers this factor, reaching 0 at about 1.33 or above, while values
        // down to about -0.89 raise it to its cap of 1.
        double motionFactor = clamp(0.60 - openingSpeed * 0.45, 0.0, 1.0);
        // Weights sum to 1. For example, signal 1.0, distance 100 of 200 (rangeFactor 0.5) and
        // openingSpeed 0 (motionFactor 0.6) give 0.5 + 0.175 + 0.09 = 0.765, which is OPTIMAL;
        // signal 0.7 gives 0.615, which is GOOD.
        double score = lock.signal() * 0.50 + rangeFactor * 0.35 + motionFactor * 0.15;
        if (score >= 0.75) {
            return Assessment.OPTIMAL;
        }
        if (score >= 0.56) {
            return Assessment.GOOD;
        }
        return Assessment.MARGINAL;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    public enum Assessment {
        NO_TARGET("NO TARGET", 0xFFA8AD9D),
        HOLD_FOR_LOCK("HOLD FOR LOCK", 0xFFFFC83D),
        TOO_CLOSE("TOO CLOSE", 0xFFFF4938),
        LOW_ENERGY("LOW ENERGY", 0xFFFF7A38),
        MARGINAL("MARGINAL SHOT", 0xFFFFC83D),
        GOOD("GOOD SHOT", 0xFF9BE36F),
        OPTIMAL("OPTIMAL SHOT", 0xFF66E283);

        private final String label;
        private final int color;

        Assessment(String label, int color) {
            this.label = label;
            this.color = color;
        }

        public String label() {
            return label;
        }

        public int color() {
            return color;
        }
    }
}
