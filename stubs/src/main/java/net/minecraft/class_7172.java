// Stand-in for Minecraft's SimpleOption: one game option's value, which the player sets in the
// options screen.
package net.minecraft;

public class class_7172<T> {
    private T value;

    /** The option with its default value. */
    public class_7172(T value) {
        this.value = value;
    }

    /** getValue, setValue */
    public T method_41753() {
        return value;
    }

    public void method_41748(T value) {
        this.value = value;
    }
}
