/*
 * Packs tank count, pod count, internal fuel and drop-tank fuel into one int and derives
 * multipliers from it. The data uses bits 0–2 for tanks, 3–5 for pods, 6–9 for fuel and 10–13 for
 * drop fuel, and FighterLoadout sets flags above those. mass feeds the thrust, control and lift
 * factors, each 1/(1 + k·mass).
 */
package com.obvarex.f15c.entity;

/** Packed load state and its finite mass/drag/power/control effects. */
public final class FighterLoadModel {
    private FighterLoadModel() {}

    private static float unit(float value) {
        return Float.isFinite(value) ? Math.max(0, Math.min(1, value)) : 0;
    }

    public static float turn(float yaw, float pitch) {
        return Math.max(unit(Math.abs(yaw)), unit(Math.abs(pitch)));
    }

    public static int fuelState(int fuel, int low) {
        // Collapses fuel into three levels, e.g. with low 900: 0 stays 0, 500 gives 900, and 1200
        // gives 901.
        return fuel <= 0 ? 0 : fuel <= low ? low : low + 1;
    }

    public static int pack(int tanks, int pods, float fuel, float drop) {
        // Counts are clamped to 0..4 and fractions are quantized to 0..15, e.g. fuel .5 rounds to
        // 8.
        return Math.max(0, Math.min(4, tanks)) | Math.max(0, Math.min(4, pods)) << 3
                | Math.round(unit(fuel) * 15) << 6 | Math.round(unit(drop) * 15) << 10;
    }

    public static int tanks(int state) {
        return state & 7;
    }

    public static int pods(int state) {
        return state >>> 3 & 7;
    }

    public static float internal(int state) {
        return (state >>> 6 & 15) / 15F;
    }

    public static float reserve(int state) {
        return (state >>> 10 & 15) / 15F;
    }

    public static float mass(int state, float airframe) {
        final float total = .045F * internal(state)
                + .055F * tanks(state)
                + .105F * tanks(state) * reserve(state)
                + .070F * pods(state);
        // The airframe divisor is floored at .75 and the result is capped at .32.
        return Math.min(.32F, total / Math.max(.75F, airframe));
    }

    public static float drag(int state) {
        // Capped at .30, e.g. two tanks and two pods give .316, which becomes .30.
        return Math.min(.30F, .083F * tanks(state) + .075F * pods(state));
    }

    public static float thrust(int state, float airframe) {
        return 1F / (1F + mass(state, airframe));
    }

    public static float control(int state, float airframe) {
        return 1F / (1F + .75F * mass(state, airframe));
    }

    public static float lift(int state, float airframe) {
        return 1F / (1F + .45F * mass(state, airframe));
    }
}
