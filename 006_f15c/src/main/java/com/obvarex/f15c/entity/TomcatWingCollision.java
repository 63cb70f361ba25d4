/*
 * Decides whether a hitbox is an outer wing panel by dividing out a 1.25 scale and matching its
 * width, height and position to a fixed grid. For matching boxes, center returns the unscaled
 * center rotated about that side's pivot by TomcatWingSweep.point. All other boxes keep their own
 * center.
 */
package com.obvarex.f15c.entity;

/**
 * Identifies hitboxes that belong to the Tomcat's swept outer wing panels.
 */
public final class TomcatWingCollision {
    private TomcatWingCollision() {
    }

    public static boolean isOuterWing(float width, float height, float x, float y, float z) {
        width /= 1.25F;
        height /= 1.25F;
        x /= 1.25F;
        y /= 1.25F;
        z /= 1.25F;
        // Width must match exactly, but height may lie anywhere from 0.21 to 0.31.
        boolean size = near(width, 1.55F) && !(height < 0.21F) && !(height > 0.31F);
        boolean placement = !(y < 2.3F) && !(y > 2.5F);
        if (!size || !placement) {
            return false;
        }
        float wingX = Math.abs(x);
        // Matches the inner panel at z -0.775 only at |x| 3.875. At z -2.325 or -3.875 it matches
        // three spanwise positions.
        return near(z, -0.775F) && near(wingX, 3.875F)
                || (near(z, -2.325F) || near(z, -3.875F))
                && (near(wingX, 3.875F) || near(wingX, 5.425F) || near(wingX, 6.975F));
    }

    public static double[] center(float width, float height, float x, float y, float z, float sweep) {
        if (!isOuterWing(width, height, x, y, z)) {
            return new double[] {x, y, z};
        }
        int side = x < 0.0F ? -1 : 1;
        return TomcatWingSweep.point(x, y, z, side, sweep);
    }

    private static boolean near(float value, float expected) {
        // The tolerance absorbs float error from the division by 1.25.
        return Math.abs(value - expected) < 0.00002F;
    }
}
