// Stand-in for Minecraft's Property: a named block-state property and its values.
package net.minecraft;

import java.util.List;

/**
 * No equals here, so two properties with one name are different state keys, unlike Minecraft.
 */
public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public String name() {
        return name;
    }

    public Class<T> type() {
        return type;
    }

    public List<T> values() {
        return values;
    }
}
