// Stand-in for Minecraft's InputUtil: only the key types.
package net.minecraft;

public final class class_3675 {
    private class_3675() {
    }

    /** Type: KEYSYM, SCANCODE, MOUSE */
    public enum class_307 {
        field_1668,
        field_1671,
        field_1672
    }
}
