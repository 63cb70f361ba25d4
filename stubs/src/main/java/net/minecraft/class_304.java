// Stand-in for Minecraft's KeyBinding: a named key with its pressed state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final int code;
    /** Whether it is a mouse button rather than a key. */
    private boolean mouse;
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
        this.mouse = type == class_3675.class_307.field_1672;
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

    /** getDefaultKey: the key the binding is on by default, and so in the stand-in its key. */
    public class_3675.class_306 method_1429() {
        return new class_3675.class_306(code);
    }

    /** getBoundKeyLocalizedText: the key's name, a letter or digit as itself, else its code. */
    public class_2561 method_16007() {
        boolean plain = code >= 48 && code <= 57 || code >= 65 && code <= 90;
        return class_2561.method_43470(plain ? String.valueOf((char) code) : "key " + code);
    }

    /** matchesKey(keyCode, scanCode), matchesMouse(button) */
    public boolean method_1417(int keyCode, int scanCode) {
        return !mouse && code == keyCode;
    }

    public boolean method_1433(int button) {
        return mouse && code == button;
    }

    /** isDefault: the stand-in's keys stay on their default key. */
    public boolean method_1427() {
        return true;
    }

    /**
     * The player's hands: the key with this code goes down or up, as an event of the client's
     * keyboard, or of its mouse for codes below 32 (GLFW's mouse buttons; its keys start at 32).
     */
    public static void setKeyPressed(int code, boolean pressed) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            press(code, pressed);
        } else if (code >= 32) {
            client.field_1774.method_1466(client.method_22683().method_4490(), code, 0, pressed ? 1 : 0, 0);
        } else {
            client.field_1729.method_1601(client.method_22683().method_4490(), code, pressed ? 1 : 0, 0);
        }
    }

    /** The bindings with this code go down or up; going down queues one press. */
    static void press(int code, boolean pressed) {
        for (class_304 binding : ALL) {
            if (binding.code != code) continue;
            if (pressed && !binding.pressed) binding.field_1661++;
            binding.pressed = pressed;
        }
    }
}
