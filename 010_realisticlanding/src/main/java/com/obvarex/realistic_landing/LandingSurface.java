package com.obvarex.realistic_landing;

import java.util.Locale;

/**
 * Ground under the wheels. Grips run from 0 (none) to 1 (full); rolling resistance is the share
 * of wheel speed lost per tick while coasting.
 */
public enum LandingSurface {
    PAVED(1.00f, 1.00f, 0.007f),
    ROUGH(0.72f, 0.80f, 0.020f),
    SLIPPERY(0.22f, 0.25f, 0.009f);

    /**
     * The language key of the surface name, e.g. {@code realistic_landing.surface.paved}.
     */
    public final String translationKey;
    public final float brakingGrip;
    public final float lateralGrip;
    public final float rollingResistance;

    LandingSurface(float brakingGrip, float lateralGrip, float rollingResistance) {
        this.translationKey = "realistic_landing.surface." + name().toLowerCase(Locale.ROOT);
        this.brakingGrip = brakingGrip;
        this.lateralGrip = lateralGrip;
        this.rollingResistance = rollingResistance;
    }
}
