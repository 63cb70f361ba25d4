// Stand-in for Minecraft's Property: one int a menu syncs to its screen.
package net.minecraft;

public abstract class class_3915 {
    /** get, set */
    public abstract int method_17407();

    public abstract void method_17404(int value);

    /** create: a property holding its own value */
    public static class_3915 method_17403() {
        return new class_3915() {
            private int value;

            @Override
            public int method_17407() {
                return value;
            }

            @Override
            public void method_17404(int value) {
                this.value = value;
            }
        };
    }
}
