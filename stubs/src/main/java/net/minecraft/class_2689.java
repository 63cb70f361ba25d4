// Stand-in for Minecraft's StateManager: a block's properties and its default state, each property
// at its first value.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    private final S defaultState;

    private class_2689(S defaultState) {
        this.defaultState = defaultState;
    }

    /** getDefaultState */
    public S method_11664() {
        return defaultState;
    }

    /** Builder */
    public static class class_2690<O, S> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            // Adds without checks; Minecraft's builder throws on a duplicate property name or a
            // property with fewer than two values.
            properties.addAll(List.of(added));
            return this;
        }

        @SuppressWarnings("unchecked")
        class_2689<O, S> build() {
            Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
            for (class_2769<?> property : properties) values.put(property, property.values().get(0));
            return new class_2689<>((S) new class_2680((class_2248) owner, values));
        }
    }
}
