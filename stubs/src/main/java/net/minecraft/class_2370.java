// Stand-in for Minecraft's SimpleRegistry: ids and raw ids to values and back; a second value
// under one id is refused.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_2370<T> implements class_2378<T> {
    private final Map<class_2960, T> values = new HashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final List<T> byRawId = new ArrayList<>();

    void add(class_2960 id, T value) {
        // Only a repeated id is refused, while Minecraft's registry also refuses one value under a
        // second id and any addition once frozen.
        if (values.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        values.put(id, value);
        ids.put(value, id);
        byRawId.add(value);
    }

    @Override
    public class_2960 method_10221(T value) {
        return ids.get(value);
    }

    @Override
    public T method_10223(class_2960 id) {
        return values.get(id);
    }

    @Override
    public T method_63535(class_2960 id) {
        return method_10223(id);
    }

    @Override
    public boolean method_10250(class_2960 id) {
        return values.containsKey(id);
    }

    @Override
    public int method_10206(T value) {
        return byRawId.indexOf(value);
    }

    @Override
    public T method_10200(int rawId) {
        return rawId >= 0 && rawId < byRawId.size() ? byRawId.get(rawId) : null;
    }
}
