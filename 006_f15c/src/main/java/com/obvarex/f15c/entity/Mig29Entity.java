/*
 * Flies a Fulcrum-profile fighter on top of AirplaneEntity. Each tick it samples wheel contact and
 * rebuilds the packed load word on the server. In updateController it passes smoothed pilot input
 * to FighterCommandDynamics, and then it advances the afterburner, exhaust, gear and
 * control-surface visuals. State owned by the server (afterburner flag, gear position, reserve
 * fuel, load word, tail mark and snapshot flag) lives in tracked entries, so clients use the same
 * values for rendering, fuel display and handling. Gear deployment is a local float that moves
 * toward the tracked GEAR_RETRACTED flag each tick and jumps straight to it on load or on the
 * first accepted snapshot. Effects that run only on the client (runway, wheel spin, canopy, idle
 * exhaust) come last in the tick.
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

public final class Mig29Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Written only by updateAfterburnerState on the server. The visual ramps, extra thrust, fuel
     * multiplier and engine pitch all follow this flag rather than reading engine power directly.
     */
    private static final class_2940<Boolean> AFTERBURNER =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13323);
    /**
     * Server copy of the drop-tank fuel from FighterLoadout, refreshed each tick so the client can
     * answer getFuelUtilization and isFuelLow without looking at the inventory.
     */
    private static final class_2940<Integer> RESERVE_FUEL =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13327);
    /**
     * Defaults to false and is set true by the server-side constructor. gearInitialSnapshot
     * compares it against the side to decide when a snapshot should snap gear deployment instead
     * of animating it from the default down position.
     */
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13323);
    /**
     * Packed load word. Bit 0x4000 selects the Fulcrum input-smoothing steps. When bit 0x8000 is
     * clear, the mass calculation in updateController receives 0 instead of the word.
     */
    private static final class_2940<Integer> FLIGHT_LOAD =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13327);
    /**
     * Both ramps chase the same 0 or 1 target. Their average sets the extra thrust, fuel
     * multiplier and engine pitch, and their step count is reread from config every tick.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    /**
     * Cosmetic surface deflections only. The rudder actuator is driven by the roll target, since
     * no separate yaw input is used.
     */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(12.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(12.0F);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);
    /**
     * Starts at -20 so the six-tick debounce in toggleLandingGear never blocks the first toggle,
     * even at tick 0.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully up. The previous value is kept for per-frame interpolation,
     * and only above 0.95 does wheel support decide the grounded state in updateController.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final class_2940<String> SQUADRON_MARK =
            class_2945.method_12791(Mig29Entity.class, class_2943.field_13326);

    @Override
    public String squadronMark() {
        // Empty until a tail design is applied by interaction or loaded from a save.
        return field_6011.method_12789(SQUADRON_MARK);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Holding a class_1746 item repaints the tail only while every listed check passes,
        // including near rest (squared speed below 0.003, roughly 0.055 per tick) and engine power
        // below 0.08. If the checks fail, the method returns field_5814 without calling super, so
        // the item never reaches the base interaction.
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            if (!method_5782() && !player.method_7325() && player.method_7294()
                    && (method_24828() || hasWheelSupport())
                    && method_18798().method_37268() < 0.003 && getEnginePower() < 0.08F) {
                // The design is written only on the server and reaches clients through the tracked
                // entry. Both sides return field_5812, so they agree that the click was handled.
                if (!method_37908().field_9236) {
                    field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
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

    public Mig29Entity(class_1299<? extends AircraftEntity> type, class_1937 level) {
        super(type, level, true);
        // Only the server-side instance raises the snapshot flag, so clients first see it as true
        // in the data they receive.
        if (!level.field_9236) {
            field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
        }
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(12.0F);
        visualPitchControl.setSteps(12.0F);
        visualRudderControl.setSteps(14.0F);
    }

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
        return F15CImmersiveAircraft.MIG29_ITEM.get();
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 function) {
        super.method_5865(passenger, function);
        FighterPilotSeating.position(this, passenger, function);
    }
    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        // Slot limits come from FighterWeaponSlots. The tick's ejectUnsupported call removes items
        // that no longer fit these limits.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // Refill and slot cleanup run before the load is sampled, so the load word reflects the
        // current inventory.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        // The load is refreshed before super so that the smoothing bit and mass read in
        // updateController are current. It is refreshed again after super, so clients receive the
        // state as it stands at the end of the tick.
        if (!method_37908().field_9236) {
            updateFlightLoad();
        }
        // Without bit 0x4000, input smoothing uses 10 steps instead of the profile's steps. The
        // steps must be set before super advances the pressing interpolators.
        float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED)
                != 0 ? FighterProfile.FULCRUM.inputSteps : 10.0F;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        if (!method_37908().field_9236) {
            // The latch is evaluated after super, so it sees the engine power the base tick just
            // produced.
            updateAfterburnerState();
            updateFlightLoad();
        }
        // Rereading the ramp length every tick lets config changes apply to aircraft that already
        // exist.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // Each previous value is stored before its current value advances, so the renderer can
        // interpolate between consecutive ticks.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength, getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        landingGearDeployment = FighterHydraulicTimeline.advance(
                "mig29", landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED));
        // With no passengers the targets fall to 0, so the surfaces return to centre on an empty
        // aircraft.
        float rollTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        // Client-only effects. Forward wheel speed is the horizontal velocity projected on the
        // forward direction: velocity (0.3, y, 0.4) with forward (0, y, 1) gives 0.4.
        if (method_37908().field_9236) {
            Vector3f wheelForward = getForwardDirection();
            class_243 wheelVelocity = method_18798();
            FighterRunway.tick(this, FighterProfile.FULCRUM, squadronTouchdown,
                    wheelContact.contactMask(), landingGearDeployment,
                    isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled);
            wheelDynamics.tick("mig29",
                    wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            // The canopy's third argument is true when airborne or when speed is at least 0.012,
            // so taxiing at 0.02 counts as moving.
            double canopySpeed = wheelVelocity.method_37267();
            boolean canopyParked = FighterPresentationState.parked(
                    method_24828(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment);
            canopyActuator.tick("mig29", canopyParked, !method_24828() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = field_6011.method_12789(AFTERBURNER);
        float enginePower = getEnginePower();
        // Latch with two thresholds. The flag turns on only at afterburnerActivatePower or above,
        // and turns off at afterburnerDeactivatePower or below. Between them the previous state
        // holds. Disabled config, a failed health check or no passengers force it off.
        if (!config.afterburnerEnabled
                || !SquadronFlight.burnerAvailable(getHealth())
                || !method_5782()
                || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }
        // The entry is written only when the state actually changes.
        if (active != field_6011.method_12789(AFTERBURNER)) {
            field_6011.method_12778(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // With no passengers, neither command shaping, super, ground alignment nor extra thrust
        // runs.
        if (!method_5782()) {
            return;
        }
        boolean grounded = hasWheelSupport();
        double speed = method_18798().method_37267();
        // The pitch from before super is kept so ground rotation can be computed from it after the
        // base controller has run.
        float previousPitch = method_36455();
        // While the gear is partly up, wheel support does not override the grounded flag.
        if (landingGearDeployment > 0.95F) {
            method_24830(grounded);
        }
        // When the companion policy owns pitch, the ground pitch and roll alignment below are
        // skipped.
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // The lateral and pitch commands returned here replace the pressing values through decay
        // before super reads them. Mass uses the load word only when bit 0x8000 is set.
        FighterCommandDynamics.Frame commands = flightCommands.update(
                field_6012, FighterProfile.FULCRUM,
                (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0,
                grounded, runwayOwnsPitch, method_18798().method_37268(), landingGearDeployment,
                FighterLoadModel.mass((field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED)
                        != 0 ? field_6011.method_12789(FLIGHT_LOAD) : 0, FighterProfile.FULCRUM.airframeMass),
                getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        pressingInterpolatedX.decay(commands.lateral(), 1.0F);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
        super.updateController();
        // On supported wheels, pitch is rebuilt as terrain pitch plus an offset controlled by
        // F15GroundControl. The offset starts from the previous pitch relative to terrain, uses
        // pitch input clamped to -1..1, and scales rotation speed by the profile's ratio.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane()
                    ? wheelContact.terrainPitch() : 0.0F;
            method_36457(terrain + F15GroundControl.pitch(
                    previousPitch - terrain,
                    class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) speed, F15CConfig.get().groundRotationSpeed
                            * FighterProfile.FULCRUM.groundRotationRatio));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll is moved toward the terrain roll with a factor of 0.45 each tick instead of
            // being set at once.
            setZRot(FighterGroundSupport.approach(
                    getRoll(), wheelContact.terrainRoll(), 0.45F));
        }
        // Applied after super, so the boost adds to the velocity the base controller produced.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.FULCRUM, landingGearDeployment);
    }

    /**
     * Samples again on every call, so support reflects the current position and gear deployment.
     * One tick may therefore sample several times.
     */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), ammo);
    }

    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        // Runs only on the server, and both entries come from the same loadout sample.
        field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // A null here only happens while the superclass constructor runs before this class's
        // fields are set, so the base value is returned unchanged.
        if (wheelContact == null) {
            return nativeUpgrade;
        }
        // Health scales only ENGINE_SPEED. Every stat is then multiplied by the load factor, which
        // combines the load word, wing sweep, turn input, ground state, squared speed and gear
        // deployment.
        if (stat == VehicleStat.ENGINE_SPEED) {
            nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        }
        float turn = FighterLoadModel.turn(
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(
                stat, field_6011.method_12789(FLIGHT_LOAD), FighterProfile.FULCRUM, getVisualWingSweep(1.0F),
                turn, method_24828(), method_18798().method_37268(), landingGearDeployment);
    }

    /**
     * method_5773 still overrides the pressing interpolators to 10 steps when load bit 0x4000 is
     * clear.
     */
    protected float getInputInterpolationSteps() {
        return FighterProfile.FULCRUM.inputSteps;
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
        // Ignored on the client, for anyone other than the pilot returned by method_5642, and
        // within six ticks of the last accepted attempt.
        if (method_37908().field_9236 || pilot != method_5642()
                || field_6012 - lastGearToggleTick < 6) {
            return;
        }
        // The debounce timestamp is updated even when retraction is then refused.
        lastGearToggleTick = field_6012;
        boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
        // Only retraction can be refused, based on wheel support and ground clearance probed to
        // 0.7. Lowering the gear is never blocked.
        if (!retracted && !EagleGearControl.canRetract(
                hasWheelSupport(), getGroundClearance(0.7))) {
            pilot.method_7353(
                    class_2561.method_43471("message.f15c.gear_ground_lock"), true);
            return;
        }
        field_6011.method_12778(GEAR_RETRACTED, !retracted);
        // The message follows the new state: an old value of true means the gear is now coming
        // down.
        pilot.method_7353(
                class_2561.method_43471(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return field_6011.method_12789(GEAR_RETRACTED);
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // When gearInitialSnapshot accepts, deployment snaps to the tracked gear state, so a
        // client that sees an aircraft with gear up does not animate it retracting from the
        // default 1.
        if (gearInitialSnapshot.accept(
                method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }
    @Override
    protected void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // The tail key is written only for a non-empty mark.
        if (!squadronMark().isEmpty()) {
            tag.method_10582("SquadronTail", squadronMark());
        }
        tag.method_10556("FulcrumGearRetracted", isGearRetracted());
    }

    @Override
    protected void method_5749(class_2487 tag) {
        super.method_5749(tag);
        String mark = tag.method_10558("SquadronTail");
        // Only marks that SquadronMark.parse accepts replace the current mark. Rejected text
        // leaves it unchanged.
        if (SquadronMark.parse(mark) != null) {
            field_6011.method_12778(SQUADRON_MARK, mark);
        }
        boolean retracted = tag.method_10577("FulcrumGearRetracted");
        field_6011.method_12778(GEAR_RETRACTED, retracted);
        // After loading, the gear sits at its saved position with no animation.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    private double getGroundClearance(double maximumDistance) {
        // The ray starts 0.25 above the position and ends maximumDistance below that start. A miss
        // returns positive infinity. A hit returns the drop below the entity, floored at 0: with
        // 0.7 and a hit 0.4 below the start, the result is 0.15.
        class_243 start = method_19538().method_1031(0.0, 0.25, 0.0);
        class_243 end = start.method_1031(0.0, -maximumDistance, 0.0);
        class_3965 hit = method_37908().method_17742(new class_3959(
                start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        if (hit.method_17783() == class_239.class_240.field_1333) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, start.field_1351 - hit.method_17784().field_1351 - 0.25);
    }

    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0F);
        // Ramps at 0.001 or below add nothing, so the work is skipped.
        if (ramp <= 0.001F) {
            return;
        }
        F15CConfig config = F15CConfig.get();
        // Extra thrust is power squared × ENGINE_SPEED × (multiplier − 1) × average ramp × takeoff
        // factor, applied along the forward direction. For example, power 1, ENGINE_SPEED 0.05,
        // multiplier 1.5, ramp 0.5 and factor 1 add 0.0125 to velocity.
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0)
                * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F)
                * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only an upward component is scaled by the takeoff upward factor. A downward component is
        // left as is.
        if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
        }
        method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // Consumption goes through FighterDropTank.consume first, and only what that call returns
        // is charged to the base fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // Clients read the tracked reserve, while the server computes it from the installed tanks.
        // Any positive reserve reports full utilization of 1.
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = method_37908().field_9236
                ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 never counts as low. At 900 or below, the base check decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Interpolates from 1 to afterburnerFuelMultiplier by the average ramp. With a ramp of 0.5
        // and a multiplier of 3, consumption doubles.
        float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1.0F), 1.0F,
                F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }
    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Emits only on every seventh tick, while the afterburner is off, within particle range,
        // with power above 0.05 and a positive density.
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
        // The two nozzles are mirrored on x, and model coordinates are scaled by 1.25 before the
        // vehicle transform.
        for (float x : new float[] {
                -0.74074966F,
                0.74074966F }) {
            float scale = 1.25F;
            Vector4f position = transformPosition(
                    transform, x * scale, 1.3178144F * scale,
                    -5.7028F * scale);
            // Particles drift slightly rearward plus the vehicle's velocity, so they trail the
            // aircraft. Position jitter is at most ±0.02 on x and y.
            Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            double jitterX = (field_5974.method_43058() - 0.5) * 0.04;
            double jitterY = (field_5974.method_43058() - 0.5) * 0.04;
            method_37908().method_8406(
                    class_2398.field_11251,
                    position.x() + jitterX,
                    position.y() + jitterY,
                    position.z(),
                    exhaust.x() + vehicleVelocity.field_1352,
                    exhaust.y() + vehicleVelocity.field_1351,
                    exhaust.z() + vehicleVelocity.field_1350);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return field_6011.method_12789(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // tickDelta is clamped to 0..1 so partial ticks outside that range never extrapolate the
        // ramp.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(tickDelta);
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        // Interpolates between the last two tick values of burner length, with tickDelta clamped
        // to 0..1.
        return class_3532.method_16439(
                EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousVisualBurnerLength,
                visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return class_3532.method_16439(
                EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousLandingGearDeployment,
                landingGearDeployment);
    }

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
        return canopyActuator.lift("mig29", partialTick);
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

    private float getCombinedAfterburnerLevel(float tickDelta) {
        // Average of the two nozzle ramps. For example, 1 and 0.5 give 0.75.
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    protected class_3414 getEngineStartSound() {
        // The start sound is silent when engine sounds are disabled or volume is 0.
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    protected class_3414 getEngineSound() {
        // The base engine loop is silenced, both in sound and volume.
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Pitch rises with power and afterburner: 0.48 at idle, and 0.92 at full power with a full
        // ramp.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.FULCRUM.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trail on wheels or below 1 block of clearance. Otherwise, the width smooths (speed −
        // 0.80) / 0.55 and scales it by 0.65, using the larger of the two speeds, so a speed of
        // 1.075 feeds 0.5 to smooth.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
        return EagleHandling.smooth(((float) speed - 0.80F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.FULCRUM.cameraDistance;
    }
}
