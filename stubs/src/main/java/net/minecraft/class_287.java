// Stand-in for Minecraft's BufferBuilder: takes vertices for one render layer; the stand-in counts
// them and keeps the box they span, and draws nothing.
package net.minecraft;

public class class_287 implements class_4588 {
    private int vertices;
    private double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
    private double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;

    public class_287(int initialCapacity) {
    }

    /** How many vertices were ended since the last draw. */
    public int vertices() {
        return vertices;
    }

    /** The box the vertices since the last draw span, or null when there are none. */
    public class_238 bounds() {
        return vertices == 0 ? null : new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    void clear() {
        vertices = 0;
        minX = minY = minZ = Double.POSITIVE_INFINITY;
        maxX = maxY = maxZ = Double.NEGATIVE_INFINITY;
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        return this;
    }

    @Override
    public class_4588 method_22917(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }

    @Override
    public void method_1344() {
        vertices++;
    }

    @Override
    public void method_22901(int red, int green, int blue, int alpha) {
    }

    @Override
    public void method_35666() {
    }
}
