// Stand-in for Minecraft's Item: its settings, name and stack size.
package net.minecraft;

public class class_1792 implements class_1935 {
    /** BLOCK_ITEMS: each block's item, as block items register */
    public static final java.util.Map<class_2248, class_1792> field_8003 = new java.util.HashMap<>();
    private final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public class_1792() {
        this(new class_1793());
    }

    /** Settings */
    public static class class_1793 {
        int maxCount = 64;
        class_5321<class_1792> key;

        /** registryKey */
        public class_1793 method_63686(class_5321<class_1792> key) {
            this.key = key;
            return this;
        }

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** use: held in a hand and used, it does nothing unless a kind of item says. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** isItemBarVisible, getItemBarStep (of 13), getItemBarColor */
    public boolean method_31567(class_1799 stack) {
        return false;
    }

    public int method_31569(class_1799 stack) {
        return 13;
    }

    public int method_31571(class_1799 stack) {
        return 0xFFFFFF;
    }

    /** appendTooltip: lines added below the item's name. */
    public void method_7851(class_1799 stack, class_1937 world, java.util.List<class_2561> tooltip, class_1836 context) {
    }

    /** getMaxCount */
    public int method_7882() {
        return maxCount;
    }

    /** getName: item.namespace.path */
    public class_2561 method_63680() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471("item." + id.method_12836() + "." + id.method_12832());
    }

    /** getName, in its older form */
    public class_2561 method_7848() {
        return method_63680();
    }
}
