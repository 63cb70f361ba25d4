// Stand-in for Minecraft's VertexFormats: only the entity vertex layout.
package net.minecraft;

public final class class_290 {
    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal");

    private class_290() {
    }
}
