/*
 * Records the tick a sound started and reports it expired once the manager tick reaches lifeTicks
 * past that start.
 */
package com.obvarex.f15c.entity;

/** Lifetime of a sound, clamped to 1..120 ticks from its start tick. */
public record JetAudioLifetime(int startedTick, int lifeTicks) {
    public JetAudioLifetime {
        lifeTicks = Math.max(1, Math.min(120, lifeTicks));
    }

    public boolean expired(int managerTick) {
        return managerTick - startedTick >= lifeTicks;
    }
}
