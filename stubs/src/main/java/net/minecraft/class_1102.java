// Stand-in for Minecraft's AbstractSoundInstance: a sound event played in a category at a place,
// with its volume and pitch.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 field_5448;
    protected final class_3419 field_5447;
    /** volume, pitch, x, y, z, repeat, repeatDelay, relative, attenuationType */
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.field_5448 = sound;
        this.field_5447 = category;
    }

    @Override
    public class_2960 method_4775() {
        return field_5448.id();
    }

    @Override
    public float method_4781() {
        return field_5442;
    }

    @Override
    public float method_4782() {
        return field_5441;
    }
}
