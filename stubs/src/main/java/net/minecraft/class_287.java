// Stand-in for Minecraft's BufferBuilder: takes vertices for one render layer; the stand-in counts
// them and draws nothing.
package net.minecraft;

public class class_287 implements class_4588 {
    private int vertices;

    public class_287(int initialCapacity) {
    }

    /** How many vertices were ended since the last draw. */
    public int vertices() {
        return vertices;
    }

    void clear() {
        vertices = 0;
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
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
