/*
 * Smooths the afterburner flag into a 0..1 plume level, once per tick: the level rises over about
 * 8 ticks while the burner is lit and falls over about 12 once it is out. The previous and current
 * levels are kept so sample can blend them within a frame.
 */
package com.obvarex.f15c.entity;

/** Per-tick afterburner visual envelope with previous and current values. */
public final class JetExhaustEnvelope {
    private static final float RISE = 1f / 8f, FALL = 1f / 12f;
    private float previous, current;

    public void tick(boolean afterburnerActive) {
        previous = current;
        current = afterburnerActive ? Math.min(1f, current + RISE) : Math.max(0f, current - FALL);
    }

    /** Linear blend of the last two levels; the fraction is used as given. */
    public float sample(float partialTick) { return previous + (current - previous) * partialTick; }
}
