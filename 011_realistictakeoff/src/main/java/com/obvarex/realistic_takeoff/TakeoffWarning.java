package com.obvarex.realistic_takeoff;

import java.util.Locale;

/**
 * HUD warnings, with the colour they are drawn in: critical red for what ends badly without a
 * correction, amber for cautions on the runway and in the climb, yellow for the rotation cues.
 */
public enum TakeoffWarning {
    NONE(0xFFF3F8FC, TakeoffWarningSeverity.NONE),
    STALL(0xFFFF6572, TakeoffWarningSeverity.CRITICAL),
    SINK(0xFFFF6572, TakeoffWarningSeverity.CRITICAL),
    OVER_ROTATION(0xFFFF6572, TakeoffWarningSeverity.CRITICAL),
    RUNWAY_SHORT(0xFFFF6572, TakeoffWarningSeverity.CRITICAL),
    BELOW_V2(0xFFFFA84A, TakeoffWarningSeverity.CAUTION),
    EARLY_ROTATION(0xFFFFD45A, TakeoffWarningSeverity.CAUTION),
    LATE_ROTATION(0xFFFFD45A, TakeoffWarningSeverity.CAUTION),
    CENTRELINE(0xFFFFA84A, TakeoffWarningSeverity.CAUTION),
    HEADING(0xFFFFA84A, TakeoffWarningSeverity.CAUTION);

    /**
     * The language key of the warning text, e.g. {@code realistic_takeoff.warning.below_v2}.
     */
    public final String translationKey;
    /**
     * ARGB.
     */
    public final int color;
    public final TakeoffWarningSeverity severity;

    TakeoffWarning(int color, TakeoffWarningSeverity severity) {
        this.translationKey = "realistic_takeoff.warning." + name().toLowerCase(Locale.ROOT);
        this.color = color;
        this.severity = severity;
    }
}
