// Stand-in for Minecraft's ArmorStandEntity: a stand that wears armour.
package net.minecraft;

public abstract class class_1531 extends class_1309 {
    protected class_1531(class_1299<? extends class_1531> type, class_1937 world) {
        super(type, world);
    }
}
