// Stand-in for Minecraft's Frustum: what the camera sees, from its view and projection matrices and
// its position; without them it sees everything.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection planes;
    private double x, y, z;

    public class_4604() {
        planes = null;
    }

    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        planes = new FrustumIntersection(new Matrix4f(projectionMatrix).mul(positionMatrix));
    }

    /** setPosition: where the camera is; boxes are seen from there. */
    public void method_23088(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** isVisible */
    public boolean method_23093(class_238 box) {
        return planes == null || planes.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
}
