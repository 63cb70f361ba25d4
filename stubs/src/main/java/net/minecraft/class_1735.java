// Stand-in for Minecraft's Slot: one slot of an inventory shown on a screen, at x, y.
package net.minecraft;

public class class_1735 {
    /** inventory */
    public final class_1263 field_7871;
    private final int index;
    /** x, y */
    public final int field_7873;
    public final int field_7872;

    public class_1735(class_1263 inventory, int index, int x, int y) {
        this.field_7871 = inventory;
        this.index = index;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** canInsert */
    public boolean method_7680(class_1799 stack) {
        return true;
    }

    /** getMaxItemCount */
    public int method_7675() {
        return 64;
    }

    /** getStack */
    public class_1799 method_7677() {
        return field_7871.method_5438(index);
    }

    /** getIndex: the slot's index in its inventory */
    public int method_34266() {
        return index;
    }
}
