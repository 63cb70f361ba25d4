// Stand-in for Minecraft's Formatting: only the colours the mods use.
package net.minecraft;

public enum class_124 {
    /** GRAY, DARK_AQUA */
    field_1080,
    field_1062
}
