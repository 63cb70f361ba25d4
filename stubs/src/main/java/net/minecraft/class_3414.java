// Stand-in for Minecraft's SoundEvent: a sound's id.
package net.minecraft;

public record class_3414(class_2960 id) {
    /** of */
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }

    /** of(id, distance): heard up to a fixed distance; the stand-in hears nothing */
    public static class_3414 method_47909(class_2960 id, float distance) {
        return new class_3414(id);
    }
}
