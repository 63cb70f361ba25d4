/*
 * Solves one scalar offset along an up axis without allocating; the caller applies that offset to
 * its position.
 */
package com.obvarex.f15c.entity;

/** Allocation-free camera-axis solve. */
public final class FighterCameraPosition {
    private FighterCameraPosition() {}

    /**
     * Signed move along {@code up} so that the position's component along the
     * normalized up axis equals {@code desiredForward}. A degenerate or
     * non-finite basis is inert instead of producing a NaN component.
     */
    public static double correction(
            double forwardX, double forwardY, double forwardZ,
            double upX, double upY, double upZ,
            double desiredForward
    ) {
        final double upLengthSquared = upX * upX + upY * upY + upZ * upZ;
        if (!Double.isFinite(forwardX) || !Double.isFinite(forwardY) || !Double.isFinite(forwardZ)
                || !Double.isFinite(upLengthSquared) || upLengthSquared < 1.0E-12D
                || !Double.isFinite(desiredForward)) {
            return 0.0D;
        }
        // Moving by k × up changes the normalized component by k × |up|, hence the division by
        // |up|². Example: forward (0, 3, 0), up (0, 2, 0) and desired 5 give (5 × 2 − 6) / 4 = 1.
        final double forwardDotUp =
                forwardX * upX + forwardY * upY + forwardZ * upZ;
        return (desiredForward * Math.sqrt(upLengthSquared) - forwardDotUp) / upLengthSquared;
    }
}
