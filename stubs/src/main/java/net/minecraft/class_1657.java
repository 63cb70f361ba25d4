// Stand-in for Minecraft's PlayerEntity: a player-sized entity that receives chat messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    /** Every message sent to this player, oldest first; and every stack it dropped. */
    public final List<String> messages = new ArrayList<>();
    public final List<class_1799> dropped = new ArrayList<>();
    private final class_1661 inventory = new class_1661(this);
    /** currentScreenHandler: the open menu, or null */
    public class_1703 field_7512;

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** dropItem */
    public class_1799 method_7328(class_1799 stack, boolean retainOwnership) {
        dropped.add(stack);
        return stack;
    }

    /** openHandledScreen: the server player opens menus; see class_3222. */
    public java.util.OptionalInt method_17355(class_3908 factory) {
        return java.util.OptionalInt.empty();
    }

    /** closeHandledScreen */
    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    /** isMainPlayer: the client's own player. */
    public boolean method_7340() {
        return false;
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message.getString());
    }
}
