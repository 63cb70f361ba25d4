/*
 * Animates the canopy with one value from 0 (closed) to 1 (open), advanced by tick once per game
 * tick and read between ticks through travel. tick saves the prior value, counts parked ticks, and
 * moves the value a bounded step toward open or closed. opening and lift split travel into a lift
 * phase up to 0.15 and a swing phase after it.
 */
package com.obvarex.f15c.entity;

/** Canopy opening animation that opens once the aircraft has stayed parked. */
public final class FighterCanopyActuator {
    private float value;
    private float previous;
    // Consecutive ticks spent parked and not moving, capped at 20.
    private int parkedTicks;

    public void tick(String airframeId, boolean parked, boolean moving) {
        this.previous = this.value;
        // Moving or leaving the parked state resets the count, so the canopy opens only after 20
        // uninterrupted still ticks.
        this.parkedTicks = parked && !moving ? Math.min(20, this.parkedTicks + 1) : 0;
        final boolean strictlyParked = parked && !moving && this.parkedTicks >= 20;

        // Opening duration in ticks per airframe.
        final float duration = switch (airframeId) {
            case "f14" -> 62.0F;
            case "f15c", "su35" -> 54.0F;
            case "fa18e", "mig29" -> 50.0F;
            case "f35" -> 48.0F;
            case "f22" -> 52.0F;
            case "mig35" -> 47.0F;
            case "su57" -> 56.0F;
            case "rafale" -> 46.0F;
            default -> 44.0F;
        };
        // Closing takes 70% of the opening time.
        final float step = 1.0F / (strictlyParked ? duration : duration * 0.70F);
        final float target = strictlyParked ? 1.0F : 0.0F;
        this.value += Math.max(-step, Math.min(step, target - this.value));
        // Snaps away float residue so the value settles exactly at 0 or 1.
        if (Math.abs(this.value - target) < 1.0E-5F) {
            this.value = target;
        }
    }

    /** Linearly interpolate the scalar for a normalized partial tick. */
    public float travel(float partialTicks) {
        final float alpha = Float.isFinite(partialTicks)
                ? Math.max(0.0F, Math.min(1.0F, partialTicks)) : 0.0F;
        return this.previous + (this.value - this.previous) * alpha;
    }

    /** Smoothstep of the value clamped to [0, 1]. */
    private static float smooth(float value) {
        final float alpha = Math.max(0.0F, Math.min(1.0F, value));
        return alpha * alpha * (3.0F - 2.0F * alpha);
    }

    /** Opening progress over the last 85% of travel. */
    public float opening(float partialTicks) {
        return smooth((this.travel(partialTicks) - 0.15F) / 0.85F);
    }

    /**
     * Lift over the first 15% of travel, scaled per airframe.
     */
    public float lift(String airframeId, float partialTicks) {
        final float scale = switch (airframeId) {
            case "f14", "f15c" -> 0.027F;
            case "fa18e", "su35" -> 0.023F;
            case "f22", "su57" -> 0.025F;
            case "mig35", "rafale" -> 0.020F;
            default -> 0.019F;
        };
        // Lift completes at travel 0.15, where opening begins; f15c peaks at 0.027 × 1.25 =
        // 0.03375.
        return scale * 1.25F * smooth(this.travel(partialTicks) / 0.15F);
    }
}
