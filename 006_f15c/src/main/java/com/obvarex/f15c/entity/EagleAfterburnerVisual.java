/*
 * Plume shaping shared by the jets and their burner meshes. length steps the stored plume length
 * once per tick: toward the visual level while the burner is lit, and back toward 0 once it is out,
 * so the plume shrinks after the flame cuts. radius and axial are slow flicker factors around 1 for
 * the burner mesh, and opacity turns the burner level into an alpha.
 */
package com.obvarex.f15c.entity;

/** Static afterburner plume length, flicker and alpha. */
public final class EagleAfterburnerVisual {
    private EagleAfterburnerVisual() {}

    /** Next plume length: a quarter of the way toward the level while lit, 15 % toward 0 when not. */
    public static float length(float prevLength, float visualLevel, boolean afterburnerActive) {
        float previous = FighterPresentationState.unit(prevLength);
        float next = afterburnerActive
                ? previous + (FighterPresentationState.unit(visualLevel) - previous) * .25f
                : previous * .85f;
        // Tails below 0.001 snap to 0 so an unlit plume reaches rest.
        return next < .001f ? 0f : next;
    }

    /** Radial flicker within about ±5 %. */
    public static float radius(float time, float phase) {
        return 1f + .035f * (float) Math.sin(time * 1.7f + phase) + .015f * (float) Math.sin(time * 4.3f + 2f * phase);
    }

    /** Axial scale: the plume length with a ±6 % flicker. */
    public static float axial(float length, float time, float phase) {
        return Math.max(0f, length) * (1f + .06f * (float) Math.sin(time * 2.3f + phase));
    }

    public static float opacity(float amount) { return FighterPresentationState.smooth(amount) * .85f; }
}
