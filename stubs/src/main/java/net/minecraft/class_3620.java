// Stand-in for Minecraft's MapColor: only the colors the mods name.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16009 = new class_3620();
    public static final class_3620 field_15996 = new class_3620();
    public static final class_3620 field_16020 = new class_3620();
    public static final class_3620 field_15995 = new class_3620();

    private class_3620() {
    }
}
