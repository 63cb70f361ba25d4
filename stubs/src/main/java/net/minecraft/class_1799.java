// Stand-in for Minecraft's ItemStack: an item and a count, and its data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();
    private class_2487 nbt;

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    /** isEmpty, getCount, setCount, decrement, getItem, isOf, getMaxCount */
    public boolean method_7960() {
        // The empty stack holds a null item here, not air as in Minecraft, so a stack of the air
        // item counts as not empty.
        return item == null || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_31574(class_1792 item) {
        return !method_7960() && this.item == item;
    }

    public int method_7914() {
        return item == null ? 64 : item.method_7882();
    }

    /** copy */
    public class_1799 method_7972() {
        // Copies an empty stack too, where Minecraft's returns the shared EMPTY.
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        copy.nbt = nbt == null ? null : nbt.method_10553();
        return copy;
    }

    /** areEqual: the same item, count and components */
    public static boolean method_7973(class_1799 left, class_1799 right) {
        if (left.method_7960() || right.method_7960()) return left.method_7960() && right.method_7960();
        return left.item == right.item && left.count == right.count && left.components.equals(right.components)
                && java.util.Objects.equals(left.nbt, right.nbt);
    }

    /** getNbt, getOrCreateNbt, setNbt: the older form of a stack's own data, an NBT compound. */
    public class_2487 method_7969() {
        return nbt;
    }

    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    public void method_7980(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** copyWithCount */
    public class_1799 method_46651(int count) {
        // Minecraft's gives EMPTY for an empty stack; this one copies it.
        class_1799 copy = method_7972();
        copy.count = count;
        return copy;
    }

    /** getOrDefault, set: a data component's value */
    @SuppressWarnings("unchecked")
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        return components.containsKey(type) ? (T) components.get(type) : fallback;
    }

    public <T> void method_57379(class_9331<? super T> type, T value) {
        if (value == null) components.remove(type);
        else components.put(type, value);
    }

    @Override
    public String toString() {
        return method_7947() + " " + (item == null ? "air" : class_7923.field_41178.method_10221(item));
    }
}
