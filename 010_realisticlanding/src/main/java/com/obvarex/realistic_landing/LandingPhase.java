package com.obvarex.realistic_landing;

import java.util.Locale;

/**
 * Phases of a landing in the order a normal landing passes them; GO_AROUND can follow any of the
 * landing phases and leads back to FLIGHT.
 */
public enum LandingPhase {
    FLIGHT,
    APPROACH,
    FLARE,
    TOUCHDOWN,
    ROLLOUT,
    TAXI,
    GO_AROUND;

    /**
     * The language key of the phase name, e.g. {@code realistic_landing.phase.go_around}.
     */
    public final String translationKey;

    LandingPhase() {
        translationKey = "realistic_landing.phase." + name().toLowerCase(Locale.ROOT);
    }
}
