/*
 * Implements a twin-nozzle fighter on top of AirplaneEntity, where the side with field_9236 false
 * computes gear, afterburner, loadout and reserve-fuel state and publishes it through field_6011
 * entries, and both sides read those entries back for handling and presentation. Each method_5773
 * call samples wheel contact and loadout, runs the superclass tick, then advances the afterburner
 * ramps, exhaust envelope, gear timeline and control-surface actuators, and on the client also
 * runway, wheel, canopy and idle-exhaust effects. updateController shapes pilot input through
 * FighterCommandDynamics, aligns the airframe to the terrain plane while on wheels, and adds
 * afterburner thrust last. The fuel, stat and sound overrides all read the same FLIGHT_LOAD word
 * and ramp levels.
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

public final class TyphoonEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * NOZZLE_X and NOZZLE_Y place the idle exhaust particles; emitIdleExhaust mirrors NOZZLE_X to
     * both sides and scales both by 1.25.
     */
    private static final float NOZZLE_X = 0.3807116f;
    private static final float NOZZLE_Y = 1.8190501f;
    private static final float NOZZLE_Z = -5.315116f;

    /**
     * Each entry is registered against TyphoonEntity.class and gets its default in method_5693;
     * only the side with field_9236 false writes them, and the client reads what it receives.
     */
    private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(TyphoonEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(TyphoonEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(TyphoonEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(TyphoonEntity.class, class_2943.field_13323);
    /**
     * Packed loadout word from FighterLoadout.sample: bit 14 (16384) selects the profile's input
     * step count, and bit 15 (32768) lets the whole word reach FighterLoadModel.mass, so a value
     * of 16384 changes input steps but passes 0 as the load for mass.
     */
    private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(TyphoonEntity.class, class_2943.field_13327);
    /**
     * One ramp per engine, both fed the same 0 or 1 target each tick; their average is the
     * afterburner level used for thrust, fuel and engine pitch.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0f);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0f);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0f);
    /**
     * Starting at -20 means the first toggle passes the six-tick gap as soon as field_6012 is zero
     * or more (0 - -20 = 20).
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 is fully deployed and 0.0 fully retracted; the previous value is kept so renderers can
     * blend between ticks.
     */
    private float landingGearDeployment = 1.0f;
    private float previousLandingGearDeployment = 1.0f;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    /**
     * Resampled several times per tick through hasWheelSupport, so every read after such a call
     * sees fresh contact data.
     */
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final class_2940<String> SQUADRON_MARK =
            class_2945.method_12791(TyphoonEntity.class, class_2943.field_13326);

    /**
     * Returns the synced marking, which is the empty string until a marking is applied or loaded.
     */
    @Override
    public String squadronMark() {
        return this.field_6011.method_12789(SQUADRON_MARK);
    }

    /**
     * The held item only counts as a marking tool when it is a class_1746; the marking is applied
     * only while method_5782() is false, the player passes both checks, the aircraft rests on the
     * ground or its wheels, method_37268 of its velocity is below 0.003 and engine power is below
     * 0.08.
     */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            if (!method_5782() && !player.method_7325() && player.method_7294()
                    && (method_24828() || hasWheelSupport())
                    && method_18798().method_37268() < 0.003 && getEnginePower() < 0.08f) {
                // Only the side with field_9236 false writes the mark, and the client picks it up
                // from field_6011.
                if (!this.method_37908().field_9236) {
                    this.field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
                }
                return class_1269.field_5812;
            }
            // Returning field_5814 keeps a marking item from falling through to the superclass
            // interaction when the aircraft is not parked.
            return class_1269.field_5814;
        }
        return super.method_5688(player, hand);
    }

    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    /**
     * Current and previous flame length, advanced once per tick so getAfterburnerVisualLength can
     * blend between them.
     */
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public TyphoonEntity(class_1299<? extends AircraftEntity> type, class_1937 level) {
        super(type, level, true);
        // Written after the superclass constructor has run method_5693, so this true replaces the
        // false default; method_48850 relies on it to snap the gear once.
        if (!level.field_9236) {
            this.field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
        }
        // Ramp length comes from config here and is read again every tick, so a config change
        // takes effect without a respawn.
        int steps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(steps);
        this.rightAfterburnerRamp.setSteps(steps);
        this.visualRollControl.setSteps(8.0f);
        this.visualPitchControl.setSteps(8.0f);
        this.visualRudderControl.setSteps(14.0f);
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(AFTERBURNER, false);
        this.field_6011.method_12784(GEAR_RETRACTED, false);
        this.field_6011.method_12784(RESERVE_FUEL, 0);
        this.field_6011.method_12784(GEAR_SNAPSHOT_READY, false);
        this.field_6011.method_12784(FLIGHT_LOAD, 0);
        this.field_6011.method_12784(SQUADRON_MARK, "");
    }

    public class_1792 asItem() {
        return F15CImmersiveAircraft.TYPHOON_ITEM.get();
    }

    /**
     * Runs after the superclass placement so FighterPilotSeating gets the final word on seat
     * position.
     */
    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 moveFunction) {
        super.method_5865(passenger, moveFunction);
        FighterPilotSeating.position(this, passenger, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        // Wraps the superclass description so only what FighterWeaponSlots.restrict allows is
        // offered.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // Drop-tank refill and store ejection run before the superclass tick so it sees an
        // up-to-date inventory.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        // The load is refreshed before bit 14 is read below, so the input step count matches the
        // current stores on this side.
        if (!method_37908().field_9236) updateFlightLoad();
        // With bit 14 set, the three input interpolators use FighterProfile.TYPHOON.inputSteps;
        // otherwise they use 10 steps.
        float inputSteps = (this.field_6011.method_12789(FLIGHT_LOAD) & (1 << 14)) != 0
                ? FighterProfile.TYPHOON.inputSteps : 10f;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        if (!method_37908().field_9236) {
            updateAfterburnerState();
            // Sampled a second time after the superclass tick, since that tick can change fuel or
            // inventory and the synced load must match it.
            updateFlightLoad();
        }

        int steps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(steps);
        this.rightAfterburnerRamp.setSteps(steps);
        // Target follows the synced flag, so both sides ramp the same way even though only one
        // side decides the flag.
        float target = isAfterburnerActive() ? 1.0f : 0.0f;
        this.leftAfterburnerRamp.update(target);
        this.rightAfterburnerRamp.update(target);
        this.exhaustEnvelope.tick(isAfterburnerActive());
        this.previousVisualBurnerLength = this.visualBurnerLength;
        this.visualBurnerLength = EagleAfterburnerVisual.length(this.visualBurnerLength,
                getAfterburnerVisualLevel(1.0f), isAfterburnerActive());
        // The previous value is stored before advancing, so getLandingGearDeployment blends over
        // exactly one tick of hydraulic travel.
        this.previousLandingGearDeployment = this.landingGearDeployment;
        this.landingGearDeployment = FighterHydraulicTimeline.advance(
                "typhoon", this.landingGearDeployment, this.field_6011.method_12789(GEAR_RETRACTED));
        // Surface targets fall to zero when method_5782() is false, so the actuators ease back to
        // neutral on their own.
        float rollTarget = method_5782() ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1.0f)) : 0.0f;
        float pitchTarget = method_5782() ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1.0f)) : 0.0f;
        this.visualRollControl.update(rollTarget);
        this.visualPitchControl.update(pitchTarget);
        // The rudder actuator follows the roll target.
        this.visualRudderControl.update(rollTarget);

        if (method_37908().field_9236) {
            Vector3f wheelForward = getForwardDirection();
            class_243 wheelVelocity = method_18798();
            FighterRunway.tick(this, FighterProfile.TYPHOON, this.squadronTouchdown, this.wheelContact.contactMask(),
                    this.landingGearDeployment, this.isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // Rolling speed is the horizontal velocity projected on the forward direction, so
            // taxiing backwards turns the wheels the other way.
            this.wheelDynamics.tick("typhoon",
                    wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(),
                    this.wheelContact.contactMask(), this.landingGearDeployment);
            double canopySpeed = wheelVelocity.method_37267();
            boolean canopyParked = FighterPresentationState.parked(method_24828(), canopySpeed,
                    getEngineTarget(), getEnginePower(), landingGearDeployment);
            // The canopy is told whether the aircraft is parked and whether it is airborne or
            // moving at 0.012 or faster.
            this.canopyActuator.tick("typhoon", canopyParked,
                    !method_24828() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Applies hysteresis: once on, the afterburner stays on until power falls to
     * afterburnerDeactivatePower or below, and it only switches on at afterburnerActivatePower;
     * with illustrative settings of 0.9 and 0.8, a power of 0.85 keeps whatever state it already
     * had. Any failed gate (disabled in config, SquadronFlight.burnerAvailable refusing the
     * health, or method_5782() false) forces it off.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = this.field_6011.method_12789(AFTERBURNER);
        float enginePower = getEnginePower();

        if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth()) || !method_5782() || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        // Writes only on a change, so an unchanged state sends no update.
        if (active != this.field_6011.method_12789(AFTERBURNER)) {
            this.field_6011.method_12778(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // Skips command shaping, terrain alignment and afterburner thrust entirely when
        // method_5782() is false.
        if (!method_5782()) return;

        boolean grounded = hasWheelSupport();
        double speed = method_18798().method_37267();
        // Pitch is captured before the superclass controller moves it, so the ground pitch below
        // works from the pre-input attitude.
        float previousPitch = method_36455();
        // The grounded flag is only forced while the gear is more than 95% down, so a
        // half-retracted gear cannot hold the aircraft on its wheels.
        if (this.landingGearDeployment > 0.95f) method_24830(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // The same FLIGHT_LOAD word supplies bit 14 for the profile switch and, only when bit 15
        // is set, the load passed to FighterLoadModel.mass.
        FighterCommandDynamics.Frame commands = this.flightCommands.update(this.field_6012,
                FighterProfile.TYPHOON, (this.field_6011.method_12789(FLIGHT_LOAD) & (1 << 14)) != 0,
                grounded, runwayOwnsPitch, method_18798().method_37268(), this.landingGearDeployment,
                FighterLoadModel.mass((this.field_6011.method_12789(FLIGHT_LOAD) & (1 << 15)) != 0
                                ? this.field_6011.method_12789(FLIGHT_LOAD) : 0,
                        FighterProfile.TYPHOON.airframeMass), getVisualWingSweep(1f),
                this.pressingInterpolatedX.getValue(), this.pressingInterpolatedZ.getValue(), this.pressingInterpolatedX.getSmooth(),
                this.pressingInterpolatedZ.getSmooth());
        // Decaying the interpolators toward the shaped commands before super.updateController
        // means the superclass acts on the shaped input, not the raw keys.
        this.pressingInterpolatedX.decay(commands.lateral(), 1f);
        this.pressingInterpolatedZ.decay(commands.pitch(), 1f);
        super.updateController();

        // On wheels with a known terrain plane, and with the runway logic not owning pitch, pitch
        // is rebuilt relative to the terrain: the offset from terrain pitch goes through
        // F15GroundControl with clamped input, speed and the configured rotation rate scaled by
        // the profile.
        if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = this.wheelContact.hasPlane() ? this.wheelContact.terrainPitch() : 0f;
            method_36457(terrain + F15GroundControl.pitch(previousPitch - terrain,
                    class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1f, 1f), (float) speed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.TYPHOON.groundRotationRatio));
        }
        // Roll is eased toward the terrain roll by a factor of 0.45 through
        // FighterGroundSupport.approach under the same three conditions.
        if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            setZRot(FighterGroundSupport.approach(getRoll(),
                    this.wheelContact.terrainRoll(), 0.45f));
        }
        // Thrust is added after all attitude changes, so it uses this tick's final forward
        // direction.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        this.wheelContact.sample(this, FighterProfile.TYPHOON, this.landingGearDeployment);
    }

    /**
     * Resamples before answering, so each call reflects the current position and gear deployment.
     */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return this.wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        // Decides from the synced FLIGHT_LOAD word, so the client can show stores without reading
        // the inventory.
        return FighterStoreAmmo.has(this.field_6011.method_12789(FLIGHT_LOAD), ammo);
    }

    /**
     * Stores the packed load and reserve-fuel state in field_6011 so the client fuel and store
     * queries can use them.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        this.field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        this.field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // Called from the super constructor before fields are initialised
        if (wheelContact == null) {
            return nativeUpgrade;
        }
        // Only ENGINE_SPEED is also scaled by health through SquadronFlight.engineScale before the
        // loadout factor.
        if (stat == VehicleStat.ENGINE_SPEED) {
            nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        }
        // The loadout factor also sees the current turn demand, wing sweep, ground state,
        // method_37268 of velocity and gear deployment, so a stat can change from tick to tick.
        float turn = FighterLoadModel.turn(
                this.pressingInterpolatedX.getSmooth(), this.pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, this.field_6011.method_12789(FLIGHT_LOAD),
                FighterProfile.TYPHOON, getVisualWingSweep(1f), turn,
                method_24828(), method_18798().method_37268(), this.landingGearDeployment);
    }

    /**
     * Same step count that method_5773 selects when bit 14 of FLIGHT_LOAD is set.
     */
    protected float getInputInterpolationSteps() {
        return FighterProfile.TYPHOON.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float partial) {
        // Compression, per-wheel compression and nose-wheel steering all come from the most recent
        // wheelContact sample.
        return this.wheelContact.compression(partial);
    }

    @Override public float getVisualWheelCompression(int wheel, float partial) {
        return this.wheelContact.compression(wheel, partial);
    }
    @Override public float getVisualNoseWheelSteer(float partial) {
        return this.wheelContact.steering(partial);
    }

    /**
     * Gear changes only on the side with field_9236 false, only for the method_5642() occupant,
     * and at most once every six ticks of field_6012.
     */
    @Override
    public void toggleLandingGear(class_1657 pilot) {
        if (method_37908().field_9236 || pilot != method_5642() || this.field_6012 - lastGearToggleTick < 6) return;
        this.lastGearToggleTick = this.field_6012;
        boolean retracted = this.field_6011.method_12789(GEAR_RETRACTED);
        // Lowering is always allowed; retracting is refused when EagleGearControl.canRetract
        // rejects the wheel support and the ground clearance measured within 0.7 blocks.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7d))) {
            pilot.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true);
            return;
        }
        this.field_6011.method_12778(GEAR_RETRACTED, !retracted);
        // The message follows the old state: gear that was retracted is now lowering, so it
        // reports gear_down.
        pilot.method_7353(class_2561.method_43471(retracted
                ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override public boolean isGearRetracted() { return this.field_6011.method_12789(GEAR_RETRACTED); }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // When the snapshot accepts the first tracked update on the client, deployment jumps
        // straight to the synced position instead of animating from the default 1.0.
        if (this.gearInitialSnapshot.accept(this.method_37908().field_9236,
                this.field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
            this.landingGearDeployment = this.previousLandingGearDeployment = isGearRetracted() ? 0.0f : 1.0f;
        }
    }

    @Override
    protected void method_5652(class_2487 compound) {
        super.method_5652(compound);
        // The mark is written only when non-empty, so an unmarked aircraft saves no SquadronTail
        // key.
        if (!squadronMark().isEmpty()) compound.method_10582("SquadronTail", squadronMark());
        compound.method_10556("TyphoonGearRetracted", isGearRetracted());
    }

    @Override
    protected void method_5749(class_2487 compound) {
        super.method_5749(compound);
        String mark = compound.method_10558("SquadronTail");
        // A loaded mark is kept only when SquadronMark.parse accepts it; otherwise the mark stays
        // as it was.
        if (SquadronMark.parse(mark) != null) this.field_6011.method_12778(SQUADRON_MARK, mark);
        boolean retracted = compound.method_10577("TyphoonGearRetracted");
        this.field_6011.method_12778(GEAR_RETRACTED, retracted);
        // Both deployment values snap to the saved gear state, so a retracted aircraft does not
        // animate its gear on load.
        this.landingGearDeployment = this.previousLandingGearDeployment = retracted ? 0.0f : 1.0f;
    }

    /**
     * Casts a ray from 0.25 above the entity position down maximumDistance blocks and returns how
     * far the hit lies below the entity position, clamped to zero, or positive infinity when the
     * hit type is field_1333. For an entity at y 64.3 over ground at 64.0 the ray starts at 64.55
     * and the result is 64.55 - 64.0 - 0.25 = 0.3; with maximumDistance 0.7 the ray reaches 0.45
     * below the entity position.
     */
    private double getGroundClearance(double maximumDistance) {
        class_243 start = method_19538().method_1031(0.0d, 0.25d, 0.0d);
        class_243 end = start.method_1031(0.0d, -maximumDistance, 0.0d);
        class_3965 hit = method_37908().method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333 ? Double.POSITIVE_INFINITY
                : Math.max(0.0d, start.field_1351 - hit.method_17784().field_1351 - 0.25d);
    }

    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0f);

        // Below 0.001 average ramp the boost would be negligible, so the velocity is left
        // untouched.
        if (ramp <= 0.001f) {
            return;
        }

        F15CConfig config = F15CConfig.get();
        // Base thrust grows with the square of engine power: power 0.5 gives a quarter of the
        // ENGINE_SPEED value, full power all of it.
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        // Only the part above normal thrust is added; with a multiplier of 1.5, a full ramp and a
        // takeoff factor of 1, the extra is half the base thrust.
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f) * ramp * takeoff.thrustFactor();

        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only the climbing component is damped by the takeoff policy; a descending push is left
        // as it is.
        if (direction.y() > 0.0f) {
            direction.y *= takeoff.upwardFactor();
        }
        method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // FighterDropTank.consume gets the demand first and hands on what the superclass should
        // still take from main fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, this.field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // The client uses the synced reserve, while the other side asks the installed drop tank
        // directly.
        int reserve = method_37908().field_9236 ? this.field_6011.method_12789(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve above zero reports full utilization regardless of the native value.
        return reserve > 0 ? 1f : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = method_37908().field_9236 ? this.field_6011.method_12789(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 suppresses the low-fuel state; at 900 or below the superclass
        // decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // With the ramp at 0 consumption is unchanged; at a full ramp it is multiplied by
        // afterburnerFuelMultiplier, and values between blend the two.
        float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1.0f), 1.0f, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle puffs appear only with the afterburner off, on every seventh value of field_6012,
        // within particle range, above 0.05 engine power and with particle density enabled.
        if (!isAfterburnerActive() && this.field_6012 % 7 == 0 && isWithinParticleRange() && getEnginePower() > 0.05f && config.exhaustParticleDensity > 0) {
            Matrix4f transform = getVehicleTransform();
            Matrix3f normalTransform = getVehicleNormalTransform();
            class_243 vehicleVelocity = method_18798();

            // One puff per nozzle, mirrored across the centreline; the fixed z of -5.355116 and y
            // are scaled by the same 1.25 as x.
            for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
                float scale = 1.25f;
                Vector4f position = transformPosition(transform, x * scale, NOZZLE_Y * scale, -5.355116f * scale);
                Vector3f exhaust = transformVector(normalTransform, 0.0f, 0.0f, -0.055f);
                // Each jitter lies in -0.02 to 0.02 on x and y; z gets none.
                double jitterX = (this.field_5974.method_43058() - 0.5d) * 0.04d;
                double jitterY = (this.field_5974.method_43058() - 0.5d) * 0.04d;
                // Particle velocity is the small rearward push plus the aircraft's own velocity,
                // so puffs keep pace with the airframe instead of lagging behind.
                method_37908().method_8406(class_2398.field_11251, position.x + jitterX, position.y + jitterY, position.z,
                        exhaust.x + vehicleVelocity.field_1352, exhaust.y + vehicleVelocity.field_1351, exhaust.z + vehicleVelocity.field_1350);
            }
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.field_6011.method_12789(AFTERBURNER);
    }

    /**
     * Both level getters clamp tickDelta to 0..1 before sampling, so renderer values outside that
     * range cannot over-blend.
     */
    public float getLeftAfterburnerLevel(float tickDelta) {
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0f, 1.0f));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0f, 1.0f));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        // Flame intensity comes from the exhaust envelope, which is ticked from the synced
        // afterburner flag.
        return this.exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0f, 1.0f));
    }

    @Override public float getAfterburnerVisualLength(float tickDelta) {
        // Blends the previous and current flame length from method_5773 by the clamped tickDelta.
        return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0f, 1.0f),
                this.previousVisualBurnerLength, this.visualBurnerLength);
    }

    @Override public float getLandingGearDeployment(float tickDelta) {
        return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0f, 1.0f),
                this.previousLandingGearDeployment, this.landingGearDeployment);
    }

    @Override public float getWheelRotation(float tickDelta, float radius) {
        // The single-wheel query reports wheel 0.
        return this.wheelDynamics.rotation(0, tickDelta, radius);
    }
    @Override public float getVisualWheelRotation(int wheel, float partialTick, float radius) {
        return this.wheelDynamics.rotation(wheel, partialTick, radius);
    }

    @Override public float getVisualCanopyOpening(float partialTick) {
        return this.canopyActuator.opening(partialTick);
    }
    @Override public float getVisualCanopyLift(float partialTick) {
        // Lift needs the profile key, while opening and travel come from the actuator state alone.
        return this.canopyActuator.lift("typhoon", partialTick);
    }
    @Override public float getVisualCanopyTravel(float partialTick) {
        return this.canopyActuator.travel(partialTick);
    }

    @Override public float getVisualRollControl(float tickDelta) {
        return this.visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    @Override public float getVisualPitchControl(float tickDelta) {
        return this.visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    @Override public float getVisualRudderControl(float tickDelta) {
        return this.visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    /**
     * Plain average of both engines; with one ramp at 1 and the other at 0.5 it returns 0.75.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected class_3414 getEngineStartSound() {
        // Falls back to the SILENCE sound when engine sounds are disabled or the volume is zero.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0f
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    protected class_3414 getEngineSound() {
        // The looping engine sound is SILENCE with zero volume.
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0f;
    }

    protected float getEnginePitch() {
        // Pitch is 0.48 at zero power, 0.80 at full power without afterburner, and 0.92 with the
        // afterburner fully ramped.
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1.0f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.TYPHOON.engineSpoolSteps;
    }

    /**
     * Trails vanish on the wheels or within 1.0 block of the ground, measured by a 1.5-block ray.
     */
    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        if (hasWheelSupport() || getGroundClearance(1.5d) < 1.0d) return 0.0f;
        double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
        // The larger of the two speeds is shifted and scaled before smoothing: 0.8 maps to input 0
        // and 1.35 to input 1, and the result is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
    }

    public double getZoom() {
        // Camera distance comes from the Typhoon profile.
        return FighterProfile.TYPHOON.cameraDistance;
    }
}
