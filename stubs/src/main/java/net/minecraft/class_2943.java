// Stand-in for Minecraft's TrackedDataHandlerRegistry: only the handlers the mods use.
package net.minecraft;

/**
 * Each handler here holds only a value class, not the network codec Minecraft's handlers carry.
 */
public final class class_2943 {
    /** FLOAT */
    public static final class_2941<Float> field_13320 = new class_2941<>(Float.class);
    /** BYTE, OPTIONAL_BLOCK_POS */
    public static final class_2941<Byte> field_13319 = new class_2941<>(Byte.class);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final class_2941<java.util.Optional<class_2338>> field_13315 = new class_2941(java.util.Optional.class);
    /** BOOLEAN, INTEGER, STRING, LONG */
    public static final class_2941<Boolean> field_13323 = new class_2941<>(Boolean.class);
    public static final class_2941<Integer> field_13327 = new class_2941<>(Integer.class);
    public static final class_2941<String> field_13326 = new class_2941<>(String.class);
    public static final class_2941<Long> field_39965 = new class_2941<>(Long.class);

    private class_2943() {
    }
}
