// Stand-in for Minecraft's TrackedDataHandlerRegistry: only the handlers the mods use.
package net.minecraft;

public final class class_2943 {
    /** FLOAT */
    public static final class_2941<Float> field_13320 = new class_2941<>(Float.class);

    private class_2943() {
    }
}
