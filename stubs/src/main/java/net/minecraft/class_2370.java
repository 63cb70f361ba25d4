// Stand-in for Minecraft's SimpleRegistry: two maps; a second value under one id is refused.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> values = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();

    void add(class_2960 id, T value) {
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        values.put(id, value);
        ids.put(value, id);
    }

    @Override
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    @Override
    public T method_10223(class_2960 id) {
        return values.get(id);
    }
}
