// Stand-in for Minecraft's SoundEvents: only the sounds the mods play.
package net.minecraft;

public final class class_3417 {
    /** Two note-block sounds. */
    public static final class_6880<class_3414> field_14622 = note("block.note_block.chime");
    public static final class_6880<class_3414> field_14793 = note("block.note_block.bass");

    private class_3417() {
    }

    private static class_6880<class_3414> note(String path) {
        return new class_6880<>(new class_3414(class_2960.method_60655("minecraft", path)));
    }
}
