/*
 * Adds afterburner, manually toggled landing gear, drop-tank fuel, loadout-dependent handling,
 * wheel contact, canopy visuals and a tail marking to AirplaneEntity. Shared state lives in
 * entries registered with class_2945 and read through field_6011: afterburner state, gear
 * position, reserve fuel, a packed flight-load word and a marking string. Each method_5773 call
 * samples wheels and loadout and sets input smoothing. It then runs the base update, recomputes
 * afterburner and loadout where field_9236 is false, and advances the ramps, gear and
 * control-surface values that the tickDelta getters interpolate. updateController reshapes pilot
 * input through FighterCommandDynamics, holds pitch and roll to terrain on wheels, then adds
 * afterburner thrust.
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

public final class GripenEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
	/**
	 * Written only by updateAfterburnerState; isAfterburnerActive, the ramps, the exhaust envelope
	 * and idle exhaust all read it.
	 */
	private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13323);
	/**
	 * True means wheels up; toggleLandingGear flips it and FighterHydraulicTimeline moves
	 * landingGearDeployment toward it.
	 */
	private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13323);
	/**
	 * Copied from FighterLoadout each time the loadout is refreshed, so the fuel getters can read
	 * it where field_9236 is true without touching the tank inventory.
	 */
	private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13327);
	/**
	 * Set true by the constructor where field_9236 is false; method_48850 passes it to
	 * gearInitialSnapshot to decide whether gear deployment should jump to the synced state.
	 */
	private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13323);
	/**
	 * Packed loadout word. Bit 0x4000 selects the profile's input smoothing and command mode. Bit
	 * 0x8000 lets the word feed FighterLoadModel.mass; otherwise mass is computed from 0.
	 */
	private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13327);

	/**
	 * Per-side ramps toward 0 or 1. The constructor and every method_5773 call reset their step
	 * count from config, so the 14 only holds until then.
	 */
	private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
	private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
	/**
	 * Smoothed control-surface deflections read only by the getVisual getters, never by the flight
	 * model.
	 */
	private final FighterControlActuator visualRollControl = new FighterControlActuator(6.0F);
	private final FighterControlActuator visualPitchControl = new FighterControlActuator(6.0F);
	private final FighterControlActuator visualRudderControl = new FighterControlActuator(12.0F);
	/**
	 * Starts at -20 so the 6-tick wait in toggleLandingGear cannot block the first toggle.
	 */
	private int lastGearToggleTick = -20;
	/**
	 * 1 is fully down and 0 is fully up; the previous value is kept so the getter can interpolate
	 * between updates.
	 */
	private float landingGearDeployment = 1.0F;
	private float previousLandingGearDeployment = 1.0F;
	private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
	private final FighterGroundContact wheelContact = new FighterGroundContact();
	private static final class_2940<String> SQUADRON_MARK = class_2945.method_12791(
			GripenEntity.class, class_2943.field_13326);
	/**
	 * An empty mark means none, and method_5652 then writes no SquadronTail key.
	 */
	@Override public String squadronMark() { return field_6011.method_12789(SQUADRON_MARK); }
	/**
	 * A class_1746 item applies a mark only when there is no rider, the player fails method_7325
	 * and passes method_7294, the aircraft is on ground or wheels, squared speed is under 0.003
	 * and power is under 0.08. In every other case that item returns field_5814 and never reaches
	 * the base interaction.
	 */
	@Override public class_1269 method_5688(class_1657 player, class_1268 hand) {
		if (player.method_5998(hand).method_7909() instanceof class_1746) {
			if (!method_5782() && !player.method_7325() && player.method_7294()
					&& (method_24828() || hasWheelSupport()) && method_18798().method_37268() < 0.003
					&& getEnginePower() < 0.08F) {
				// The mark is written only where field_9236 is false, but both sides return
				// field_5812.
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

	/**
	 * Readiness for the gear snapshot is set only where field_9236 is false; ramp steps come from
	 * config.
	 */
	public GripenEntity(class_1299<? extends AircraftEntity> type, class_1937 level) {
		super(type, level, true);
		if (!level.field_9236) {
			field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
		}
		int steps = F15CConfig.get().afterburnerRampTicks;
		leftAfterburnerRamp.setSteps(steps);
		rightAfterburnerRamp.setSteps(steps);
		visualRollControl.setSteps(6.0F);
		visualPitchControl.setSteps(6.0F);
		visualRudderControl.setSteps(12.0F);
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
		return F15CImmersiveAircraft.GRIFFIN_ITEM.get();
	}

	@Override
	public void method_5865(class_1297 rider, class_1297.class_4738 move) {
		super.method_5865(rider, move);
		FighterPilotSeating.position(this, rider, move);
	}

	@Override
	public VehicleInventoryDescription getInventoryDescription() {
		return FighterWeaponSlots.restrict(super.getInventoryDescription());
	}

	@Override
	public void method_5773() {
		FighterDropTank.refill(this);
		FighterWeaponSlots.ejectUnsupported(this);
		sampleWheelContact();
		// Refreshed before the base update so the 0x4000 bit read just below is current.
		if (!method_37908().field_9236) updateFlightLoad();
		// With bit 0x4000 set, input smoothing uses the profile's inputSteps; otherwise it uses a
		// fixed 10 steps.
		float inputSteps = (field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0
				? FighterProfile.GRIFFIN.inputSteps : 10.0F;
		pressingInterpolatedX.setSteps(inputSteps);
		pressingInterpolatedY.setSteps(inputSteps);
		pressingInterpolatedZ.setSteps(inputSteps);
		super.method_5773();
		// The afterburner decision runs after the base update, so it reads engine power as that
		// update left it.
		if (!method_37908().field_9236) {
			updateAfterburnerState();
			updateFlightLoad();
		}
		// Step count is re-read every call, so a config change reaches aircraft already in the
		// world.
		int steps = F15CConfig.get().afterburnerRampTicks;
		leftAfterburnerRamp.setSteps(steps);
		rightAfterburnerRamp.setSteps(steps);
		float target = isAfterburnerActive() ? 1.0F : 0.0F;
		leftAfterburnerRamp.update(target);
		rightAfterburnerRamp.update(target);
		exhaustEnvelope.tick(isAfterburnerActive());
		previousVisualBurnerLength = visualBurnerLength;
		// The previous length is saved first so getAfterburnerVisualLength can interpolate between
		// the two values.
		visualBurnerLength = EagleAfterburnerVisual.length(
				visualBurnerLength,
				getAfterburnerVisualLevel(1.0F),
				isAfterburnerActive());
		previousLandingGearDeployment = landingGearDeployment;
		landingGearDeployment = FighterHydraulicTimeline.advance(
				"jas39", landingGearDeployment, field_6011.method_12789(GEAR_RETRACTED));
		// With no rider, all surface targets return to neutral 0.
		float rollTarget = method_5782()
				? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
		float pitchTarget = method_5782()
				? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
		visualRollControl.update(rollTarget);
		visualPitchControl.update(pitchTarget);
		// The rudder follows the roll input, with slower 12-step smoothing.
		visualRudderControl.update(rollTarget);
		// Runway effects, wheel spin, the canopy and idle exhaust run only where field_9236 is
		// true.
		if (method_37908().field_9236) {
			Vector3f wheelForward = getForwardDirection();
			class_243 wheelVelocity = method_18798();
			FighterRunway.tick(this, FighterProfile.GRIFFIN, squadronTouchdown, wheelContact.contactMask(),
					landingGearDeployment, isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
					F15CConfig.get().engineSoundsEnabled);
			// Wheel speed is horizontal velocity projected on the forward vector: velocity (0.3,
			// 0, 0.4) with forward (0, y, 1) gives 0.4.
			wheelDynamics.tick("jas39", wheelVelocity.field_1352 * wheelForward.x()
					+ wheelVelocity.field_1350 * wheelForward.z(), wheelContact.contactMask(), landingGearDeployment);
			double canopySpeed = wheelVelocity.method_37267();
			boolean canopyParked = FighterPresentationState.parked(
					method_24828(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment);
			// The last argument is true when airborne or moving at 0.012 or faster.
			canopyActuator.tick("jas39", canopyParked, !method_24828() || canopySpeed >= 0.012);
			emitIdleExhaust();
		}
	}

	/**
	 * Uses hysteresis: the burner lights at afterburnerActivatePower or above and then stays lit
	 * until power falls to afterburnerDeactivatePower or below. With activate 0.9 and deactivate
	 * 0.8, power 0.85 keeps whatever state it had. Disabled config, a failed burnerAvailable
	 * health check or having no rider forces it off.
	 */
	private void updateAfterburnerState() {
		F15CConfig config = F15CConfig.get();
		boolean active = field_6011.method_12789(AFTERBURNER);
		float enginePower = getEnginePower();
		if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth())
				|| !method_5782() || enginePower <= config.afterburnerDeactivatePower) {
			active = false;
		} else if (!active && enginePower >= config.afterburnerActivatePower) {
			active = true;
		}
		// The entry is written only when the value differs.
		if (active != field_6011.method_12789(AFTERBURNER)) {
			field_6011.method_12778(AFTERBURNER, active);
		}
	}

	@Override
	protected void updateController() {
		// With no rider this returns early, so no afterburner thrust is applied either.
		if (!method_5782()) return;
		boolean grounded = hasWheelSupport();
		double speed = method_18798().method_37267();
		float previousPitch = method_36455();
		// Wheel support overrides the ground flag only when gear is more than 95% down.
		if (landingGearDeployment > 0.95F) method_24830(grounded);
		// When the companion takeoff policy controls pitch, the terrain pitch and roll alignment
		// below are skipped and the command frame is told so.
		boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
		FighterCommandDynamics.Frame commands = flightCommands.update(
				field_6012, FighterProfile.GRIFFIN,
				(field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0, grounded, runwayOwnsPitch,
				method_18798().method_37268(),
				landingGearDeployment,
				FighterLoadModel.mass((field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0
						? field_6011.method_12789(FLIGHT_LOAD) : 0, FighterProfile.GRIFFIN.airframeMass),
				getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(),
				pressingInterpolatedZ.getValue(), pressingInterpolatedX.getSmooth(),
				pressingInterpolatedZ.getSmooth());
		// Raw inputs decay toward the commanded lateral and pitch values before
		// super.updateController runs.
		pressingInterpolatedX.decay(commands.lateral(), 1.0F);
		pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
		super.updateController();
		// On wheels with a sampled plane, pitch is held relative to terrain. F15GroundControl gets
		// the offset from terrain pitch, clamped pitch input, speed, and config rotation speed
		// times the profile ratio, and terrain pitch is then added back.
		if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
			float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0F;
			method_36457(terrain + F15GroundControl.pitch(previousPitch - terrain,
					class_3532.method_15363(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F), (float)speed,
					F15CConfig.get().groundRotationSpeed * FighterProfile.GRIFFIN.groundRotationRatio));
		}
		if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
			// Roll eases toward terrain roll with factor 0.45.
			setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F));
		}
		// Runs after the base controller, so the extra thrust is added on top of the velocity it
		// produced.
		applyAfterburnerThrust();
	}

	private void sampleWheelContact() {
		wheelContact.sample(this, FighterProfile.GRIFFIN, landingGearDeployment);
	}

	/**
	 * Resamples on every call, so the result tracks the current gear deployment and position.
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
		field_6011.method_12778(FLIGHT_LOAD, loadout.load());
		field_6011.method_12778(RESERVE_FUEL, loadout.reserveFuelState());
	}

	@Override
	public float getTotalUpgrade(VehicleStat stat) {
		float nativeUpgrade = super.getTotalUpgrade(stat);
		// May be called before this subclass' fields are initialized.
		if (wheelContact == null) return nativeUpgrade;
		// ENGINE_SPEED is scaled by health first; then every stat is scaled by the loadout factor,
		// which also uses wing sweep, turn demand, ground state, squared speed and gear.
		if (stat == VehicleStat.ENGINE_SPEED) {
			nativeUpgrade *= SquadronFlight.engineScale(getHealth());
		}
		float turn = FighterLoadModel.turn(
				pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
		return nativeUpgrade * FighterLoadout.factor(
				stat, field_6011.method_12789(FLIGHT_LOAD), FighterProfile.GRIFFIN,
				getVisualWingSweep(1.0F), turn, method_24828(),
				method_18798().method_37268(), landingGearDeployment);
	}

	protected float getInputInterpolationSteps() {
		return FighterProfile.GRIFFIN.inputSteps;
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

	/**
	 * Ignored where field_9236 is true, for anyone but method_5642, or within 6 ticks of the last
	 * accepted call: with the last call at 100, a call at 105 is dropped and one at 106 passes.
	 * The tick is stamped before the ground check, so a refused retraction also restarts the wait.
	 * Lowering the gear is never checked.
	 */
	@Override
	public void toggleLandingGear(class_1657 player) {
		if (method_37908().field_9236
				|| player != method_5642()
				|| field_6012 - lastGearToggleTick < 6) {
			return;
		}
		lastGearToggleTick = field_6012;
		boolean retracted = field_6011.method_12789(GEAR_RETRACTED);
		if (!retracted && !EagleGearControl.canRetract(
				hasWheelSupport(), getGroundClearance(0.7))) {
			player.method_7353(
					class_2561.method_43471("message.f15c.gear_ground_lock"), true);
			return;
		}
		field_6011.method_12778(GEAR_RETRACTED, !retracted);
		// The message uses the old value, so a previously retracted gear reports gear_down.
		player.method_7353(class_2561.method_43471(
				retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
	}

	@Override
	public boolean isGearRetracted() {
		return field_6011.method_12789(GEAR_RETRACTED);
	}

	@Override
	public void method_48850(List<class_2945.class_7834<?>> values) {
		super.method_48850(values);
		// When gearInitialSnapshot accepts, deployment jumps straight to the synced position
		// instead of animating from the default of 1.
		if (gearInitialSnapshot.accept(
				method_37908().field_9236, field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
			landingGearDeployment = previousLandingGearDeployment =
					isGearRetracted() ? 0.0F : 1.0F;
		}
	}

	@Override
	protected void method_5652(class_2487 data) {
		super.method_5652(data);
		// SquadronTail is skipped when empty; the gear state is always written.
		if (!squadronMark().isEmpty()) data.method_10582("SquadronTail", squadronMark());
		data.method_10556("GriffinGearRetracted", isGearRetracted());
	}

	@Override
	protected void method_5749(class_2487 data) {
		super.method_5749(data);
		String mark = data.method_10558("SquadronTail");
		// A mark that SquadronMark.parse rejects leaves the current mark in place.
		if (SquadronMark.parse(mark) != null) field_6011.method_12778(SQUADRON_MARK, mark);
		boolean retracted = data.method_10577("GriffinGearRetracted");
		field_6011.method_12778(GEAR_RETRACTED, retracted);
		// Gear snaps to the stored position with no animation.
		landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
	}

	/**
	 * Casts a ray from 0.25 above the position down by maximumDistance and returns the drop from
	 * the position to the hit, floored at 0, or infinity when the hit type is field_1333. Example:
	 * start y 64.25 and hit y 63.8 give 64.25 − 63.8 − 0.25 = 0.2.
	 */
	private double getGroundClearance(double maximumDistance) {
		class_243 start = method_19538().method_1031(0.0, 0.25, 0.0);
		class_243 end = start.method_1031(0.0, -maximumDistance, 0.0);
		class_3965 hit = method_37908().method_17742(new class_3959(
				start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
		if (hit.method_17783() == class_239.class_240.field_1333) return Double.POSITIVE_INFINITY;
		return Math.max(0.0, start.field_1351 - hit.method_17784().field_1351 - 0.25);
	}

	/**
	 * Adds enginePower² × ENGINE_SPEED × (multiplier − 1) × ramp × thrustFactor along forward.
	 * Power 1, speed 0.04, multiplier 1.5, ramp 1 and factor 1 add 0.02 to velocity. Only a
	 * positive vertical part is scaled by upwardFactor, and nothing happens at ramp 0.001 or
	 * below.
	 */
	private void applyAfterburnerThrust() {
		float ramp = getCombinedAfterburnerLevel(1.0F);
		if (ramp <= 0.001F) return;
		F15CConfig config = F15CConfig.get();
		float baseThrust = (float)(Math.pow(getEnginePower(), 2.0)
				* getProperties().get(VehicleStat.ENGINE_SPEED));
		FighterCompanionCompat.TakeoffPolicy takeoff =
				FighterCompanionCompat.sample(this);
		float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F)
				* ramp * takeoff.thrustFactor();
		Vector3f direction = getForwardDirection().mul(extraThrust);
		if (direction.y() > 0.0F) direction.y *= takeoff.upwardFactor();
		method_18799(method_18798().method_1031(
				direction.x(), direction.y(), direction.z()));
	}

	@Override public float consumeFuel(float consumption) {
		// Consumption first passes through FighterDropTank.consume, and its result goes to the
		// base method.
		return super.consumeFuel(FighterDropTank.consume(this, consumption, field_5974));
	}
	@Override public float getFuelUtilization() {
		float nativeFuel = super.getFuelUtilization();
		// Where field_9236 is true the synced reserve is read; elsewhere the installed tank is
		// read directly. Any reserve above 0 reports utilization 1.
		int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL)
				: FighterDropTank.fuel(FighterDropTank.installed(this));
		return reserve > 0 ? 1.0F : nativeFuel;
	}
	@Override public boolean isFuelLow() {
		int reserve = method_37908().field_9236 ? field_6011.method_12789(RESERVE_FUEL)
				: FighterDropTank.fuel(FighterDropTank.installed(this));
		// A reserve above 900 hides the low-fuel state.
		return reserve > 900 ? false : super.isFuelLow();
	}
	@Override
	public float getFuelConsumption() {
		float normal = super.getFuelConsumption();
		// Lerps from 1 to afterburnerFuelMultiplier by burner level: level 0.5 with multiplier 3
		// gives 2.
		float multiplier = class_3532.method_16439(getCombinedAfterburnerLevel(1.0F), 1.0F,
				F15CConfig.get().afterburnerFuelMultiplier);
		return normal * multiplier;
	}

	private void emitIdleExhaust() {
		F15CConfig config = F15CConfig.get();
		// Emits one particle every 7th tick while the burner is off, power is above 0.05, the
		// aircraft is in particle range and density is positive.
		if (isAfterburnerActive() || field_6012 % 7 != 0 || !isWithinParticleRange() || getEnginePower() <= 0.05F
				|| config.exhaustParticleDensity <= 0) return;

		Matrix4f transform = getVehicleTransform();
		Matrix3f normalTransform = getVehicleNormalTransform();
		class_243 vehicleVelocity = method_18798();
		for (float x : new float[] {0.0F}) {
			// The model offset (0, 1.825, -5.79) is scaled by 1.25 into vehicle space.
			float scale = 0.1F * 12.5F;
			Vector4f position = transformPosition(transform, x * scale, 1.8253303F * scale, -5.79F * scale);
			Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
			// Jitter spans ±0.02 on x and y.
			double jitterX = (field_5974.method_43058() - 0.5) * 0.04;
			double jitterY = (field_5974.method_43058() - 0.5) * 0.04;
			// The particle inherits vehicle velocity plus a small backward push along the
			// vehicle's axis.
			method_37908().method_8406(class_2398.field_11251,
					position.x() + jitterX,
					position.y() + jitterY,
					position.z(),
					exhaust.x() + vehicleVelocity.field_1352,
					exhaust.y() + vehicleVelocity.field_1351,
					exhaust.z() + vehicleVelocity.field_1350);
		}
	}

	@Override public boolean isAfterburnerActive() { return field_6011.method_12789(AFTERBURNER); }

	// Returns the afterburner ramp level for the requested side, interpolated by tick delta.
	public float getLeftAfterburnerLevel(float tickDelta) {
		return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
	}
	public float getRightAfterburnerLevel(float tickDelta) {
		return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
	}
	@Override
	public float getAfterburnerVisualLevel(float tickDelta) { return exhaustEnvelope.sample(tickDelta); }
	@Override
	public float getAfterburnerVisualLength(float tickDelta) {
		return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
				previousVisualBurnerLength, visualBurnerLength);
	}
	@Override
	public float getLandingGearDeployment(float tickDelta) {
		// Same clamp and lerp as the burner length, from previous to current deployment.
		return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
				previousLandingGearDeployment, landingGearDeployment);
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
	public float getVisualCanopyOpening(float partialTick) { return canopyActuator.opening(partialTick); }
	@Override
	public float getVisualCanopyLift(float partialTick) {
		return canopyActuator.lift("jas39", partialTick);
	}
	@Override
	public float getVisualCanopyTravel(float partialTick) { return canopyActuator.travel(partialTick); }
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
	 * Mean of both side ramps, used for thrust, fuel and engine pitch.
	 */
	private float getCombinedAfterburnerLevel(float tickDelta) {
		return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
	}

	protected class_3414 getEngineStartSound() {
		return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
				? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
	}
	protected class_3414 getEngineSound() {
		// The looping engine sound is silent and its volume is 0; only the start sound depends on
		// config.
		return ModernFightersSounds.SILENCE.get();
	}
	protected float getEngineVolume() {
		return 0.0F;
	}
	protected float getEnginePitch() {
		// Power 0.5 with no burner gives 0.64; full power with full burner gives 0.92.
		return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
	}
	protected float getEngineReactionSpeed() { return FighterProfile.GRIFFIN.engineSpoolSteps; }

	protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
		// No trail on wheels or with under 1.0 of clearance, probed down to 1.5. Otherwise the
		// larger of the two speeds gives (speed − 0.8) / 0.55, smoothed and scaled by 0.65; speed
		// 1.35 feeds 1.0 to the smoothing.
		if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) return 0.0F;
		double speed = Math.max(method_18798().method_1033(), getSpeedVector().method_1033());
		return EagleHandling.smooth(((float)speed - 0.8F) / 0.55F) * 0.65F;
	}
	public double getZoom() {
		return FighterProfile.GRIFFIN.cameraDistance;
	}
}
