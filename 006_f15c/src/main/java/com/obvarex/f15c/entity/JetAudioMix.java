/*
 * Pure static formulas that turn engine power and afterburner inputs into per-layer gain and
 * pitch: layer 0 is bass, 1 is turbine, and any other index is burner. It also applies doppler,
 * cabin, occlusion and shutdown-fade factors. Every input passes through clamp, so NaN or infinite
 * values count as 0. Recovery is the one stateful piece and keeps a mute flag across calls.
 */
package com.obvarex.f15c.entity;

public final class JetAudioMix {
    public static final float MASTER_HEADROOM = 0.68F;

    private JetAudioMix() {
    }

    private static float clamp(float value) {
        return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F;
    }

    public static boolean canRecover(float mixerVolume, float engineVolume, float burnerVolume) {
        // All three volumes must be finite and above zero. A NaN, zero or negative value in any of
        // them blocks recovery.
        return Float.isFinite(mixerVolume) && mixerVolume > 0F
                && Float.isFinite(engineVolume) && engineVolume > 0F
                && Float.isFinite(burnerVolume) && burnerVolume > 0F;
    }

    /** Tracks whether a loop was muted so it can be restarted once it becomes audible again. */
    public static final class Recovery {
        private boolean muted;

        /** Restarts after a mute, or when a probe finds the loop inactive. */
        public boolean restart(boolean hasPower, boolean dryActive, boolean shouldProbeDry) {
            // Losing power sets the muted flag and never restarts, so the next call that has power
            // reports a restart.
            if (!hasPower) { muted = true; return false; }
            // Because && binds tighter than ||, this reads as muted, or a probe that finds the
            // loop inactive.
            boolean restart = muted || shouldProbeDry && !dryActive;
            muted = false;
            return restart;
        }
    }

    /** Base gain of a layer (0 bass, 1 turbine, otherwise burner) for the given power and afterburner. */
    public static float gain(int layer, float rawPower, float rawAfterburner) {
        float power = clamp(rawPower), afterburner = clamp(rawAfterburner);
        // Near-zero power with no afterburner silences every layer, including the constant floors
        // of the bass and turbine formulas.
        if (power < 0.005F && afterburner == 0F) return 0F;
        return switch (layer) {
            // At full power the bass gain is 0.14 + 0.54 = 0.68, and full afterburner lowers it by
            // 8% to about 0.626.
            case 0 -> (0.14F + 0.54F * (float) Math.sqrt(power)) * (1F - 0.08F * afterburner);
            case 1 -> 0.04F + 0.48F * (float) Math.pow(power, 1.45D);
            default -> afterburner * 1.12F;
        };
    }

    public static float pitch(int layer, float rawPower) {
        float power = clamp(rawPower);
        return switch (layer) {
            case 0 -> 0.66F + 0.38F * power;
            case 1 -> 0.43F + 0.68F * power;
            default -> 0.89F + 0.15F * power;
        };
    }

    /** Doppler pitch factor from the radial velocity, clamped to 0.82..1.22. */
    public static float doppler(float radialVelocityBlocksPerTick) {
        float v = Float.isFinite(radialVelocityBlocksPerTick) ? Math.max(-4F, Math.min(4F, radialVelocityBlocksPerTick)) : 0F;
        // A positive velocity raises the pitch. At the clamp v = 4 the quotient is about 1.30 and
        // is capped at 1.22. At v = -4 it is about 0.81 and is lifted to 0.82.
        return Math.max(0.82F, Math.min(1.22F, 17.15F / (17.15F - v)));
    }

    public static float cabinGain(int layer, float canopy) {
        float exterior = layer == 0 ? 0.78F : layer == 1 ? 0.49F : 0.62F;
        // Canopy 0 gives the exterior factor, for example 0.49 on the turbine. Canopy 1 gives full
        // gain.
        return exterior + (1F - exterior) * clamp(canopy);
    }

    /** Smooth fade in over the first 10 ticks and fade out over ticks 32 to 42. */
    public static float shutdownGain(int ticks) {
        // Both ramps use smoothstep (3p² − 2p³). At tick 5 the fade-in is 0.5, at tick 37 the
        // fade-out leaves 0.5, and from tick 42 on the result is 0.
        float start = clamp(ticks / 10F), start2 = start * start;
        start = start2 * (3F - 2F * start);
        float end = clamp((ticks - 32) / 10F), end2 = end * end;
        end = end2 * (3F - 2F * end);
        return start * (1F - end);
    }

    public static float cabinPitch(int layer, float canopy) {
        return layer == 1 ? 0.93F + 0.07F * clamp(canopy) : 1F;
    }

    public static float occlusionGain(int layer, float occlusion) {
        float loss = layer == 0 ? 0.12F : layer == 1 ? 0.34F : 0.25F;
        return 1F - loss * clamp(occlusion);
    }
}
