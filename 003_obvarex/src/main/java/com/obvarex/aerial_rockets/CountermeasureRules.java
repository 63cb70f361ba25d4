/*
 * The rules by which decoys pull a guided missile away: which decoy kind fools which seeker, how
 * often a missile looks at the decoys around it, and the chance that one decoy diverts it.
 */
package com.obvarex.aerial_rockets;

final class CountermeasureRules {
    /**
     * A missile looks at the decoys around it once every this many ticks of flight.
     */
    private static final int CHECK_INTERVAL = 4;

    private CountermeasureRules() {}

    /**
     * Infrared (aircraft) seekers follow flares; the radar-like ground and player seekers follow
     * chaff; a missile without a seeker follows neither.
     */
    static boolean accepts(TargetingProfile profile, boolean flare) {
        return switch (profile) {
            case AIRCRAFT_ONLY -> flare;
            case GENERAL_ENTITY, PLAYER_ONLY -> !flare;
            case NONE -> false;
        };
    }

    /**
     * Due on the first look (lastCheck is Integer.MIN_VALUE) and then every CHECK_INTERVAL ticks;
     * the difference is taken in long so the sentinel cannot overflow it.
     */
    static boolean checkDue(int lifeTicks, int lastCheck) {
        return lastCheck == Integer.MIN_VALUE || (long) lifeTicks - lastCheck >= CHECK_INTERVAL;
    }

    /**
     * The chance, 0 to 0.95, that this decoy takes the seeker. It grows with the decoy's strength,
     * its freshness (flares burn out faster than chaff spreads), how close it is within the
     * effective range, how well it lies along the missile's heading, how near it is compared with
     * the real target and how hard that target turns, and shrinks with the target's own signature.
     */
    static double diversionChance(boolean flare, double strength, int decoyAge, double decoyDistance,
            double range, double alignment, double targetDistance, double maneuver, double signature) {
        double lifetime = Math.max(1.0, AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks * (flare ? 0.8 : 1.0));
        double freshness = clamp(1.0 - decoyAge / lifetime, 0.15, 1.0);
        double proximity = Math.sqrt(clamp(1.0 - decoyDistance / Math.max(0.001, range), 0.0, 1.0));
        double competition = clamp(2.0 * targetDistance / Math.max(0.001, targetDistance + decoyDistance), 0.25, 1.5);
        double agility = 0.65 + 0.35 * clamp(maneuver, 0.0, 1.0);
        double exposure = 1.0 - 0.45 * clamp(signature, 0.0, 1.0);
        return clamp(strength * freshness * proximity * clamp(alignment, 0.0, 1.0) * competition * agility * exposure,
                0.0, 0.95);
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
