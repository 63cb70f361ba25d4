/*
 * Positions the riders of an airplane: a player is moved to a seat chosen by
 * FighterSeatCoordinates and transformed from vehicle space into world space, and every rider then
 * takes the aircraft's yaw.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector4f;

public final class FighterPilotSeating {
    private FighterPilotSeating() {}

    /** Places players at fixed seat positions in the vehicle transform and aligns rider rotation. */
    public static void position(AirplaneEntity aircraft, Entity passenger, Entity.MoveFunction updater) {
        if (!aircraft.m_20363_(passenger)) return;
        if (passenger instanceof Player) {
            // The seat lookup receives the rider count minus one and this passenger's index in the
            // rider list.
            int seatCount = aircraft.m_20197_().size() - 1;
            int seatIndex = aircraft.m_20197_().indexOf(passenger);
            var seat = FighterSeatCoordinates.position(aircraft, passenger,
                    aircraft.getVehicleData().getPassengerPositions(), seatCount, seatIndex);
            // A null seat leaves the player in place and also skips the rotation sync below.
            if (seat == null) return;
            // The seat is lowered by 0.6 before the transform, and w = 1 makes the matrix apply
            // its translation.
            var pos = new Vector4f(seat.x(), seat.y() - 0.6F, seat.z(), 1F);
            pos.mul(aircraft.getVehicleTransform());
            passenger.m_6034_(pos.x, pos.y, pos.z);
            updater.m_20372_(passenger, pos.x, pos.y, pos.z);
        }
        // Non-player riders skip positioning but still take the aircraft's yaw.
        passenger.m_5618_(aircraft.m_146908_());
        if (passenger instanceof LivingEntity living) living.f_20884_ = aircraft.f_19859_;
    }
}
