// Stand-in for Minecraft's Block: one default state.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState;

    public class_2248(boolean air) {
        this.defaultState = new class_2680(this, air);
    }

    /** getDefaultState */
    public final class_2680 method_9564() {
        return defaultState;
    }
}
