/*
 * Defines an airplane entity with swing-wing sweep, afterburners, manually toggled landing gear,
 * drop-tank fuel and a loadout, on top of the inherited AirplaneEntity. Each method_5773 call
 * first samples wheel contact, wing sweep and loadout, then runs the inherited update, then
 * advances afterburner, gear, control-surface and, where field_9236 is true, wheel, canopy and
 * exhaust animation. Shared state passes through synced field_6011 entries: AFTERBURNER,
 * GEAR_RETRACTED, FLIGHT_LOAD, RESERVE_FUEL, WING_SWEEP and SQUADRON_MARK. Those entries are
 * written only where field_9236 is false, and the other side reads them. Most physics and visuals
 * are delegated to Fighter*, Tomcat* and Eagle* helpers configured with FighterProfile.TOMCAT.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.misc.BoundingBoxDescriptor;
import immersive_aircraft.entity.misc.Trail;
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
import net.minecraft.class_238;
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

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class F14Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Nozzle offsets in model space; emitIdleExhaust mirrors NOZZLE_X to get the left and right
     * exhaust points.
     */
    private static final float NOZZLE_X = 1.110663f;
    private static final float NOZZLE_Y = 1.7785304f;
    private static final float NOZZLE_Z = -6.694502f;
    /**
     * True while the afterburner is lit; only updateAfterburnerState writes it, and only when the
     * value changes.
     */
    private static final class_2940<Boolean> AFTERBURNER =
            class_2945.method_12791(F14Entity.class, class_2943.field_13323);
    /**
     * True means retracted; method_5749 and method_48850 map it to deployment 0, and false to 1.
     */
    private static final class_2940<Boolean> GEAR_RETRACTED =
            class_2945.method_12791(F14Entity.class, class_2943.field_13323);
    /**
     * Copied from the loadout each update where field_9236 is false, so the other side can run the
     * fuel checks without sampling the drop tank itself.
     */
    private static final class_2940<Integer> RESERVE_FUEL =
            class_2945.method_12791(F14Entity.class, class_2943.field_13327);
    /**
     * Set to true in the constructor where field_9236 is false; method_48850 passes it to
     * gearInitialSnapshot to decide when to snap gear deployment.
     */
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY =
            class_2945.method_12791(F14Entity.class, class_2943.field_13323);
    /**
     * Packed loadout value; bit 0x4000 chooses the profile input steps and command mode, and bit
     * 0x8000 decides whether the value feeds the mass model.
     */
    private static final class_2940<Integer> FLIGHT_LOAD =
            class_2945.method_12791(F14Entity.class, class_2943.field_13327);

    /**
     * The two ramps always get the same target, so they stay equal and their average drives
     * thrust, fuel and sound.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14f);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8f);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8f);
    /**
     * The rudder uses a slower step count (14) than roll and pitch (8), but it follows the roll
     * input.
     */
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14f);
    /**
     * Starts at -20 so the 6-tick cooldown in toggleLandingGear never blocks the first toggle: at
     * field_6012 0 the gap is 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully deployed and 0 fully retracted; the previous value is kept so the getter can
     * blend between ticks.
     */
    private float landingGearDeployment = 1f;
    private float previousLandingGearDeployment = 1f;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final class_2940<String> SQUADRON_MARK =
            class_2945.method_12791(F14Entity.class, class_2943.field_13326);
    /**
     * Empty until set by method_5688 or method_5749, because method_5693 registers "" as the
     * default.
     */
    @Override public String squadronMark() { return field_6011.method_12789(SQUADRON_MARK); }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The held stack's item must be a class_1746; any other item falls through to the
        // inherited interaction.
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            // Refuses the marking unless every check passes: the method_5782 check is false, the
            // method_7325 check is false, the method_7294 check is true, the airframe rests on
            // method_24828 or wheels, squared speed is under 0.003, and engine power is under
            // 0.08. A velocity of (0.05, 0, 0) gives 0.0025 and passes; (0.06, 0, 0) gives 0.0036
            // and is refused.
            if (method_5782() || player.method_7325() || !player.method_7294() || !(method_24828() || hasWheelSupport())
                    || method_18798().method_37268() >= 0.003 || getEnginePower() >= 0.08f)
                return class_1269.field_5814;
            // Only the field_9236-false side writes the mark, while both sides return field_5812,
            // so the synced value reaches the other side.
            if (!method_37908().field_9236) field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
            return class_1269.field_5812;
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
    private final TomcatWingSweep.Mechanism wingSweep = new TomcatWingSweep.Mechanism();
    /**
     * Starts at -10 so updateWingSweep may send a snapshot on the very first tick.
     */
    private int lastSweepSnapshotTick = -10;
    private static final class_2940<Long> WING_SWEEP =
            class_2945.method_12791(F14Entity.class, class_2943.field_39965);
    /**
     * The descriptor list that sweptWingTrails was built from; getTrails compares it by reference.
     */
    private List<TrailDescriptor> sweptTrailDescriptors;
    private List<Trail> sweptWingTrails;

    public F14Entity(class_1299<? extends AircraftEntity> entityType, class_1937 level) {
        super(entityType, level, true);
        // Runs after the superclass constructor, so this overwrites the false default registered
        // in method_5693.
        if (!level.field_9236) field_6011.method_12778(GEAR_SNAPSHOT_READY, Boolean.TRUE);
        // The ramps take their step count from config here and again every tick, so a config
        // change applies without respawning.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8f);
        visualPitchControl.setSteps(8f);
        visualRudderControl.setSteps(14f);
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
        field_6011.method_12784(WING_SWEEP, 0L);
    }

    public class_1792 asItem() {
        return F15CImmersiveAircraft.F14_ITEM.get();
    }

    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 callback) {
        super.method_5865(passenger, callback);
        FighterPilotSeating.position(this, passenger, callback);
    }
    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void method_5773() {
        // Drop-tank refill and unsupported-weapon ejection run before anything else, so the
        // loadout sampled below already reflects them.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        updateWingSweep();
        // Samples the loadout before the inherited update so the FLIGHT_LOAD bits read just below
        // are current; it is sampled again after the update.
        if (!method_37908().field_9236) updateFlightLoad();
        // Bit 0x4000 of FLIGHT_LOAD chooses the profile's input steps; otherwise 10 steps are
        // used. This must be set before super.method_5773 smooths the input.
        float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0 ? FighterProfile.TOMCAT.inputSteps : 10F;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.method_5773();
        if (!method_37908().field_9236) {
            // Afterburner state follows the engine power that the inherited update has just
            // computed.
            updateAfterburnerState();
            updateFlightLoad();
        }
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        // Both ramps ease toward 1 while AFTERBURNER is set and toward 0 otherwise, at
        // afterburnerRampTicks steps.
        float target = isAfterburnerActive() ? 1f : 0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length is saved before updating, so getAfterburnerVisualLength can blend
        // the two across partial ticks.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength, getAfterburnerVisualLevel(1f), isAfterburnerActive()
        );
        previousLandingGearDeployment = landingGearDeployment;
        // Moves deployment toward the synced GEAR_RETRACTED target along the "f14" hydraulic
        // timeline, one step per tick.
        landingGearDeployment = FighterHydraulicTimeline.advance(
                "f14", landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED)
        );
        // Surfaces return to neutral (0) when the method_5782 check is false; otherwise they
        // follow the smoothed X and Z input.
        float rollTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1f)) : 0f;
        float pitchTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1f)) : 0f;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        // The rudder is driven by the roll target rather than a separate yaw input.
        visualRudderControl.update(rollTarget);
        // The runway, wheel, canopy and exhaust effects below run only where field_9236 is true.
        if (method_37908().field_9236) {
            Vector3f wheelForward = getForwardDirection();
            class_243 wheelVelocity = method_18798();
            FighterRunway.tick(
                    this, FighterProfile.TOMCAT, squadronTouchdown,
                    wheelContact.contactMask(), landingGearDeployment,
                    isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled
            );
            wheelDynamics.tick("f14",
                    wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = wheelVelocity.method_37267();
            boolean canopyParked = FighterPresentationState.parked(
                    method_24828(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment
            );
            // The last argument is true when airborne or moving at 0.012 or more per tick,
            // whatever the parked result.
            canopyActuator.tick("f14", canopyParked, !method_24828() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = field_6011.method_12789(AFTERBURNER);
        float enginePower = getEnginePower();

        // Forced off when afterburners are disabled in config, when SquadronFlight.burnerAvailable
        // rejects the current health, when the method_5782 check is false, or when power is at or
        // below the deactivate threshold.
        if ((!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth())) || !method_5782() || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        if (active != field_6011.method_12789(AFTERBURNER)) {
            field_6011.method_12778(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // No command processing at all when the method_5782 check is false, so the inherited
        // controller and afterburner thrust are skipped too.
        if (!method_5782()) return;
        boolean grounded = hasWheelSupport();
        double speed = method_18798().method_37267();
        // Pitch is captured before the inherited controller changes it, so the ground pitch below
        // starts from this tick's starting attitude.
        float previousPitch = method_36455();
        // The method_24830 flag comes from the wheels only while the gear is nearly fully down
        // (over 0.95); while it moves or is up, the flag is left as is.
        if (landingGearDeployment > 0.95F) method_24830(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // The returned frame yields the lateral and pitch targets that the two decay calls below
        // pull the inputs toward before the inherited controller reads them.
        FighterCommandDynamics.Frame commands = flightCommands.update(field_6012, FighterProfile.TOMCAT,
                (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0, grounded, runwayOwnsPitch,
                method_18798().method_37268(), landingGearDeployment, FighterLoadModel.mass(
                (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0
                ? field_6011.method_12789(FLIGHT_LOAD)
                : 0,
                FighterProfile.TOMCAT.airframeMass), getVisualWingSweep(1f),
                pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        pressingInterpolatedX.decay(commands.lateral(), 1f);
        pressingInterpolatedZ.decay(commands.pitch(), 1f);
        super.updateController();
        // On the ground, with a sampled plane and no pitch control from FighterCompanionCompat,
        // pitch is rebuilt relative to the terrain. The ground controller gets pitch relative to
        // the terrain, clamped stick input, speed and a rotation rate scaled by the profile ratio.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0f;
            method_36457(terrain + F15GroundControl.pitch(previousPitch - terrain, class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1f, 1f),
                    (float) speed, F15CConfig.get().groundRotationSpeed * FighterProfile.TOMCAT.groundRotationRatio));
        }
        // Roll eases toward the terrain roll through FighterGroundSupport.approach with a factor
        // of 0.45, under the same ground conditions.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45f));
        // Runs after the inherited controller, so the afterburner impulse adds to the velocity it
        // produced.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.TOMCAT, landingGearDeployment);
    }

    private boolean hasWheelSupport() {
        // Every call re-samples contact at the current position and gear deployment, so the result
        // is never stale. It also updates the state read by the compression and steering getters.
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), ammo);
    }

    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // wheelContact is null only while the superclass constructor runs, since field
        // initializers run after it; in that window the inherited value is returned unscaled.
        if (wheelContact == null) return nativeUpgrade;
        // Only ENGINE_SPEED is scaled by health, while every stat goes through the loadout factor
        // below.
        if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        // The loadout factor depends on the packed load, wing sweep, current turn input, ground
        // state, squared speed and gear deployment, so upgrade values change from tick to tick.
        return nativeUpgrade * FighterLoadout.factor(stat, field_6011.method_12789(FLIGHT_LOAD), FighterProfile.TOMCAT, getVisualWingSweep(1f),
                turn, method_24828(), method_18798().method_37268(), landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.TOMCAT.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float tickDelta) {
        return wheelContact.compression(tickDelta);
    }

    @Override
    public float getVisualWheelCompression(int wheel, float tickDelta) {
        return wheelContact.compression(wheel, tickDelta);
    }

    @Override
    public float getVisualNoseWheelSteer(float tickDelta) {
        return wheelContact.steering(tickDelta);
    }

    @Override
    public void toggleLandingGear(class_1657 player) {
        if (method_37908().field_9236) return;
        // Only the method_5642 player may toggle, at most once every 6 ticks: a toggle at tick 100
        // blocks others until tick 106.
        if (player != method_5642() || field_6012 - lastGearToggleTick < 6) return;
        lastGearToggleTick = field_6012;
        boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
        // Only raising the gear is checked, against wheel support and a ground clearance probed
        // 0.7 blocks down; lowering is always allowed.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            player.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true);
            return;
        }
        field_6011.method_12778(GEAR_RETRACTED, !retracted);
        player.method_7353(
                class_2561.method_43471(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true
        );
    }

    @Override
    public boolean isGearRetracted() {
        return field_6011.method_12789(GEAR_RETRACTED);
    }

    @Override
    public void method_48850(List<class_2945.class_7834<?>> values) {
        super.method_48850(values);
        // When the snapshot helper accepts, deployment and its previous value jump straight to the
        // synced state, so the gear does not animate from the default of 1.
        if (gearInitialSnapshot.accept(method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0f : 1f;
        }
        // The null check covers calls made before field initializers run; where field_9236 is
        // true, the synced long is handed to wingSweep together with method_8510.
        if (method_37908().field_9236 && wingSweep != null) {
            wingSweep.accept(field_6011.method_12789(WING_SWEEP), method_37908().method_8510());
        }
    }

    @Override
    protected void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // An empty mark is not written, so method_5749 reads nothing for it and parsing decides
        // whether to keep the default.
        if (!squadronMark().isEmpty()) tag.method_10582("SquadronTail", squadronMark());
        tag.method_10556("TomcatGearRetracted", isGearRetracted());
        tag.method_10548("TomcatActualWingSweep", wingSweep.sample(1f));
        tag.method_10548("TomcatTargetWingSweep", wingSweep.target());
    }

    @Override
    protected void method_5749(class_2487 tag) {
        super.method_5749(tag);
        String mark = tag.method_10558("SquadronTail");
        // A tail mark is applied only when SquadronMark.parse accepts it; otherwise the current
        // mark stays.
        if (SquadronMark.parse(mark) != null) field_6011.method_12778(SQUADRON_MARK, mark);
        boolean retracted = tag.method_10577("TomcatGearRetracted");
        field_6011.method_12778(GEAR_RETRACTED, retracted);
        // Both deployment values are set so the loaded gear shows in place with no blend.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0f : 1f;
        wingSweep.restore(tag.method_10583("TomcatActualWingSweep"), tag.method_10583("TomcatTargetWingSweep"));
        // Republishes the restored sweep at once where field_9236 is false, rather than waiting
        // for updateWingSweep's 10-tick gate.
        if (!method_37908().field_9236) field_6011.method_12778(WING_SWEEP, wingSweep.snapshot(method_37908().method_8510()));
    }

    private double getGroundClearance(double maximumDistance) {
        // Casts from 0.25 above the entity position down by maximumDistance. A hit 0.55 below the
        // start gives 0.55 - 0.25 = 0.3; a miss returns positive infinity, so no hit always counts
        // as clear.
        class_243 start = method_19538().method_1031(0, 0.25, 0);
        class_243 end = start.method_1031(0, -maximumDistance, 0);
        class_3965 hit = method_37908().method_17742(new class_3959(
                start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() == class_239.class_240.field_1333) return Double.POSITIVE_INFINITY;
        return Math.max(0, start.field_1351 - hit.method_17784().field_1351 - 0.25);
    }

    private void applyAfterburnerThrust() {
        // Uses the average of both ramps, so thrust builds over afterburnerRampTicks instead of
        // jumping.
        float ramp = getCombinedAfterburnerLevel(1f);
        if (ramp <= 0.001f) return;

        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2) * getProperties().get(VehicleStat.ENGINE_SPEED));
        var takeoff = FighterCompanionCompat.sample(this);
        // Adds only the extra over normal thrust, from power squared times ENGINE_SPEED times
        // (multiplier - 1). With power 1, ENGINE_SPEED 0.05, multiplier 1.5, ramp 1 and
        // thrustFactor 1, that adds 0.025 along the nose.
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1f) * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only an upward component is scaled by the takeoff factor; a level or downward push is
        // left as is.
        if (direction.y() > 0f) direction.y *= takeoff.upwardFactor();
        method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // FighterDropTank.consume receives the requested amount and the field_5974 source, and its
        // result is what the inherited fuel logic consumes.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // Where field_9236 is true, the synced RESERVE_FUEL is read; otherwise the installed tank
        // is measured directly.
        int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any drop-tank reserve reports full utilization, whatever the internal fuel.
        return reserve > 0 ? 1f : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve of 901 or more never counts as low; at 900 or below the inherited check
        // decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // The blend runs from 1 with burners cold to afterburnerFuelMultiplier with both ramps
        // full, and it multiplies the inherited consumption.
        float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1f), 1f, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle exhaust only appears without afterburner, on every 7th tick, within particle range,
        // above 0.05 engine power, and with particle density above 0.
        if (!isAfterburnerActive()
                && field_6012 % 7 == 0
                && isWithinParticleRange()
                && !(getEnginePower() <= 0.05f)
                && config.exhaustParticleDensity > 0) {
            var transform = getVehicleTransform();
            var normalTransform = getVehicleNormalTransform();
            var vehicleVelocity = method_18798();

            for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
                float scale = 1.25f;
                // Positions are scaled by 1.25, and the z offset uses -6.734502 rather than
                // NOZZLE_Z.
                var position = transformPosition(transform, x * scale, NOZZLE_Y * scale, -6.734502f * scale);
                var exhaust = transformVector(normalTransform, 0f, 0f, -0.055f);
                // Adds up to ±0.02 of jitter on x and y; z is left exact.
                double jitterX = (field_5974.method_43058() - 0.5) * 0.04;
                double jitterY = (field_5974.method_43058() - 0.5) * 0.04;

                // The vehicle's velocity is added to each particle's velocity, so the exhaust
                // keeps pace with the airframe and drifts back at 0.055.
                method_37908().method_8406(
                        class_2398.field_11251,
                        position.x() + jitterX,
                        position.y() + jitterY,
                        position.z(),
                        exhaust.x() + vehicleVelocity.field_1352,
                        exhaust.y() + vehicleVelocity.field_1351,
                        exhaust.z() + vehicleVelocity.field_1350
                );
            }
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return field_6011.method_12789(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // tickDelta is clamped to 0..1 here and in the other visual getters, so any out-of-range
        // partial tick stays between the two stored values.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        return class_3532.method_16439(
                EagleHandling.clamp(tickDelta, 0f, 1f),
                previousVisualBurnerLength, visualBurnerLength
        );
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return class_3532.method_16439(
                EagleHandling.clamp(tickDelta, 0f, 1f),
                previousLandingGearDeployment, landingGearDeployment
        );
    }

    @Override
    public float getWheelRotation(float tickDelta, float radiusMeters) {
        return wheelDynamics.rotation(0, tickDelta, radiusMeters);
    }

    @Override
    public float getVisualWheelRotation(int wheel, float partialTick, float radiusMeters) {
        return wheelDynamics.rotation(wheel, partialTick, radiusMeters);
    }

    @Override
    public float getVisualCanopyOpening(float partialTick) {
        return canopyActuator.opening(partialTick);
    }

    @Override
    public float getVisualCanopyLift(float partialTick) {
        return canopyActuator.lift("f14", partialTick);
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

    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected class_3414 getEngineStartSound() {
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0f
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    protected class_3414 getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        // The inherited engine loop stays muted.
        return 0f;
    }

    protected float getEnginePitch() {
        // Pitch rises from 0.48 at zero power to 0.8 at full power, and up to 0.92 with both
        // afterburners fully lit.
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.TOMCAT.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trailDescriptor) {
        // No trail when on wheels or when ground clearance, probed 1.5 down, is under 1.0.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0f;
        double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
        // Uses the larger of the two speed measures. The gate input is 0 at speed 0.80 and reaches
        // 1 at 1.35, and the result is then scaled by 0.65.
        float speedGate = EagleHandling.smooth(((float) speed - 0.80f) / 0.55f);
        return speedGate * 0.65f;
    }

    private void updateWingSweep() {
        if (!method_37908().field_9236) {
            // The sweep target is set only where field_9236 is false, from horizontal speed and
            // gear deployment; both sides then tick toward their current target.
            wingSweep.setTarget(TomcatWingSweep.amount(
                    method_18798().method_37267(), getLandingGearDeployment(1f)));
        }
        wingSweep.tick();
        // Snapshots go out at most once every 10 ticks, and only when the mechanism reports a
        // change; markSent clears that flag after the write.
        if (!method_37908().field_9236 && field_6012 - lastSweepSnapshotTick >= 10 && wingSweep.needsSnapshot()) {
            field_6011.method_12778(WING_SWEEP, wingSweep.snapshot(method_37908().method_8510()));
            lastSweepSnapshotTick = field_6012;
            wingSweep.markSent();
        }
    }

    @Override
    public float getVisualWingSweep(float partial) {
        // Returns 0 while wingSweep is still null, before field initializers have run.
        return wingSweep == null ? 0f : wingSweep.sample(partial);
    }

    @Override
    public List<Trail> getTrails() {
        List<TrailDescriptor> descriptors = getVehicleData().getTrails();
        // Trails are rebuilt when the descriptor list is a different object, compared by
        // reference; otherwise the cached list is reused.
        if (sweptWingTrails == null || descriptors != sweptTrailDescriptors) {
            sweptWingTrails = TomcatWingTrail.create(this, descriptors);
            sweptTrailDescriptors = descriptors;
        }
        return sweptWingTrails;
    }

    public double getZoom() {
        return FighterProfile.TOMCAT.cameraDistance;
    }

    @Override
    protected class_238 getOffsetBoundingBox(BoundingBoxDescriptor descriptor) {
        // Only boxes that TomcatWingCollision identifies as outer wing are moved; all others, and
        // every box at zero sweep, use the unmodified descriptor.
        if (!TomcatWingCollision.isOuterWing(
                descriptor.width(), descriptor.height(), descriptor.x(), descriptor.y(), descriptor.z()
        )) return super.getOffsetBoundingBox(descriptor);
        float sweep = getVisualWingSweep(1f);
        if (sweep <= 0f) return super.getOffsetBoundingBox(descriptor);
        double[] center = TomcatWingCollision.center(
                descriptor.width(), descriptor.height(), descriptor.x(), descriptor.y(), descriptor.z(), sweep
        );
        // Keeps the box size and replaces only its center with the sweep-adjusted one.
        return super.getOffsetBoundingBox(new BoundingBoxDescriptor(
                descriptor.width(), descriptor.height(), (float) center[0], (float) center[1], (float) center[2]
        ));
    }
}
