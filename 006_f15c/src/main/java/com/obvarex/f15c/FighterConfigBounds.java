/*
 * Bounds for F15CConfig's numbers: a non-finite value falls back to the field's default, and the
 * result is clamped to the range, so a hand-edited NaN or Infinity never reaches the flight code.
 */
package com.obvarex.f15c;

/** Static config clamp. */
public final class FighterConfigBounds {
    private FighterConfigBounds() {}

    public static float clamp(float value, float min, float max, float fallback) {
        float finite = Float.isFinite(value) ? value : fallback;
        return Math.max(min, Math.min(max, finite));
    }
}
