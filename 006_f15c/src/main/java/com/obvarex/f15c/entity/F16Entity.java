/*
 * A fighter aircraft entity built on AirplaneEntity, with extra synced tracker values for
 * afterburner, gear, reserve fuel, the first-sync gear snapshot, packed load bits and a squadron
 * mark. Each tick refills drop tanks, ejects unsupported stores and samples wheel contact, then
 * sets input response steps from the load bits before the parent tick. After that the server
 * updates afterburner hysteresis and the load, and both sides advance the visual ramps and gear.
 * The parent tick calls updateController, which feeds a command frame into the pressed inputs,
 * then aligns ground pitch and roll and adds afterburner thrust. Gear state is saved to NBT and
 * snapped on the first sync, so the gear does not animate on load.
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

public final class F16Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
	/**
	 * Tracked keys are registered with defaults in method_5693 and written only on the server
	 * side. The client reads them from sync.
	 */
	private static final class_2940<Boolean> AFTERBURNER = class_2945.method_12791(F16Entity.class, class_2943.field_13323);
	private static final class_2940<Boolean> GEAR_RETRACTED = class_2945.method_12791(F16Entity.class, class_2943.field_13323);
	private static final class_2940<Integer> RESERVE_FUEL = class_2945.method_12791(F16Entity.class, class_2943.field_13327);
	private static final class_2940<Boolean> GEAR_SNAPSHOT_READY = class_2945.method_12791(F16Entity.class, class_2943.field_13323);
	private static final class_2940<Integer> FLIGHT_LOAD = class_2945.method_12791(F16Entity.class, class_2943.field_13327);
	private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0f);
	private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0f);
	/**
	 * Visual-only actuators; roll and pitch respond over 6 steps and the rudder over 12, matching
	 * the steps set in the constructor.
	 */
	private final FighterControlActuator visualRollControl = new FighterControlActuator(6.0f);
	private final FighterControlActuator visualPitchControl = new FighterControlActuator(6.0f);
	private final FighterControlActuator visualRudderControl = new FighterControlActuator(12.0f);

	/**
	 * Starts at -20 so the first toggle passes the 6-tick throttle: at tick 0, 0 - (-20) = 20 >=
	 * 6.
	 */
	private int lastGearToggleTick = -20;
	/**
	 * 1 means fully down and 0 fully retracted. The previous value is kept only for render
	 * interpolation.
	 */
	private float landingGearDeployment = 1.0f;
	private float previousLandingGearDeployment = 1.0f;
	private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
	private final FighterGroundContact wheelContact = new FighterGroundContact();
	private static final class_2940<String> SQUADRON_MARK = class_2945.method_12791(F16Entity.class, class_2943.field_13326);

	@Override
	public String squadronMark() {
		return this.field_6011.method_12789(SQUADRON_MARK);
	}

	@Override
	public class_1269 method_5688(class_1657 player, class_1268 hand) {
		// For this item type, the interaction always ends here and never reaches super. The mark
		// is applied only with no passengers, a qualifying player, ground or wheel support,
		// horizontal speed squared under 0.003 and engine power under 0.08.
		if (player.method_5998(hand).method_7909() instanceof class_1746) {
			if (!this.method_5782() && !player.method_7325() && player.method_7294()
					&& (this.method_24828() || hasWheelSupport()) && this.method_18798().method_37268() < 0.003 && this.getEnginePower() < 0.08f) {
				// The mark is written only on the server side; clients receive it through the
				// tracker.
				if (!this.method_37908().field_9236) {
					this.field_6011.method_12778(SQUADRON_MARK, FighterMarking.design(player.method_5998(hand)));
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

	public F16Entity(class_1299<? extends AircraftEntity> entityType, class_1937 world) {
		super(entityType, world, true);
		// Only a server-created instance flags the snapshot as ready. gearInitialSnapshot.accept
		// checks that synced flag before trusting the synced gear state.
		if (!world.field_9236) this.field_6011.method_12778(GEAR_SNAPSHOT_READY, true);
		int ramp = F15CConfig.get().afterburnerRampTicks;
		this.leftAfterburnerRamp.setSteps(ramp);
		this.rightAfterburnerRamp.setSteps(ramp);
		this.visualRollControl.setSteps(6.0f);
		this.visualPitchControl.setSteps(6.0f);
		this.visualRudderControl.setSteps(12.0f);
	}

	@Override
	protected void method_5693() {
		super.method_5693();
		// Defaults are gear down, afterburner off, no reserve or load bits, and an empty mark. The
		// getters in this class rely on these keys existing.
		this.field_6011.method_12784(AFTERBURNER, false);
		this.field_6011.method_12784(GEAR_RETRACTED, false);
		this.field_6011.method_12784(RESERVE_FUEL, 0);
		this.field_6011.method_12784(GEAR_SNAPSHOT_READY, false);
		this.field_6011.method_12784(FLIGHT_LOAD, 0);
		this.field_6011.method_12784(SQUADRON_MARK, "");
	}

	public class_1792 asItem() {
		return F15CImmersiveAircraft.F16_ITEM.get();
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
		FighterDropTank.refill(this);
		FighterWeaponSlots.ejectUnsupported(this);
		// Contact is sampled before the parent tick so updateController and the getters see this
		// tick's ground data.
		sampleWheelContact();
		// The load is refreshed before reading bit 0x4000. For example, FLIGHT_LOAD 0x4000 selects
		// FALCON.inputSteps for all three pressed axes, and 0 selects 10.
		if (!this.method_37908().field_9236) updateFlightLoad();
		float responseSteps = (this.field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0 ? FighterProfile.FALCON.inputSteps : 10.0f;
		this.pressingInterpolatedX.setSteps(responseSteps);
		this.pressingInterpolatedY.setSteps(responseSteps);
		this.pressingInterpolatedZ.setSteps(responseSteps);
		// The parent tick runs updateController, so controls and thrust happen inside this call.
		super.method_5773();
		if (!this.method_37908().field_9236) {
			updateAfterburnerState();
			// The load is written again after the parent tick so the tracked value reflects stores
			// consumed or changed during it.
			updateFlightLoad();
		}
		// The ramp steps are re-read each tick, so a config change takes effect without
		// respawning.
		int ramp = F15CConfig.get().afterburnerRampTicks;
		this.leftAfterburnerRamp.setSteps(ramp);
		this.rightAfterburnerRamp.setSteps(ramp);
		float afterburnerTarget = this.isAfterburnerActive() ? 1.0f : 0.0f;
		this.leftAfterburnerRamp.update(afterburnerTarget);
		this.rightAfterburnerRamp.update(afterburnerTarget);
		exhaustEnvelope.tick(this.isAfterburnerActive());
		// The previous length is stored before advancing so getAfterburnerVisualLength can
		// interpolate between the two.
		previousVisualBurnerLength = visualBurnerLength;
		visualBurnerLength = EagleAfterburnerVisual.length(
			visualBurnerLength,
			getAfterburnerVisualLevel(1.0f),
			this.isAfterburnerActive()
		);
		previousLandingGearDeployment = landingGearDeployment;
		// Moves the deployment toward the synced retracted flag along the hydraulic timeline for
		// this airframe.
		landingGearDeployment = FighterHydraulicTimeline.advance("f16", landingGearDeployment, this.field_6011.method_12789(GEAR_RETRACTED));
		// Inputs are zero without a passenger, so the surfaces settle to neutral. The rudder
		// deflection follows roll input.
		float rollInput = this.method_5782()
			? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1.0f)) : 0.0f;
		float elevatorInput = this.method_5782()
			? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1.0f)) : 0.0f;
		visualRollControl.update(rollInput);
		visualPitchControl.update(elevatorInput);
		visualRudderControl.update(rollInput);

		// Runway effects, wheel spin and the canopy run only on the client side.
		if (this.method_37908().field_9236) {
			Vector3f forward = this.getForwardDirection();
			class_243 motion = this.method_18798();
			FighterRunway.tick(
				this,
				FighterProfile.FALCON,
				squadronTouchdown,
				wheelContact.contactMask(),
				landingGearDeployment,
				this.isWithinParticleRange(),
				F15CConfig.get().exhaustParticleDensity > 0,
				F15CConfig.get().engineSoundsEnabled
			);
			// The forward wheel speed is the dot product of horizontal velocity with the forward
			// direction, so it goes negative when rolling backward.
			wheelDynamics.tick(
				"f16",
				motion.field_1352 * forward.x() + motion.field_1350 * forward.z(),
				wheelContact.contactMask(),
				landingGearDeployment
			);
			double forwardSpeed = motion.method_37267();
			boolean canopyParked = FighterPresentationState.parked(
				this.method_24828(),
				forwardSpeed,
				this.getEngineTarget(),
				this.getEnginePower(),
				landingGearDeployment
			);
			// The canopy is treated as moving when airborne or when speed is at least 0.012.
			canopyActuator.tick("f16", canopyParked, !this.method_24828() || forwardSpeed >= 0.012);
			emitIdleExhaust();
		}
	}

	/**
	 * Uses hysteresis. Any failed precondition, or power at or below the deactivate threshold,
	 * turns the burner off. An idle burner turns on only at or above the activate threshold. With
	 * example thresholds 0.9 on and 0.7 off, power 0.8 keeps whichever state was already set.
	 */
	private void updateAfterburnerState() {
		F15CConfig config = F15CConfig.get();
		boolean active = this.field_6011.method_12789(AFTERBURNER);
		float enginePower = this.getEnginePower();
		if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(this.getHealth()) || !this.method_5782() || enginePower <= config.afterburnerDeactivatePower) {
			active = false;
		} else if (!active && enginePower >= config.afterburnerActivatePower) {
			active = true;
		}
		// Writes the tracker only when the state actually differs.
		if (active != this.field_6011.method_12789(AFTERBURNER)) this.field_6011.method_12778(AFTERBURNER, active);
	}

	@Override
	protected void updateController() {
		if (!this.method_5782()) return;
		boolean wheelSupport = hasWheelSupport();
		double airspeed = this.method_18798().method_37267();
		// Pitch is captured before the parent update so the ground pitch below starts from last
		// tick's attitude.
		float previousPitch = this.method_36455();
		// The ground flag is overridden by wheel support only when the gear is more than 0.95
		// down, so a retracting gear stops holding the aircraft.
		if (this.landingGearDeployment > 0.95f) {
			this.method_24830(wheelSupport);
		}

		// When the companion policy controls pitch, the ground pitch and roll alignment below are
		// skipped.
		boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
		FighterCommandDynamics.Frame controls = flightCommands.update(
			this.field_6012,
			FighterProfile.FALCON,
			(this.field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.FLIGHT_ENABLED) != 0,
			wheelSupport,
			runwayOwnsPitch,
			this.method_18798().method_37268(),
			landingGearDeployment,
			FighterLoadModel.mass(
				(this.field_6011.method_12789(FLIGHT_LOAD) & FighterLoadout.LOAD_ENABLED) != 0 ? this.field_6011.method_12789(FLIGHT_LOAD) : 0,
				FighterProfile.FALCON.airframeMass
			),
			getVisualWingSweep(1.0f),
			this.pressingInterpolatedX.getValue(),
			this.pressingInterpolatedZ.getValue(),
			this.pressingInterpolatedX.getSmooth(),
			this.pressingInterpolatedZ.getSmooth()
		);
		// The pressed X and Z values decay toward the command frame before the parent controller
		// consumes them.
		this.pressingInterpolatedX.decay(controls.lateral(), 1.0f);
		this.pressingInterpolatedZ.decay(controls.pitch(), 1.0f);
		super.updateController();

		if (wheelSupport && wheelContact.hasPlane()) {
			if (!runwayOwnsPitch) {
				// Pitch is worked out relative to the terrain, then the terrain pitch is added
				// back. For example, terrain 2 and previous pitch 2 give relative 0; full back
				// stick above rotation speed steps by -0.60, giving 1.4.
				float terrainPitch = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0f;
				float groundPitch = terrainPitch + F15GroundControl.pitch(
					previousPitch - terrainPitch,
					class_3532.method_15363(this.pressingInterpolatedZ.getSmooth(), -1.0f, 1.0f),
					(float)airspeed,
					F15CConfig.get()
						.groundRotationSpeed * FighterProfile.FALCON.groundRotationRatio
				);
				this.method_36457(groundPitch);
			}
		}

		if (wheelSupport && wheelContact.hasPlane() && !runwayOwnsPitch) {
			// Roll eases toward the terrain roll with factor 0.45 while the wheels are on a
			// sampled plane.
			setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45f));
		}

		// Thrust is added after the parent update so the boost stacks on this tick's computed
		// velocity.
		this.applyAfterburnerThrust();
	}

	private void sampleWheelContact() {
		wheelContact.sample(this, FighterProfile.FALCON, landingGearDeployment);
	}

	/**
	 * Resamples on every call, so callers always get fresh support but pay for a sample each time.
	 */
	private boolean hasWheelSupport() {
		sampleWheelContact();
		return wheelContact.supported();
	}

	@Override
	public boolean hasVisualStoreAmmo(String storeId) {
		return FighterStoreAmmo.has(this.field_6011.method_12789(FLIGHT_LOAD), storeId);
	}

	private void updateFlightLoad() {
		FighterLoadout.Frame state = FighterLoadout.sample(this);
		this.field_6011.method_12778(FLIGHT_LOAD, state.load());
		this.field_6011.method_12778(RESERVE_FUEL, state.reserveFuelState());
	}

	@Override
	public float getTotalUpgrade(VehicleStat stat) {
		// May be called from the superclass constructor, before this class's fields are initialized.
		float base = super.getTotalUpgrade(stat);
		// When wheelContact is still null, the plain upgrade is returned. After that, engine speed
		// is scaled by health and every stat is multiplied by the loadout factor.
		if (wheelContact == null) return base;
		if (stat == VehicleStat.ENGINE_SPEED) base *= SquadronFlight.engineScale(this.getHealth());
		float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
		return base * FighterLoadout.factor(
			stat, this.field_6011.method_12789(FLIGHT_LOAD),
			FighterProfile.FALCON, getVisualWingSweep(1.0f),
			turn, this.method_24828(), method_18798().method_37268(), landingGearDeployment
		);
	}

	protected float getInputInterpolationSteps() {
		return FighterProfile.FALCON.inputSteps;
	}

	@Override
	public float getVisualGroundCompression(float partialTicks) {
		return wheelContact.compression(partialTicks);
	}

	@Override
	public float getVisualWheelCompression(int side, float partialTicks) {
		return wheelContact.compression(side, partialTicks);
	}

	@Override
	public float getVisualNoseWheelSteer(float partialTicks) {
		return wheelContact.steering(partialTicks);
	}

	@Override
	public void toggleLandingGear(class_1657 player) {
		// Only on the server side, only for the controlling passenger, and at least 6 ticks after
		// the last accepted toggle.
		if (this.method_37908().field_9236 || player != this.method_5642() || this.field_6012 - lastGearToggleTick < 6) {
			return;
		}
		lastGearToggleTick = this.field_6012;
		boolean retracted = this.field_6011.method_12789(GEAR_RETRACTED);
		// Lowering is always allowed. Retracting needs EagleGearControl approval from wheel
		// support and clearance probed up to 0.7; otherwise the ground-lock message is shown.
		if (retracted || EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7d))) {
			this.field_6011.method_12778(GEAR_RETRACTED, !retracted);
			player.method_7353(class_2561.method_43471(retracted
				? "message.f15c.gear_down"
				: "message.f15c.gear_up"), true);
		} else {
			player.method_7353(class_2561.method_43471("message.f15c.gear_ground_lock"), true);
		}
	}

	@Override
	public boolean isGearRetracted() {
		return this.field_6011.method_12789(GEAR_RETRACTED);
	}

	@Override
	public void method_48850(List<class_2945.class_7834<?>> dataValues) {
		super.method_48850(dataValues);
		// On the snapshot's accepted sync, the gear jumps to its synced position instead of
		// animating from the default 1.0.
		if (gearInitialSnapshot.accept(this.method_37908().field_9236, this.field_6011.method_12789(GEAR_SNAPSHOT_READY))) {
			// Setting both values keeps interpolation from sweeping between the old and new
			// positions.
			landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0f : 1.0f;
		}
	}

	@Override
	protected void method_5652(class_2487 compoundTag) {
		super.method_5652(compoundTag);
		// The mark is written only when non-empty; the gear state is always saved.
		if (!squadronMark().isEmpty()) compoundTag.method_10582("SquadronTail", squadronMark());
		compoundTag.method_10556("FalconGearRetracted", isGearRetracted());
	}

	@Override
	protected void method_5749(class_2487 compoundTag) {
		super.method_5749(compoundTag);
		String mark = compoundTag.method_10558("SquadronTail");
		// A mark that does not parse is ignored, and the tracker keeps its previous value.
		if (SquadronMark.parse(mark) != null) this.field_6011.method_12778(SQUADRON_MARK, mark);
		boolean retracted = compoundTag.method_10577("FalconGearRetracted");
		this.field_6011.method_12778(GEAR_RETRACTED, retracted);
		// Both values are set so a loaded aircraft shows its gear already in place.
		landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0f : 1.0f;
	}

	private double getGroundClearance(double maxDistance) {
		// The ray starts 0.25 above the entity and reaches maxDistance below that start.
		// Subtracting 0.25 measures from the entity position, clamped at 0, and a miss gives
		// infinity. For example, maxDistance 0.7 with a hit 0.5 below the start returns 0.25.
		class_243 start = this.method_19538().method_1031(0.0d, 0.25d, 0.0d);
		class_243 end = start.method_1031(0.0d, -maxDistance, 0.0d);
		class_3965 hit = this.method_37908().method_17742(new class_3959(
			start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this
		));
		return hit.method_17783() == class_239.class_240.field_1333
			? Double.POSITIVE_INFINITY
			: Math.max(0.0d, start.field_1351 - hit.method_17784().field_1351 - 0.25d);
	}
	private void applyAfterburnerThrust() {
		float level = this.getCombinedAfterburnerLevel(1.0f);
		// The level is the mean of both ramps; values at or under 0.001 add no thrust.
		if (level <= 1.0E-3f) return;
		F15CConfig config = F15CConfig.get();
		// Assist = enginePower² × ENGINE_SPEED × (multiplier - 1) × level × takeoff factor. For
		// example, power 1, stat 0.05, multiplier 1.5, level 1 and factor 1 add 0.025 along the
		// forward direction.
		float power = (float)(Math.pow(this.getEnginePower(), 2.0) * this.getProperties().get(VehicleStat.ENGINE_SPEED));
		FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
		float motionAssist = power * (config.afterburnerThrustMultiplier - 1.0f) * level * takeoff.thrustFactor();
		Vector3f axis = this.getForwardDirection().mul(motionAssist);
		// Only an upward component is scaled by the takeoff policy; a downward one is left as is.
		if (axis.y() > 0.0f) {
			axis.y *= takeoff.upwardFactor();
		}
		this.method_18799(this.method_18798().method_1031(axis.x(), axis.y(), axis.z()));
	}

	@Override
	public float consumeFuel(float value) {
		// The parent consumes whatever amount FighterDropTank.consume returns for the requested
		// value.
		return super.consumeFuel(FighterDropTank.consume(
			this, value, this.field_5974
		));
	}

	@Override
	public float getFuelUtilization() {
		float native_ = super.getFuelUtilization();
		// The client reads the synced reserve, while the server computes it from installed tanks.
		// Any reserve above 0 reports full utilization.
		int reserve = this.method_37908().field_9236
			? this.field_6011.method_12789(RESERVE_FUEL)
			: FighterDropTank.fuel(FighterDropTank.installed(this));
		return reserve > 0 ? 1.0f : native_;
	}

	@Override
	public boolean isFuelLow() {
		int reserve = this.method_37908().field_9236
			? this.field_6011.method_12789(RESERVE_FUEL)
			: FighterDropTank.fuel(FighterDropTank.installed(this));
		// A reserve above 900 suppresses the low-fuel state; otherwise the parent decides.
		return reserve > 900 ? false : super.isFuelLow();
	}

	@Override
	public float getFuelConsumption() {
		float base = super.getFuelConsumption();
		// Linear blend by afterburner level: level 0 keeps base consumption, and level 1 applies
		// the config multiplier. For example, level 0.5 with multiplier 3 gives 2× base.
		float multiplier = class_3532.method_16439(
			this.getCombinedAfterburnerLevel(1.0f), 1.0f, F15CConfig.get().afterburnerFuelMultiplier
		);
		return base * multiplier;
	}

	private void emitIdleExhaust() {
		F15CConfig config = F15CConfig.get();
		// Idle smoke appears every 7th tick only, without afterburner, within particle range,
		// above 0.05 power and with a positive density setting.
		if (this.isAfterburnerActive()
			|| this.field_6012 % 7 != 0
			|| !this.isWithinParticleRange()
			|| this.getEnginePower() <= 0.05f
			|| config.exhaustParticleDensity <= 0) {
			return;
		}

		Matrix4f transform = this.getVehicleTransform();
		Matrix3f normalTransform = this.getVehicleNormalTransform();
		class_243 motion = this.method_18798();
		// There is a single emitter at x=0, with the nozzle position scaled by 1.25.
		float[] positions = new float[]{0.0f};
		for (float x : positions) {
			Vector4f position = transformPosition(transform, x * 1.25f, 1.5007674f * 1.25f, -5.5914173f * 1.25f);
			// Smoke velocity is a small rearward push plus the aircraft's motion, so it leaves the
			// nozzle instead of lagging behind it. Position jitter is ±0.02 on x and y.
			Vector3f exhaust = transformVector(normalTransform, 0.0f, 0.0f, -0.055f);
			double offsetX = (this.field_5974.method_43058() - 0.5d) * 0.04d;
			double offsetY = (this.field_5974.method_43058() - 0.5d) * 0.04d;
			this.method_37908().method_8406(
				class_2398.field_11251,
				position.x() + offsetX, position.y() + offsetY, position.z(),
				exhaust.x() + motion.field_1352, exhaust.y() + motion.field_1351, exhaust.z() + motion.field_1350
			);
		}
	}

	@Override
	public boolean isAfterburnerActive() {
		return this.field_6011.method_12789(AFTERBURNER);
	}

	public float getLeftAfterburnerLevel(float tickDelta) {
		// tickDelta is clamped to 0..1 before sampling; the same clamp applies to every
		// interpolated getter below.
		return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
	}

	public float getRightAfterburnerLevel(float tickDelta) {
		return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
	}

	@Override
	public float getAfterburnerVisualLevel(float tickDelta) {
		return exhaustEnvelope.sample(tickDelta);
	}

	@Override
	public float getAfterburnerVisualLength(float tickDelta) {
		return class_3532.method_16439(
			EagleHandling.clamp(tickDelta, 0, 1),
			previousVisualBurnerLength,
			visualBurnerLength
		);
	}

	@Override
	public float getLandingGearDeployment(float tickDelta) {
		return class_3532.method_16439(EagleHandling.clamp(tickDelta, 0, 1),
			previousLandingGearDeployment, landingGearDeployment);
	}

	@Override
	public float getWheelRotation(float tickDelta, float radius) {
		return wheelDynamics.rotation(0, tickDelta, radius);
	}

	@Override
	public float getVisualWheelRotation(int wheel, float partialTicks, float radius) {
		return wheelDynamics.rotation(wheel, partialTicks, radius);
	}

	@Override
	public float getVisualCanopyOpening(float partialTicks) {
		return canopyActuator.opening(partialTicks);
	}

	@Override
	public float getVisualCanopyLift(float partialTicks) {
		return canopyActuator.lift("f16", partialTicks);
	}

	@Override
	public float getVisualCanopyTravel(float partialTicks) {
		return canopyActuator.travel(partialTicks);
	}

	@Override
	public float getVisualRollControl(float tickDelta) {
		return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
	}

	@Override
	public float getVisualPitchControl(float tickDelta) {
		return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
	}

	@Override
	public float getVisualRudderControl(float tickDelta) {
		return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
	}

	private float getCombinedAfterburnerLevel(float tickDelta) {
		return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
	}

	protected class_3414 getEngineStartSound() {
		return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0f ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
	}

	/**
	 * The looping engine sound is silent at volume 0.
	 */
	protected class_3414 getEngineSound() {
		return ModernFightersSounds.SILENCE.get();
	}

	protected float getEngineVolume() {
		return 0.0f;
	}

	protected float getEnginePitch() {
		// Example: power 0.5 with full afterburner gives 0.48 + 0.16 + 0.12 = 0.76.
		return 0.48f + this.getEnginePower() * 0.32f + this.getCombinedAfterburnerLevel(1.0f) * 0.12f;
	}

	protected float getEngineReactionSpeed() {
		return FighterProfile.FALCON.engineSpoolSteps;
	}

	protected float getBaseTrailWidth(Matrix4f transform, int side, TrailDescriptor descriptor) {
		// There is no trail with wheel support or under 1.0 clearance. The probe is 1.5 long, so a
		// miss yields infinity and allows trails.
		if (hasWheelSupport() || getGroundClearance(1.5d) < 1.0d) {
			return 0.0f;
		}
		// Uses the larger of velocity length and speed-vector length. For example, speed 1.075
		// passes 0.5 to smooth before the 0.65 scale.
		double speed = Math.max(this.method_18798().method_1033(), this.getSpeedVector().method_1033());
		return EagleHandling.smooth(((float)speed - 0.8f) / 0.55f) * 0.65f;
	}

	public double getZoom() {
		return FighterProfile.FALCON.cameraDistance;
	}
}
