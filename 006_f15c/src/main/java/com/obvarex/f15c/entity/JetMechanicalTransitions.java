/*
 * Compares each tick's gear, canopy, sweep and power readings with the previous tick's and returns
 * a bitmask of one-shot events. The first call only records a baseline. Later calls raise a flag
 * on the tick a motion starts or reverses, on gear stopping at an end stop, on sweep movement
 * (rate-limited by a cooldown), and on power going off.
 */
package com.obvarex.f15c.entity;

/** Turns gear, canopy, sweep and power changes into one-shot event flags. */
public final class JetMechanicalTransitions {
    public static final int GEAR = 1, LATCH = 2, CANOPY = 4, SWEEP = 8, SHUTDOWN = 16;
    private boolean initialized, hadPower;
    private float gear, canopy, sweep;
    private int gearDirection, canopyDirection, sweepCooldown;

    private static int direction(float delta) { return delta > 0.001F ? 1 : delta < -0.001F ? -1 : 0; }

    public int tick(float rawGear, float rawCanopy, float rawSweep, float rawPower, float rawTarget) {
        float newGear = FighterPresentationState.unit(rawGear);
        float newCanopy = FighterPresentationState.unit(rawCanopy);
        float newSweep = FighterPresentationState.unit(rawSweep);
        // Power counts as on if either the target or the actual power is above its threshold.
        // SHUTDOWN fires only when both fall.
        boolean powerOn = FighterPresentationState.unit(rawTarget) > 0.015F
                || FighterPresentationState.unit(rawPower) > 0.080F;
        // The baseline tick returns 0, so loading mid-motion or powered-down raises no events.
        if (!initialized) {
            initialized = true;
            gear = newGear;
            canopy = newCanopy;
            sweep = newSweep;
            hadPower = powerOn;
            return 0;
        }
        int flags = 0;
        int gearDelta = direction(newGear - gear);
        int canopyDelta = direction(newCanopy - canopy);
        // GEAR fires only when movement starts or reverses, not on every tick the gear is moving.
        if (gearDelta != 0 && gearDelta != gearDirection) flags |= GEAR;
        // Gear stopped moving at either end of its travel.
        if (gearDelta == 0 && gearDirection != 0 && (newGear <= 0.002F || newGear >= 0.998F)) flags |= LATCH;
        if (canopyDelta != 0 && canopyDelta != canopyDirection) flags |= CANOPY;
        if (sweepCooldown > 0) sweepCooldown--;
        // After SWEEP fires, the cooldown is 18 and drops by one at the top of each tick, so the
        // next SWEEP can fire at the earliest 18 ticks later.
        if (Math.abs(newSweep - sweep) > 0.0005F && sweepCooldown == 0) {
            flags |= SWEEP;
            sweepCooldown = 18;
        }
        if (hadPower && !powerOn) flags |= SHUTDOWN;
        gearDirection = gearDelta;
        canopyDirection = canopyDelta;
        hadPower = powerOn;
        gear = newGear; canopy = newCanopy; sweep = newSweep;
        return flags;
    }
}
