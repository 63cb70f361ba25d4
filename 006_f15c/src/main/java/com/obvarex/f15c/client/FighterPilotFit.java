/*
 * Places a rider in a recognised fighter so that their eye lands at a height set per airframe and
 * per seat. Two tables drive the placement. unscaledEyeTarget gives the eye height above the
 * aircraft origin, and stationFit with bodyFit gives a body scale, an eye drop and a Z setback.
 * The camera queries (eyeCorrection, cameraEyeTarget, seatLift) and the model transform (apply)
 * all start from seatIndex and the same eye target, so changing one table entry moves camera and
 * model together. apply translates by an offset measured from the rider's own interpolated
 * position, so it assumes the matrix stack's origin is at the rider; nothing is stored between
 * frames.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F22Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.FighterSeatCoordinates;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Mig35Entity;
import com.obvarex.f15c.entity.RafaleEntity;
import com.obvarex.f15c.entity.SquadronType;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.Su57Entity;
import com.obvarex.f15c.entity.TyphoonEntity;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.PositionDescriptor;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Fits a rider's body and camera into the cockpit of the fighter they are
 * sitting in, using per-airframe eye heights and body fits.
 */
public final class FighterPilotFit {
    /** Standing eye height of the player model above its feet. */
    private static final double GLASS_EYE = 1.62;

    /**
     * Membership depends only on FighterFleet.contains. Every public entry point below checks it,
     * so other vehicles get the neutral result: 0, NaN, or no transform.
     */
    public static boolean isFighter(class_1297 entity) {
        return FighterFleet.contains(entity);
    }

    /**
     * Eye height above the aircraft origin for a station, including the 1.25x
     * render scale.
     */
    private static double eyeTarget(class_1297 aircraft, int seatIndex) {
        // Every table value is multiplied by 1.25 here, so the tables below hold unscaled numbers.
        // For example, the F-15C's 2.65 becomes 3.3125 and the F-14 rear seat's 2.9744 becomes
        // 3.718.
        return unscaledEyeTarget(aircraft, seatIndex) * 1.25;
    }

    /**
     * Eye height above the aircraft origin for a station, before the render
     * scale is applied.
     */
    private static double unscaledEyeTarget(class_1297 aircraft, int seatIndex) {
        // Checks run in order and the first instanceof match wins. A type with no branch, such as
        // F16Entity, falls through to 2.3, which is 2.875 after scaling.
        if (aircraft instanceof F15CEntity) return 2.65;
        if (aircraft instanceof FA18EEntity) {
            return 2.535;
        }
        // Seat 1 is the rear seat.
        if (aircraft instanceof F14Entity) {
            // Any station other than 1 gets the front value, so station 0 and a clamped unresolved
            // seat both use 2.9.
            return seatIndex == 1 ? 2.9744 : 2.9;
        }
        if (aircraft instanceof F35Entity) {
            return 2.71;
        }
        if (aircraft instanceof TyphoonEntity) {
            return 2.78;
        }
        if (aircraft instanceof Su35Entity) {
            return 3.14;
        }
        if (aircraft instanceof F22Entity) {
            return SquadronType.RAPTOR.pilotEye;
        }
        if (aircraft instanceof Mig35Entity) {
            // Four airframes read their heights from SquadronType constants instead of literals,
            // so editing those constants moves both the camera and the body here.
            return seatIndex == 1 ? (double)SquadronType.FULCRUM_F.rearEye : SquadronType.FULCRUM_F.pilotEye;
        }
        if (aircraft instanceof Su57Entity) {
            return SquadronType.FELON.pilotEye;
        }
        if (aircraft instanceof RafaleEntity) {
            return SquadronType.RAFALE.pilotEye;
        }
        if (aircraft instanceof GripenEntity) {
            return 2.275;
        }
        if (aircraft instanceof Mig29Entity) {
            return 2.45;
        }
        return 2.3;
    }

    private static int seatIndex(class_1297 pilot, AirplaneEntity aircraft) {
        // The pilot's position in the passenger list is passed along. indexOf gives -1 when the
        // pilot is absent, and any negative station is clamped to 0, so the front-seat values
        // apply.
        return Math.max(0, FighterSeatCoordinates.seatIndex(aircraft, pilot, aircraft.method_5685().indexOf(pilot)));
    }

    /**
     * Draw-time body fit: scale on (x, y, z), {@code eyeDrop} lowers the head
     * below the eye target, and {@code setback} is subtracted from the seat's Z.
     */
    private record VisualFit(float x, float y, float z, float eyeDrop, float setback) { }

