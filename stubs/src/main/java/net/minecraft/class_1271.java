// Stand-in for Minecraft's TypedActionResult: an action's result and the value it hands back.
package net.minecraft;

public record class_1271<T>(class_1269 method_5467, T method_5466) {
    /** success(value, swingHand): the client swings the hand. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(class_1269.field_5812, value);
    }

    /** pass */
    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }
}
