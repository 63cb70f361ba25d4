/*
 * Shared number helpers for the jets' handling and visual getters: clamp bounds a value, as every
 * getter does with its frame fraction, and smooth eases a 0..1 input along a smoothstep curve,
 * saturating at 0 below the range and at 1 above it.
 */
package com.obvarex.f15c.entity;

/** Static O(1) clamp and smoothstep. */
public final class EagleHandling {
    private EagleHandling() {}

    public static float clamp(float value, float min, float max) { return Math.max(min, Math.min(max, value)); }

    /** Smoothstep of the input clamped to 0..1; e.g. 0.5 gives 0.5 and 2 gives 1. */
    public static float smooth(float x) { float t = clamp(x, 0f, 1f); return t * t * (3f - 2f * t); }
}
