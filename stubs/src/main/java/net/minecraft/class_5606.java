// Stand-in for Minecraft's ModelPartBuilder: the boxes of a model part, each with its texture
// offset; the stand-in keeps none, as it draws nothing.
package net.minecraft;

public class class_5606 {
    /** create */
    public static class_5606 method_32108() {
        return new class_5606();
    }

    /** uv(u, v) */
    public class_5606 method_32101(int u, int v) {
        return this;
    }

    /** cuboid(x, y, z, sizeX, sizeY, sizeZ) */
    public class_5606 method_32097(float x, float y, float z, float sizeX, float sizeY, float sizeZ) {
        return this;
    }
}
