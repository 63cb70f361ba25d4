// Stand-in for Minecraft's MathHelper: only the angle wrapping the mods call.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** wrapDegrees: the same angle within -180 (exclusive) to 180. */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
