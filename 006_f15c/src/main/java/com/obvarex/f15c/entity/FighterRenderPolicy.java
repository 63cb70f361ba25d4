/*
 * Decides, feature by feature, whether something is drawn or played for a viewer at a given
 * squared distance. Each feature has its own radius. privileged always passes, and enabled = false
 * also passes so that distance culling is switched off. instruments ignores enabled and uses only
 * the 12-unit radius.
 */
package com.obvarex.f15c.entity;

/** Pure distance/capability presentation policy; O(1), no allocation, client-side. */
public final class FighterRenderPolicy {
    private FighterRenderPolicy() {}

    public static boolean within(double distanceSq, double maxDistance) {
        // Comparing against the squared radius avoids a square root; for example, a radius of 80
        // allows distanceSq up to 6400. A NaN or negative distanceSq fails, so the feature is
        // hidden unless it is bypassed.
        return Double.isFinite(distanceSq) && distanceSq >= 0D && distanceSq <= maxDistance * maxDistance;
    }

    public static boolean instruments(double distanceSq, boolean privileged) {
        return privileged || within(distanceSq, 12D);
    }

    public static boolean mechanical(double distanceSq, boolean privileged, boolean enabled) {
        return privileged || !enabled || within(distanceSq, 80D);
    }

    public static boolean exhaust(double distanceSq, boolean privileged, boolean enabled) {
        return privileged || !enabled || within(distanceSq, 128D);
    }

    public static boolean lighting(double distanceSq, boolean privileged, boolean enabled) {
        return privileged || !enabled || within(distanceSq, 96D);
    }

    public static boolean audioDetail(double distanceSq, boolean privileged, boolean enabled) {
        return privileged || !enabled || within(distanceSq, 96D);
    }

    public static boolean audible(double distanceSq, boolean privileged, boolean enabled) {
        return privileged || !enabled || within(distanceSq, 192D);
    }

    /** Mesh detail level by distance; crew always see full quality. */
    public static int meshLevel(double distanceSq, boolean privileged, boolean enabled) {
        // Level 0 is full detail, used within 48 units or whenever culling is bypassed.
        if (privileged || !enabled || within(distanceSq, 48D)) return 0;
        // For example, distanceSq 10000 is beyond 48² = 2304 but within 112² = 12544, so it gives
        // level 1. Anything farther, or an invalid distance, gives level 2.
        return within(distanceSq, 112D) ? 1 : 2;
    }
}
