// Stand-in for LambDynamicLights 4's DynamicLightBehavior: a light source another mod adds, asked
// how bright it makes a block, and the box it reaches.
package dev.lambdaurora.lambdynlights.api.behavior;

import net.minecraft.class_2338;

public interface DynamicLightBehavior {
    /** The light level at the block, falling off by the ratio per block. */
    double lightAtPos(class_2338 pos, double falloffRatio);

    BoundingBox getBoundingBox();

    boolean hasChanged();

    boolean isRemoved();

    /** The blocks a behaviour lights, corner to corner. */
    record BoundingBox(int startX, int startY, int startZ, int endX, int endY, int endZ) {
    }
}
