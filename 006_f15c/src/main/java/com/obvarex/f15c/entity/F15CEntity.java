/*
 * Extends AirplaneEntity with an afterburner, retractable landing gear, drop-tank fuel,
 * loadout-dependent handling and a painted squadron mark. Six keys stored in field_6011 hold the
 * shared state: the afterburner flag, the gear position, reserve fuel, a gear-snapshot flag, a
 * packed flight-load word and the mark string. method_5773 samples wheel contact and loadout, sets
 * input smoothing and hands over to the superclass. Where field_9236 is false, it then decides the
 * afterburner state and resamples the loadout. After that it advances every smoothed visual value.
 * updateController shapes commands before the superclass uses them and adds afterburner thrust
 * afterwards, while the visual getters only interpolate between two stored frames.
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
import net.minecraft.class_1309;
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

public final class F15CEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
	private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(F15CEntity.class, class_2943.field_13323);
	private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(F15CEntity.class, class_2943.field_13323);
	/**
	 * Mirrors the drop-tank fuel written by updateFlightLoad, so the fuel methods can read it
	 * where field_9236 is true instead of sampling the installed tank.
	 */
	private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(F15CEntity.class, class_2943.field_13327);
	/**
	 * Raised only in the constructor where field_9236 is false. method_48850 passes its current
	 * value to gearInitialSnapshot.accept to decide when incoming gear state may snap the
	 * animation.
	 */
	private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(F15CEntity.class, class_2943.field_13323);
	/**
	 * Packs the loadout into one int. Bit 0x4000 selects the profile's input steps and command
	 * dynamics, and bit 0x8000 decides whether the whole word or zero is fed to
	 * FighterLoadModel.mass.
	 */
	private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(F15CEntity.class, class_2943.field_13327);
	private static final class_2940<String> SQUADRON_MARK = class_2945.method_12791(F15CEntity.class, class_2943.field_13326);
	/**
	 * The 14 given here is overwritten in the constructor and again in every method_5773 by
	 * afterburnerRampTicks, so config changes apply without recreating the entity.
	 */
	private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14f);
	private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14f);
	private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0f);
	private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0f);
	/**
	 * Driven by the same roll target as visualRollControl, but with its own step count of 14.
	 */
	private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0f);
	/**
	 * Starting at -20 lets the first toggle pass the 6-tick cooldown even at field_6012 = 0,
	 * because 0 - (-20) = 20 ≥ 6.
	 */
	private int lastGearToggleTick = -20;
	/**
	 * Both start at 1.0, fully deployed. The previous value is kept so that
	 * getLandingGearDeployment can interpolate within a frame.
	 */
	private float landingGearDeployment = 1.0f, previousLandingGearDeployment = 1.0f;
	private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
	private final FighterGroundContact wheelContact = new FighterGroundContact();
	@Override public String squadronMark() { return field_6011.method_12789(SQUADRON_MARK); }
	private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
	private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
	private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
	private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
	private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
	private float visualBurnerLength, previousVisualBurnerLength;

	public F15CEntity(class_1299<? extends AircraftEntity> entityType, class_1937 world) {
		super(entityType, world, true);
		// method_5693 has already registered this key as false during the superclass constructor,
		// so only this side starts with it true.
		if (!world.field_9236) field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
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
		// Defaults: burner off, gear down, no reserve fuel, empty loadout word and an empty mark,
		// which squadronMark returns until one is set or loaded.
		this.field_6011.method_12784(AFTERBURNER, false);
		this.field_6011.method_12784(GEAR_RETRACTED, false);
		this.field_6011.method_12784(RESERVE_FUEL, 0);
		this.field_6011.method_12784(GEAR_SNAPSHOT_READY, false);
		this.field_6011.method_12784(FLIGHT_LOAD, 0);
		this.field_6011.method_12784(SQUADRON_MARK, "");
	}

	public class_1792 asItem() {
		return F15CImmersiveAircraft.F15C_ITEM.get();
	}

	@Override
	public void method_5865(class_1297 passenger, class_1297.class_4738 updater) {
		super.method_5865(passenger, updater);
		FighterPilotSeating.position(this, passenger, updater);
	}

	@Override
	public VehicleInventoryDescription getInventoryDescription() {
		return FighterWeaponSlots.restrict(super.getInventoryDescription());
	}

	@Override
	public void method_5773() {
		// Refilling tanks and ejecting unsupported stores first means the loadout sampled next
		// already reflects the current inventory.
		FighterDropTank.refill(this);
		FighterWeaponSlots.ejectUnsupported(this);
		sampleWheelContact();
		// Sampled before the superclass runs, so that the 0x4000 bit used for input steps is
		// current. It is sampled again afterwards in case the superclass changed the inventory or
		// state.
		if (!method_37908().field_9236) updateFlightLoad();
		// For example, a FLIGHT_LOAD with 0x4000 set uses FighterProfile.EAGLE.inputSteps, while a
		// word of 0 falls back to 10 steps.
		float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0 ? FighterProfile.EAGLE.inputSteps : 10.0f;
		this.pressingInterpolatedX.setSteps(inputSteps);
		this.pressingInterpolatedY.setSteps(inputSteps);
		this.pressingInterpolatedZ.setSteps(inputSteps);
		super.method_5773();
		if (!method_37908().field_9236) { updateAfterburnerState(); updateFlightLoad(); }
		int steps = F15CConfig.get().afterburnerRampTicks;
		this.leftAfterburnerRamp.setSteps(steps);
		this.rightAfterburnerRamp.setSteps(steps);
		// Both ramps move toward 1 while the burner flag is set and back toward 0 once it clears.
		// Their average drives thrust, fuel use and engine pitch.
		float target = isAfterburnerActive() ? 1.0f : 0.0f;
		this.leftAfterburnerRamp.update(target);
		this.rightAfterburnerRamp.update(target);
		this.exhaustEnvelope.tick(isAfterburnerActive());
		// The old length is saved before updating so that getAfterburnerVisualLength can blend the
		// two values.
		this.previousVisualBurnerLength = visualBurnerLength;
		visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1.0f), isAfterburnerActive());
		this.previousLandingGearDeployment = landingGearDeployment;
		// Gear deployment moves along the "f15c" hydraulic timeline toward the state in
		// GEAR_RETRACTED, so a toggle animates over several calls rather than jumping.
		landingGearDeployment = FighterHydraulicTimeline.advance("f15c", landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED));
		// When method_5782 returns false, both targets are 0 and every surface drifts back to
		// neutral.
		float rollTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0f)) : 0.0f;
		float pitchTarget = method_5782() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0f)) : 0.0f;
		visualRollControl.update(rollTarget);
		visualPitchControl.update(pitchTarget);
		visualRudderControl.update(rollTarget);
		if (method_37908().field_9236) {
			Vector3f wheelForward = getForwardDirection();
			class_243 wheelVelocity = method_18798();
			FighterRunway.tick(this, FighterProfile.EAGLE, squadronTouchdown, wheelContact.contactMask(), landingGearDeployment, isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
			// Forward ground speed is the horizontal dot product of velocity with the nose
			// direction. Rolling backwards gives a negative value, and vertical velocity is
			// ignored.
			wheelDynamics.tick("f15c", wheelVelocity.field_1352 * wheelForward.x() + wheelVelocity.field_1350 * wheelForward.z(), wheelContact.contactMask(), landingGearDeployment);
			double canopySpeed = wheelVelocity.method_37267();
			boolean canopyParked = FighterPresentationState.parked(method_24828(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment);
			// The second flag is true whenever method_24828 is false or speed is at least 0.012.
			canopyActuator.tick("f15c", canopyParked, !method_24828() || canopySpeed >= .012);
			emitIdleExhaust();
		}
	}

	/**
	 * Uses hysteresis: a lit burner stays on until power drops to afterburnerDeactivatePower or
	 * below, and an unlit one lights only at afterburnerActivatePower or above. Between the two
	 * thresholds the previous state is kept. A disabled config, a burnerAvailable result of false
	 * for the current health, or method_5782 returning false forces it off regardless of power.
	 */
	private void updateAfterburnerState() {
		F15CConfig config = F15CConfig.get();
		boolean afterburner = field_6011.method_12789(AFTERBURNER); float power = getEnginePower();
		if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth()) || !method_5782() || power <= config.afterburnerDeactivatePower) afterburner = false;
		else if (!afterburner && power >= config.afterburnerActivatePower) afterburner = true;
		// Writes only on a change, so an unchanged flag leaves field_6011 untouched.
		if (afterburner != field_6011.method_12789(AFTERBURNER)) field_6011.method_12778(AFTERBURNER, afterburner);
	}

	@Override
	protected void updateController() {
		// Without method_5782 nothing here runs: no command shaping, no ground pitch and no
		// afterburner thrust.
		if (!method_5782()) return;
		// Pitch is captured before the superclass moves the aircraft, so ground rotation starts
		// from the attitude of the previous step.
		boolean grounded = hasWheelSupport(); double speed = method_18798().method_37267(); float previousPitch = method_36455();
		// The ground flag is only overridden while the gear is more than 95% extended, so a partly
		// retracted gear never reports wheel support.
		if (landingGearDeployment > .95f) method_24830(grounded);
		boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
		// Mass receives the whole FLIGHT_LOAD word only when bit 0x8000 is set, otherwise 0,
		// together with the airframe mass.
		FighterCommandDynamics.Frame commands = flightCommands.update(field_6012, FighterProfile.EAGLE, (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0, grounded, runwayOwnsPitch, method_18798().method_37268(), landingGearDeployment, FighterLoadModel.mass((field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0 ? field_6011.method_12789(FLIGHT_LOAD) : 0, FighterProfile.EAGLE.airframeMass), getVisualWingSweep(1f), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(), pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
		// Raw inputs decay toward the shaped commands before super.updateController reads them.
		pressingInterpolatedX.decay(commands.lateral(), 1f); pressingInterpolatedZ.decay(commands.pitch(), 1f);
		super.updateController();
		if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
			float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0f;
			// Pitch is computed relative to the terrain plane. Input is clamped to [-1, 1], and
			// the rotation rate is groundRotationSpeed times the profile's groundRotationRatio.
			method_36457(terrain + F15GroundControl.pitch(previousPitch - terrain, class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1f, 1f), (float)speed, F15CConfig.get().groundRotationSpeed * FighterProfile.EAGLE.groundRotationRatio));
		}
		// Roll eases toward the terrain roll with a factor of 0.45 each call, under the same wheel
		// and runway conditions as the pitch step.
		if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), .45f));
		applyAfterburnerThrust();
	}

	private void sampleWheelContact() { wheelContact.sample(this, FighterProfile.EAGLE, landingGearDeployment); }
	/**
	 * Resamples contact on every call, so each caller sees the present position rather than the
	 * sample taken at the start of method_5773.
	 */
	private boolean hasWheelSupport() { sampleWheelContact(); return wheelContact.supported(); }

	@Override
	public boolean hasVisualStoreAmmo(String storeId) {
		return FighterStoreAmmo.has(field_6011.method_12789(FLIGHT_LOAD), storeId);
	}

	private void updateFlightLoad() {
		FighterLoadout.Frame loadout = FighterLoadout.sample(this);
		field_6011.method_12778(FLIGHT_LOAD, loadout.load());
		field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
	}

	@Override public float getTotalUpgrade(VehicleStat stat) {
		// wheelContact is final, so it can be null only while the superclass constructor is still
		// running. During that time the superclass value is returned unchanged.
		float nativeUpgrade = super.getTotalUpgrade(stat); if (wheelContact == null) return nativeUpgrade;
		if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());
		float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
		// Every stat, not just ENGINE_SPEED, is multiplied by the loadout factor. The factor
		// depends on sweep, turn input, ground state, squared speed and gear deployment.
		return nativeUpgrade * FighterLoadout.factor(stat, field_6011.method_12789(FLIGHT_LOAD), FighterProfile.EAGLE, getVisualWingSweep(1f), turn, method_24828(), method_18798().method_37268(), landingGearDeployment);
	}

	protected float getInputInterpolationSteps() { return FighterProfile.EAGLE.inputSteps; }

	@Override
	public float getVisualGroundCompression(float partialTicks) { return wheelContact.compression(partialTicks); }
	@Override
	public float getVisualWheelCompression(int wheelIndex, float partialTicks) { return wheelContact.compression(wheelIndex, partialTicks); }
	@Override
	public float getVisualNoseWheelSteer(float partialTicks) { return wheelContact.steering(partialTicks); }

	@Override
	public void toggleLandingGear(class_1657 player) {
		// Ignored where field_9236 is true, for anyone other than the result of method_5642, and
		// within 6 ticks of the last accepted toggle. For example, after a toggle at tick 100 the
		// next accepted one is at tick 106.
		if (method_37908().field_9236 || player != method_5642() || field_6012 - lastGearToggleTick < 6) return;
		lastGearToggleTick = field_6012; boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
		// Only retraction is checked, against wheel support and the clearance measured within 0.7.
		// Lowering the gear is always allowed once the cooldown passes.
		if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(.7))) {
			player.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true); return;
		}
		field_6011.method_12778(GEAR_RETRACTED, !retracted);
		// The message is chosen from the old state: retracted being true means the gear is now
		// going down.
		player.method_7353(class_2561.method_43471(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
	}

	@Override public boolean isGearRetracted() { return field_6011.method_12789(GEAR_RETRACTED); }

	/** Startup position is authoritative only after the first entity snapshot can be trusted. */
	@Override
	public void method_48850(List<class_2945.class_7834<?>> values) {
		super.method_48850(values);
		// After the superclass applies the values, an accepted snapshot sets the deployment
		// straight to 0 or 1 with no animation.
		if (gearInitialSnapshot.accept(method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
			landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0f : 1f;
		}
	}

	@Override protected void method_5652(class_2487 data) {
		super.method_5652(data);
		// The mark is written only when it is non-empty, while the gear state is always written.
		if (!squadronMark().isEmpty()) data.method_10582("SquadronTail", squadronMark()); data.method_10556("EagleGearRetracted", isGearRetracted());
	}

	@Override protected void method_5749(class_2487 data) {
		super.method_5749(data);
		String mark = data.method_10558("SquadronTail");
		// An unparsable mark is dropped, leaving the mark key at its current value.
		if (SquadronMark.parse(mark) != null) field_6011.method_12778(SQUADRON_MARK, mark);
		boolean retracted = data.method_10577("EagleGearRetracted");
		field_6011.method_12778(GEAR_RETRACTED, retracted);
		// The loaded gear state is applied without animation by setting both frames.
		landingGearDeployment = previousLandingGearDeployment = retracted ? 0f : 1f;
	}

	private double getGroundClearance(double maximumDistance) {
		class_243 start = method_19538().method_1031(0, .25, 0);
		class_243 end = start.method_1031(0, -maximumDistance, 0);
		class_3965 hit = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
		// The ray starts 0.25 above the position and runs maximumDistance down. A field_1333
		// result gives positive infinity; otherwise the distance is measured from the position and
		// floored at 0. For example, at y = 64 with a hit at 63.6, the result is 64.25 - 63.6 -
		// 0.25 = 0.4.
		return hit.method_17783() == class_239.class_240.field_1333 ? Double.POSITIVE_INFINITY : Math.max(0, start.field_1351 - hit.method_17784().field_1351 - .25);
	}

	private void applyAfterburnerThrust() {
		// Skipped while the averaged ramp is at most 0.001.
		float ramp = getCombinedAfterburnerLevel(1.0f); if (ramp <= 0.001f) return;
		F15CConfig config = F15CConfig.get();
		float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
		FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
		// The extra thrust is power² × ENGINE_SPEED × (multiplier − 1) × ramp × thrustFactor. For
		// example, power 0.8, speed 0.1, multiplier 1.5 and the other factors at 1 give 0.64 × 0.1
		// × 0.5 = 0.032.
		float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f) * ramp * takeoff.thrustFactor();
		Vector3f direction = getForwardDirection().mul(extraThrust);
		// Only an upward component is scaled, so diving thrust keeps its full vertical part.
		if (direction.y() > 0f) direction.y *= takeoff.upwardFactor();
		method_18799(method_18798().method_1031(direction.x(), direction.y(), direction.z()));
	}

	@Override
	public float consumeFuel(float consumption) {
		// Consumption passes through FighterDropTank.consume, using field_5974, before the
		// superclass sees it.
		return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974));
	}

	@Override public float getFuelUtilization() {
		float nativeFuel = super.getFuelUtilization();
		int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
		// Any positive reserve reports full utilization, whatever the value from the superclass.
		return reserve > 0 ? 1f : nativeFuel;
	}
	@Override public boolean isFuelLow() {
		int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
		// A reserve above 900 always suppresses the low-fuel warning.
		return reserve > 900 ? false : super.isFuelLow();
	}
	@Override public float getFuelConsumption() {
		// The multiplier blends from 1 with no burner to afterburnerFuelMultiplier at full ramp.
		// For example, a level of 0.5 with a multiplier of 3 gives 2.
		float normal = super.getFuelConsumption(); float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1f), 1f, F15CConfig.get().afterburnerFuelMultiplier); return normal * multiplier;
	}
	private void emitIdleExhaust() {
		F15CConfig config = F15CConfig.get();
		// Emits only every 7th value of field_6012, with the burner off, power above 0.05, within
		// particle range and a positive density.
		if (isAfterburnerActive() || field_6012 % 7 != 0 || !isWithinParticleRange() || getEnginePower() <= .05f || config.exhaustParticleDensity <= 0) return;
		Matrix4f transform = getVehicleTransform(); Matrix3f normalTransform = getVehicleNormalTransform(); class_243 vehicleVelocity = method_18798();
		// The two nozzle offsets mirror each other across the centreline, and all offsets are
		// scaled by 1.25.
		float[] sides = {-.50028f, .50028f};
		for (float x : sides) {
			float scale=1.25f;
			Vector4f position = transformPosition(transform, x*scale, 1.77283f*scale, -6.4183598f*scale);
			Vector3f exhaust = transformVector(normalTransform, 0f, 0f, -.055f);
			double jitterX = (field_5974.method_43058() - .5) * .04; double jitterY = (field_5974.method_43058() - .5) * .04;
			// The jitter is at most ±0.02 in x and y. Adding the vehicle velocity makes the puff
			// start with the aircraft's motion.
			method_37908().method_8406(class_2398.field_11251, position.x()+jitterX, position.y()+jitterY, position.z(), exhaust.x()+vehicleVelocity.field_1352, exhaust.y()+vehicleVelocity.field_1351, exhaust.z()+vehicleVelocity.field_1350);
		}
	}

	@Override public boolean isAfterburnerActive() { return field_6011.method_12789(AFTERBURNER); }
	/**
	 * tickFraction is clamped to [0, 1] here and in every sibling getter, so out-of-range frame
	 * fractions cannot extrapolate.
	 */
	public float getLeftAfterburnerLevel(float tickFraction) { return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	public float getRightAfterburnerLevel(float tickFraction) { return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	@Override public float getAfterburnerVisualLevel(float tickFraction) { return exhaustEnvelope.sample(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	@Override public float getAfterburnerVisualLength(float tickFraction) { return class_3532.method_16439(EagleHandling.clamp(tickFraction, 0f, 1f), previousVisualBurnerLength, visualBurnerLength); }
	@Override public float getLandingGearDeployment(float tickFraction) {
		return class_3532.method_16439(EagleHandling.clamp(tickFraction, 0f, 1f), previousLandingGearDeployment, landingGearDeployment);
	}
	@Override public float getWheelRotation(float partialTicks, float radius) { return wheelDynamics.rotation(0, partialTicks, radius); }
	@Override public float getVisualWheelRotation(int wheelIndex, float partialTicks, float radius) { return wheelDynamics.rotation(wheelIndex, partialTicks, radius); }
	@Override public float getVisualCanopyOpening(float partialTicks) { return canopyActuator.opening(partialTicks); }
	@Override public float getVisualCanopyLift(float partialTicks) { return canopyActuator.lift("f15c", partialTicks); }
	@Override public float getVisualCanopyTravel(float partialTicks) { return canopyActuator.travel(partialTicks); }
	@Override public float getVisualRollControl(float tickFraction) { return visualRollControl.getSmooth(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	@Override public float getVisualPitchControl(float tickFraction) { return visualPitchControl.getSmooth(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	@Override public float getVisualRudderControl(float tickFraction) { return visualRudderControl.getSmooth(EagleHandling.clamp(tickFraction, 0f, 1f)); }
	/**
	 * The two ramps are averaged, so with identical steps and targets this equals either one.
	 */
	private float getCombinedAfterburnerLevel(float tickFraction) { return (getLeftAfterburnerLevel(tickFraction) + getRightAfterburnerLevel(tickFraction)) * .5f; }
	protected class_3414 getEngineStartSound() { return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0f ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get(); }
	/**
	 * The continuous engine sound is silenced and its volume is 0. Only the start sound can play.
	 */
	protected class_3414 getEngineSound() { return ModernFightersSounds.SILENCE.get(); }
	protected float getEngineVolume() { return 0f; }
	/**
	 * Pitch ranges from 0.48 at idle to 0.48 + 0.32 + 0.12 = 0.92 at full power with the burner
	 * fully ramped.
	 */
	protected float getEnginePitch() { return .48f + getEnginePower() * .32f + getCombinedAfterburnerLevel(1f) * .12f; }
	protected float getEngineReactionSpeed() { return FighterProfile.EAGLE.engineSpoolSteps; }
	protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor descriptor) {
		// The trail is zero on wheels or below 1.0 clearance, checked within 1.5. Otherwise the
		// larger of the two speeds is mapped so that smoothing starts at 0.8 and its input reaches
		// 1 at 1.35, scaled to at most 0.65 if smooth saturates at 1.
		if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0f; double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033()); return EagleHandling.smooth(((float)speed - .8f) / .55f) * .65f;
	}

	public double getZoom() { return FighterProfile.EAGLE.cameraDistance; }

	@Override protected boolean method_5818(class_1297 entity) { return super.method_5818(entity); }
	@Override public class_1309 method_5642() { return super.method_5642(); }

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		// A class_1746 item is handled entirely here and never reaches the superclass.
		if (player.method_5998(hand).method_7909() instanceof class_1746) {
			// Requires method_5782 to be false, method_7325 to be false, method_7294 to be true,
			// ground or wheel support, squared speed below 0.003 and power below 0.08.
			if (!method_5782() && !player.method_7325() && player.method_7294()
				&& (method_24828() || hasWheelSupport()) && method_18798().method_37268() < .003 && getEnginePower() < .08f) {
				// The mark changes only where field_9236 is false, but both sides return the same
				// result.
				if (!method_37908().field_9236) field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
				return class_1269.field_5812;
			}
			// Conditions not met still stop the interaction here with field_5814.
			return class_1269.field_5814;
		}
		return super.method_5688(player, hand);
	}
}
