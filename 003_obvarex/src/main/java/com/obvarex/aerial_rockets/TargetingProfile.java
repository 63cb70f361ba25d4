/*
 * What a missile's seeker may lock on to. NONE is the unguided and coordinate case, where nothing
 * is locked; the others name the seeker of a guided profile.
 */
package com.obvarex.aerial_rockets;

public enum TargetingProfile {
    NONE,
    AIRCRAFT_ONLY,
    GENERAL_ENTITY,
    PLAYER_ONLY
}
