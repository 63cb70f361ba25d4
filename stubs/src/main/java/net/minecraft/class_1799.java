// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft;

public final class class_1799 {
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    /** isEmpty, getCount, setCount, decrement, getItem, isOf, getMaxCount */
    public boolean method_7960() {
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

    @Override
    public String toString() {
        return method_7947() + " " + (item == null ? "air" : class_7923.field_41178.method_10221(item));
    }
}