    /**
     * The y scale also multiplies the 1.62 standing eye height in both lift formulas. For example,
     * FALCON's 0.94 turns 1.62 into 1.5228, which keeps a smaller body's eye on target. A negative
     * setback increases the seat's Z instead of reducing it.
     */
    private static final VisualFit EAGLE     = new VisualFit(1.00f, 1.00f, 1.00f, 0.32150f, 0.085f); // F-15C
    private static final VisualFit FALCON    = new VisualFit(0.94f, 0.94f, 0.94f, 0.42920f, -0.1975f); // F-16C
    private static final VisualFit GRIFFIN   = new VisualFit(0.98f, 0.98f, 0.98f, 0.38015f, 0.105f); // Gripen
    private static final VisualFit FULCRUM   = new VisualFit(0.82f, 0.82f, 0.82f, 0.32210f, 0.0525f); // MiG-29S
    private static final VisualFit HORNET    = new VisualFit(1.00f, 1.00f, 1.00f, 0.21875f, 0.15125f); // F/A-18E
    private static final VisualFit TOMCAT    = new VisualFit(1.00f, 1.00f, 1.00f, 0.37500f, 0.07f); // F-14B
    private static final VisualFit LIGHTNING = new VisualFit(0.98f, 0.98f, 0.98f, 0.36190f, 0.085f); // F-35A
    private static final VisualFit TYPHOON   = new VisualFit(1.00f, 1.00f, 1.00f, 0.33000f, 0.005f); // Typhoon
    private static final VisualFit FLANKER   = new VisualFit(0.96f, 0.96f, 0.96f, 0.33580f, -0.0175f); // Su-35
    private static final VisualFit RAPTOR    = new VisualFit(1.00f, 1.00f, 1.00f, 0.29400f, -0.035f); // F-22
    private static final VisualFit FULCRUM_F = new VisualFit(1.00f, 1.00f, 1.00f, 0.21800f, -0.035f); // MiG-35
    private static final VisualFit FELON     = new VisualFit(1.00f, 1.00f, 1.00f, 0.23200f, -0.035f); // Su-57
    private static final VisualFit RAFALE    = new VisualFit(1.00f, 1.00f, 1.00f, 0.21500f, -0.035f); // Rafale

    /**
     * With unit scale and zero eye drop and setback, the body's Y becomes eye target minus 1.62,
     * and the seat's Z is used unchanged.
     */
    private static final VisualFit DEFAULT   = new VisualFit(1.00f, 1.00f, 1.00f, 0.00000f, 0.00000f);

    /** Per-family cockpit fit for the PRIMARY (front) seat. */
    private static VisualFit bodyFit(class_1297 aircraft) {
        // First match wins, as in unscaledEyeTarget. F16Entity has a fit here but no eye-height
        // branch, so it pairs FALCON with the default 2.3 eye height.
        if (aircraft instanceof F15CEntity)    return EAGLE;
        if (aircraft instanceof F16Entity)     return FALCON;
        if (aircraft instanceof GripenEntity)  return GRIFFIN;
        if (aircraft instanceof Mig29Entity)   return FULCRUM;
        if (aircraft instanceof FA18EEntity)   return HORNET;
        if (aircraft instanceof F14Entity)     return TOMCAT;
        if (aircraft instanceof F35Entity)     return LIGHTNING;
        if (aircraft instanceof TyphoonEntity) return TYPHOON;
        if (aircraft instanceof Su35Entity)    return FLANKER;
        if (aircraft instanceof F22Entity)     return RAPTOR;
        if (aircraft instanceof Mig35Entity)   return FULCRUM_F;
        if (aircraft instanceof Su57Entity)    return FELON;
        if (aircraft instanceof RafaleEntity)  return RAFALE;
        return DEFAULT;
    }

    /** Rear-seat fit for the F-14. */
    private static final VisualFit REAR_TOMCAT   = new VisualFit(1.00f, 1.00f, 1.00f, 0.29000f, 0.04112f);
    /** Rear-seat fit for the MiG-35. */
    private static final VisualFit REAR_FULCRUM_F= new VisualFit(1.00f, 1.00f, 1.00f, 0.21500f, -0.035f);

    /**
     * Fit for a specific cockpit station: the rear seat (station 1) of a
     * two-seater gets its own fit, every other station uses {@link #bodyFit}.
     */
    private static VisualFit stationFit(class_1297 aircraft, int station) {
        // Only station 1 of the F-14 and MiG-35 is special-cased. Station 1 of any other airframe,
        // and any higher station, gets the front-seat fit.
        if (station == 1 && aircraft instanceof F14Entity)   return REAR_TOMCAT;
        if (station == 1 && aircraft instanceof Mig35Entity) return REAR_FULCRUM_F;
        return bodyFit(aircraft);
    }

