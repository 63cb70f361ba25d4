// Stand-in for Minecraft's PlayerInventory: the 36 slots of a player's main inventory.
package net.minecraft;

public class class_1661 extends class_1277 {
    /** player */
    public final class_1657 field_7546;
    /** selectedSlot: the hotbar slot in the main hand */
    public int field_7545;

    public class_1661(class_1657 player) {
        super(36);
        this.field_7546 = player;
    }

    /** count: how many of the item the slots hold */
    public int method_18861(class_1792 item) {
        int count = 0;
        for (int slot = 0; slot < method_5439(); slot++) {
            if (method_5438(slot).method_31574(item)) count += method_5438(slot).method_7947();
        }
        return count;
    }

    /** insertStack: fills matching stacks, then empty slots; true if any of it went in, and what is left over stays in the stack. */
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        for (int slot = 0; slot < method_5439() && !stack.method_7960(); slot++) {
            class_1799 held = method_5438(slot);
            if (held.method_31574(stack.method_7909())) {
                int moved = Math.min(stack.method_7947(), held.method_7914() - held.method_7947());
                held.method_7939(held.method_7947() + moved);
                stack.method_7934(moved);
            }
        }
        for (int slot = 0; slot < method_5439() && !stack.method_7960(); slot++) {
            if (method_5438(slot).method_7960()) {
                method_5447(slot, new class_1799(stack.method_7909(), stack.method_7947()));
                stack.method_7939(0);
            }
        }
        return stack.method_7947() < before;
    }
}
