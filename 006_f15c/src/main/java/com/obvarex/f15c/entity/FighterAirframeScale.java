/*
 * Holds one shared size constant; the private constructor prevents instances.
 */
package com.obvarex.f15c.entity;

/**
 * Uniform airframe scale factor.
 */
public final class FighterAirframeScale {
    public static final float SCALE = 1.25F;

    private FighterAirframeScale() {}
}
