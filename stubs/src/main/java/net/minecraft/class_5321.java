// Stand-in for Minecraft's RegistryKey: a registry's name and a value's id in it.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 comp_2242) {
    /** getValue: the value's id */
    public class_2960 method_29177() {
        return comp_2242;
    }

    /** of */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.comp_2242(), id);
    }
}
