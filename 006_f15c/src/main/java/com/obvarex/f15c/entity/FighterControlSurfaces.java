/*
 * Maps pilot commands to control-surface deflections. input turns the smoothed stick into a
 * target in -1..1 for the surface actuators (non-finite input reads as neutral). tail gives one
 * all-moving stabilator's angle in degrees: pitch moves both sides together, roll moves them
 * against each other by side (-1 left, +1 right), within ±maxDeg.
 */
package com.obvarex.f15c.entity;

/** Static control-surface laws. */
public final class FighterControlSurfaces {
    private FighterControlSurfaces() {}

    public static float input(float smoothedStick) {
        return Float.isFinite(smoothedStick) ? EagleHandling.clamp(smoothedStick, -1f, 1f) : 0f;
    }

    public static float tail(float pitch, float roll, int side, float pitchDeg, float rollDeg, float maxDeg) {
        float angle = input(pitch) * pitchDeg + side * input(roll) * rollDeg;
        return EagleHandling.clamp(angle, -maxDeg, maxDeg);
    }
}
