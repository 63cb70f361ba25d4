/*
 * Su35Entity layers a fighter model onto AirplaneEntity. Synced entries carry afterburner, gear,
 * reserve fuel, packed load and squadron mark from the side where field_9236 is false to the other
 * side. Each method_5773 call samples wheel contact and recomputes the load before and after the
 * parent update. It then advances the afterburner ramps, exhaust envelope, gear animation and
 * control-surface actuators; runway, wheel, canopy and idle-exhaust effects run only where
 * field_9236 is true. updateController shapes pilot input through FighterCommandDynamics before
 * the parent runs, then adjusts ground pitch and roll and adds afterburner thrust.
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

public final class Su35Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Nozzle offsets in model units; emitIdleExhaust mirrors NOZZLE_X to place one plume on each
     * side and scales the offsets by 1.25.
     */
    private static final float NOZZLE_X = 0.9184007f;
    private static final float NOZZLE_Y = 1.757019f;
    private static final float NOZZLE_Z = -6.9220557f;
    /**
     * Keys registered on Su35Entity, each paired with the serializer of its generic type.
     * method_5693 gives each one a default.
     */
    private static final class_2940<Boolean> AFTERBURNER =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13323);
    private static final class_2940<Integer> RESERVE_FUEL =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13327);
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13323);
    /**
     * Packed load value from FighterLoadout. Bit 0x4000 switches input smoothing to the
     * SUPER_FLANKER steps. Bit 0x8000 decides whether the whole value is passed to
     * FighterLoadModel.mass; without it, 0 is passed.
     */
    private static final class_2940<Integer> FLIGHT_LOAD =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13327);

    /**
     * Both ramps chase the same 0 or 1 target, and their average is the combined level used for
     * thrust, fuel and engine pitch. The 14 steps given here are replaced from config in the
     * constructor and again on every update.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final FighterControlActuator visualRollControl =
            new FighterControlActuator(8.0f);
    private final FighterControlActuator visualPitchControl =
            new FighterControlActuator(8.0f);
    /**
     * The rudder actuator is fed the roll target but smooths it over more steps than the roll
     * surface.
     */
    private final FighterControlActuator visualRudderControl =
            new FighterControlActuator(14.0f);
    /**
     * Starting at -20 keeps the 6-tick toggle debounce from blocking the first toggle: at
     * field_6012 0 the gap is 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means gear fully down and 0 fully retracted. The previous value is kept for render
     * interpolation.
     */
    private float landingGearDeployment = 1.0f;
    private float previousLandingGearDeployment = 1.0f;
    /**
     * Lets method_48850 snap the gear to its final position on the first synced values instead of
     * animating from down.
     */
    private final FighterGearInitialSnapshot gearInitialSnapshot =
            new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    /**
     * An empty mark means unmarked. A mark is written on interaction and saved under
     * "SquadronTail".
     */
    private static final class_2940<String> SQUADRON_MARK =
            class_2945.method_12791(Su35Entity.class, class_2943.field_13326);

    @Override
    public String squadronMark() { return field_6011.method_12789(SQUADRON_MARK); }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            if (!method_5782() && !player.method_7325() && player.method_7294()
                    && (method_24828() || hasWheelSupport())
                    && method_18798().method_37268() < 0.003
                    && getEnginePower() < 0.08f) {
                // Only the side where field_9236 is false writes the mark. The other side still
                // returns field_5812 and receives the mark through the synced entry.
                if (!method_37908().field_9236)
                    field_6011.method_12778(SQUADRON_MARK,
                            FighterMarking.design(player.method_5998(hand)));
                return class_1269.field_5812;
            }
            return class_1269.field_5814;
        }
        return super.method_5688(player, hand);
    }
    private final SquadronFlight.Touchdown squadronTouchdown =
            new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator =
            new FighterCanopyActuator();
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    /**
     * Current and previous burner length, kept as a pair so getAfterburnerVisualLength can
     * interpolate between updates.
     */
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public Su35Entity(class_1299<? extends AircraftEntity> type, class_1937 world) {
        super(type, world, true);
        // The default from method_5693 is false; this marks the snapshot ready only where
        // field_9236 is false, and gearInitialSnapshot later reads the flag.
        if (!world.field_9236) field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0f);
        visualPitchControl.setSteps(8.0f);
        visualRudderControl.setSteps(14.0f);
    }

    /**
     * Defaults: afterburner off, gear down, no reserve fuel, snapshot not ready, zero load and an
     * empty mark.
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

    public class_1792 asItem() { return F15CImmersiveAircraft.SU35_ITEM.get(); }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 callback) {
        // FighterPilotSeating runs after the parent placement, so its positioning is what applies.
        super.method_5865(passenger, callback);
        FighterPilotSeating.position(this, passenger, callback);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // Drop-tank refill and ejection of unsupported weapons happen before the load sample taken
        // below.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        if (!method_37908().field_9236) {
            // The load is recomputed before super as well as after it, so the input-step choice
            // below reads this update's value rather than the previous one. Example: a load with
            // 0x4000 set gives the profile steps, and one without it gives 10.
            updateFlightLoad();
        }
        float inputSteps = (field_6011.method_12789(FLIGHT_LOAD)
                & FighterLoadout.FLIGHT_ENABLED) != 0
                ? FighterProfile.SUPER_FLANKER.inputSteps
                : 10f;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        // After the parent update, the afterburner state and load are refreshed so the synced
        // values match the new engine power.
        if (!method_37908().field_9236) {
            updateAfterburnerState();
            updateFlightLoad();
        }
        // Ramp steps are reapplied on every update so a config change takes effect on live
        // aircraft.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float target = isAfterburnerActive() ? 1.0f : 0.0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length is saved before advancing so that interpolation spans exactly one
        // update.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength,
                getAfterburnerVisualLevel(1f), isAfterburnerActive());

        previousLandingGearDeployment = landingGearDeployment;
        // Gear travels toward down or up along the "su35" timeline, driven by the synced retract
        // flag.
        landingGearDeployment = FighterHydraulicTimeline.advance(
                "su35", landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED));
        // When method_5782 is false the targets are 0, so the surfaces ease back to neutral.
        float rollTarget = method_5782() ? FighterControlSurfaces.input(
                pressingInterpolatedX.getSmooth(1f)) : 0f;
        float pitchTarget = method_5782() ? FighterControlSurfaces.input(
                pressingInterpolatedZ.getSmooth(1f)) : 0f;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (method_37908().field_9236) {
            Vector3f wheelForward = getForwardDirection();
            class_243 wheelVelocity = method_18798();
            FighterRunway.tick(this, FighterProfile.SUPER_FLANKER,
                    squadronTouchdown, wheelContact.contactMask(), landingGearDeployment,
                    isWithinParticleRange(), F15CConfig.get()
                            .exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled);

            // Ground speed along the nose is the horizontal dot product. Example: velocity x 0.3,
            // z 0.4 with forward (0, 0, 1) gives 0.4; rolling backward gives a negative value.
            wheelDynamics.tick("su35",
                    wheelVelocity.field_1352 * wheelForward.x()
                            + wheelVelocity.field_1350 * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);

            double canopySpeed = wheelVelocity.method_37267();
            boolean canopyParked = FighterPresentationState.parked(
                    method_24828(), canopySpeed, getEngineTarget(),
                    getEnginePower(), landingGearDeployment);
            // The canopy is told to move when method_24828 is false or canopySpeed is at least
            // 0.012.
            canopyActuator.tick("su35", canopyParked,
                    !method_24828() || canopySpeed >= 0.012);

            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis. Any failing gate forces the burner off: the config switch, the SquadronFlight
     * health check, method_5782, or power at or below the deactivate threshold. An inactive burner
     * turns on only once power reaches the activate threshold. Example: with thresholds 0.6 and
     * 0.9, a power of 0.8 keeps whichever state is current. The entry is written only on change.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = field_6011.method_12789(AFTERBURNER);
        float enginePower = getEnginePower();

        if (!(config.afterburnerEnabled && SquadronFlight.burnerAvailable(getHealth()) && method_5782() && !(enginePower <= config.afterburnerDeactivatePower))) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) active = true;

        if (active != field_6011.method_12789(AFTERBURNER)) field_6011.method_12778(AFTERBURNER, active);
    }

    @Override
    protected void updateController() {
        if (!method_5782()) return;
        boolean grounded = hasWheelSupport();
        double speed = method_18798().method_37267();
        float previousPitch = method_36455();
        // Wheel support feeds method_24830 only with the gear more than 95% deployed.
        if (landingGearDeployment > 0.95f) {
            method_24830(grounded);
        }
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this)
                .controlsPitch();
        // Mass comes from the packed load only when bit 0x8000 is set; otherwise 0 is passed
        // alongside the airframe mass.
        FighterCommandDynamics.Frame commands =
                flightCommands.update(field_6012, FighterProfile.SUPER_FLANKER,
                (field_6011.method_12789(FLIGHT_LOAD)
                        & FighterLoadout.FLIGHT_ENABLED) != 0,
                grounded,
                runwayOwnsPitch,
                method_18798().method_37268(),
                landingGearDeployment,
                FighterLoadModel.mass(
                        (field_6011.method_12789(FLIGHT_LOAD)
                                & FighterLoadout.LOAD_ENABLED) != 0
                                ? field_6011.method_12789(FLIGHT_LOAD)
                                : 0,
                        FighterProfile.SUPER_FLANKER.airframeMass),
                getVisualWingSweep(1f),
                pressingInterpolatedX.getValue(),
                pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        // Shaped lateral and pitch commands are applied to the pressing values before
        // super.updateController runs.
        pressingInterpolatedX.decay(commands.lateral(), 1.0f);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0f);

        super.updateController();
        // previousPitch was captured before the parent update. On wheels with a terrain plane, and
        // when the runway does not own pitch, the pitch is rebuilt as the terrain pitch plus
        // F15GroundControl's offset. That offset uses the stick clamped to ±1, the speed, and the
        // configured rotation speed scaled by the profile ratio.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane()
                    ? wheelContact.terrainPitch() : 0f;
            method_36457(terrain + F15GroundControl.pitch(
                    previousPitch - terrain,
                    class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1.0f, 1.0f),
                    (float) speed,
                    F15CConfig.get().groundRotationSpeed
                            * FighterProfile.SUPER_FLANKER
                            .groundRotationRatio));
        }
        // Roll approaches the terrain roll with factor 0.45 on each controller pass.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45f));
        // Burner thrust is added last, after the parent and ground adjustments.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.SUPER_FLANKER,
                landingGearDeployment);
    }

    /**
     * Resamples on every call, so callers outside method_5773 get fresh contact at the cost of one
     * extra sample.
     */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        // Reads the synced load, so the answer is the same on both sides.
        return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD),
                ammo);
    }

    private void updateFlightLoad() {
        FighterLoadout.Frame loadout =
                FighterLoadout.sample(this);
        field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // wheelContact is a final field with an initializer, so it is null only while the parent
        // constructor is still running; the native value is returned then.
        if (wheelContact == null) return nativeUpgrade;
        if (stat == VehicleStat.ENGINE_SPEED)
            nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        // The combined factor depends on load, profile, wing sweep, stick turn, ground state,
        // squared speed and gear deployment.
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat,
                field_6011.method_12789(FLIGHT_LOAD), FighterProfile.SUPER_FLANKER,
                getVisualWingSweep(1f), turn, method_24828(),
                method_18798().method_37268(), landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.SUPER_FLANKER.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float partial) {
        return wheelContact.compression(partial);
    }

    @Override
    public float getVisualWheelCompression(int wheel, float partial) {
        return wheelContact.compression(wheel, partial);
    }

    @Override
    public float getVisualNoseWheelSteer(float partial) {
        return wheelContact.steering(partial);
    }

    @Override
    public void toggleLandingGear(class_1657 pilot) {
        // Acts only where field_9236 is false, only for the method_5642 rider, and at most once
        // every 6 ticks of field_6012.
        if (method_37908().field_9236 || pilot != method_5642()
                || field_6012 - lastGearToggleTick < 6)
            return;
        lastGearToggleTick = field_6012;
        boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
        // Lowering is always allowed. Retracting is refused with a message when EagleGearControl
        // rejects the current wheel support and the 0.7-limited ground clearance.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(),
                getGroundClearance(0.7)))
            pilot.method_7353(class_2561.method_43471(
                    "message.f15c.gear_ground_lock"), true);
        else {
            field_6011.method_12778(GEAR_RETRACTED, !retracted);
            // The message reflects the new state: a gear that was retracted is now going down.
            pilot.method_7353(class_2561.method_43471(retracted
                    ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
        }
    }

    @Override
    public boolean isGearRetracted() {
        return field_6011.method_12789(GEAR_RETRACTED);
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // Once gearInitialSnapshot accepts, both deployment values snap to the synced state, so
        // the gear shows no travel from its default.
        if (gearInitialSnapshot.accept(method_37908().field_9236,
                field_6011.method_12789(GEAR_SNAPSHOT_READY)))
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0f : 1.0f;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // An empty mark is not saved.
        if (!squadronMark().isEmpty())
            tag.method_10582("SquadronTail", squadronMark());
        tag.method_10556("SuperFlankerGearRetracted", isGearRetracted());
    }

    @Override
    protected void method_5749(class_2487 tag) {
        super.method_5749(tag);
        String mark = tag.method_10558("SquadronTail");
        // Only a mark that SquadronMark.parse accepts is restored.
        if (SquadronMark.parse(mark) != null) field_6011.method_12778(SQUADRON_MARK, mark);
        boolean retracted = tag.method_10577("SuperFlankerGearRetracted");
        field_6011.method_12778(GEAR_RETRACTED, retracted);
        // Both deployment values snap to the loaded state, so the gear appears in place with no
        // animation.
        landingGearDeployment = previousLandingGearDeployment = retracted
                ? 0.0f : 1.0f;
    }

    /**
     * A downward ray starts 0.25 above the position and ends maximumDistance below that start. A
     * miss gives infinity. A hit gives its depth below the position, never less than 0. Example:
     * position y 64 and hit at 63.5 give 64.25 − 63.5 − 0.25 = 0.5. With 0.7, anything deeper than
     * 0.45 counts as infinity.
     */
    private double getGroundClearance(double maximumDistance) {
        class_243 start = method_19538().method_1031(0.0, 0.25, 0.0);
        class_243 end = start.method_1031(0.0, -maximumDistance, 0.0);
        class_3965 hit = method_37908().method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() == class_239.class_240.field_1333) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.field_1351 - hit.method_17784().field_1351 - 0.25);
    }

    /**
     * Extra thrust is power² × ENGINE_SPEED × (multiplier − 1) × ramp × takeoff factor, added to
     * velocity along the nose. Example: power 1, stat 0.04, multiplier 1.5, ramp 1 and factor 1
     * add 0.02. Only a positive upward part is scaled by upwardFactor.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0f);
        if (ramp <= 0.001f) return;
        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0)
                * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff =
                FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f)
                * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        if (direction.y() > 0.0f)
            direction.y *= takeoff.upwardFactor();
        method_18799(method_18798().method_1031(direction.x(),
                direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // FighterDropTank.consume handles the request first; the parent gets whatever amount it
        // returns.
        return super.consumeFuel(FighterDropTank.consume(this,
                consumption, field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // Where field_9236 is true the synced reserve is read; elsewhere it comes from the
        // installed tanks. Any reserve shows full utilization.
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(
                FighterDropTank.installed(this));
        return reserve > 0 ? 1f : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(
                FighterDropTank.installed(this));
        // A reserve above 900 means fuel is never low; otherwise the parent decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Consumption scales linearly from 1× to the config multiplier as the burner ramps.
        // Example: level 0.5 and multiplier 3 give 2× normal.
        float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1f), 1f,
                F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle exhaust is emitted only on every 7th field_6012 value, with the burner off, within
        // particle range, at power above 0.05 and with a positive particle density.
        if (isAfterburnerActive() || field_6012 % 7 != 0
                || !isWithinParticleRange() || getEnginePower() <= 0.05f
                || config.exhaustParticleDensity <= 0) return;
        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        class_243 vehicleVelocity = method_18798();
        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            float scale = 1.25f;
            // The z offset uses its own literal, scaled by 1.25 like the other offsets.
            Vector4f position = transformPosition(transform,
                    x * scale, NOZZLE_Y * scale, -6.9620557f * scale);
            Vector3f exhaust = transformVector(normalTransform,
                    0f, 0f, -0.055f);
            double jitterX = (field_5974.method_43058() - 0.5) * 0.04;
            double jitterY = (field_5974.method_43058() - 0.5) * 0.04;
            // Particle velocity is a small rearward push plus the aircraft velocity, so the plume
            // keeps pace. Jitter stays within ±0.02.
            method_37908().method_8406(class_2398.field_11251,
                    position.x() + jitterX, position.y() + jitterY,
                    position.z(), exhaust.x() + vehicleVelocity.field_1352,
                    exhaust.y() + vehicleVelocity.field_1351,
                    exhaust.z() + vehicleVelocity.field_1350);
        }
    }

    @Override
    public boolean isAfterburnerActive() { return field_6011.method_12789(AFTERBURNER); }
    /**
     * Every render getter clamps tickDelta to [0, 1] before interpolating.
     */
    public float getLeftAfterburnerLevel(float tickDelta) { return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    public float getRightAfterburnerLevel(float tickDelta) { return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    @Override
    public float getAfterburnerVisualLevel(float tickDelta) { return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0f, 1f)); }
    @Override
    public float getAfterburnerVisualLength(float tickDelta) { return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0f, 1f), previousVisualBurnerLength, visualBurnerLength); }
    @Override
    public float getLandingGearDeployment(float tickDelta) { return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0f, 1f), previousLandingGearDeployment, landingGearDeployment); }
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
        return canopyActuator.lift("su35", partialTick);
    }
    @Override
    public float getVisualCanopyTravel(float partialTick) {
        return canopyActuator.travel(partialTick);
    }
    @Override
    public float getVisualRollControl(float tickDelta) {
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }
    @Override
    public float getVisualPitchControl(float tickDelta) {
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }
    @Override
    public float getVisualRudderControl(float tickDelta) {
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    /**
     * Average of both ramps: 0 when idle and 1 at full burner.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected class_3414 getEngineStartSound() { return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0f ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get(); }
    /**
     * The continuous engine sound is silenced and its volume is always 0; only the start sound can
     * play.
     */
    protected class_3414 getEngineSound() { return ModernFightersSounds.SILENCE.get(); }
    protected float getEngineVolume() { return 0f; }
    /**
     * Example: power 0 gives 0.48, while power 1 at full burner gives 0.48 + 0.32 + 0.12 = 0.92.
     */
    protected float getEnginePitch() { return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1.0f) * 0.12f; }
    protected float getEngineReactionSpeed() { return FighterProfile.SUPER_FLANKER.engineSpoolSteps; }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trail on wheel support or within 1.0 of the ground, probed with a 1.5 ray. The ramp's
        // input is 0 at speed 0.8 and reaches 1 at 1.35, and its result is scaled by 0.65.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0.0f;
        double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
        return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
    }

    public double getZoom() { return FighterProfile.SUPER_FLANKER.cameraDistance; }
}
