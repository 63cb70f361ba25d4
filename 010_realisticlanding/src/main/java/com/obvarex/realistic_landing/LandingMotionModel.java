package com.obvarex.realistic_landing;

import static com.obvarex.realistic_landing.LandingController.clamp;
import static com.obvarex.realistic_landing.LandingController.inverseLerp;
import static com.obvarex.realistic_landing.LandingController.lerp;
import static com.obvarex.realistic_landing.LandingController.smoothstep;

/**
 * Landing maths for the controller and the engine switch. Speeds are in blocks per tick and
 * throttles are engine targets from 0 to 1; the taxi power is the config's minimumGroundThrottle.
 */
public final class LandingMotionModel {
    /**
     * At or below this engine target a flying aircraft asks for assisted descent.
     */
    private static final float DESCENT_THROTTLE = 0.20f;

    private LandingMotionModel() {}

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
     * Whether the throttle is low enough, at or near idle, to ask for assisted descent.
     */
    public static boolean assistedDescentRequested(float engineTarget) {
        return engineTarget <= DESCENT_THROTTLE;
    }

    /**
     * Whether the stock ground push moves the aircraft, that is on the ground below taxi power.
     */
    public static boolean usesNativeGroundPush(boolean onGround, float engineTarget) {
        return onGround && engineTarget < RealisticLanding.CONFIG.minimumGroundThrottle;
    }

    /**
     * Highest speed the stock ground push may leave: the previous speed plus the allowance, and
     * never more than the push itself gave.
     */
    public static float manualPushSpeed(float previousHorizontalSpeed, float allowance, float nativeSpeed) {
        return Math.min(nativeSpeed, Math.max(0f, previousHorizontalSpeed) + Math.max(0f, allowance));
    }

    /**
     * Sink speed the descent assist aims for: steeper at lower throttle and higher speed, eased to a
     * gentle sink within twice the flare height.
     */
    public static float assistedSinkSpeed(float engineTarget, float horizontalSpeed, float groundDistance,
                                          float maximumFlareHeight) {
        float power = clamp(engineTarget / DESCENT_THROTTLE, 0f, 1f);
        float sink = clamp(horizontalSpeed * lerp(0.13f, 0.07f, power), 0.02f, 0.10f);
        if (!Float.isFinite(groundDistance)) return sink;
        float height = smoothstep(inverseLerp(0f, Math.max(1f, maximumFlareHeight * 2f), groundDistance));
        return lerp(Math.min(sink, 0.04f), sink, height);
    }

    /**
     * Vertical speed after the descent assist: a fifth of the way to -sink per tick at full
     * authority, fading out through the flare; it only adds descent and does nothing below taxi
     * speed.
     */
    public static float assistedVerticalSpeed(float verticalSpeed, float sink, float authority, float flare01,
                                              boolean aboveTaxi) {
        float target = -Math.max(0f, sink);
        if (!aboveTaxi || verticalSpeed <= target) return verticalSpeed;
        float weight = clamp(authority, 0f, 1f) * (1f - clamp(flare01, 0f, 1f)) * 0.2f;
        return verticalSpeed + (target - verticalSpeed) * weight;
    }

    /**
     * Horizontal speed multiplier after stock air friction: sideslip the stock friction leaves,
     * bank and a high nose at low speed cost extra, in proportion to the stock loss; clean fast
     * designs lose less.
     */
    public static double airDragCorrection(float friction, float stockDecay, float speedRatio, float alignment,
                                           float pitchUp, float roll, float designPerformance) {
        float stockLoss = clamp(1f - stockDecay, 0.005f, 0.10f);
        float sideslip = (1f - clamp(alignment, 0f, 1f)) * (1f - clamp(friction, 0f, 0.95f));
        float bank = (float) Math.sin(Math.toRadians(roll));
        float induced = smoothstep(inverseLerp(5f, 25f, pitchUp))
                * (1f - smoothstep(inverseLerp(0.8f, 1.4f, speedRatio)));
        float extra = (sideslip * 1.6f + bank * bank * 0.4f + induced * 0.8f)
                * lerp(1f, 0.78f, clamp(designPerformance, 0f, 1f));
        return 1d - clamp(stockLoss * extra, 0f, 0.025f);
    }

    /**
     * Wheel speed after one tick of coasting: rolling resistance, partly offset by engine power,
     * and grip-limited brakes that weigh less on heavy aircraft take speed off.
     */
    public static float groundSpeed(float beforeSpeed, float mass, float brakingGrip, float rollingResistance,
                                    float brakeDemand, float brakingStrength, float engineTarget) {
        if (beforeSpeed <= 0f) return 0f;
        float thrustRelief = clamp(engineTarget / RealisticLanding.CONFIG.minimumGroundThrottle, 0f, 1f) * 0.5f;
        float rolling = beforeSpeed * Math.max(0f, rollingResistance) * (1f - thrustRelief);
        float braking = clamp(brakeDemand, 0f, 1f) * Math.max(0f, brakingStrength) * clamp(brakingGrip, 0f, 1f)
                * 0.008f / (float) Math.sqrt(Math.max(0.5f, mass));
        return Math.max(0f, beforeSpeed - rolling - braking);
    }

    /**
     * Share of the ground speed that comes from groundSpeed rather than the stock result: full
     * while rolling on the ground below taxi power, none in the air, at a standstill or at taxi
     * power.
     */
    public static float groundMomentumWeight(boolean onGround, float engineTarget, float beforeSpeed) {
        if (!onGround) return 0f;
        float taxiPower = RealisticLanding.CONFIG.minimumGroundThrottle;
        float coasting = 1f - smoothstep(inverseLerp(taxiPower * 0.6f, taxiPower, engineTarget));
        float rolling = smoothstep(inverseLerp(0.005f, 0.03f, beforeSpeed));
        return coasting * rolling;
    }
}
