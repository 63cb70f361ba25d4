// Stand-in for Minecraft's VoxelShape: a block's shape as a list of boxes, in block units from the
// block's corner.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** isEmpty, getBoundingBoxes */
    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public List<class_238> method_1090() {
        return boxes;
    }

    /** offset */
    public class_265 method_1096(double x, double y, double z) {
        List<class_238> moved = new ArrayList<>();
        for (class_238 box : boxes) moved.add(box.method_989(x, y, z));
        return new class_265(moved);
    }

    /** simplify: the stand-in keeps its boxes as they are. */
    public class_265 method_1097() {
        return this;
    }
}
