// Stand-in for Minecraft's DisplayEntity: a block, item or text shown in the world.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
