/*
 * Recomputes canopy travel from tick stamps instead of per-tick calls, replaying
 * FighterPresentationState.canopyStep a bounded number of times. It returns the new tick, parked
 * count and interpolation pair as a Frame, which the caller passes back into the next advance.
 */
package com.obvarex.f15c.entity;

/**
 * Replays the discrete canopy integrator across the ticks elapsed since the
 * previous sample.
 */
public final class FighterCanopyTravel {
    public record Frame(int tick, int parkedTicks, float previous, float value) {}

    private FighterCanopyTravel() {}

    public static Frame advance(int previousTick, int currentTick, int parkedTicks, float value,
                                boolean parked, boolean moving) {
        // No previous sample, or time went backwards: start closed.
        if (previousTick == Integer.MIN_VALUE || currentTick < previousTick) {
            return new Frame(currentTick, 0, 0.0F, 0.0F);
        }
        final long gap = (long) currentTick - previousTick;
        // Each observation contributes at most five parked ticks.
        final int observed = (int) Math.min(5L, gap);
        // Example: 17 parked ticks and a gap of 10 add 5, capped at 20, so the canopy counts as
        // strictly parked.
        final int nextParkedTicks = parked && !moving
                ? Math.min(20, Math.min(20, Math.max(0, parkedTicks)) + observed) : 0;
        final boolean strictlyParked = parked && !moving && nextParkedTicks >= 20;
        // Cap the replayed steps so a long gap cannot jump straight to the end pose.
        final int deliveredSteps = (int) Math.min(strictlyParked ? 5L : 25L, gap);
        float current = FighterPresentationState.unit(value);
        float reportedPrevious = current;
        // With a zero gap no step runs and previous equals the clamped value; otherwise previous
        // holds the value before the last step, for interpolation.
        for (int i = 0; i < deliveredSteps; i++) {
            reportedPrevious = current;
            current = FighterPresentationState.canopyStep(current, strictlyParked, moving);
        }
        return new Frame(currentTick, nextParkedTicks, reportedPrevious, current);
    }
}
