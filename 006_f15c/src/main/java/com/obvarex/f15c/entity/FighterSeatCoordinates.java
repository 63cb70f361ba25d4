/*
 * Reads seat points from a vehicle's passenger positions the way the host does: the row for the
 * current rider count, then the rider's place in it. Positions are in the vehicle's own frame, in
 * blocks, as the vehicle data gives them. A missing row or place gives null, so callers keep their
 * own fallback. seatIndex turns a rider's place in the passenger list into a station, 0 front and 1
 * rear, and passes -1 through for a rider that is not aboard.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.PositionDescriptor;

import java.util.List;

import net.minecraft.class_1297;

/** Seat lookup shared by seating, camera and body fit. */
public final class FighterSeatCoordinates {
    /** A seat point in the vehicle frame. */
    public record Position(float x, float y, float z) {}

    private FighterSeatCoordinates() {}

    public static Position position(AirplaneEntity plane, class_1297 passenger,
            List<List<PositionDescriptor>> rows, int size, int index) {
        return fromRows(rows, size, index);
    }

    public static Position fromRows(List<List<PositionDescriptor>> rows, int row, int col) {
        if (rows == null || row < 0 || row >= rows.size()) return null;
        List<PositionDescriptor> seats = rows.get(row);
        if (seats == null || col < 0 || col >= seats.size()) return null;
        PositionDescriptor seat = seats.get(col);
        return new Position(seat.x(), seat.y(), seat.z());
    }

    public static int seatIndex(AirplaneEntity plane, class_1297 pilot, int listIndex) {
        if (listIndex < 0) return -1;
        // The last row seats the most riders, so its length is the number of stations.
        List<List<PositionDescriptor>> rows = plane.getVehicleData().getPassengerPositions();
        int stations = rows.isEmpty() ? 1 : rows.get(rows.size() - 1).size();
        return Math.min(listIndex, Math.max(0, stations - 1));
    }
}
