package com.obvarex.realistic_takeoff;

import static com.obvarex.realistic_takeoff.TakeoffController.clamp;
import static com.obvarex.realistic_takeoff.TakeoffController.inverseLerp;
import static com.obvarex.realistic_takeoff.TakeoffController.smoothstep;

/**
 * Pure takeoff maths for the controller and the engine switch. Speeds are in blocks per tick,
 * accelerations in blocks per tick per tick, throttles are engine targets from 0 to 1.
 */
public final class TakeoffMotionModel {
    /**
     * Vr as a share of the speed at which the wings carry the whole weight.
     */
    public static final float ROTATION_SHARE = 0.90f;
    /**
     * V2 as a share of the same speed: a little above it, so the climb has margin.
     */
    public static final float SAFETY_SHARE = 1.05f;
    /**
     * Longest ground run an estimate reports, in blocks; an airplane that no longer accelerates
     * would otherwise need an endless runway.
     */
    public static final float MAXIMUM_GROUND_RUN = 999f;

    private TakeoffMotionModel() {}

    /**
     * Idle detent: a throttle request below idle stops at idle, a stopped engine left at zero stays
     * off, and the engine switch passes through.
     */
    public static float engineTarget(float current, float requested, float idleThrottle, boolean fromSwitch) {
        if (fromSwitch || requested >= idleThrottle) return requested;
        if (current <= 0f && requested <= 0f) return requested;
        return idleThrottle;
    }

    /**
     * Horizontal speed at which the wings carry the whole weight: 0.1 / lift, so 0.667 for the
     * biplane's lift of 0.15.
     */
    public static float fullLiftSpeed(float lift) {
        return 0.1f / Math.max(0.01f, lift);
    }

    /**
     * How much faster a heavier airplane must go: heavy designs up to 15 % (log of mass above 1,
     * times 0.04), payload half its load (lift grows with the square of speed, so 20 % more weight
     * needs about 10 % more speed).
     */
    public static float weightFactor(float mass, float payloadLoad) {
        float massFactor = 1f + clamp((float) Math.log1p(Math.max(0f, mass - 1f)) * 0.04f, 0f, 0.15f);
        return massFactor * (1f + clamp(payloadLoad, 0f, 0.20f) * 0.5f);
    }

    /**
     * Vr: 0.9 × the full-lift speed, raised by weight, times the profile's multiplier; clamped to
     * 0.15..3. The biplane empty gives 0.60.
     */
    public static float rotationSpeed(float lift, float mass, float payloadLoad, float multiplier) {
        return clamp(fullLiftSpeed(lift) * ROTATION_SHARE * weightFactor(mass, payloadLoad) * multiplier, 0.15f, 3f);
    }

    /**
     * V2: 1.05 × the full-lift speed, raised the same way; the biplane empty gives 0.70.
     */
    public static float safetySpeed(float lift, float mass, float payloadLoad, float multiplier) {
        return clamp(fullLiftSpeed(lift) * SAFETY_SHARE * weightFactor(mass, payloadLoad) * multiplier, 0.15f, 3.5f);
    }

    /**
     * Mean ground acceleration the stats promise at takeoff power: half the engine's push per tick,
     * as rolling and air drag eat the rest on the way to Vr; weight slows it. The biplane gives
     * 0.015.
     */
    public static float groundAcceleration(float engineSpeed, float mass, float payloadLoad) {
        return Math.max(0.002f, engineSpeed * 0.5f / weightFactor(mass, payloadLoad));
    }

    /**
     * Ground distance from the current speed to the target at a constant acceleration,
     * (target² - speed²) / 2a; 0 once there, capped at MAXIMUM_GROUND_RUN.
     */
    public static float groundRun(float speed, float target, float acceleration) {
        float current = Math.max(0f, speed);
        if (current >= target) return 0f;
        if (acceleration <= 0f) return MAXIMUM_GROUND_RUN;
        return Math.min(MAXIMUM_GROUND_RUN, (target * target - current * current) / (2f * acceleration));
    }

    /**
     * Horizontal speed multiplier after the stock air friction when Realistic Landing is absent:
     * sideslip and a high nose at low speed cost extra, in proportion to the stock loss, and never
     * more than 2 % a tick.
     */
    public static double airDragCorrection(float stockDecay, float alignment, float pitchUp, float speedRatio) {
        float stockLoss = clamp(1f - stockDecay, 0.005f, 0.10f);
        float sideslip = 1f - clamp(alignment, 0f, 1f);
        float induced = smoothstep(inverseLerp(5f, 25f, pitchUp))
                * (1f - smoothstep(inverseLerp(0.8f, 1.4f, speedRatio)));
        return 1d - clamp(stockLoss * (sideslip * 1.6f + induced * 0.8f), 0f, 0.02f);
    }
}
