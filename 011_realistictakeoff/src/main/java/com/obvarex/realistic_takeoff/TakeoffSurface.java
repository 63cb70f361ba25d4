package com.obvarex.realistic_takeoff;

import java.util.Locale;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * Ground under the wheels during the takeoff run.
 */
public enum TakeoffSurface {
    PAVED,
    ROUGH,
    SLIPPERY;

    /**
     * The language key of the surface name, e.g. {@code realistic_takeoff.surface.paved}.
     */
    public final String translationKey;

    TakeoffSurface() {
        this.translationKey = "realistic_takeoff.surface." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Ice kinds are slippery; dirt, grass, sand, gravel, mud and snow kinds are rough; every other
     * block counts as paved.
     */
    static TakeoffSurface of(class_2680 state) {
        if (state.method_27852(class_2246.field_10295) || state.method_27852(class_2246.field_10225)
                || state.method_27852(class_2246.field_10384) || state.method_27852(class_2246.field_10110))
            return SLIPPERY;
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_28685)
                || state.method_27852(class_2246.field_10520) || state.method_27852(class_2246.field_10402)
                || state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)
                || state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_37576)
                || state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491)
                || state.method_27852(class_2246.field_27879) || state.method_27852(class_2246.field_10114))
            return ROUGH;
        return PAVED;
    }

    /**
     * Order of harshness is slippery, then rough, then paved.
     */
    static TakeoffSurface harsher(TakeoffSurface first, TakeoffSurface second) {
        return first.ordinal() >= second.ordinal() ? first : second;
    }
}
