/*
 * Pure functions that turn aircraft state into display values: status strings, light on/off
 * states, a percentage and a rate-limited canopy position. unit is the shared clamp used here and
 * by FighterMechanicalState; it maps any non-finite value to 0, so every output stays defined.
 */
package com.obvarex.f15c.entity;

/** Static O(1) helpers mapping aircraft state to presentation values. */
public final class FighterPresentationState {
    private FighterPresentationState() {}

    public static float unit(float value) { return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F; }
    public static boolean parked(boolean grounded, double horizontalSpeed, float throttle, float power, float deployment) {
        // Every value must be finite and non-negative: speed below 0.01, throttle at most 0.001
        // and power below 0.015. A NaN or negative reading makes this false.
        boolean legalParkingInput = Double.isFinite(horizontalSpeed) && horizontalSpeed >= 0 && horizontalSpeed < 0.01
                && Float.isFinite(throttle) && throttle <= 0.001F && throttle >= 0
                && Float.isFinite(power) && power >= 0 && power < 0.015F;
        // The gear must also be more than 98% deployed.
        return grounded && legalParkingInput && unit(deployment) > 0.98F;
    }
    public static float canopyStep(float previous, boolean open, boolean moving) {
        // The canopy opens only when the aircraft is not moving; motion drives it closed even
        // while open is requested.
        boolean targetOpen = open && !moving;
        float current = unit(previous);
        float target = targetOpen ? 1F : 0F;
        // Opening takes 40 calls and closing 24; the step is clamped to the remaining gap, so the
        // position lands exactly on 0 or 1.
        float rate = targetOpen ? 1F / 40F : 1F / 24F;
        return current + Math.max(-rate, Math.min(rate, target - current));
    }
    public static float smooth(float value) { float p=unit(value); return p*p*(3-2*p); }
    public static boolean powered(float throttle, float power) { return unit(throttle)>0.001F||unit(power)>0.015F; }
    /**
     * Within a 48-tick cycle the strobe is on at ticks 0-1 and 5-6; floorMod keeps negative ticks
     * inside the cycle.
     */
    public static boolean strobe(int tick) { tick=Math.floorMod(tick,48); return tick<2||tick>=5&&tick<7; }
    /**
     * The beacon is on for 5 of every 32 ticks.
     */
    public static boolean beacon(int tick) { return Math.floorMod(tick,32)<5; }
    public static boolean landingLight(float deployment, boolean powered) { return powered&&unit(deployment)>0.98F; }
    /**
     * 0.98 and above reads DN, 0.02 and below reads UP, and anything between reads MOV.
     */
    public static String gear(float deployment) { float p=unit(deployment); return p>=.98F?"DN":p<=.02F?"UP":"MOV"; }
    /**
     * OUT takes precedence over the low flag.
     */
    public static String fuel(float utilization, boolean low) { return unit(utilization)<=.001F?"OUT":low?"LOW":"OK"; }
    public static int percent(float value) { return Math.round(unit(value) * 100F); }
}
