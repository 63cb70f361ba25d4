/*
 * Positions a rider of the aircraft on each call. Player riders get a seat point from
 * FighterSeatCoordinates, based on the vehicle's passenger positions and the rider's slot, lowered
 * by 0.6 and carried into world space by the vehicle transform; the result is applied and then
 * reported through the callback. Every rider then receives plane.method_36454() through
 * method_5636, and living riders also copy field_5982 into field_6220.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.joml.Vector4f;

/** Pilot seating policy shared by aircraft model entities. O(1). */
public final class FighterPilotSeating {
    private FighterPilotSeating() {}

    public static void position(AirplaneEntity plane, class_1297 passenger, class_1297.class_4738 callback) {
        // Nothing is changed unless plane.method_5626 holds for this passenger.
        if (!plane.method_5626(passenger)) {
            return;
        }

        if (passenger instanceof class_1657) {
            // size is the rider count minus one, and index is this rider's slot; both are passed
            // to FighterSeatCoordinates.
            int size = plane.method_5685().size() - 1;
            int index = plane.method_5685().indexOf(passenger);
            FighterSeatCoordinates.Position coord = FighterSeatCoordinates.position(plane, passenger, plane.getVehicleData().getPassengerPositions(), size, index);
            // When no seat point is found, the method returns here, so the later method_5636 and
            // field_6220 steps are skipped too.
            if (coord == null) return;
            // w is 1 so the translation part of the vehicle transform is applied along with its
            // rotation.
            Vector4f pos = new Vector4f(coord.x(), coord.y() - 0.6f, coord.z(), 1f);
            pos.mul(plane.getVehicleTransform());
            passenger.method_5814(pos.x, pos.y, pos.z);
            callback.accept(passenger, pos.x, pos.y, pos.z);
        }

        passenger.method_5636(plane.method_36454());

        if (passenger instanceof class_1309 livingEntity) {
            livingEntity.field_6220 = plane.field_5982;
        }
    }
}
