// Stand-in for Minecraft's GameOptions: only the options the mods read or set.
package net.minecraft;

public class class_315 {
    /** hudHidden */
    public boolean field_1842;
    /** useKey: the right mouse button */
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    /** allKeys: the game's keys, then those the mods register */
    public class_304[] field_1839 = {field_1904};
    private class_5498 perspective = class_5498.field_26664;
    /** The vertical field of view in degrees, 70 by default. */
    private final class_7172<Integer> fov = new class_7172<>(70);

    /** getFov */
    public class_7172<Integer> method_41808() {
        return fov;
    }

    /** getPerspective, setPerspective */
    /** getSoundVolume: every category at full volume. */
    public float method_1630(class_3419 category) {
        return 1.0F;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
