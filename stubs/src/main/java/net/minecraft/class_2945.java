// Stand-in for Minecraft's DataTracker: an entity's tracked values; the client's copy of an entity
// takes the server's every tick.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class class_2945 {
    private static int nextId;
    private final Map<class_2940<?>, Object> values;

    private class_2945(Map<class_2940<?>, Object> values) {
        this.values = values;
    }

    /** registerData */
    public static <T> class_2940<T> method_12791(Class<? extends class_1297> entityClass, class_2941<T> handler) {
        return new class_2940<>(nextId++, handler);
    }

    /** Builder: the values an entity tracks, with their defaults. */
    public static class class_9222 {
        private final Map<class_2940<?>, Object> values = new LinkedHashMap<>();

        /** add */
        public <T> class_9222 method_56912(class_2940<T> key, T value) {
            if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Duplicate tracked data " + key);
            return this;
        }

        /** build */
        public class_2945 method_56914() {
            return new class_2945(values);
        }
    }

    /** SerializedEntry: one tracked value as it is sent, by its key's id. */
    public record class_7834<T>(int comp_1115, class_2941<T> comp_1116, T comp_1117) {
    }

    /** startTracking: the older way to add a value, on the built tracker. */
    public <T> void method_12784(class_2940<T> key, T value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Duplicate tracked data " + key);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key);
        return (T) values.get(key);
    }

    /** set */
    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key)) throw new IllegalArgumentException("Unknown tracked data " + key);
        values.put(key, value);
    }

    /** Takes the other tracker's values; returns the entries that changed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    List<class_7834<?>> copyFrom(class_2945 other) {
        List<class_7834<?>> changed = new ArrayList<>();
        for (Map.Entry<class_2940<?>, Object> entry : other.values.entrySet()) {
            if (!values.containsKey(entry.getKey()) || !Objects.equals(values.get(entry.getKey()), entry.getValue())) {
                changed.add(new class_7834(entry.getKey().id(), entry.getKey().handler(), entry.getValue()));
            }
            values.put(entry.getKey(), entry.getValue());
        }
        return changed;
    }
}
