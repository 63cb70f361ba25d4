/*
 * Places and scales the rider's model in a fighter seat, and works out the eye-height corrections
 * used by the camera. Each airframe has a seat eye height, scaled by 1.25, and a VisualFit holding
 * per-axis scale, eye drop and setback. Index 1 on two airframes has its own rear-seat fit. apply
 * moves the pose to the seat's eye point rotated by the airframe attitude, turns it with the
 * rider's body yaw, then scales the model. Entities that aren't fighters get zero, NaN or an
 * unchanged pose.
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
import com.mojang.blaze3d.vertex.PoseStack;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FighterPilotFit {

  // Eye height of a standing player.
  private static final double STANDING_PILOT_EYE = 1.62;

  public static boolean isFighter(Entity entity) {
    return FighterFleet.contains(entity);
  }

  /** Eye height above the aircraft origin for the given seat, scaled for the pilot model. */
  private static double eyeTarget(Entity aircraft, int seatIndex) {
    // Example: an F15CEntity gives 2.650 × 1.25 = 3.3125.
    return unscaledEyeTarget(aircraft, seatIndex) * 1.25;
  }

  /**
   * The first matching instanceof wins. Seat index 1 changes the value only for F14Entity and
   * Mig35Entity, and any other entity gets 2.300.
   */
  private static double unscaledEyeTarget(Entity aircraft, int seatIndex) {
    if (aircraft instanceof F15CEntity) {
      return 2.650;
    }
    if (aircraft instanceof FA18EEntity) {
      return 2.535;
    }
    if (aircraft instanceof F14Entity) {
      return seatIndex == 1 ? 2.9744 : 2.900;
    }
    if (aircraft instanceof F35Entity) {
      return 2.710;
    }
    if (aircraft instanceof TyphoonEntity) {
      return 2.780;
    }
    if (aircraft instanceof Su35Entity) {
      return 3.140;
    }
    if (aircraft instanceof F22Entity) {
      return SquadronType.RAPTOR.pilotEye;
    }
    if (aircraft instanceof Mig35Entity) {
      return seatIndex == 1 ? SquadronType.FULCRUM_F.rearEye : SquadronType.FULCRUM_F.pilotEye;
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
      return 2.450;
    }
    return 2.300;
  }

  /** Pilot model scale per axis, eye drop and fore-aft setback for one airframe or seat. */
  private record VisualFit(float x, float y, float z, float eyeDrop, float setback) {}

  private static final VisualFit EAGLE = new VisualFit(1.00f, 1.00f, 1.00f, 0.32150f, 0.085f);
  private static final VisualFit FALCON = new VisualFit(0.94f, 0.94f, 0.94f, 0.42920f, -0.1975f);
  private static final VisualFit GRIFFIN = new VisualFit(0.98f, 0.98f, 0.98f, 0.38015f, 0.105f);
  private static final VisualFit FULCRUM = new VisualFit(0.82f, 0.82f, 0.82f, 0.32210f, 0.0525f);
  private static final VisualFit HORNET = new VisualFit(1.00f, 1.00f, 1.00f, 0.21875f, 0.15125f);
  private static final VisualFit TOMCAT   = new VisualFit(1.00f, 1.00f, 1.00f, 0.37500f, 0.07f);
  private static final VisualFit LIGHTNING = new VisualFit(0.98f, 0.98f, 0.98f, 0.36190f, 0.085f);
  private static final VisualFit TYPHOON = new VisualFit(1.00f, 1.00f, 1.00f, 0.33000f, 0.005f);
  private static final VisualFit FLANKER  = new VisualFit(0.96f, 0.96f, 0.96f, 0.33580f, -0.0175f);
  private static final VisualFit RAPTOR   = new VisualFit(1.00f, 1.00f, 1.00f, 0.29400f, -0.0350f);
  private static final VisualFit FULCRUM_F  = new VisualFit(1.00f, 1.00f, 1.00f, 0.21800f, -0.0350f);
  private static final VisualFit FELON    = new VisualFit(1.00f, 1.00f, 1.00f, 0.23200f, -0.0350f);
  private static final VisualFit RAFALE   = new VisualFit(1.00f, 1.00f, 1.00f, 0.21500f, -0.0350f);
  private static final VisualFit DEFAULT  = new VisualFit(1.00f, 1.00f, 1.00f, 0.00000f, 0.00000f);

  /**
   * A fleet member that matches no branch gets DEFAULT, which has unit scale and no drop or
   * setback.
   */
  private static VisualFit bodyFit(Entity aircraft) {
    if (aircraft instanceof F15CEntity) {
      return EAGLE;
    }
    if (aircraft instanceof F16Entity) {
      return FALCON;
    }
    if (aircraft instanceof GripenEntity) {
      return GRIFFIN;
    }
    if (aircraft instanceof Mig29Entity) {
      return FULCRUM;
    }
    if (aircraft instanceof FA18EEntity) {
      return HORNET;
    }
    if (aircraft instanceof F14Entity) {
      return TOMCAT;
    }
    if (aircraft instanceof F35Entity) {
      return LIGHTNING;
    }
    if (aircraft instanceof TyphoonEntity) {
      return TYPHOON;
    }
    if (aircraft instanceof Su35Entity) {
      return FLANKER;
    }
    if (aircraft instanceof F22Entity) {
      return RAPTOR;
    }
    if (aircraft instanceof Mig35Entity) {
      return FULCRUM_F;
    }
    if (aircraft instanceof Su57Entity) {
      return FELON;
    }
    if (aircraft instanceof RafaleEntity) {
      return RAFALE;
    }
    return DEFAULT;
  }

  private static final VisualFit REAR_TOMCAT = new VisualFit(1.00f, 1.00f, 1.00f, 0.29000f, 0.04112f);
  private static final VisualFit REAR_FULCRUM_F = new VisualFit(1.00f, 1.00f, 1.00f, 0.21500f, -0.0350f);

  /**
   * Rear-seat overrides are checked before bodyFit, and only for seat index 1.
   */
  private static VisualFit stationFit(Entity aircraft, int seatIndex) {
    if (seatIndex == 1 && aircraft instanceof F14Entity) {
      return REAR_TOMCAT;
    }
    if (seatIndex == 1 && aircraft instanceof Mig35Entity) {
      return REAR_FULCRUM_F;
    }
    return bodyFit(aircraft);
  }

  /**
   * Offset from the rider's position to the seat's eye point, rotated by the airframe attitude so it
   * tracks flight, with the seat pushed back by the fit's setback.
   */
  private static Vector3f exteriorOffset(
      LivingEntity rider, AirplaneEntity aircraft, float partialTicks, VisualFit fit, int seatIndex) {
    // The seat lookup gets the last passenger index and this rider's index. If no seat is found,
    // the offset is zero and the model stays at the rider's position.
    var rows = aircraft.getVehicleData().getPassengerPositions();
    var seat = FighterSeatCoordinates.position(
        aircraft, rider, rows, aircraft.m_20197_().size() - 1,
        aircraft.m_20197_().indexOf(rider));
    if (seat == null) {
      return new Vector3f();
    }
    // Degrees to radians.
    float rad = 0.017453292F;
    var frame = new Quaternionf()
        .rotationYXZ(
            -aircraft.m_5675_(partialTicks) * rad,
            aircraft.m_5686_(partialTicks) * rad,
            aircraft.getRoll(partialTicks) * rad);
    // Vertical offset is the eye target minus the fit-scaled standing eye minus the eye drop.
    // Example for F15CEntity: 3.3125 − 1.62 × 1.00 − 0.3215 = 1.371. A positive setback moves the
    // seat toward negative local z.
    var local = new Vector3f(
        seat.x(),
        (float) (eyeTarget(aircraft, seatIndex) - STANDING_PILOT_EYE * fit.y() - fit.eyeDrop()),
        seat.z() - fit.setback()).rotate(frame);
    // Shift from the rider's interpolated position to the aircraft's.
    var delta = aircraft.m_20318_(partialTicks).m_82546_(rider.m_20318_(partialTicks));
    return local.add((float) delta.f_82479_, (float) delta.f_82480_, (float) delta.f_82481_);
  }

  /**
   * Yaw that turns the chair with its rider: the swivel angle between airframe and body yaws,
   * conjugated by the airframe attitude so it turns about the seat's own axis.
   */
  private static Quaternionf chairYaw(
      AirplaneEntity aircraft, float bodyYaw, float partialTicks) {
    float rad = 0.017453292F;
    float airframeYaw = aircraft.m_5675_(partialTicks);
    var frame = new Quaternionf()
        .rotationY((180.0f - airframeYaw) * rad)
        .rotateX(-aircraft.m_5686_(partialTicks) * rad)
        .rotateZ(-aircraft.getRoll(partialTicks) * rad);
    // Subtract the airframe yaw before normalizing; crossing 180 degrees stays continuous.
    float swivel = Mth.m_14177_(bodyYaw - airframeYaw) * rad;
    // Builds frame × Ry(swivel) × frame⁻¹. The copy is made first because JOML's conjugate()
    // changes frame in place.
    return new Quaternionf(frame).rotateY(swivel).mul(frame.conjugate());
  }

  /** Render-side delta from Minecraft's vehicle mount point to the eye target. */
  private static double visualLift(Entity aircraft, double seatY, int seatIndex) {
    var fit = stationFit(aircraft, seatIndex);
    // Adds back the standard vehicle mount offset and removes the fit-scaled standing eye and the
    // eye drop. With the F15CEntity fit and seat height s, this gives 3.3125 − s + 0.6 − 1.62 −
    // 0.3215.
    return eyeTarget(aircraft, seatIndex) - seatY
        + NORMAL_VEHICLE_EYE - STANDING_PILOT_EYE * fit.y() - fit.eyeDrop();
  }

  /**
   * Local height of this rider's seat. Falls back to the first row, or to the eye target when there
   * are no rows.
   */
  private static double seatHeight(Entity pilot, AirplaneEntity aircraft) {
    var rows = aircraft.getVehicleData().getPassengerPositions();
    var seat = FighterSeatCoordinates.position(
        aircraft, pilot, rows, aircraft.m_20197_().size() - 1,
        aircraft.m_20197_().indexOf(pilot));
    if (seat != null) {
      return seat.y();
    }
    // Falls back to row 0, seat 0. With no rows at all the eye target itself is used, which makes
    // the difference in eyeCorrection zero.
    var first = FighterSeatCoordinates.fromRows(rows, 0, 0);
    return first == null ? eyeTarget(aircraft, seatIndex(pilot, aircraft)) : first.y();
  }

  /** Seat slot for the rider, never below zero. */
  private static int seatIndex(Entity pilot, AirplaneEntity aircraft) {
    // A negative result is clamped to 0, so front-seat eye heights and fits are used.
    return Math.max(
        0,
        FighterSeatCoordinates.seatIndex(
            aircraft, pilot, aircraft.m_20197_().indexOf(pilot)));
  }

  /** Render lift for the front seat of a fighter; zero for anything else. */
  public static double seatLift(Entity aircraft) {
    // Uses the front row's seat height with seat index 0, whoever is riding.
    if (!(aircraft instanceof AirplaneEntity airplane) || !isFighter(aircraft)) {
      return 0.0;
    }
    var seat = FighterSeatCoordinates.fromRows(
        airplane.getVehicleData().getPassengerPositions(), 0, 0);
    return seat == null ? 0.0 : visualLift(aircraft, seat.y(), 0);
  }

  /** First-person eye correction from Minecraft's mount point to the eye target. */
  public static double eyeCorrection(Entity pilot) {
    // m_20202_ gives the entity the pilot rides, so a pilot on anything other than a fighter
    // AirplaneEntity gets no correction.
    if (!(pilot.m_20202_() instanceof AirplaneEntity aircraft) || !isFighter(aircraft)) {
      return 0.0;
    }
    double eyeY = eyeTarget(aircraft, seatIndex(pilot, aircraft));
    double seatY = seatHeight(pilot, aircraft);
    // Same shape as visualLift, except that the pilot's own eye value from m_20192_ replaces the
    // fit-scaled standing eye and the eye drop.
    return eyeY - seatY + NORMAL_VEHICLE_EYE - pilot.m_20192_();
  }

  /**
   * The eye level this aircraft's cockpit pulls the camera to, or {@link Double#NaN} for anything
   * that isn't one of ours.
   */
  public static double cameraEyeTarget(Entity pilot) {
    // NaN compares false with everything, so callers must test it with Double.isNaN rather than a
    // comparison.
    if (!(pilot.m_20202_() instanceof AirplaneEntity aircraft) || !isFighter(aircraft)) {
      return Double.NaN;
    }
    return eyeTarget(aircraft, seatIndex(pilot, aircraft));
  }

  // Standard vehicle mount offset added back above the seat.
  private static final double NORMAL_VEHICLE_EYE = 0.6;

  /**
   * Translate, then rotate, then scale. The scale comes last so it resizes only the model and not
   * the seat offset, and the yaw turns the model about the translated eye point.
   */
  public static void apply(Entity pilot, PoseStack pose, float partialTicks) {
    if (!(pilot instanceof LivingEntity livingPilot)
        || !(pilot.m_20202_() instanceof AirplaneEntity aircraft)
        || !isFighter(aircraft)) {
      return;
    }

    // Interpolated body yaw of the rider; the chair turns with it.
    float bodyYaw = Mth.m_14189_(partialTicks, livingPilot.f_20884_, livingPilot.f_20883_);
    // The seat index picks both the fit and the eye target used by exteriorOffset.
    int seatIndex = seatIndex(pilot, aircraft);
    var fit = stationFit(aircraft, seatIndex);
    var yaw = chairYaw(aircraft, bodyYaw, partialTicks);
    var lean = exteriorOffset(livingPilot, aircraft, partialTicks, fit, seatIndex);
    pose.m_252880_(lean.x, lean.y, lean.z);
    pose.m_252781_(yaw);

    // Normalize the individual passenger model to the fleet's standing scale at the actual seat.
    pose.m_85841_(fit.x, fit.y, fit.z);
  }

  private FighterPilotFit() {
  }
}
