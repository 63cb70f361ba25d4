/*
 * Gives the model-unit scale for a face normal so that a heat quad sits OFFSET_BLOCKS off its
 * part.
 */
package com.obvarex.f15c.entity;

public final class FighterHeatOverlay {
    /** Offsets every heat quad outward two one-thousandths of a block from each part. */
    public static final float OFFSET_BLOCKS = 0.002F;

    private FighterHeatOverlay() {}

    /** Returns the model-unit scale needed to displace a face by OFFSET_BLOCKS. */
    public static float normalScale(float x, float y, float z) {
        final double lengthSquared = (double) x * x + (double) y * y + (double) z * z;
        // Here lengthSquared is the squared length. A normal (3,4,0) has length 5 and gives .0004, and a
        // near-zero or non-finite normal gives 0, which leaves the quad in place.
        return Double.isFinite(lengthSquared) && lengthSquared > 1.0e-12
                ? (float) (OFFSET_BLOCKS / Math.sqrt(lengthSquared))
                : 0F;
    }
}
