// Stand-in for Minecraft's FeatureFlags: only the vanilla set.
package net.minecraft;

public final class class_7701 {
    /** VANILLA_FEATURES */
    public static final class_7699 field_40182 = new class_7699();
    /** DEFAULT_ENABLED_FEATURES: in the stand-in, the same set */
    public static final class_7699 field_40183 = field_40182;

    private class_7701() {
    }
}
