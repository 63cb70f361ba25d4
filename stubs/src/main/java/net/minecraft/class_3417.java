// Stand-in for Minecraft's SoundEvents: only the sounds the mods play.
package net.minecraft;

public final class class_3417 {
    /** Two note-block sounds. */
    public static final class_6880<class_3414> field_14622 = note("block.note_block.chime");
    public static final class_6880<class_3414> field_14793 = note("block.note_block.bass");
    /** Other sounds the mods play, as holders or as sound events, named by their field here. */
    public static final class_6880<class_3414> field_15204 = note("sound_15204");
    public static final class_6880<class_3414> field_15015 = note("sound_15015");
    public static final class_3414 field_48793 = note("sound_48793").comp_349();
    public static final class_3414 field_14962 = note("sound_14962").comp_349();
    public static final class_3414 field_48792 = note("sound_48792").comp_349();
    public static final class_3414 field_14701 = note("sound_14701").comp_349();
    public static final class_3414 field_14627 = note("sound_14627").comp_349();
    public static final class_3414 field_14709 = note("sound_14709").comp_349();
    public static final class_3414 field_34376 = note("sound_34376").comp_349();
    public static final class_3414 field_14667 = note("sound_14667").comp_349();
    public static final class_3414 field_15102 = note("sound_15102").comp_349();
    public static final class_3414 field_15026 = note("sound_15026").comp_349();

    private class_3417() {
    }

    /**
     * Each holder here wraps a new sound event directly, with no registry behind it, unlike
     * Minecraft, whose SoundEvents registers every sound.
     */
    private static class_6880<class_3414> note(String path) {
        return new class_6880<>(new class_3414(class_2960.method_60655("minecraft", path)));
    }
}
