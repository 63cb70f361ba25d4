/*
 * Computes afterburner plume appearance as pure static functions of engine power, plume position
 * and lighting. power and length size the plume, and outerRadius and coreRadius taper its shells
 * along a normalized fraction. core, halo and shock give densities that axialFade dims toward the
 * tail. ambientTarget derives a darkness value from world time, sky light and weather, ambientStep
 * eases a stored value toward it once per call, and nightWidth turns that value into a widening
 * factor.
 */
package com.obvarex.f15c.entity;

/**
 * Pure, side-effect-free afterburner plume shaping values.
 */
public final class FighterBurnerShape {
    private FighterBurnerShape() {}

    public static float power(float enginePower) {
        // Engine power 0.80 maps to 0 and 1.00 to 1 before unit; 0.90 gives 0.5.
        return FighterPresentationState.unit((enginePower - 0.80F) / 0.20F);
    }

    public static float length(float radius, float envelope, float power) {
        if (!Float.isFinite(radius) || radius <= 0.0F) {
            return 0.0F;
        }
        // At most 0.75 of the radius counts, and the multiplier grows from 10 toward 16 with
        // power.
        return Math.min(0.75F, radius)
                * (10.0F + 6.0F * FighterPresentationState.unit(power))
                * FighterPresentationState.unit(envelope);
    }

    public static float outerRadius(float fraction, float radius, float time, float phase) {
        final float t = FighterPresentationState.unit(fraction);
        // Adds a ±1.5% ripple whose pattern shifts along the plume as time advances.
        final float ripple = 1.0F + 0.015F * (float) Math.sin((double) (t * 31.0F - time * 0.35F + phase));
        final float tail = FighterPresentationState.smooth((t - 0.66F) / 0.34F);
        return Math.max(0.0F, radius) * (0.88F - 0.14F * t - 0.67F * tail) * ripple;
    }

    public static float coreRadius(float fraction, float radius) {
        final float t = FighterPresentationState.unit(fraction);
        final float tail = FighterPresentationState.smooth((t - 0.72F) / 0.28F);
        return Math.max(0.0F, radius) * (0.62F * (1.0F - 0.12F * t) * (1.0F - tail) + 0.018F);
    }

    public static float alpha(float level) {
        return FighterPresentationState.smooth(level);
    }

    /** Ambient darkness target from the day phase, raw sky light and weather. */
    public static float ambientTarget(long gameTime, int rawSky, float rain, float thunder) {
        // floorMod keeps negative times in one 24000-tick cycle. The cosine peaks at tick 6000,
        // giving 0.8 + 0.2 = 1.0, and bottoms at tick 18000, giving −0.6.
        final double phase = (double) (Math.floorMod(gameTime, 24_000L) - 6_000L)
                * Math.PI * 2.0D / 24_000.0D;
        float ambient = FighterPresentationState.unit((float) Math.cos(phase) * 0.80F + 0.20F);
        ambient *= FighterPresentationState.unit((float) rawSky / 15.0F);
        ambient *= 1.0F - 0.16F * FighterPresentationState.unit(rain)
                - 0.14F * FighterPresentationState.unit(thunder);
        // The 0.55 factor pairs with the 0.45 lower clamp used by ambientStep and nightWidth.
        return 1.0F - 0.55F * FighterPresentationState.smooth(ambient);
    }

    /** A darker ambient widens the plume shell. */
    public static float nightWidth(float ambient) {
        return 1.0F + 0.25F * FighterPresentationState.unit((ambient - 0.45F) / 0.55F);
    }

    /**
     * Moves the clamped ambient value a fixed fraction of the way toward its target.
     */
    public static float ambientStep(float previous, float target) {
        // Target is clamped to [0.45, 1] with NaN becoming 0.45, and a non-finite previous value
        // jumps to the target. Example: previous 0.45 and target 1.0 give 0.45 + 0.55 × 0.085 ≈
        // 0.497.
        target = Float.isFinite(target) ? Math.max(0.45F, Math.min(1.0F, target)) : 0.45F;
        previous = Float.isFinite(previous) ? Math.max(0.45F, Math.min(1.0F, previous)) : target;
        return previous + (target - previous) * 0.085F;
    }

    /** Radial falloff of the volumetric core. */
    public static float volumeCore(float radial) {
        return 1.0F - FighterPresentationState.smooth((Math.abs(radial) - 0.58F) / 0.28F);
    }

    public static float volumeHalo(float radial) {
        return 1.0F - FighterPresentationState.smooth((Math.abs(radial) - 0.70F) / 0.30F);
    }

    public static float axialFade(float t) {
        return 1.0F - FighterPresentationState.smooth((FighterPresentationState.unit(t) - 0.68F) / 0.32F);
    }

    /**
     * Gaussian radial profiles faded along the plume axis.
     */
    public static float core(float t, float radial) {
        if (!Float.isFinite(radial)) {
            return 0.0F;
        }
        return (float) Math.exp(-Math.pow(Math.abs(radial) / 0.145D, 2.0D))
                * axialFade(t);
    }

    public static float halo(float t, float radial) {
        if (!Float.isFinite(radial)) {
            return 0.0F;
        }
        return (float) Math.exp(-Math.pow(Math.abs(radial) / 0.48D, 2.0D))
                * axialFade(t);
    }

    public static float shock(float t, float radial) {
        if (!Float.isFinite(radial)) {
            return 0.0F;
        }
        float result = 0.0F;
        // Six bright spots sit at t = 0.10, 0.235, …, 0.775. Summing axial and radial distance
        // makes each one diamond-shaped, and max keeps the strongest rather than adding overlaps.
        for (int i = 0; i < 6; i++) {
            final double ring = 0.10D + (double) i * 0.135D;
            final double diamond = Math.abs(t - ring) / 0.052D + Math.abs(radial) / 0.30D;
            result = Math.max(result, (float) Math.exp(-diamond * diamond * 2.2D));
        }
        return result * axialFade(t);
    }
}
