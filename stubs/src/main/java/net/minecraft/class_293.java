// Stand-in for Minecraft's VertexFormat: a named layout of vertex attributes, and how vertices make
// shapes.
package net.minecraft;

public record class_293(String name) {
    /** DrawMode: LINES, TRIANGLES, QUADS */
    public enum class_5596 {
        field_29344,
        field_27379,
        field_27382
    }
}
