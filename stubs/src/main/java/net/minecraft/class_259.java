// Stand-in for Minecraft's VoxelShapes: empty, full-cube, box and union shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_259 {
    private class_259() {
    }

    /** empty, fullCube, cuboid */
    public static class_265 method_1073() {
        return new class_265(List.of());
    }

    public static class_265 method_1077() {
        return method_1081(0, 0, 0, 1, 1, 1);
    }

    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    /** union */
    public static class_265 method_1084(class_265 first, class_265 second) {
        // Union only joins the two box lists, so overlapping boxes stay apart, unlike Minecraft,
        // which merges them into one shape.
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        boxes.addAll(second.method_1090());
        return new class_265(boxes);
    }
}
