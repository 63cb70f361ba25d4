// Stand-in for Minecraft's InteractionEntity: an invisible box that takes clicks.
package net.minecraft;

public abstract class class_8150 extends class_1297 {
    protected class_8150(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
