package com.obvarex.realistic_takeoff;

import java.util.Locale;

/**
 * Phases of a takeoff in the order a normal takeoff passes them; REJECTED can follow ROLL or
 * ROTATE and leads back to READY once the airplane has stopped.
 */
public enum TakeoffPhase {
    FLIGHT,
    READY,
    ROLL,
    ROTATE,
    LIFTOFF,
    CLIMB,
    REJECTED;

    /**
     * The language key of the phase name, e.g. {@code realistic_takeoff.phase.liftoff}.
     */
    public final String translationKey;

    TakeoffPhase() {
        translationKey = "realistic_takeoff.phase." + name().toLowerCase(Locale.ROOT);
    }
}
