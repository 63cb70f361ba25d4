// Stand-in for Immersive Aircraft's TypedSlot: a screen slot that takes only items of one class, up
// to a number of items.
package immersive_aircraft.screen.slot;

import net.minecraft.class_1263;
import net.minecraft.class_1735;
import net.minecraft.class_1799;

public class TypedSlot extends class_1735 {
    private final Class<?> clazz;
    private final int maxStack;

    public TypedSlot(Class<?> clazz, int maxStack, class_1263 inventory, int index, int x, int y) {
        super(inventory, index, x, y);
        this.clazz = clazz;
        this.maxStack = maxStack;
    }

    @Override
    public boolean method_7680(class_1799 stack) {
        return clazz.isInstance(stack.method_7909());
    }

    @Override
    public int method_7675() {
        return maxStack;
    }
}
