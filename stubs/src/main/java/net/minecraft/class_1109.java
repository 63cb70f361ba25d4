// Stand-in for Minecraft's PositionedSoundInstance: a sound at a volume and pitch.
package net.minecraft;

public class class_1109 implements class_1113 {
    private final class_3414 sound;
    private final float volume;
    private final float pitch;

    public class_1109(class_3414 sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** master(sound, pitch, volume): heard the same wherever the listener is */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound, volume, pitch);
    }

    /** master(sound, pitch): at full volume */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return method_4757(sound, pitch, 1.0F);
    }

    @Override
    public class_2960 method_4775() {
        return sound.id();
    }

    @Override
    public float method_4781() {
        return volume;
    }

    @Override
    public float method_4782() {
        return pitch;
    }
}
