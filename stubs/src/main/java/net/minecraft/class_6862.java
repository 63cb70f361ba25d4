// Stand-in for Minecraft's TagKey: a named set of ids, filled from the mods' data/<namespace>/tags
// files.
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {
    private static final Map<class_6862<?>, Set<class_2960>> CONTENTS = new HashMap<>();

    /** of */
    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    /** Adds ids to the tag, as its data file lists them. */
    public static void add(class_6862<?> tag, Iterable<class_2960> ids) {
        Set<class_2960> contents = CONTENTS.computeIfAbsent(tag, key -> new HashSet<>());
        for (class_2960 id : ids) contents.add(id);
    }

    public boolean contains(class_2960 id) {
        return CONTENTS.getOrDefault(this, Set.of()).contains(id);
    }
}
