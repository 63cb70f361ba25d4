// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft;

public interface class_2378<T> {
    /** getId */
    class_2960 method_10221(T value);

    /** get */
    T method_10223(class_2960 id);

    /** register */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
