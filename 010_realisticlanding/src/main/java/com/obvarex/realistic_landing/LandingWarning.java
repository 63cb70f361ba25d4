package com.obvarex.realistic_landing;

import java.util.Locale;

/**
 * HUD warnings, with the colour they are drawn in: critical red for what ends badly without a
 * correction, amber for cautions, yellow for the flare cue.
 */
public enum LandingWarning {
    NONE(0xFFF3F8FC),
    GO_AROUND(0xFFFF6572),
    GEAR_UP(0xFFFF6572),
    STALL(0xFFFF6572),
    SINK_RATE(0xFFFF6572),
    TOO_SLOW(0xFFFFA84A),
    TOO_FAST(0xFFFFA84A),
    SIDE_DRIFT(0xFFFFA84A),
    UNEVEN_GROUND(0xFFFFA84A),
    EARLY_FLARE(0xFFFFA84A),
    LATE_FLARE(0xFFFFA84A),
    FLARE(0xFFFFD45A),
    SKID(0xFFFFA84A),
    GROUND_LOOP(0xFFFF6572);

    /**
     * The language key of the warning text, e.g. {@code realistic_landing.warning.gear_up}.
     */
    public final String translationKey;
    /**
     * ARGB.
     */
    public final int color;

    LandingWarning(int color) {
        this.translationKey = "realistic_landing.warning." + name().toLowerCase(Locale.ROOT);
        this.color = color;
    }
}
