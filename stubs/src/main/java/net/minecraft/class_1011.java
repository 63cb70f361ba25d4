// Stand-in for Minecraft's NativeImage: an image's pixels, packed ABGR.
package net.minecraft;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** setColor(x, y, abgr), getColor */
    public void method_4305(int x, int y, int color) {
        pixels[y * width + x] = color;
    }

    public int method_4315(int x, int y) {
        return pixels[y * width + x];
    }

    @Override
    public void close() {
    }
}
