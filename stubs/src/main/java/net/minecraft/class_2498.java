// Stand-in for Minecraft's BlockSoundGroup: only the groups the mods name.
package net.minecraft;

public final class class_2498 {
    public static final class_2498 field_11533 = new class_2498();
    public static final class_2498 field_27204 = new class_2498();
    public static final class_2498 field_11547 = new class_2498();

    private class_2498() {
    }
}
