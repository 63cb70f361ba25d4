/*
 * Keeps instrument brightness between 0.76 and 1: darker ambient light lowers the target, approach
 * eases toward it, and color scales RGB while keeping alpha.
 */
package com.obvarex.f15c.entity;

/** Dims instrument-panel colours as the ambient light darkens. */
public final class FighterCockpitLighting {
    private FighterCockpitLighting() {}

    public static float target(long dayTime, int skylight, float rain, float thunder) {
        // An ambient value of 0.45 maps to darkness 0 and 1.0 maps to 1.
        float dark = (FighterBurnerShape.ambientTarget(dayTime, skylight, rain, thunder) - 0.45f) / 0.55f;
        return 1f - 0.24f * FighterPresentationState.unit(dark);
    }

    public static float approach(float current, float target) {
        float value = Float.isFinite(current) ? Math.max(0.76f, Math.min(1f, current)) : target;
        float clampedTarget = Float.isFinite(target) ? Math.max(0.76f, Math.min(1f, target)) : 1f;
        // Covers 8% of the gap per call; a non-finite current jumps to the target, and a
        // non-finite target counts as 1.
        return value + (clampedTarget - value) * 0.08f;
    }

    public static int color(int argb, float brightness) {
        float value = Float.isFinite(brightness) ? Math.max(0.76f, Math.min(1f, brightness)) : 1f;
        int red = Math.round(((argb >>> 16) & 0xff) * value);
        int green = Math.round(((argb >>> 8) & 0xff) * value);
        int blue = Math.round((argb & 0xff) * value);
        // At 0.76 a channel of 200 becomes 152.
        return (argb & 0xff000000) | (red << 16) | (green << 8) | blue;
    }
}
