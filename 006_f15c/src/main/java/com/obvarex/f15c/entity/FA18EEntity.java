/*
 * Models a twin-engine fighter on top of AirplaneEntity, keeping afterburner, gear, drop-tank
 * reserve, loadout and tail-mark state in synced keys on field_6011 and handing most physics to
 * helper classes keyed by FighterProfile.SUPER_HORNET. Each method_5773 call samples wheel contact
 * and refreshes the loadout load, runs the base method_5773, and then advances the afterburner,
 * gear, control-surface and, where field_9236 is true, runway, wheel, canopy and exhaust state.
 * updateController shapes the pilot's inputs, holds pitch and roll to the terrain on wheels and
 * adds afterburner thrust. Render getters pass a clamped tickDelta with previous and current
 * values, so each animated field copies its previous value before computing the new one. Fuel,
 * stat and sound overrides fold the afterburner ramp, loadout and drop tank into the base
 * vehicle's numbers.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1746;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class FA18EEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    private static final float NOZZLE_X = 0.44291306F;
    private static final float NOZZLE_Y = 1.5684125F;
    private static final float NOZZLE_Z = -6.680793F;
    /**
     * Synced keys registered against this class; method_5693 supplies their defaults and writes go
     * through field_6011.method_12778. FLIGHT_LOAD packs the loadout into an int whose bits 0x4000
     * and 0x8000 are read as flags elsewhere in this class.
     */
    private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(FA18EEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(FA18EEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(FA18EEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(FA18EEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(FA18EEntity.class, class_2943.field_13327);

    /**
     * Per-engine afterburner ramps; both always get the same target and the same configured step
     * count, so in practice their average equals either one.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    /**
     * Visual control-surface smoothers; roll and rudder are both driven from the roll target in
     * method_5773, the rudder with the slower 14-step setting.
     */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);
    /**
     * field_6012 value of the last accepted gear toggle; starting at -20 lets the first toggle
     * pass the 6-step debounce for any field_6012 value from -14 upward.
     */
    private int lastGearToggleTick = -20;
    /**
     * Gear position, 1.0 when fully down and 0.0 when fully retracted; the previous copy feeds
     * getLandingGearDeployment.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    /**
     * Consulted in method_48850 to decide when the synced gear state should be jumped to instead
     * of animated.
     */
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();

    /**
     * Wheel and terrain sample; resampled by every hasWheelSupport call as well as once at the
     * start of method_5773.
     */
    private final FighterGroundContact wheelContact=new FighterGroundContact();

    private static final class_2940<String> SQUADRON_MARK =
            class_2945.method_12791(FA18EEntity.class, class_2943.field_13326);

    /**
     * Returns the synced tail mark, which stays the empty string until method_5688 or method_5749
     * sets it.
     */
    @Override
    public String squadronMark() {
        return field_6011.method_12789(SQUADRON_MARK);
    }

    /**
     * With a class_1746 item held, a tail design is applied only when the aircraft is idle: no
     * method_5782, the player passes the method_7325 and method_7294 checks, it is on ground or
     * wheel-supported, method_37268 of velocity is below 0.003 and engine power is below 0.08.
     * Every class_1746 use ends here with field_5812 or field_5814 and never reaches super.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        class_1799 held = player.method_5998(hand);
        if (held.method_7909() instanceof class_1746) {
            if (!method_5782()
                    && !player.method_7325()
                    && player.method_7294()
                    && (method_24828() || hasWheelSupport())
                    && method_18798().method_37268() < 0.003D
                    && getEnginePower() < 0.08F) {
                // Only the side where field_9236 is false writes the key; both sides return the
                // same result.
                if (!method_37908().field_9236) {
                    field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(held));
                }
                return class_1269.field_5812;
            }
            return class_1269.field_5814;
        }
        return super.method_5688(player, hand);
    }

    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();

    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();

    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    /**
     * Sets GEAR_SNAPSHOT_READY to true where field_9236 is false, after super has registered its
     * false default; the step counts repeat the field initialisers, except that the ramps take the
     * configured afterburnerRampTicks.
     */
    public FA18EEntity(class_1299<? extends AircraftEntity> entityType, class_1937 level) {
        super(entityType, level, true);
        if (!level.field_9236) {
            field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
        }
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
    }

    /**
     * Defaults: afterburner off, gear down, no reserve fuel or load, snapshot not ready, empty
     * tail mark.
     */
    @Override
    protected void method_5693() {
        super.method_5693();
        field_6011.method_12784(AFTERBURNER, false);
        field_6011.method_12784(GEAR_RETRACTED, false);
        field_6011.method_12784(RESERVE_FUEL, 0);
        field_6011.method_12784(GEAR_SNAPSHOT_READY, false);
        field_6011.method_12784(FLIGHT_LOAD, 0);
        field_6011.method_12784(SQUADRON_MARK, "");
    }

    public class_1792 asItem() {
        return F15CImmersiveAircraft.FA18E_ITEM.get();
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 positionFunction) {
        super.method_5865(passenger, positionFunction);
        FighterPilotSeating.position(this, passenger, positionFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // Drop-tank refill, weapon-slot ejection and the wheel sample run before super so the base
        // update sees current stores and contact.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        if (!method_37908().field_9236) {
            // Refreshed before super so the 0x4000 input-smoothing check and the mass model below
            // read this call's stores, and refreshed again after super and the afterburner update.
            updateFlightLoad();
        }
        // Flag bit 0x4000 of the synced load selects the profile's input smoothing.
        float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0
                ? FighterProfile.SUPER_HORNET.inputSteps : 10.0F;
        // Set before super so this call's input smoothing already uses them; without the 0x4000
        // flag the steps fall back to 10.
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        if (!method_37908().field_9236) {
            updateAfterburnerState();
            updateFlightLoad();
        }
        // Re-read on every call so a change to afterburnerRampTicks takes effect without
        // recreating the entity.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        // The envelope is ticked before visualBurnerLength is computed, so
        // getAfterburnerVisualLevel(1.0F) below reads this call's value.
        exhaustEnvelope.tick(isAfterburnerActive());
        // Previous values are copied before new ones are computed so the tickDelta getters have
        // both ends.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength,
                getAfterburnerVisualLevel(1.0F),
                isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        landingGearDeployment = FighterHydraulicTimeline.advance(
                "fa18e",
                landingGearDeployment,
                field_6011.method_12789(GEAR_RETRACTED));
        // Targets fall to 0 without method_5782, so the surfaces return to neutral; the rudder
        // also takes the roll target.
        float rollTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        // Runway, wheel, canopy and idle-exhaust work runs only where field_9236 is true.
        if (method_37908().field_9236) {
            Vector3f wheelForward = getForwardDirection();
            class_243 wheelVelocity = method_18798();
            FighterRunway.tick(this, FighterProfile.SUPER_HORNET,
                    squadronTouchdown, wheelContact.contactMask(), landingGearDeployment,
                    isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // The speed argument is the velocity's x and z dotted with the forward vector's x and
            // z, so sideslip and vertical speed do not turn the wheels; forward (0,0,1) with
            // velocity (0.3,0,0.4) gives 0.4.
            wheelDynamics.tick(
                    "fa18e",
                    wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(),
                    wheelContact.contactMask(),
                    landingGearDeployment);
            double canopySpeed = wheelVelocity.method_37267();
            boolean canopyParked = FighterPresentationState.parked(
                    method_24828(),
                    canopySpeed,
                    getEngineTarget(),
                    getEnginePower(),
                    landingGearDeployment);
            // The canopy is treated as moving whenever method_24828 is false or canopySpeed is at
            // least 0.012.
            canopyActuator.tick(
                    "fa18e",
                    canopyParked,
                    !method_24828() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis between two config thresholds: it switches off once power is at or below
     * afterburnerDeactivatePower or any gate fails, and on only from off at or above
     * afterburnerActivatePower. With 0.9 and 0.8, power 0.85 keeps whichever state it already had.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = field_6011.method_12789(AFTERBURNER);
        float enginePower = getEnginePower();
        if (!config.afterburnerEnabled
                || !SquadronFlight.burnerAvailable(getHealth())
                || !method_5782()
                || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }
        // The key is written only when the state flips.
        if (active != field_6011.method_12789(AFTERBURNER)) {
            field_6011.method_12778(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // Without method_5782 nothing here runs, including the afterburner thrust.
        if (!method_5782()) {
            return;
        }
        boolean grounded = hasWheelSupport();
        double speed = method_18798().method_37267();
        // Captured before super so the ground pitch below starts from this call's original
        // attitude.
        float previousPitch = method_36455();
        // The grounded flag is forced only while the gear is more than 95% down; at 0.9 during
        // retraction it is left to the base class.
        if (landingGearDeployment > 0.95F) {
            method_24830(grounded);
        }
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // Flag bit 0x8000 of the synced load marks it as usable for the mass model.
        FighterCommandDynamics.Frame commands = flightCommands.update(
                field_6012,
                FighterProfile.SUPER_HORNET,
                (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0,
                grounded,
                runwayOwnsPitch,
                method_18798().method_37268(),
                landingGearDeployment,
                FighterLoadModel.mass(
                        (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0 ? field_6011.method_12789(FLIGHT_LOAD) : 0,
                        FighterProfile.SUPER_HORNET.airframeMass),
                getVisualWingSweep(1.0F),
                pressingInterpolatedX.getValue(),
                pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        // The frame's lateral and pitch outputs are decayed into the pressed inputs before super,
        // so the base controller flies the shaped commands.
        pressingInterpolatedX.decay(commands.lateral(), 1.0F);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
        super.updateController();
        // On wheels, unless FighterCompanionCompat owns pitch, pitch is rebuilt relative to the
        // terrain: previous pitch minus terrainPitch goes through F15GroundControl.pitch with
        // clamped pitch input, speed and groundRotationSpeed times the profile ratio, then
        // terrainPitch is added back; terrain 3 and previous pitch 5 pass 2.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane()
                    ? wheelContact.terrainPitch() : 0.0F;
            method_36457(terrain + F15GroundControl.pitch(
                    previousPitch - terrain,
                    class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1.0f, 1.0f),
                    (float) speed,
                    F15CConfig.get().groundRotationSpeed
                            * FighterProfile.SUPER_HORNET.groundRotationRatio));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Under the same conditions roll is eased toward the terrain roll with factor 0.45 on
            // each call.
            setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F));
        }
        // Extra thrust is added last, after the base controller has run.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.SUPER_HORNET, landingGearDeployment);
    }

    private boolean hasWheelSupport() {
        // Resamples on every call, so the answer reflects the current gear position rather than
        // the sample from the start of method_5773.
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), ammo);
    }

    /**
     * One FighterLoadout sample feeds both keys; only the side where field_9236 is false calls
     * this, and other sides read the synced values.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // wheelContact is null only while the superclass constructor is still running, because
        // field initialisers run after it returns; in that window the unscaled value is returned.
        if (wheelContact == null) {
            return nativeUpgrade;
        }
        if (stat == VehicleStat.ENGINE_SPEED) {
            // Health scaling applies to ENGINE_SPEED only, before the loadout factor multiplies
            // every stat.
            nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        }
        float turn = FighterLoadModel.turn(
                pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(
                stat,
                field_6011.method_12789(FLIGHT_LOAD),
                FighterProfile.SUPER_HORNET,
                getVisualWingSweep(1.0F),
                turn,
                method_24828(),
                method_18798().method_37268(),
                landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.SUPER_HORNET.inputSteps;
    }

    /**
     * Compression and steering come from the same wheelContact sample used for ground support.
     */
    @Override
    public float getVisualGroundCompression(float partialTick) {
        return wheelContact.compression(partialTick);
    }

    @Override
    public float getVisualWheelCompression(int wheel, float partialTick) {
        return wheelContact.compression(wheel, partialTick);
    }

    @Override
    public float getVisualNoseWheelSteer(float partialTick) {
        return wheelContact.steering(partialTick);
    }

    @Override
    public void toggleLandingGear(class_1657 pilot) {
        // Acts only where field_9236 is false, for the method_5642 pilot, and at least 6
        // field_6012 steps after the last accepted toggle: after one at 100, the next is accepted
        // at 106.
        if (method_37908().field_9236 || pilot != method_5642() || field_6012 - lastGearToggleTick < 6) {
            return;
        }
        lastGearToggleTick = field_6012;
        boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
        // Only retraction is gated, on wheel support and ground clearance probed to 0.7; lowering
        // passes once the debounce does.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7D))) {
            pilot.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true);
            return;
        }
        field_6011.method_12778(GEAR_RETRACTED, !retracted);
        // retracted still holds the old state, so true here means the gear is going down.
        pilot.method_7353(class_2561.method_43471(retracted
                ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return field_6011.method_12789(GEAR_RETRACTED);
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // When accept agrees, both gear values jump to the synced endpoint, so the gear shows the
        // synced state at once instead of animating there from the default 1.0.
        if (gearInitialSnapshot.accept(method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void method_5652(class_2487 compoundTag) {
        super.method_5652(compoundTag);
        // An empty mark is not written.
        if (!squadronMark().isEmpty()) {
            compoundTag.method_10582("SquadronTail", squadronMark());
        }
        compoundTag.method_10556("SuperHornetGearRetracted", isGearRetracted());
    }

    @Override
    protected void method_5749(class_2487 compoundTag) {
        super.method_5749(compoundTag);
        String mark = compoundTag.method_10558("SquadronTail");
        // A mark that SquadronMark.parse returns null for leaves the key at its current value.
        if (SquadronMark.parse(mark) != null) {
            field_6011.method_12778(SQUADRON_MARK, mark);
        }
        boolean retracted = compoundTag.method_10577("SuperHornetGearRetracted");
        field_6011.method_12778(GEAR_RETRACTED, retracted);
        // Loaded gear is set straight to its endpoint, with no hydraulic animation.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts from 0.25 above the entity position down maximumDistance and returns the drop to the
     * hit minus that 0.25 lift, floored at 0; position y 64 and a hit at 63.5 give 64.25 - 63.5 -
     * 0.25 = 0.5.
     */
    private double getGroundClearance(double maximumDistance) {
        class_243 start = method_19538().method_1031(0.0D, 0.25D, 0.0D);
        class_243 end = start.method_1031(0.0D, -maximumDistance, 0.0D);
        class_3965 hit = method_37908().method_17742(new class_3959(
                start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        // A field_1333 result type is reported as infinite clearance, which never counts as under
        // 1.0 in getBaseTrailWidth.
        if (hit.method_17783() == class_239.class_240.field_1333) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0D, start.field_1351 - hit.method_17784().field_1351 - 0.25D);
    }

    /**
     * Extra thrust is power squared times ENGINE_SPEED times (afterburnerThrustMultiplier - 1)
     * times ramp times thrustFactor; power 1, ENGINE_SPEED 0.05, multiplier 1.6 and both factors 1
     * add 0.03 along the nose. A multiplier of 1 adds nothing.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0F);
        if (ramp <= 0.001F) {
            return;
        }
        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F)
                * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only a climbing component is scaled by upwardFactor; a descending one is left as is.
        if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
        }
        method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // The consumption is first passed through FighterDropTank.consume, and whatever it returns
        // is charged through super.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // The synced RESERVE_FUEL is read where field_9236 is true; otherwise the installed drop
        // tank is read directly. Any reserve above 0 reports full utilization.
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Above 900 reserve units the low-fuel flag is suppressed; at 900 or less the base class
        // decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // The multiplier comes from class_3532.method_16439 with the combined afterburner level,
        // 1.0 and afterburnerFuelMultiplier.
        float multiplier = class_3532.method_16439(
                getCombinedAfterburnerLevel(1.0F),
                1.0F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle smoke is emitted only on every 7th field_6012 value, with the afterburner off, in
        // particle range, power above 0.05 and density above 0.
        if (isAfterburnerActive()
                || field_6012 % 7 != 0
                || !isWithinParticleRange()
                || getEnginePower() <= 0.05F
                || config.exhaustParticleDensity <= 0) {
            return;
        }
        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        class_243 vehicleVelocity = method_18798();
        // Mirrored nozzles at plus and minus NOZZLE_X; each offset is scaled by 1.25 before going
        // into world space.
        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            float scale = 1.25F;
            Vector4f position = transformPosition(transform,
                    x * scale,
                    NOZZLE_Y * scale,
                    -6.720793F * scale);
            // A small rearward push in the vehicle frame plus the vehicle's own velocity, so the
            // smoke starts out moving with the aircraft.
            Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            // (sample - 0.5) * 0.04 gives at most 0.02 either way when the sample lies in [0, 1).
            double jitterX = (field_5974.method_43058() - 0.5D) * 0.04D;
            double jitterY = (field_5974.method_43058() - 0.5D) * 0.04D;
            method_37908().method_8406(class_2398.field_11251,
                    position.x() + jitterX, position.y() + jitterY, position.z(),
                    exhaust.x() + vehicleVelocity.field_1352, exhaust.y() + vehicleVelocity.field_1351, exhaust.z() + vehicleVelocity.field_1350);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return field_6011.method_12789(AFTERBURNER);
    }

    /**
     * tickDelta is clamped to [0, 1] before sampling, as in every visual getter below.
     */
    public float getLeftAfterburnerLevel(float tickDelta) {
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        // Passes the clamped tickDelta with the previous and current length to
        // class_3532.method_16439; gear deployment below is handled the same way.
        return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousVisualBurnerLength,
                visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousLandingGearDeployment,
                landingGearDeployment);
    }

    /**
     * Returns wheel index 0's rotation.
     */
    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        return wheelDynamics.rotation(0, tickDelta, radius);
    }

    @Override
    public float getVisualWheelRotation(int wheel, float partialTick, float radius) {
        return wheelDynamics.rotation(wheel, partialTick, radius);
    }

    @Override
    public float getVisualCanopyOpening(float partialTick) {
        return canopyActuator.opening(partialTick);
    }

    @Override
    public float getVisualCanopyLift(float partialTick) {
        return canopyActuator.lift("fa18e", partialTick);
    }

    @Override
    public float getVisualCanopyTravel(float partialTick) {
        return canopyActuator.travel(partialTick);
    }

    @Override
    public float getVisualRollControl(float tickDelta) {
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float tickDelta) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float tickDelta) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    /**
     * Mean of the two ramps; it drives thrust, fuel use and engine pitch.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    protected class_3414 getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled and the volume is above 0.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    protected class_3414 getEngineSound() {
        // The stock engine loop stays silent.
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        // Keeps the stock engine voice muted.
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Rises with power and afterburner: power 0.5 with full afterburner gives 0.48 + 0.16 +
        // 0.12 = 0.76; the range is 0.48 to 0.92.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.SUPER_HORNET.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trail on wheels or within 1.0 of the ground, probing 1.5 down.
        if (hasWheelSupport() || getGroundClearance(1.5D) < 1.0D) {
            return 0.0F;
        }
        // Vapour trails fade in with speed.
        double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
        // Speed is the larger of the velocity and getSpeedVector lengths; below 0.8 the argument
        // to EagleHandling.smooth is negative, at 1.35 it is exactly 1, and the result is scaled
        // by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.SUPER_HORNET.cameraDistance;
    }
}
