/*
 * Stateless helpers turn a health fraction into damage effects: distress, engine scale, periodic
 * stutter and afterburner availability, plus an airflow gain per layer and a stateful touchdown
 * detector. Non-finite health counts as undamaged.
 */
package com.obvarex.f15c.entity;

public final class SquadronFlight {
    private SquadronFlight() {
    }

    // Clamps to [0, 1]; non-finite values become 0.
    private static double bound(final double value) {
        return Double.isFinite(value) ? Math.max(0.0D, Math.min(1.0D, value)) : 0.0D;
    }

    /**
     * Ramps linearly from 0 at health 0.5 to 1 at 0.08; e.g. health 0.29 gives (0.5 - 0.29) / 0.42
     * = 0.5.
     */
    public static float distress(final float healthFraction) {
        return Float.isFinite(healthFraction)
                ? (float) bound((0.5D - healthFraction) / 0.42D)
                : 0.0f;
    }

    public static boolean burnerAvailable(final float healthFraction) {
        return !Float.isFinite(healthFraction) || healthFraction > 0.30f;
    }

    /**
     * Full distress cuts engine output to 78%.
     */
    public static float engineScale(final float healthFraction) {
        return 1.0f - 0.22f * distress(healthFraction);
    }

    /**
     * Layer 2 is never roughened. Over a 37-tick cycle offset by salt, phases 0 to 4 dip from full
     * to a fifth strength and phase 16 adds a 0.45 blip; e.g. distress 1, phase 0, layer 1 gives
     * 0.52.
     */
    public static float roughness(final float healthFraction, final int tick, final int salt, final int layer) {
        if (layer == 2 || distress(healthFraction) == 0.0f) {
            return 1.0f;
        }
        final int period = 37;
        int phase = Math.floorMod(tick + salt, period);
        float event = 0.0f;
        if (phase < 5) {
            event = (5 - phase) / 5.0f;
        } else if (phase == 16) {
            event = 0.45f;
        }
        final float layerWeight = layer == 1 ? 0.48f : 0.28f;
        return 1.0f - distress(healthFraction) * event * layerWeight;
    }

    public static float passGain(final int layer, final double alongAirflow, final double lateralAft) {
        // Airflow saturates at 0.8; e.g. alongAirflow 0.4 gives forward 0.5, so layer 1 returns
        // 1.12.
        final float forward = (float) bound(alongAirflow / 0.8D);
        final float reverse = (float) bound(-alongAirflow / 0.8D);
        final float lateral = (float) bound(lateralAft);
        return switch (layer) {
            case 0 -> 1.0f + 0.17f * reverse * lateral - 0.14f * forward;
            case 1 -> 1.0f + 0.24f * forward - 0.22f * reverse * lateral;
            default -> (0.76f + 0.24f * lateral) * (1.0f + 0.12f * reverse);
        };
    }

    public static final class Touchdown {
        private int air;
        private int cooldown;
        private double sink;

        // Returns true once per landing when a hard enough touchdown follows time in the air.
        public boolean tick(final int contacts, final double verticalVelocity, final double horizontalSpeed, final boolean deployed) {
            if (cooldown > 0) {
                cooldown--;
            }
            if (!deployed) {
                air = 0;
                sink = 0.0D;
                return false;
            }
            // Only bits 2 and 4 of contacts count as ground contact.
            final boolean grounded = (contacts & 6) != 0;
            if (!grounded) {
                air = Math.min(40, air + 1);
                // Keeps the strongest recent descent, capped at 1 and fading 15% per airborne
                // tick.
                sink = Math.max(bound(-verticalVelocity), sink * 0.85D);
                return false;
            }
            final boolean chirp = cooldown == 0 && air >= 5 && sink >= 0.075D
                    && Double.isFinite(horizontalSpeed) && horizontalSpeed >= 0.13D;
            air = 0;
            sink = 0.0D;
            if (chirp) {
                cooldown = 22;
            }
            return chirp;
        }
    }
}
