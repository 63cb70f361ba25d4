// Stand-in for Minecraft's ParticleTypes: only the particles the mods show.
package net.minecraft;

/**
 * Unlike Minecraft's, these particle types are never registered; each is only a record holding its
 * id string.
 */
public final class class_2398 {
    /** SMOKE, CLOUD, CRIT, SNOWFLAKE */
    public static final class_2400 field_11251 = new class_2400("minecraft:smoke");
    public static final class_2400 field_11203 = new class_2400("minecraft:cloud");
    public static final class_2400 field_11207 = new class_2400("minecraft:crit");
    public static final class_2400 field_28013 = new class_2400("minecraft:snowflake");

    /** FLAME, LAVA, EXPLOSION, FLASH, CAMPFIRE_SIGNAL_SMOKE, END_ROD */
    public static final class_2400 field_11240 = new class_2400("minecraft:flame");
    public static final class_2400 field_11239 = new class_2400("minecraft:lava");
    public static final class_2400 field_11236 = new class_2400("minecraft:explosion");
    public static final class_2400 field_17909 = new class_2400("minecraft:flash");
    public static final class_2400 field_17431 = new class_2400("minecraft:campfire_signal_smoke");
    public static final class_2400 field_11205 = new class_2400("minecraft:end_rod");

    private class_2398() {
    }
}
