// Stand-in for Minecraft's SpawnGroup: only the group the mods' entities are in.
package net.minecraft;

public enum class_1311 {
    /** MISC */
    field_17715
}
