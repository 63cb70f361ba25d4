// Stand-in for Minecraft's VertexFormats: only the entity and line vertex layouts.
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");
    /** LINES: position, colour and the line's direction as its normal */
    public static final class_293 field_29337 = new class_293("position_color_normal");

    private class_290() {
    }
}
