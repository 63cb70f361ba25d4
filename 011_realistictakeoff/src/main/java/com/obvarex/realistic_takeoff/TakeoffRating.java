package com.obvarex.realistic_takeoff;

import java.util.Locale;

/**
 * Grade of a scored takeoff; NONE means nothing has been scored.
 */
public enum TakeoffRating {
    NONE(0xFFA5B5C1),
    EXCELLENT(0xFF70DDA0),
    GOOD(0xFF62DDF5),
    FAIR(0xFFFFD45A),
    POOR(0xFFFFA84A),
    FAILED(0xFFFF6572);

    /**
     * ARGB.
     */
    public final int color;
    /**
     * The language key of the grade name, e.g. {@code realistic_takeoff.rating.excellent}.
     */
    public final String translationKey;

    TakeoffRating(int color) {
        this.color = color;
        this.translationKey = "realistic_takeoff.rating." + name().toLowerCase(Locale.ROOT);
    }

    /**
     * Grades a score out of 100: 90 and above is excellent, 75 good, 60 fair, 40 poor, below fails.
     */
    public static TakeoffRating fromScore(int score) {
        if (score >= 90) return EXCELLENT;
        if (score >= 75) return GOOD;
        if (score >= 60) return FAIR;
        if (score >= 40) return POOR;
        return FAILED;
    }
}