    /**
     * Offset from the rider's own position to their seat, rotated into the
     * aircraft's frame, with the body placed so the eye lands on the station's
     * eye target.
     *
     * @return the offset in blocks; zero when the rider's seat can't be resolved.
     */
    private static Vector3f exteriorOffset(class_1309 rider, AirplaneEntity aircraft, float tickDelta,
            VisualFit fit, int station) {
        List<List<PositionDescriptor>> rows = aircraft.getVehicleData().getPassengerPositions();
        // This is the same FighterSeatCoordinates.position call that seatHeight makes, with the
        // last passenger index and this rider's index, so camera and body resolve the same seat.
        FighterSeatCoordinates.Position seat = FighterSeatCoordinates.position(
                aircraft,
                rider,
                rows,
                aircraft.method_5685().size() - 1,
                aircraft.method_5685().indexOf(rider)
        );
        // A zero offset leaves the model at the rider's own position. apply still applies the
        // chair yaw and the scale.
        if (seat == null) {
            return new Vector3f();
        }
        // The constant converts degrees to radians. Yaw is negated and combined with pitch and
        // roll in Y-X-Z order, so the seat-local vector turns with the airframe.
        float d2r = 0.017453292F;
        Quaternionf body = new Quaternionf().rotationYXZ(
                -aircraft.method_5705(tickDelta) * d2r,
                aircraft.method_5695(tickDelta) * d2r,
                aircraft.getRoll(tickDelta) * d2r);
        float x = seat.x();
        // Only the seat's X and Z are used. Y comes from the eye target alone, lowered by 1.62
        // times the y scale plus the eye drop. For an F-16 that is 2.875 - 1.5228 - 0.4292 = 0.923
        // blocks above the aircraft origin. No seat Y or 0.6 enters here, unlike visualLift.
        float y = (float)(eyeTarget(aircraft, station) - GLASS_EYE * fit.y() - fit.eyeDrop());
        Vector3f local = new Vector3f(x, y, seat.z() - fit.setback()).rotate(body);
        // The rotated vector is relative to the aircraft origin. Adding aircraft minus rider
        // position, both interpolated at tickDelta, makes it relative to where the rider is drawn.
        class_243 riderToAircraft = aircraft.method_30950(tickDelta).method_1020(rider.method_30950(tickDelta));
        return local.add((float)riderToAircraft.field_1352, (float)riderToAircraft.field_1351, (float)riderToAircraft.field_1350);
    }

    /**
     * The body's yaw relative to the aircraft, expressed in the aircraft's
     * frame: (frame)(rel)(frame.conj).
     */
    private static Quaternionf chairYaw(AirplaneEntity aircraft, float bodyYaw, float tickDelta) {
        // frame uses 180 minus yaw, with pitch and roll negated. This is a different convention
        // from the rotationYXZ in exteriorOffset.
        float d2r = 0.017453292F;
        float yaw = aircraft.method_5705(tickDelta);
        Quaternionf frame = new Quaternionf()
                .rotationY((180.0f - yaw) * d2r)
                .rotateX(-aircraft.method_5695(tickDelta) * d2r)
                .rotateZ(-aircraft.getRoll(tickDelta) * d2r);
        // rel copies frame before rotating, because frame.conjugate() below changes frame itself.
        // The body-to-aircraft yaw difference passes through class_3532.method_15393 before the
        // radian conversion.
        Quaternionf rel = new Quaternionf(frame)
                .rotateY(class_3532.method_15393(bodyYaw - yaw) * d2r);
        // The conjugate of a unit quaternion is its inverse, so the result is frame * Ry(relative
        // yaw) * frame⁻¹. That is a turn about the aircraft's own vertical axis, expressed in
        // world space, and it is the identity when body and aircraft yaw match.
        return rel.mul(frame.conjugate());
    }

    /**
     * Lift (blocks) that puts this station's eye on its eye target: the eye
     * target above the seat, plus 0.6, less the scaled eye height and the eye drop.
     */
    private static double visualLift(class_1297 aircraft, double seatY, int station) {
        VisualFit fit = stationFit(aircraft, station);
        // Worked example: the F-15C front seat with a seat Y of 1.0 gives 3.3125 - 1.0 + 0.6 -
        // 1.62 - 0.3215 = 0.971 blocks.
        return eyeTarget(aircraft, station) - seatY + 0.6 - GLASS_EYE * fit.y() - fit.eyeDrop();
    }

