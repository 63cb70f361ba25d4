/*
 * Stateless ground-handling math. The contact test gates compression and steering, and both return
 * zero when it fails. Non-finite inputs become zero instead of being passed on.
 */
package com.obvarex.f15c.entity;

/** Airfield contact, suspension compression, and nosewheel-steering laws. */
public final class FighterGroundSupport {
    private FighterGroundSupport() {}

    public static boolean contact(double gap, float gear, double verticalSpeed) {
        return Float.isFinite(gear) && gear > 0.95F
                && Double.isFinite(gap) && gap >= -.35 && gap <= .18
                && verticalSpeed <= .08;
    }

    public static float compression(double gap, boolean contact) {
        // Full travel spans 0.40 below the 0.18 contact gap, e.g. gap .18 gives 0, gap -.22 gives
        // 1, and gap -.35 clamps to 1.
        return contact ? (float) Math.max(0, Math.min(1, (.18 - gap) / .40)) : 0;
    }

    public static float slope(double fore, double aft, double span) {
        if (!Double.isFinite(fore) || !Double.isFinite(aft) || !Double.isFinite(span) || span <= 0) return 0;
        return (float) Math.max(-10, Math.min(10, Math.toDegrees(Math.atan2(fore - aft, span))));
    }

    public static float approach(float value, float target, float step) {
        if (!Float.isFinite(value)) value = 0;
        if (!Float.isFinite(target)) target = 0;
        // Moves at most step per call, e.g. value 0, target 1, step .1 gives .1.
        return value + Math.max(-step, Math.min(step, target - value));
    }

    public static float steering(float stick, double speed, boolean contact) {
        return contact && Float.isFinite(stick) && Double.isFinite(speed)
                ? Math.max(-1, Math.min(1, stick)) / (1 + (float) Math.max(0, speed) * 3f)
                : 0;
    }
}
