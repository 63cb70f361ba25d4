// Stand-in for Minecraft's Heightmap: only its kinds.
package net.minecraft;

public final class class_2902 {
    private class_2902() {
    }

    /** Type: MOTION_BLOCKING, the highest block that stops movement */
    public enum class_2903 {
        field_13197
    }
}
