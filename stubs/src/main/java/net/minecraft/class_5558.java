// Stand-in for Minecraft's BlockEntityTicker: what a block entity does each world tick.
package net.minecraft;

@FunctionalInterface
public interface class_5558<T extends class_2586> {
    /** tick */
    void method_31703(class_1937 world, class_2338 pos, class_2680 state, T blockEntity);
}
