/*
 * Turns an aircraft-local offset into world space with the aircraft rotation matrix. position adds
 * the owner's coordinates, and direction returns only the rotated vector. Each call allocates a
 * new Vector3f, and position also allocates a Vector3d.
 */
package com.obvarex.f15c.entity;

import org.joml.Matrix3fc;
import org.joml.Vector3d;
import org.joml.Vector3f;

/** Aircraft-local socket → world space. O(1). */
public final class FighterSocketTransform {
    private FighterSocketTransform() {}

    public static Vector3d position(Matrix3fc aircraftRotation, double ownerX, double ownerY, double ownerZ,
                                    float localX, float localY, float localZ) {
        // The rotation is done in float, but the offset is added to the double coordinates, so
        // large world positions keep their precision.
        Vector3f local = aircraftRotation.transform(localX, localY, localZ, new Vector3f());
        return new Vector3d(ownerX + local.x, ownerY + local.y, ownerZ + local.z);
    }

    public static Vector3f direction(Matrix3fc aircraftRotation, float localX, float localY, float localZ) {
        return aircraftRotation.transform(localX, localY, localZ, new Vector3f());
    }
}
