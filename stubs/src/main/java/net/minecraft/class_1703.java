// Stand-in for Minecraft's ScreenHandler: a menu open on the server, with the slot stacks and the
// property values (as 16-bit values) it syncs to the client's copy of it whenever they change.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    /** syncId */
    public final int field_7763;
    private final class_3917<?> type;
    /** slots */
    public final List<class_1735> field_7761 = new ArrayList<>();
    private final List<class_3913> properties = new ArrayList<>();
    private final List<Integer> lastSent = new ArrayList<>();
    private final List<class_1799> lastSentStacks = new ArrayList<>();
    private class_1703 clientCopy;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_3917<?> type() {
        return type;
    }

    /** checkDataCount */
    protected static void method_17361(class_3913 data, int expected) {
        if (data.method_17389() < expected) {
            throw new IllegalArgumentException("Container data count " + data.method_17389() + " is smaller than expected " + expected);
        }
    }

    /** addProperties */
    protected void method_17360(class_3913 data) {
        properties.add(data);
        for (int i = 0; i < data.method_17389(); i++) lastSent.add(null);
    }

    /** setProperty: a value arrives from the server. */
    public void method_7606(int id, int value) {
        for (class_3913 data : properties) {
            if (id < data.method_17389()) {
                data.method_17391(id, value);
                return;
            }
            id -= data.method_17389();
        }
    }

    /** The client's copy of this menu, which the server's updates reach. */
    void connect(class_1703 client) {
        this.clientCopy = client;
    }

    /** sendContentUpdates: the slots' stacks and the property values that changed reach the client's copy. */
    public void method_7623() {
        for (int slot = 0; slot < field_7761.size(); slot++) {
            class_1799 stack = field_7761.get(slot).method_7677();
            if (slot < lastSentStacks.size() && class_1799.method_7973(lastSentStacks.get(slot), stack)) continue;
            if (slot < lastSentStacks.size()) lastSentStacks.set(slot, stack.method_7972());
            else lastSentStacks.add(stack.method_7972());
            if (clientCopy != null && slot < clientCopy.field_7761.size()) {
                class_1735 target = clientCopy.field_7761.get(slot);
                target.field_7871.method_5447(target.method_34266(), stack.method_7972());
            }
        }
        int id = 0;
        for (class_3913 data : properties) {
            for (int i = 0; i < data.method_17389(); i++, id++) {
                int value = data.method_17390(i);
                if (lastSent.get(id) == null || lastSent.get(id) != value) {
                    lastSent.set(id, value);
                    if (clientCopy != null) clientCopy.method_7606(id, (short) value);
                }
            }
        }
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    /** addProperty: one value, synced as the menu's others are. */
    protected class_3915 method_17362(class_3915 property) {
        method_17360(new class_3913() {
            @Override
            public int method_17390(int index) {
                return property.method_17407();
            }

            @Override
            public void method_17391(int index, int value) {
                property.method_17404(value);
            }

            @Override
            public int method_17389() {
                return 1;
            }
        });
        return property;
    }

    /** onSlotClick: the stand-in's menus take no slot clicks of their own. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
    }

    /** onButtonClick */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /** canUse, quickMove */
    public abstract boolean method_7597(class_1657 player);

    public abstract class_1799 method_7601(class_1657 player, int slot);

    /** onClosed */
    public void method_7595(class_1657 player) {
    }

    /** canUse: the block is still there and the player within 8 blocks of it. */
    protected static boolean method_17695(class_3914 context, class_1657 player, class_2248 block) {
        return context.method_17395((world, pos) -> world.method_8320(pos).method_27852(block)
                && player.method_5649(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5) <= 64.0).orElse(true);
    }
}
