// Stand-in for Minecraft's OverlayTexture: the packed overlay of an undamaged, unflashing model.
package net.minecraft;

public final class class_4608 {
    /** DEFAULT_UV */
    public static final int field_21444 = 10 << 16;

    private class_4608() {
    }
}
