// Stand-in for Minecraft's MutableText: a literal, or a language key with its arguments.
package net.minecraft;

import java.util.IllegalFormatException;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final java.util.List<class_2561> siblings = new java.util.ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** formatted: the stand-in's text has no style, so this is the same text. */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    /** append(text), append(string): texts shown after this one */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    @Override
    public String getString() {
        StringBuilder text = new StringBuilder(ownString());
        for (class_2561 sibling : siblings) text.append(sibling.getString());
        return text.toString();
    }

    private String ownString() {
        if (literal != null) return literal;
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) values[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        String pattern = class_2477.method_10517().method_48307(key);
        try {
            return String.format(pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
