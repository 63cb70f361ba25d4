// Stand-in for Minecraft's InputUtil: only the key types and the unknown key.
package net.minecraft;

public final class class_3675 {
    /** UNKNOWN_KEY: no key. */
    public static final class_306 field_16237 = new class_306(-1);

    private class_3675() {
    }

    /** Key: one key by its code. */
    public record class_306(int code) {
        /** getCode */
        public int method_1444() {
            return code;
        }
    }

    /** Type: KEYSYM, SCANCODE, MOUSE */
    public enum class_307 {
        field_1668,
        field_1671,
        field_1672
    }
}
