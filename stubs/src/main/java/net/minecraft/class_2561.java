// Stand-in for Minecraft's Text: literal or translated through the loaded language files.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {
    @Override
    String getString();

    /** copy: a mutable text with the same words */
    default class_5250 method_27661() {
        return method_43470(getString());
    }

    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, null);
    }

    /** empty */
    static class_5250 method_43473() {
        return method_43470("");
    }
}
