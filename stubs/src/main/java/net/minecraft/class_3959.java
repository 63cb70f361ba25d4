// Stand-in for Minecraft's RaycastContext: a ray from start to end; every solid block is a full cube.
package net.minecraft;

public class class_3959 {
    final class_243 start;
    final class_243 end;

    /** ShapeType: COLLIDER, OUTLINE, VISUAL */
    public enum class_3960 {
        field_17558,
        field_17559,
        field_23142
    }

    /** FluidHandling: NONE, SOURCE_ONLY, ANY */
    public enum class_242 {
        field_1348,
        field_1347,
        field_1345
    }

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
    }
}
