// Stand-in for Minecraft's SoundCategory: only the categories the mods play in.
package net.minecraft;

public enum class_3419 {
    /** MASTER, NEUTRAL */
    field_15250,
    field_15254
}
