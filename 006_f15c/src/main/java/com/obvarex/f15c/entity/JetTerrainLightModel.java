/*
 * Stateless helpers that turn burner power and landing light state into light levels on a 0..15
 * scale, fade that light linearly with distance (optionally within a forward cone), and find which
 * 16-unit sections a light can reach. Non-finite inputs give darkness rather than NaN. The two
 * nested latch classes each keep their own last accepted values, so a caller can skip work until a
 * change passes a threshold.
 */
package com.obvarex.f15c.entity;

public final class JetTerrainLightModel {
    private JetTerrainLightModel() {
    }

    private static float unit(float value) {
        // Clamps to 0..1 and maps NaN and infinities to 0, so the later scaling never sees a
        // non-finite power.
        return Float.isFinite(value) ? Math.max(0f, Math.min(1f, value)) : 0f;
    }

    public static int burnerLuminance(float burnerPower) {
        float power = unit(burnerPower);
        // Below 0.02 the burner is dark; otherwise power scales to 0..15 with rounding, e.g. 0.5
        // gives round(7.5) = 8, while 0.03 still rounds to 0.
        return power < 0.020f ? 0 : Math.min(15, Math.round(power * 15f));
    }

    /**
     * Landing light luminance with no explicit landing light target; lit only when the deployment and power
     * conditions of the presentation state are met.
     */
    public static int landingLuminance(float powerFactor, float deploymentFactor) {
        // Delegates with a landing light target of 0.
        return landingLuminance(0f, powerFactor, deploymentFactor);
    }

    public static int landingLuminance(float landingLightTarget, float powerFactor, float deploymentFactor) {
        // Gives a fixed level of 13 when FighterPresentationState reports the light as lit, and 0
        // otherwise; target and power are combined first, then checked against deployment.
        return FighterPresentationState.landingLight(deploymentFactor,
                FighterPresentationState.powered(landingLightTarget, powerFactor)) ? 13 : 0;
    }

    /**
     * Linear distance attenuation: the luminance, clamped to 0..15, minus distance times the falloff ratio, never
     * below zero. Non-finite input yields zero.
     */
    public static double atPosition(double dx, double dy, double dz, int luminance, double falloffRatio) {
        if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz) || !Double.isFinite(falloffRatio)) return 0d;
        double clampedLuminance = Math.max(0, Math.min(15, luminance));
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Example: luminance 13, distance 5 and ratio 2 give 3, and a distance of 7 gives 0; a
        // negative ratio counts as zero.
        return Math.max(0d, clampedLuminance - distance * Math.max(0d, falloffRatio));
    }

    /**
     * Distance attenuation confined to a cone widening along the aim direction; points behind the source or
     * outside the cone receive no light.
     */
    public static double landingAtPosition(double offsetX, double offsetY, double offsetZ,
                                           double aimX, double aimY, double aimZ,
                                           int luminance, double falloffRatio) {
        if (!Double.isFinite(aimX) || !Double.isFinite(aimY) || !Double.isFinite(aimZ)) return 0d;
        double aimLength = Math.sqrt(aimX * aimX + aimY * aimY + aimZ * aimZ);
        if (aimLength < 1.0E-5) return 0d;
        // Projection of the offset onto the normalised aim, which is the distance along the beam;
        // a negative value means the point is behind the lamp.
        double ahead = (offsetX * aimX + offsetY * aimY + offsetZ * aimZ) / aimLength;
        if (!Double.isFinite(ahead) || ahead < 0d) return 0d;
        double totalSquared = offsetX * offsetX + offsetY * offsetY + offsetZ * offsetZ;
        // Distance from the beam axis by Pythagoras; the max keeps rounding error from going below
        // zero.
        double radial = Math.sqrt(Math.max(0d, totalSquared - ahead * ahead));
        double allowedRadius = 0.65d + ahead * 0.45d;
        // The cone is 0.65 wide at the lamp and grows by 0.45 per unit ahead, and light fades to 0
        // over the last 0.65 inside its edge. Example: at ahead 2 the radius is 1.55, so radial
        // 1.0 gives 0.55 / 0.65 ≈ 0.85, and radial 0.9 or less gives 1.
        double containment = Math.max(0d, Math.min(1d, (allowedRadius - radial) / 0.65d));
        return atPosition(offsetX, offsetY, offsetZ, luminance, falloffRatio) * containment;
    }

    /**
     * Downward Y component of the landing light aim, derived from the lamp height and clamped to -0.55..-0.24;
     * -0.32 for non-finite input.
     */
    public static float landingAimY(float deploymentHeight) {
        // The sign of the height is ignored. Example: height 1.6 gives -0.4, while height 0.5
        // gives 0.125, which is raised to the -0.24 limit.
        return Float.isFinite(deploymentHeight)
                ? -Math.max(0.24f, Math.min(0.55f, Math.abs(deploymentHeight) / 4.0f))
                : -0.32f;
    }

    /** Local offset of the landing light source for the point light backend. */
    public static float[] pointBackendLandingOffset() {
        // A new array is built on each call.
        return new float[]{0f, -0.58f, 1.80f};
    }

    /**
     * Inclusive section bounds (min x, y, z, then max x, y, z) touched by a box of half-size 7.75 around the
     * position.
     */
    public static int[] ryoSectionBounds(double lightX, double lightY, double lightZ) {
        // Floor division by 16 maps coordinates to section indices and also works for negatives;
        // e.g. x = 10 spans sections floor(0.14) = 0 to floor(1.11) = 1.
        return new int[]{
                (int) Math.floor((lightX - 7.75d) / 16d),
                (int) Math.floor((lightY - 7.75d) / 16d),
                (int) Math.floor((lightZ - 7.75d) / 16d),
                (int) Math.floor((lightX + 7.75d) / 16d),
                (int) Math.floor((lightY + 7.75d) / 16d),
                (int) Math.floor((lightZ + 7.75d) / 16d)
        };
    }

    /** Latches direction changes larger than a small threshold. */
    public static final class Direction {
        private boolean initialized;
        private double x;
        private double y;
        private double z;

        public boolean changed(double newX, double newY, double newZ) {
            // Non-finite input reports no change and leaves the stored direction as it was.
            if (!Double.isFinite(newX) || !Double.isFinite(newY) || !Double.isFinite(newZ)) return false;
            double distX = newX - x;
            double distY = newY - y;
            double distZ = newZ - z;
            // The first valid call always counts as changed. After that, a squared distance over
            // 1e-4 (about 0.01 units) is needed, and because the stored value moves only on a
            // change, slow drift adds up against the last latched direction.
            boolean changed = !initialized || distX * distX + distY * distY + distZ * distZ > 1.0E-4;
            if (changed) {
                initialized = true;
                x = newX;
                y = newY;
                z = newZ;
            }
            return changed;
        }
    }

    /** Latches position changes larger than a small threshold and any luminance change. */
    public static final class Motion {
        private boolean initialized;
        private double x;
        private double y;
        private double z;
        private int luminance;

        public boolean changed(double newX, double newY, double newZ, int newLuminance) {
            if (!Double.isFinite(newX) || !Double.isFinite(newY) || !Double.isFinite(newZ)) return false;
            double distX = newX - x;
            double distY = newY - y;
            double distZ = newZ - z;
            // The 0.01 squared threshold is 0.1 units of movement, and any difference in luminance
            // latches as well.
            boolean changed = !initialized || newLuminance != luminance
                    || distX * distX + distY * distY + distZ * distZ > 0.01;
            if (changed) {
                initialized = true;
                x = newX;
                y = newY;
                z = newZ;
                luminance = newLuminance;
            }
            return changed;
        }
    }
}
