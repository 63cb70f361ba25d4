// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft;

public abstract class class_1542 extends class_1297 {
    protected class_1542(class_1299<?> type, class_1937 world) {
        super(type, world);
    }
}
