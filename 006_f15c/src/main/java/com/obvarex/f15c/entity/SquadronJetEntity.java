/*
 * Defines the shared behaviour of a family of jet aircraft whose concrete subclasses supply a
 * SquadronType profile and an item. Flags, fuel reserve, packed loadout, tail mark and bay pulse
 * live in field_6011 under the keys declared here. On the side where field_9236 is false they are
 * written from gameplay logic and the saved tag. Every method_5773 call then advances the
 * afterburner ramps, gear, control-surface and wheel/canopy animations from those values.
 * Renderers read smoothed results through the partial-tick getters. Physics changes are layered
 * onto the parent in updateController, getTotalUpgrade and the fuel overrides.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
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
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Subclasses only provide typeProfile() and aircraftItem(); nearly all handling, nozzle and camera
 * numbers are read from typeProfile() on every use, so the profile should be cheap to return.
 */
public abstract class SquadronJetEntity extends AirplaneEntity
        implements ManualGearAircraft, ReferenceFlightState {

    /**
     * Written only by updateAfterburnerState, and only when the computed state differs from the
     * stored one.
     */
    private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13323);
    /**
     * Mirrors the drop-tank reserve so that the side where field_9236 is true can answer
     * getFuelUtilization and isFuelLow without inspecting the tank itself.
     */
    private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13327);
    /**
     * Registered as false, then set true in the constructor when field_9236 is false;
     * gearInitialSnapshot uses it in method_48850 to decide when to snap the gear pose.
     */
    private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13323);
    // Packed loadout state; bit 0x4000 selects the type's input smoothing, bit 0x8000 feeds the load into the mass model.
    private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13327);

    /**
     * Both ramps always receive the same target, so the left and right levels stay equal; their
     * step count is re-read from config every tick, so a config change takes effect without
     * respawning.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    /**
     * The rudder actuator follows the same roll input as the roll actuator, only with 14 steps
     * instead of 8, so it lags slightly behind.
     */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);
    /**
     * Starting at -20 lets the very first toggle pass the 6-tick cooldown, e.g. at field_6012 0
     * the gap is 0 - (-20) = 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1.0 means gear fully down and 0.0 fully retracted; the previous value is kept so
     * getLandingGearDeployment can interpolate between ticks.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final class_2940<String> SQUADRON_MARK = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_13326);

    protected SquadronJetEntity(class_1299<? extends AircraftEntity> type, class_1937 level) {
        super(type, level, true);
        // This runs after super(...) has returned, so the key registered in method_5693 already
        // exists when it is set.
        if (!level.field_9236) field_6011.method_12778(GEAR_SNAPSHOT_READY, true);

        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
    }

    /**
     * Registers every key with its default; BAY_PULSE starts at -1 so bayOpening can tell that no
     * pulse has happened yet.
     */
    @Override protected void method_5693() { super.method_5693(); field_6011.method_12784(AFTERBURNER, false); field_6011.method_12784(GEAR_RETRACTED, false); field_6011.method_12784(RESERVE_FUEL, 0); field_6011.method_12784(GEAR_SNAPSHOT_READY, false); field_6011.method_12784(FLIGHT_LOAD, 0); field_6011.method_12784(SQUADRON_MARK, ""); field_6011.method_12784(BAY_PULSE, -1L); }
    public class_1792 asItem() { return aircraftItem(); }
    @Override public void method_5865(class_1297 passenger, class_1297.class_4738 updater) { super.method_5865(passenger, updater); FighterPilotSeating.position(this, passenger, updater); }
    protected abstract SquadronType typeProfile();
    protected abstract class_1792 aircraftItem();
    @Override public String squadronMark() { return field_6011.method_12789(SQUADRON_MARK); }

    /**
     * Holds the method_8510 value at the moment of the last pulse; bayOpening derives the door
     * animation purely from the difference to the current value.
     */
    private static final class_2940<Long> BAY_PULSE = class_2945.method_12791(SquadronJetEntity.class, class_2943.field_39965);
    public void pulseBay() { field_6011.method_12778(BAY_PULSE, method_37908().method_8510()); }
    /**
     * The animation lasts 17 ticks from the pulse. A negative start (never pulsed), a negative age
     * or an age of 17 or more yields 0.
     */
    @Override public float bayOpening(float partial) {
        long start = field_6011.method_12789(BAY_PULSE); long age = method_37908().method_8510() - start;
        // partial is clamped to 0..1 and added to the whole-tick age, so t runs continuously from
        // 0 to just under 17.
        if (start < 0L || age < 0L || age >= 17L) return 0.0F; float t = age + Math.max(0.0F, Math.min(1.0F, partial));
        // The doors open over the first tick, stay open, then close over the last 7. For example,
        // t=0 gives min(0.5, 2.43)=0.5; t=1 gives 1; t=13 gives min(7, 4/7)≈0.57; t=16 gives
        // 1/7≈0.14.
        return Math.max(0.0F, Math.min(1.0F, Math.min((t + 1.0F) / 2.0F, (17.0F - t) / 7.0F)));
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // A class_1746 item is always consumed here. It either applies a mark or is refused, and
        // never reaches the parent interaction.
        if (player.method_5998(hand).method_7909() instanceof class_1746) {
            // The mark can only be applied to a stationary jet: no method_5782, squared speed
            // below 0.003 and engine power below 0.08, standing on method_24828 or on wheel
            // support.
            if (!method_5782() && !player.method_7325() && player.method_7294() && (method_24828() || hasWheelSupport()) && method_18798().method_37268() < 0.003 && getEnginePower() < 0.08F) {
                // The mark is written only where field_9236 is false. Both sides return
                // field_5812, so the interaction resolves the same way on each.
                if (!method_37908().field_9236) field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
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
    /**
     * Current and previous burner length, paired so getAfterburnerVisualLength can interpolate
     * between them.
     */
    private float visualBurnerLength; private float previousVisualBurnerLength;

    /**
     * The parent's slot layout is passed through FighterWeaponSlots.restrict, and method_5773
     * ejects items that no longer fit via ejectUnsupported.
     */
    @Override public VehicleInventoryDescription getInventoryDescription() { return FighterWeaponSlots.restrict(super.getInventoryDescription()); }
    /**
     * Order matters here. Wheel contact is sampled and the loadout refreshed before super so that
     * input smoothing uses the current FLIGHT_LOAD bit: 0x4000 selects the profile's inputSteps,
     * otherwise 10. The afterburner state and loadout are then recomputed after super. Wheel
     * ground speed is the horizontal dot product of velocity and forward direction. For example,
     * velocity (0.3, 0, 0.4) with forward (0, 0, 1) gives 0.4.
     */
    @Override public void method_5773() { FighterDropTank.refill(this); FighterWeaponSlots.ejectUnsupported(this); sampleWheelContact(); if (!method_37908().field_9236) updateFlightLoad(); float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0 ? typeProfile().handling.inputSteps : 10.0F; pressingInterpolatedX.setSteps(inputSteps); pressingInterpolatedY.setSteps(inputSteps); pressingInterpolatedZ.setSteps(inputSteps); super.method_5773(); if (!method_37908().field_9236) { updateAfterburnerState(); updateFlightLoad(); } int steps = F15CConfig.get().afterburnerRampTicks; leftAfterburnerRamp.setSteps(steps); rightAfterburnerRamp.setSteps(steps); float target = isAfterburnerActive() ? 1.0F : 0.0F; leftAfterburnerRamp.update(target); rightAfterburnerRamp.update(target); exhaustEnvelope.tick(isAfterburnerActive()); previousVisualBurnerLength = visualBurnerLength; visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1.0F), isAfterburnerActive()); previousLandingGearDeployment = landingGearDeployment; landingGearDeployment = FighterHydraulicTimeline.advance(typeProfile().id, landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED)); float rollTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F; float pitchTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F; visualRollControl.update(rollTarget); visualPitchControl.update(pitchTarget); visualRudderControl.update(rollTarget); if (method_37908().field_9236) { Vector3f wheelForward = getForwardDirection(); class_243 wheelVelocity = method_18798(); FighterRunway.tick(this, typeProfile().handling, squadronTouchdown, wheelContact.contactMask(), landingGearDeployment, isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled); wheelDynamics.tick(typeProfile().id, wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(), wheelContact.contactMask(), landingGearDeployment); double canopySpeed = wheelVelocity.method_37267(); boolean canopyParked = FighterPresentationState.parked(method_24828(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment); canopyActuator.tick(typeProfile().id, canopyParked, !method_24828() || canopySpeed >= 0.012); emitIdleExhaust(); } }
    /**
     * This is a hysteresis rule. The burner is forced off when disabled in config, unavailable for
     * the current health, without method_5782, or at power at or below afterburnerDeactivatePower.
     * It turns on only from off at power at or above afterburnerActivatePower, and between the two
     * thresholds it keeps its previous state.
     */
    private void updateAfterburnerState() { F15CConfig config = F15CConfig.get(); boolean active = field_6011.method_12789(AFTERBURNER); float enginePower = getEnginePower(); if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth()) || !method_5782() || enginePower <= config.afterburnerDeactivatePower) { active = false; } else if (!active && enginePower >= config.afterburnerActivatePower) { active = true; } if (active != field_6011.method_12789(AFTERBURNER)) field_6011.method_12778(AFTERBURNER, active); }
    /**
     * Does nothing without method_5782. method_24830 is driven by wheel support only once the gear
     * is more than 95% down, and the load feeds the mass model only when bit 0x8000 is set. After
     * super, on a sampled ground plane and with the runway not owning pitch, pitch is rebuilt from
     * the pre-super offset to terrain pitch and roll eases 45% toward terrain roll. Afterburner
     * thrust is applied last.
     */
    @Override protected void updateController() { if (!method_5782()) return; boolean grounded = hasWheelSupport(); double speed = method_18798().method_37267(); float previousPitch = method_36455(); if (landingGearDeployment > 0.95F) method_24830(grounded); boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch(); FighterCommandDynamics.Frame commands = flightCommands.update(field_6012, typeProfile().handling, (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0, grounded, runwayOwnsPitch, method_18798().method_37268(), landingGearDeployment, FighterLoadModel.mass((field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0 ? field_6011.method_12789(FLIGHT_LOAD) : 0, typeProfile().handling.airframeMass), getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(), pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth()); pressingInterpolatedX.decay(commands.lateral(), 1.0F); pressingInterpolatedZ.decay(commands.pitch(), 1.0F); super.updateController(); if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) { float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0F; method_36457(terrain + F15GroundControl.pitch(previousPitch - terrain, net.minecraft.class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F), (float) speed, F15CConfig.get().groundRotationSpeed * typeProfile().handling.groundRotationRatio)); } if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F)); applyAfterburnerThrust(); }
    private void sampleWheelContact() {
        wheelContact.sample(this, typeProfile().handling, landingGearDeployment);
    }

    /** Returns true when the visual landing gear is actually able to support the airframe. */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), ammo);
    }

    /**
     * Runs only where field_9236 is false (both call sites check it), and it publishes the loadout
     * bits and reserve fuel for the other side to read.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        field_6011.method_12778(FLIGHT_LOAD, loadout.load());
        field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
    }

    /**
     * wheelContact is null only until this class's field initialisers have run, so any earlier
     * call returns the parent value unchanged. ENGINE_SPEED is additionally scaled by health, and
     * every stat is then multiplied by the loadout factor.
     */
    @Override public float getTotalUpgrade(VehicleStat stat) { float nativeUpgrade = super.getTotalUpgrade(stat); if (wheelContact == null) return nativeUpgrade; if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth()); float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth()); return nativeUpgrade * FighterLoadout.factor(stat, field_6011.method_12789(FLIGHT_LOAD), typeProfile().handling, getVisualWingSweep(1.0F), turn, method_24828(), method_18798().method_37268(), landingGearDeployment); }
    protected float getInputInterpolationSteps() { return typeProfile().handling.inputSteps; }
    @Override public float getVisualGroundCompression(float partial) { return wheelContact.compression(partial); }
    @Override public float getVisualWheelCompression(int wheel, float partial) { return wheelContact.compression(wheel, partial); }
    @Override public float getVisualNoseWheelSteer(float partial) { return wheelContact.steering(partial); }
    /**
     * Ignored where field_9236 is true, for anyone other than method_5642, or within 6 ticks of
     * the last toggle. The tick is stamped before the ground-lock check, so a refused retraction
     * still starts the cooldown.
     */
    @Override public void toggleLandingGear(class_1657 pilot) { if (method_37908().field_9236 || pilot != method_5642() ||
            field_6012 - lastGearToggleTick < 6) return; lastGearToggleTick = field_6012;
        // Only retraction is checked against ground contact and a clearance ray of up to 0.7;
        // lowering the gear is always allowed.
        boolean retracted = field_6011.method_12789(GEAR_RETRACTED); if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) { pilot.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true); return; }
        field_6011.method_12778(GEAR_RETRACTED, !retracted); pilot.method_7353(class_2561.method_43471(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true); }
    @Override public boolean isGearRetracted() { return field_6011.method_12789(GEAR_RETRACTED); }
    /**
     * When gearInitialSnapshot accepts, the deployment jumps straight to 0 or 1 instead of
     * animating from its field default of 1.0.
     */
    @Override public void method_48850(List<class_2945.class_7834<?>> values) { super.method_48850(values); if (gearInitialSnapshot.accept(method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F; }
    /**
     * The tail mark is written only when non-empty; the gear flag is always written.
     */
    @Override protected void method_5652(class_2487 tag) { super.method_5652(tag); if (!squadronMark().isEmpty()) tag.method_10582("SquadronTail", squadronMark()); tag.method_10556("SquadronGearRetracted", isGearRetracted()); }
    /**
     * A stored mark replaces the current one only if SquadronMark.parse accepts it. The gear flag
     * is restored, and both deployment values snap to match so no animation plays after loading.
     */
    @Override protected void method_5749(class_2487 tag) { super.method_5749(tag); String mark = tag.method_10558("SquadronTail"); if (SquadronMark.parse(mark) != null) field_6011.method_12778(SQUADRON_MARK, mark); boolean retracted = tag.method_10577("SquadronGearRetracted"); field_6011.method_12778(GEAR_RETRACTED, retracted); landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F; }

    /**
     * Casts a ray from 0.25 above the position straight down by maximumDistance, returning
     * positive infinity when the hit type is field_1333. Otherwise it returns the drop below the
     * position, floored at 0. For example, position y 64 with a hit at 63.6 gives 64.25 - 63.6 -
     * 0.25 = 0.4.
     */
    private double getGroundClearance(double maximumDistance) { class_243 start = method_19538().method_1031(0.0, 0.25, 0.0); class_243 end = start.method_1031(0.0, -maximumDistance, 0.0); class_3965 hit = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)); if (hit.method_17783() == class_239.class_240.field_1333) return Double.POSITIVE_INFINITY; return Math.max(0.0, start.field_1351 - hit.method_17784().field_1351 - 0.25); }
    /**
     * Extra thrust is power² × ENGINE_SPEED × (multiplier − 1) × ramp × the takeoff thrust factor.
     * For example, power 0.9, multiplier 1.5 and ramp 1 give 0.405 × ENGINE_SPEED × thrustFactor.
     * Only an upward component is scaled by upwardFactor.
     */
    private void applyAfterburnerThrust() { float ramp = getCombinedAfterburnerLevel(1.0F); if (ramp <= 0.001F) return; F15CConfig config = F15CConfig.get(); float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED)); FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this); float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F) * ramp * takeoff.thrustFactor(); Vector3f direction = getForwardDirection().mul(extraThrust); if (direction.y() > 0.0F) direction.y *= takeoff.upwardFactor(); method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z())); }
    /**
     * FighterDropTank.consume first takes its share of the requested amount; only the value it
     * returns is charged to the parent's fuel.
     */
    @Override public float consumeFuel(float consumption) { return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974)); }
    /**
     * While any reserve remains, the reported utilization is pinned at 1.0. The side where
     * field_9236 is true reads the mirrored value, the other side reads the installed tank
     * directly.
     */
    @Override public float getFuelUtilization() { float nativeFuel = super.getFuelUtilization(); int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this)); return reserve > 0 ? 1.0F : nativeFuel; }
    /**
     * A reserve above 900 suppresses the low-fuel state entirely; at 900 or below the parent
     * decides.
     */
    @Override public boolean isFuelLow() { int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this)); return reserve > 900 ? false : super.isFuelLow(); }
    /**
     * The combined afterburner level, 1.0 and the configured fuel multiplier are passed to
     * method_16439, and the parent's consumption is scaled by the result.
     */
    @Override public float getFuelConsumption() { float normal = super.getFuelConsumption(); float multiplier = net.minecraft.class_3532.method_16439(getCombinedAfterburnerLevel(1.0F), 1.0F, F15CConfig.get().afterburnerFuelMultiplier); return normal * multiplier; }

    /**
     * Emits only every 7th tick, with the burner off, within particle range, above 0.05 power and
     * with density above 0. One puff leaves each nozzle (side -1 and +1), with the nozzle offsets
     * scaled by 1.25. Each puff gets ±0.02 jitter in x and y and a small rearward velocity added
     * to the vehicle's own.
     */
    private void emitIdleExhaust() { F15CConfig config = F15CConfig.get(); if (isAfterburnerActive() || field_6012 % 7 != 0 || !isWithinParticleRange() || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) return; Matrix4f transform = getVehicleTransform(); Matrix3f normalTransform = getVehicleNormalTransform(); class_243 vehicleVelocity = method_18798(); for (int side = -1; side <= 1; side += 2) { float x = side * typeProfile().nozzleX; float scale = 1.25F; Vector4f position = transformPosition(transform, x * scale, typeProfile().nozzleY * scale, (typeProfile().nozzleZ - 0.04F) * scale); Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F); double jitterX = (field_5974.method_43058() - 0.5) * 0.04; double jitterY = (field_5974.method_43058() - 0.5) * 0.04; method_37908().method_8406(class_2398.field_11251, position.x() + jitterX, position.y() + jitterY, position.z(), exhaust.x() + vehicleVelocity.field_1352, exhaust.y() + vehicleVelocity.field_1351, exhaust.z() + vehicleVelocity.field_1350); } }

    @Override public boolean isAfterburnerActive() { return field_6011.method_12789(AFTERBURNER); }
    /**
     * tickDelta is clamped to 0..1 here and in the getters below before reaching the
     * interpolators, so out-of-range partial ticks cannot extrapolate.
     */
    public float getLeftAfterburnerLevel(float tickDelta) { return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }
    public float getRightAfterburnerLevel(float tickDelta) { return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }

    @Override public float getAfterburnerVisualLevel(float tickDelta) { return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }
    /**
     * Interpolates from previousVisualBurnerLength to visualBurnerLength, both advanced once per
     * method_5773 call.
     */
    @Override public float getAfterburnerVisualLength(float tickDelta) { return net.minecraft.class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F), previousVisualBurnerLength, visualBurnerLength); }
    @Override public float getLandingGearDeployment(float tickDelta) { return net.minecraft.class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F), previousLandingGearDeployment, landingGearDeployment); }
    @Override public float getWheelRotation(float tickDelta, float radius) { return wheelDynamics.rotation(0, tickDelta, radius); }
    @Override public float getVisualWheelRotation(int wheel, float partialTick, float radius) { return wheelDynamics.rotation(wheel, partialTick, radius); }
    @Override public float getVisualCanopyOpening(float partialTick) { return canopyActuator.opening(partialTick); }
    @Override public float getVisualCanopyLift(float partialTick) { return canopyActuator.lift(typeProfile().id, partialTick); }
    @Override public float getVisualCanopyTravel(float partialTick) { return canopyActuator.travel(partialTick); }
    @Override public float getVisualRollControl(float tickDelta) { return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }
    @Override public float getVisualPitchControl(float tickDelta) { return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }
    @Override public float getVisualRudderControl(float tickDelta) { return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F)); }

    public double getZoom() { return typeProfile().handling.cameraDistance; }

    /**
     * Plain mean of the two ramps; since both get the same target, this equals either one.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) { return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F; }
    /**
     * The start sound plays only when engine sounds are enabled with a volume above 0, otherwise
     * the SILENCE sound is returned. The running sound and volume below are fixed at SILENCE and 0
     * whatever the config says.
     */
    protected class_3414 getEngineStartSound() { return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get(); }
    protected class_3414 getEngineSound() { return ModernFightersSounds.SILENCE.get(); }
    protected float getEngineVolume() { return 0.0F; }
    /**
     * Pitch rises linearly with power and burner level, for example 0.48 at idle, 0.64 at half
     * power and 0.92 at full power with full afterburner.
     */
    protected float getEnginePitch() { return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F; }
    protected float getEngineReactionSpeed() { return typeProfile().handling.engineSpoolSteps; }

    /**
     * No trail while the gear is carrying weight or the ground is less than 1.0 below within a 1.5
     * ray. Otherwise the larger of the two speeds is mapped so that 0.8 gives an argument of 0 and
     * 1.35 gives 1 before EagleHandling.smooth, and the result is scaled by 0.65.
     */
    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) { if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0.0F; double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033()); return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F; }
}