    /**
     * The seat's Y for the pilot's station. Falls back to the first seat's Y,
     * and to the eye target when there is no seat at all.
     */
    private static double seatHeight(class_1297 pilot, AirplaneEntity aircraft) {
        List<List<PositionDescriptor>> rows = aircraft.getVehicleData().getPassengerPositions();

        FighterSeatCoordinates.Position pos = FighterSeatCoordinates.position(
                aircraft,
                pilot,
                rows,
                aircraft.method_5685().size() - 1,
                aircraft.method_5685().indexOf(pilot)
        );
        if (pos != null) {
            return pos.y();
        }
        FighterSeatCoordinates.Position front = FighterSeatCoordinates.fromRows(rows, 0, 0);
        // In this last fallback seatY equals the eye target, so eyeCorrection reduces to 0.6 minus
        // the live eye height.
        return front == null ? eyeTarget(aircraft, seatIndex(pilot, aircraft)) : front.y();
    }

    /** Visual lift of the front seat of a fighter; 0 for anything else. */
    public static double seatLift(class_1297 aircraft) {
        // The instanceof test comes first, so the cast is reached only for an AirplaneEntity. This
        // always measures station 0 against the first seat of the first row, whichever seat a
        // rider occupies.
        if (aircraft instanceof AirplaneEntity && isFighter(aircraft)) {
            FighterSeatCoordinates.Position front = FighterSeatCoordinates.fromRows(((AirplaneEntity)aircraft).getVehicleData().getPassengerPositions(),
                    0,
                    0
            );
            return front == null ? 0.0 : visualLift(aircraft, front.y(), 0);
        } else {
            return 0.0;
        }
    }

    /**
     * Amount to add to the pilot's current eye height so the camera sits at
     * the station's eye target; 0 when not riding one of our fighters.
     * {@code pilot.method_5751()} is the live eye height, so crouching is kept.
     */
    public static double eyeCorrection(class_1297 pilot) {
        if (pilot.method_5854() instanceof AirplaneEntity && isFighter(pilot.method_5854())) {
            AirplaneEntity aircraft = (AirplaneEntity)pilot.method_5854();
            double eyeY = eyeTarget(aircraft, seatIndex(pilot, aircraft));
            double seatY = seatHeight(pilot, aircraft);
            // This has the same shape as visualLift but subtracts the live eye height instead of
            // the fitted one. For example, eye target 3.3125, seat Y 1.0 and eye height 1.62 give
            // a correction of 1.2925.
            return eyeY - seatY + 0.6 - pilot.method_5751();
        } else {
            return 0.0;
        }
    }

    /**
     * The eye target of the pilot's station, or {@link Double#NaN} if not
     * riding one of our fighters.
     */
    public static double cameraEyeTarget(class_1297 pilot) {
        if (pilot.method_5854() instanceof AirplaneEntity && isFighter(pilot.method_5854())) {
            // The value includes the 1.25 scale, matching the height eyeCorrection aims the camera
            // at.
            return eyeTarget((AirplaneEntity)pilot.method_5854(), seatIndex(pilot, (AirplaneEntity)pilot.method_5854()));
        } else {
            return Double.NaN;
        }
    }

    /** A seated pilot's fit as apply puts it on the matrix stack: offset, chair yaw, then scale. */
    public record Transform(Vector3f offset, Quaternionf chairYaw, Vector3f scale) { }

    /** Moves, turns and scales the pilot's model onto their cockpit seat. */
    public static void apply(class_1297 pilot, class_4587 matrixStack, float tickDelta) {
        if (pilot instanceof class_1309
                && pilot.method_5854() instanceof AirplaneEntity
                && isFighter(pilot.method_5854())) {
            class_1309 living = (class_1309)pilot;
            // The body yaw is interpolated between living.field_6220 and living.field_6283 with
            // the same tickDelta used for the aircraft's yaw, pitch and roll, so body and airframe
            // move in step between ticks.
            float bodyYaw = class_3532.method_17821(tickDelta, living.field_6220, living.field_6283);
            AirplaneEntity aircraft = (AirplaneEntity)pilot.method_5854();
            // The station is resolved once and shared by stationFit and exteriorOffset, so the fit
            // and the eye target come from the same seat.
            int station = seatIndex(pilot, aircraft);
            VisualFit fit = stationFit(aircraft, station);
            Quaternionf chairYaw = chairYaw(aircraft, bodyYaw, tickDelta);
            Vector3f offset = exteriorOffset(living, aircraft, tickDelta, fit, station);
            // Order matters. The translation is in unscaled world-aligned units, the yaw then
            // turns the model about the seat point, and the scale then shrinks it about that
            // point. Scaling first would also shrink the offset.
            matrixStack.method_46416(offset.x, offset.y, offset.z);
            matrixStack.method_22907(chairYaw);
            matrixStack.method_22905(fit.x(), fit.y(), fit.z());
        }
    }

    private FighterPilotFit() { }
}
