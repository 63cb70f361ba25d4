/*
 * Vertex checks for the fast face path: unit accepts a colour channel only when it is finite and
 * within 0..1, and sameComponents tells whether two normals are exactly equal, component by
 * component, so faces merge only when their shading cannot differ.
 */
package com.obvarex.f15c.entity;

/** Static vertex predicates. */
public final class FighterVertexMath {
    private FighterVertexMath() {}

    public static boolean unit(float value) { return Float.isFinite(value) && value >= 0f && value <= 1f; }

    public static boolean sameComponents(float ax, float ay, float az, float bx, float by, float bz) {
        return Float.compare(ax, bx) == 0 && Float.compare(ay, by) == 0 && Float.compare(az, bz) == 0;
    }
}
