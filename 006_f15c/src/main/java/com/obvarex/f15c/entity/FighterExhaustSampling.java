/*
 * Chooses how many slices an exhaust volume is drawn with. referenceSlices sets the full count
 * from length over radius, and slices eases toward a coarser count as the camera moves away.
 * densityGain scales brightness back up by the ratio of the two counts, and limitForOpacity gives
 * a floor tied to peak alpha.
 */
package com.obvarex.f15c.entity;

/** Level-of-detail policy for exhaust slice counts. */
public final class FighterExhaustSampling {
    private FighterExhaustSampling() {}

    /** Full slice count before any distance reduction. */
    public static int referenceSlices(float length, float radius) {
        if (!Float.isFinite(length) || !Float.isFinite(radius)
                || length <= 0F || radius <= 0F) return 0;
        // Example: length 6 and radius 0.5 give ceil(6 / 0.15) = 40, which stays inside the
        // 24..256 range.
        return Math.max(24, Math.min(256, (int) Math.ceil(
                length / Math.max(0.01F, radius * 0.30F))));
    }

    /** Blends from the full count towards a coarser one between 48 and 160 blocks. */
    public static int slices(float length, float radius, double distSq, boolean firstPerson,
                             boolean renderDistanceReduction) {
        int max = referenceSlices(length, radius);
        if (max <= 0) return 0;
        // First person, a disabled reduction, or a bad distance keeps the full count.
        if (firstPerson || !renderDistanceReduction || !Double.isFinite(distSq) || distSq < 0)
            return max;
        double d = Math.sqrt(distSq);
        double blend = Math.max(0, Math.min(1, (d - 48) / 112));
        // This smoothstep turns the linear ramp into an eased one; at 104 blocks the ramp is 0.5
        // and stays 0.5.
        blend *= blend * (3 - 2 * blend);
        int distant = Math.min(max, Math.max(32,
                (int) Math.ceil(length / Math.max(0.01F, radius * 0.90F))));
        // Continuing the example: distant is max(32, ceil(6 / 0.45) = 14) = 32, so at 104 blocks
        // the result is ceil(40 - 8 * 0.5) = 36.
        return Math.max(distant, (int) Math.ceil(max + (distant - max) * blend));
    }

    /** Brightness gain compensating for fewer visible slices. */
    public static float densityGain(int max, int visible) {
        return max > 0 && visible > 0 ? max / (float) visible : 0F;
    }

    /** Lower bound on the slice count for the given peak opacity. */
    public static int limitForOpacity(int max, int opacityFloorLimit, float maxAlpha) {
        if (max <= 0) return 0;
        float opacity = Float.isFinite(maxAlpha) ? Math.max(0F, Math.min(1F, maxAlpha)) : 1F;
        // The result is at least the clamped opacityFloorLimit and at least ceil(max * alpha),
        // with a non-finite alpha treated as 1.
        return Math.max(Math.max(1, Math.min(max, opacityFloorLimit)),
            Math.min(max, (int) Math.ceil(max * opacity)));
    }
}
