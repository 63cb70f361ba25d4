// Stand-in for Minecraft's MovementType.
package net.minecraft;

public enum class_1313 {
    /** SELF, PLAYER */
    field_6308,
    field_6305
}
