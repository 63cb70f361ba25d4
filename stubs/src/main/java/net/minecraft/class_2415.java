// Stand-in for Minecraft's BlockMirror: a mirror turns the faces across it half way round.
package net.minecraft;

public enum class_2415 {
    /** NONE, LEFT_RIGHT (across the x axis), FRONT_BACK (across the z axis) */
    field_11302,
    field_11300,
    field_11301;

    /** getRotation */
    public class_2470 method_10345(class_2350 direction) {
        boolean alongZ = direction.method_10165() != 0;
        boolean alongX = direction.method_10148() != 0;
        return this == field_11300 && alongZ || this == field_11301 && alongX ? class_2470.field_11464 : class_2470.field_11467;
    }
}
