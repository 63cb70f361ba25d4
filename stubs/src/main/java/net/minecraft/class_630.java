// Stand-in for Minecraft's ModelPart: a baked model part, placed at its pivot, turned and scaled,
// drawn as the boxes it was given (in pixels; parts baked from model data have none and draw
// nothing).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_630 {
    /** pivotX, pivotY, pivotZ; pitch, yaw, roll; xScale, yScale, zScale */
    public float field_3657, field_3656, field_3655;
    public float field_3654, field_3675, field_3674;
    public float field_37938 = 1.0F, field_37939 = 1.0F, field_37940 = 1.0F;
    private final List<float[]> boxes = new ArrayList<>();

    /** Adds a box from its lowest corner and its size, in pixels from the pivot. */
    public class_630 box(float x, float y, float z, float width, float height, float depth) {
        boxes.add(new float[] {x, y, z, x + width, y + height, z + depth});
        return this;
    }

    /** render(matrices, vertices, light, overlay, red, green, blue, alpha) */
    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, float red, float green, float blue,
            float alpha) {
        matrices.method_22903();
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        matrices.method_22905(field_37938, field_37939, field_37940);
        for (float[] b : boxes) {
            for (int face = 0; face < 6; face++) {
                for (int corner = 0; corner < 4; corner++) {
                    // Each face keeps one axis at its low or high side and walks the other two.
                    int axis = face / 2, high = face % 2, u = corner == 1 || corner == 2 ? 1 : 0, v = corner / 2;
                    float[] at = new float[3];
                    at[axis] = b[axis + 3 * high];
                    at[(axis + 1) % 3] = b[(axis + 1) % 3 + 3 * u];
                    at[(axis + 2) % 3] = b[(axis + 2) % 3 + 3 * v];
                    Vector3f point = matrices.method_23760().method_23761().transformPosition(new Vector3f(at).div(16.0F));
                    vertices.method_23919(point.x, point.y, point.z, red, green, blue, alpha, u, v, overlay, light, 0.0F, 1.0F, 0.0F);
                }
            }
        }
        matrices.method_22909();
    }
}
