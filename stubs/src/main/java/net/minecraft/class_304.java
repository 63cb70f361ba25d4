// Stand-in for Minecraft's KeyBinding: a named key with its pressed state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final int code;
    private boolean pressed;
    /** timesPressed: presses queued and not yet taken */
    private int field_1661;

    /** Category */
    public static final class class_11900 {
        private final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        /** create */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }

        public class_2960 id() {
            return id;
        }
    }

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        ALL.add(this);
    }

    /** A key binding in a category named by its translation key. */
    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        ALL.add(this);
    }

    /** A key binding on a key code, in a category named by its translation key. */
    public class_304(String translationKey, int code, String category) {
        this(translationKey, class_3675.class_307.field_1668, code, category);
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** wasPressed: takes one queued press */
    public boolean method_1436() {
        if (field_1661 == 0) return false;
        field_1661--;
        return true;
    }

    /** setPressed: the key's held state, without queueing a press */
    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    /** isDefault: the stand-in's keys stay on their default key. */
    public boolean method_1427() {
        return true;
    }

    /** The keyboard: the key with this code goes down or up; going down queues one press. */
    public static void setKeyPressed(int code, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.code != code) continue;
            if (pressed && !binding.pressed) binding.field_1661++;
            binding.pressed = pressed;
        }
    }
}
