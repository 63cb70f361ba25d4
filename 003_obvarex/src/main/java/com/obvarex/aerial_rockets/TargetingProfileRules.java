/*
 * Decides from plain facts about an entity whether a seeker profile may lock it. The facts are
 * gathered by HomingTargeting, so these rules can be read and changed without touching the world.
 */
package com.obvarex.aerial_rockets;

final class TargetingProfileRules {
    private TargetingProfileRules() {}

    /**
     * The facts, in the order HomingTargeting gathers them. baseInvalid covers the source itself,
     * another level, removed or dead entities, items, orbs, projectiles and excluded types.
     */
    record TargetFacts(boolean player, boolean aircraft, boolean living, boolean decoration,
            boolean explicitlyIncluded, boolean ridingAircraft, boolean spectator, boolean creative,
            boolean baseInvalid, boolean passengerOfSource, boolean friendly, boolean friendlyFire) {}

    /**
     * NONE locks nothing. Every profile refuses invalid targets, the source's own passengers,
     * spectators, and friendly targets unless friendly fire is on. AIRCRAFT_ONLY takes aircraft and
     * whoever rides one; PLAYER_ONLY takes players out of creative mode; GENERAL_ENTITY takes the
     * tagged types and living things on the ground that are no decoration and no creative player.
     */
    static boolean accepts(TargetingProfile profile, TargetFacts facts) {
        if (profile == TargetingProfile.NONE || facts.baseInvalid() || facts.passengerOfSource()
                || facts.spectator() || facts.friendly() && !facts.friendlyFire()) return false;
        return switch (profile) {
            case AIRCRAFT_ONLY -> facts.aircraft() || facts.ridingAircraft();
            case PLAYER_ONLY -> facts.player() && !facts.creative();
            case GENERAL_ENTITY -> facts.explicitlyIncluded()
                    || facts.living() && !facts.decoration() && !facts.aircraft()
                            && !facts.ridingAircraft() && !(facts.player() && facts.creative());
            case NONE -> false;
        };
    }
}
