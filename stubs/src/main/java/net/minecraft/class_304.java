// Stand-in for Minecraft's KeyBinding: a named key with its pressed state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final int code;
    private boolean pressed;
    private int timesPressed;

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
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** The keyboard: the key with this code goes down or up; going down queues one press. */
    public static void setKeyPressed(int code, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.code != code) continue;
            if (pressed && !binding.pressed) binding.timesPressed++;
            binding.pressed = pressed;
        }
    }
}
