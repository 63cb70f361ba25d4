// Stand-in for Minecraft's Registry: ids and raw ids to values and back.
package net.minecraft;

public interface class_2378<T> {
    /** getId */
    class_2960 method_10221(T value);

    /** get(id), and its newer name */
    T method_10223(class_2960 id);

    T method_63535(class_2960 id);

    /** containsId */
    boolean method_10250(class_2960 id);

    /** getRawId, get(rawId) */
    int method_10206(T value);

    T method_10200(int rawId);

    /** register */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(id, value);
        return value;
    }
}
