/*
 * Extends AirplaneEntity into a jet with a hysteresis-controlled afterburner, retractable landing
 * gear with animated deployment, a banner-applied tail mark, drop-tank fuel and handling that
 * depends on the loadout. Each m_8119_ tick samples wheel contact and publishes the loadout into
 * FLIGHT_LOAD, runs the superclass tick, refreshes the afterburner flag and loadout, and then
 * advances the ramps, gear, control-surface actuators and, when m_9236_().f_46443_ is true, the
 * runway, wheel, canopy and exhaust effects. Values other code reads are held in synced data
 * accessors. Animation state is kept as previous/current pairs so the getters can blend them by
 * tick delta. updateController acts only while m_20160_() is true: it shapes pilot commands,
 * aligns the airframe with the ground and adds afterburner thrust last.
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

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class GripenEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
	/**
	 * Written only by updateAfterburnerState and read through isAfterburnerActive, so the ramps,
	 * exhaust, particles and fuel use all follow this one flag.
	 */
	private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Reserve fuel level taken from the loadout sample; the fuel getters read it only when
	 * m_9236_().f_46443_ is true and otherwise compute it from the installed drop tank.
	 */
	private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Starts false in m_8097_ and is set true in the constructor only when world.f_46443_ is
	 * false; gearInitialSnapshot consults it when synced values arrive.
	 */
	private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Loadout bitfield: bit 0x4000 selects the airframe input smoothing and flight-command
	 * profile, and bit 0x8000 decides whether the whole value or 0 goes to FighterLoadModel.mass.
	 */
	private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * The step count of 14 is replaced by config afterburnerRampTicks in the constructor and again
	 * on every tick, so a config change applies to live aircraft.
	 */
	private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14);
	private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14);
	/**
	 * Roll and pitch surfaces settle over 6 steps and the rudder over 12, so the rudder trails the
	 * roll input it also follows.
	 */
	private final FighterControlActuator visualRollControl = new FighterControlActuator(6F);
	private final FighterControlActuator visualPitchControl = new FighterControlActuator(6F);
	private final FighterControlActuator visualRudderControl = new FighterControlActuator(12F);
	/**
	 * Starting at -20 lets the first toggle at tick 0 pass the 6-tick gap, since 0 - (-20) = 20.
	 */
	private int lastGearToggleTick = -20;
	/**
	 * 1 means fully down and 0 fully retracted; it is kept with the previous tick's value for
	 * interpolation and moves toward GEAR_RETRACTED each tick.
	 */
	private float landingGearDeployment = 1f;
	private float previousLandingGearDeployment = 1f;
	private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
	private final FighterGroundContact wheelContact = new FighterGroundContact();
	/**
	 * Defaults to the empty string, which means no mark; saving skips it while it is empty.
	 */
	private static final EntityDataAccessor<String> SQUADRON_MARK =
		SynchedEntityData.m_135353_(GripenEntity.class, EntityDataSerializers.f_135030_);

	@Override
	public String squadronMark() {
		return this.f_19804_.m_135370_(SQUADRON_MARK);
	}

	/**
	 * A banner in hand applies a tail mark; any other item goes to the superclass interaction.
	 */
	@Override
	public InteractionResult m_6096_(Player player, InteractionHand hand) {
		if (player.m_21120_(hand).m_41720_() instanceof BannerItem) {
			// Tail markings can only be applied to an unoccupied, parked aircraft
			if (this.m_20160_() || player.m_5833_() || !player.m_36326_() || (!this.m_20096_() && !this.hasWheelSupport())
				|| this.m_20184_().m_165925_() >= .003
				|| this.getEnginePower() >= .08F) {
				return InteractionResult.FAIL;
			}
			// Only the side where f_46443_ is false writes the mark, but both sides return SUCCESS
			// so the interaction is consumed on both.
			if (!this.m_9236_().f_46443_) {
				this.f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand)));
			}
			return InteractionResult.SUCCESS;
		}
		return super.m_6096_(player, hand);
	}
	/**
	 * Each helper below keeps its own per-entity state and is advanced only from m_8119_.
	 */
	private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
	private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
	private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
	private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
	private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
	/**
	 * Flame length is smoothed once per tick by EagleAfterburnerVisual from the envelope sampled
	 * at tickDelta 1, and it keeps the previous value for blending.
	 */
	private float visualBurnerLength;
	private float previousVisualBurnerLength;

	/**
	 * The syncing flag is raised only after the super call, which overrides the false default that
	 * m_8097_ assigns.
	 */
	public GripenEntity(EntityType<? extends AircraftEntity> entityType, Level world) {
		super(entityType, world, true);
		if (!world.f_46443_) {
			this.f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
		}
		int steps = F15CConfig.get().afterburnerRampTicks;
		this.leftAfterburnerRamp.setSteps(steps);
		this.rightAfterburnerRamp.setSteps(steps);
		this.visualRollControl.setSteps(6F);
		this.visualPitchControl.setSteps(6F);
		this.visualRudderControl.setSteps(12F);
	}

	/**
	 * Gives every accessor its starting value: afterburner off, gear down, no reserve fuel,
	 * snapshot not ready, no load bits, empty mark.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(AFTERBURNER, false);
		this.f_19804_.m_135372_(GEAR_RETRACTED, false);
		this.f_19804_.m_135372_(RESERVE_FUEL, 0);
		this.f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
		this.f_19804_.m_135372_(FLIGHT_LOAD, 0);
		this.f_19804_.m_135372_(SQUADRON_MARK, "");
	}

	public Item asItem() {
		return F15CImmersiveAircraft.GRIFFIN_ITEM.get();
	}

	@Override
	public void m_19956_(Entity passenger, MoveFunction updater) {
		super.m_19956_(passenger, updater);
		FighterPilotSeating.position(this, passenger, updater);
	}

	@Override
	public VehicleInventoryDescription getInventoryDescription() {
		return FighterWeaponSlots.restrict(super.getInventoryDescription());
	}

	@Override
	public void m_8119_() {
		FighterDropTank.refill(this);
		FighterWeaponSlots.ejectUnsupported(this);
		// Wheel contact is sampled before anything else so contactMask() and supported() reflect
		// this tick's gear deployment.
		this.sampleWheelContact();
		if (!this.m_9236_().f_46443_) {
			// The loadout is published before super.m_8119_() so that the 0x4000 and 0x8000 bits
			// used by the input smoothing and updateController are current.
			this.updateFlightLoad();
		}
		// Load flag 0x4000 switches input smoothing to the airframe profile
		float inputSteps = (this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0
			? FighterProfile.GRIFFIN.inputSteps : 10F;
		// All three pressing axes share one step count, 10 unless the profile flag is set.
		this.pressingInterpolatedX.setSteps(inputSteps);
		this.pressingInterpolatedY.setSteps(inputSteps);
		this.pressingInterpolatedZ.setSteps(inputSteps);
		super.m_8119_();
		if (!this.m_9236_().f_46443_) {
			this.updateAfterburnerState();
			// The loadout is refreshed again after the superclass tick so stores or fuel changed
			// during the tick are synced the same tick.
			this.updateFlightLoad();
		}
		int steps = F15CConfig.get().afterburnerRampTicks;
		this.leftAfterburnerRamp.setSteps(steps);
		this.rightAfterburnerRamp.setSteps(steps);
		// Both ramps move toward the same 0/1 target, so the combined level is their plain
		// average.
		float target = this.isAfterburnerActive() ? 1f : 0f;
		this.leftAfterburnerRamp.update(target);
		this.rightAfterburnerRamp.update(target);
		this.exhaustEnvelope.tick(this.isAfterburnerActive());
		// The previous length is saved before the new one is computed so
		// getAfterburnerVisualLength can blend between them.
		this.previousVisualBurnerLength = this.visualBurnerLength;
		this.visualBurnerLength = EagleAfterburnerVisual.length(
			this.visualBurnerLength, this.getAfterburnerVisualLevel(1f),
			this.isAfterburnerActive());
		// The same previous/current pattern is used for gear deployment, advanced on the "jas39"
		// timeline toward the synced retraction flag.
		this.previousLandingGearDeployment = this.landingGearDeployment;
		this.landingGearDeployment = FighterHydraulicTimeline.advance(
			"jas39", this.landingGearDeployment, this.f_19804_.m_135370_(GEAR_RETRACTED));
		// With m_20160_() false the targets drop to 0, so the surfaces relax to neutral.
		float rollTarget = this.m_20160_()
			? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1f)) : 0f;
		float pitchTarget = this.m_20160_()
			? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1f)) : 0f;
		this.visualRollControl.update(rollTarget);
		this.visualPitchControl.update(pitchTarget);
		// The rudder has no separate input and follows the roll target.
		this.visualRudderControl.update(rollTarget);
		if (this.m_9236_().f_46443_) {
			Vector3f wheelForward = this.getForwardDirection();
			Vec3 wheelVelocity = this.m_20184_();
			FighterRunway.tick(this, FighterProfile.GRIFFIN, this.squadronTouchdown,
				this.wheelContact.contactMask(), this.landingGearDeployment,
				this.isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
				F15CConfig.get().engineSoundsEnabled);
			// Wheel speed is velocity projected onto the forward direction in x/z; for velocity
			// (0.3, 0, 0.4) and forward (0.6, 0, 0.8) it is 0.18 + 0.32 = 0.5.
			this.wheelDynamics.tick("jas39",
				wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
				this.wheelContact.contactMask(), this.landingGearDeployment);
			double canopySpeed = wheelVelocity.m_165924_();
			boolean canopyParked = FighterPresentationState.parked(this.m_20096_(), canopySpeed,
				this.getEngineTarget(), this.getEnginePower(), this.landingGearDeployment);
			// The canopy is reported as moving when m_20096_() is false or the speed is at least
			// .012.
			this.canopyActuator.tick("jas39", canopyParked,
				!this.m_20096_() || canopySpeed >= .012);
			this.emitIdleExhaust();
		}
	}

	/**
	 * Uses hysteresis: config, health, m_20160_() or power at or below the deactivate threshold
	 * force the afterburner off, and it turns on only when it is off and power reaches the
	 * activate threshold. With thresholds 0.9 and 0.95, a power of 0.93 keeps whatever state it
	 * already had.
	 */
	private void updateAfterburnerState() {
		F15CConfig config = F15CConfig.get();
		boolean active = this.f_19804_.m_135370_(AFTERBURNER);
		float enginePower = this.getEnginePower();
		if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(this.getHealth())
			|| !this.m_20160_() || enginePower <= config.afterburnerDeactivatePower) {
			active = false;
		} else if (!active && enginePower >= config.afterburnerActivatePower) {
			active = true;
		}
		// The flag is written only on change, so an unchanged state is not sent again.
		if (active != this.f_19804_.m_135370_(AFTERBURNER)) {
			this.f_19804_.m_135381_(AFTERBURNER, active);
		}
	}

	@Override
	protected void updateController() {
		// Without m_20160_() the aircraft gets neither controller input nor afterburner thrust.
		if (!this.m_20160_()) {
			return;
		}
		boolean grounded = this.hasWheelSupport();
		double speed = this.m_20184_().m_165924_();
		// Pitch is captured before the superclass can change it, so ground alignment starts from
		// this tick's original pitch.
		float previousPitch = this.m_146909_();
		// m_6853_ is fed the wheel-support result only while the gear is more than 95% down.
		if (this.landingGearDeployment > .95F) {
			this.m_6853_(grounded);
		}

		boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
		// Mass uses the full FLIGHT_LOAD value only when bit 0x8000 is set and otherwise 0; the
		// frame that comes back holds limited lateral and pitch commands.
		FighterCommandDynamics.Frame commands = this.flightCommands.update(this.f_19797_,
			FighterProfile.GRIFFIN, (this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0,
			grounded, runwayOwnsPitch, this.m_20184_().m_165925_(),
			this.landingGearDeployment,
			FighterLoadModel.mass((this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0
				? this.f_19804_.m_135370_(FLIGHT_LOAD) : 0, FighterProfile.GRIFFIN.airframeMass),
			this.getVisualWingSweep(1f), this.pressingInterpolatedX.getValue(),
			this.pressingInterpolatedZ.getValue(), this.pressingInterpolatedX.getSmooth(),
			this.pressingInterpolatedZ.getSmooth());
		// The raw pressing values decay toward the shaped commands before the superclass reads
		// them.
		this.pressingInterpolatedX.decay(commands.lateral(), 1f);
		this.pressingInterpolatedZ.decay(commands.pitch(), 1f);
		super.updateController();
		// On wheels with a terrain plane, and when the runway helper does not own pitch, pitch
		// becomes terrain pitch plus F15GroundControl's result. That result uses the offset from
		// terrain, the smoothed stick clamped to [-1, 1], the speed and the config rotation speed
		// times the profile ratio.
		if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
			float terrain = this.wheelContact.hasPlane() ? this.wheelContact.terrainPitch() : 0f;
			this.m_146926_(terrain + F15GroundControl.pitch(previousPitch - terrain,
				Mth.m_14036_(this.pressingInterpolatedZ.getSmooth(), -1f, 1f), (float) speed,
				F15CConfig.get().groundRotationSpeed * FighterProfile.GRIFFIN.groundRotationRatio));
		}
		// Roll moves toward terrain roll with factor .45 under the same conditions.
		if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
			this.setZRot(FighterGroundSupport.approach(
				this.getRoll(), this.wheelContact.terrainRoll(), .45F));
		}
		// Thrust is added after the superclass so its velocity change is not overwritten by the
		// normal controller.
		this.applyAfterburnerThrust();
	}

	private void sampleWheelContact() {
		this.wheelContact.sample(this, FighterProfile.GRIFFIN, this.landingGearDeployment);
	}

	/**
	 * Every call resamples the wheel contact, so this is not a cached read.
	 */
	private boolean hasWheelSupport() {
		this.sampleWheelContact();
		return this.wheelContact.supported();
	}

	@Override
	public boolean hasVisualStoreAmmo(String ammo) {
		return FighterStoreAmmo.has(this.f_19804_.m_135370_(FLIGHT_LOAD), ammo);
	}

	/**
	 * Loadout value and reserve fuel come from one FighterLoadout sample so the two stay
	 * consistent.
	 */
	private void updateFlightLoad() {
		FighterLoadout.Frame loadout = FighterLoadout.sample(this);
		this.f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
		this.f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
	}

	@Override
	public float getTotalUpgrade(VehicleStat stat) {
		float nativeUpgrade = super.getTotalUpgrade(stat);
		// Called from the superclass constructor before fields are initialised
		if (this.wheelContact == null) {
			return nativeUpgrade;
		}
		// Engine speed is scaled by health before the loadout factor.
		if (stat == VehicleStat.ENGINE_SPEED) {
			nativeUpgrade *= SquadronFlight.engineScale(this.getHealth());
		}
		// The turn demand comes from the smoothed roll and pitch inputs, and the loadout factor
		// scales every stat by load, sweep, ground state, speed and gear.
		float turn = FighterLoadModel.turn(this.pressingInterpolatedX.getSmooth(),
			this.pressingInterpolatedZ.getSmooth());
		return nativeUpgrade * FighterLoadout.factor(stat, this.f_19804_.m_135370_(FLIGHT_LOAD),
			FighterProfile.GRIFFIN, this.getVisualWingSweep(1f),
			turn, this.m_20096_(), this.m_20184_().m_165925_(),
			this.landingGearDeployment);
	}

	/**
	 * Uses the airframe profile value regardless of the FLIGHT_LOAD bits.
	 */
	protected float getInputInterpolationSteps() {
		return FighterProfile.GRIFFIN.inputSteps;
	}

	@Override
	public float getVisualGroundCompression(float partial) {
		return this.wheelContact.compression(partial);
	}

	@Override
	public float getVisualWheelCompression(int wheel, float partial) {
		return this.wheelContact.compression(wheel, partial);
	}

	@Override
	public float getVisualNoseWheelSteer(float partial) {
		return this.wheelContact.steering(partial);
	}

	/**
	 * Ignored when f_46443_ is true, when the caller is not m_6688_(), or within 6 ticks of the
	 * last toggle. Lowering is never blocked. Retracting needs EagleGearControl.canRetract to
	 * accept the wheel support and the clearance probed up to 0.7.
	 */
	@Override
	public void toggleLandingGear(Player pilot) {
		if (this.m_9236_().f_46443_ || pilot != this.m_6688_() || this.f_19797_ - this.lastGearToggleTick < 6) {
			return;
		}
		this.lastGearToggleTick = this.f_19797_;
		boolean retracted = this.f_19804_.m_135370_(GEAR_RETRACTED);
		if (!retracted && !EagleGearControl.canRetract(this.hasWheelSupport(), this.getGroundClearance(0.7D))) {
			pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
			return;
		}
		this.f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
		// A true value of retracted means the gear is now coming down, hence gear_down.
		pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
	}

	@Override
	public boolean isGearRetracted() {
		return this.f_19804_.m_135370_(GEAR_RETRACTED);
	}

	/**
	 * When the snapshot accepts, both deployment values snap to the synced gear state, so the gear
	 * appears in place instead of animating from the default of fully down.
	 */
	@Override
	public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
		super.m_269505_(values);
		if (this.gearInitialSnapshot.accept(this.m_9236_().f_46443_, this.f_19804_.m_135370_(GEAR_SNAPSHOT_READY))) {
			this.landingGearDeployment
				= this.previousLandingGearDeployment = this.isGearRetracted()
					? 0f : 1f;
		}
	}

	/**
	 * The mark is written only when it is non-empty; the gear state is always written.
	 */
	@Override
	protected void m_7380_(CompoundTag nbt) {
		super.m_7380_(nbt);
		if (!this.squadronMark().isEmpty()) {
			nbt.m_128359_("SquadronTail", this.squadronMark());
		}
		nbt.m_128379_("GriffinGearRetracted", this.isGearRetracted());
	}

	/**
	 * A stored string that SquadronMark.parse rejects leaves the current mark unchanged. Gear
	 * deployment snaps to the loaded state so it does not animate after loading.
	 */
	@Override
	protected void m_7378_(CompoundTag nbt) {
		super.m_7378_(nbt);
		String mark = nbt.m_128461_("SquadronTail");
		if (SquadronMark.parse(mark) != null) {
			this.f_19804_.m_135381_(SQUADRON_MARK, mark);
		}
		boolean retracted = nbt.m_128471_("GriffinGearRetracted");
		this.f_19804_.m_135381_(GEAR_RETRACTED, retracted);
		this.landingGearDeployment = this.previousLandingGearDeployment
			= retracted ? 0f : 1f;
	}

	/**
	 * Casts from 0.25 above the position down by maximumDistance; a miss returns positive
	 * infinity. A hit 0.5 below the start gives 0.5 - 0.25 = 0.25, and results are floored at 0.
	 */
	private double getGroundClearance(double maximumDistance) {
		Vec3 start = this.m_20182_().m_82520_(0D, 0.25D, 0D);
		Vec3 end = start.m_82520_(0D, -maximumDistance, 0D);
		BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
			start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this
		));
		if (hit.m_6662_() == HitResult.Type.MISS) {
			return Double.POSITIVE_INFINITY;
		}
		return Math.max(0D, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25D);
	}

	/**
	 * Extra thrust = power² × ENGINE_SPEED × (multiplier - 1) × ramp × thrustFactor. Power 1,
	 * speed 0.05, multiplier 1.6, ramp 0.5 and factor 1 give 0.015 along the forward direction.
	 */
	private void applyAfterburnerThrust() {
		float ramp = this.getCombinedAfterburnerLevel(1f);
		if (ramp <= 0.001f) {
			return;
		}

		F15CConfig config = F15CConfig.get();
		float baseThrust = (float) (Math.pow(this.getEnginePower(), 2f)
			* this.getProperties().get(VehicleStat.ENGINE_SPEED));
		FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
		float extraThrust = baseThrust
			* (config.afterburnerThrustMultiplier - 1f) * ramp
			* takeoff.thrustFactor();
		Vector3f direction = this.getForwardDirection().mul(extraThrust);
		// Only an upward component is scaled by the takeoff policy; a downward one is left as is.
		if (direction.y() > 0f) {
			direction.y *= takeoff.upwardFactor();
		}
		this.m_20256_(this.m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
	}

	@Override
	public float consumeFuel(float consumption) {
		// The consumption passes through FighterDropTank.consume, and its result goes to the
		// superclass.
		return super.consumeFuel(FighterDropTank.consume(this, consumption, this.f_19796_));
	}

	@Override
	public float getFuelUtilization() {
		float nativeFuel = super.getFuelUtilization();
		// The reserve comes from the synced value when f_46443_ is true; otherwise it is computed
		// from the installed tank. Any positive reserve reports full utilization.
		int reserve = this.m_9236_().f_46443_
			? this.f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
		return reserve > 0 ? 1f : nativeFuel;
	}

	@Override
	public boolean isFuelLow() {
		int reserve = this.m_9236_().f_46443_
			? this.f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
		// A reserve above 900 suppresses the low-fuel state.
		return reserve > 900 ? false : super.isFuelLow();
	}

	@Override
	public float getFuelConsumption() {
		float normal = super.getFuelConsumption();
		// Interpolates from 1 to the config multiplier by afterburner level; level 0.5 with
		// multiplier 3 gives 2.
		float multiplier = Mth.m_14179_(this.getCombinedAfterburnerLevel(1f), 1f,
			F15CConfig.get().afterburnerFuelMultiplier);
		return normal * multiplier;
	}

	private void emitIdleExhaust() {
		F15CConfig config = F15CConfig.get();
		// Idle smoke runs only with the afterburner off, on every 7th tick, within particle range,
		// above 0.05 power and with a particle density above 0.
		if (this.isAfterburnerActive() || this.f_19797_ % 7 != 0
			|| !this.isWithinParticleRange() || this.getEnginePower() <= 0.05F
			|| config.exhaustParticleDensity <= 0) {
			return;
		}

		Matrix4f transform = this.getVehicleTransform();
		Matrix3f normalTransform = this.getVehicleNormalTransform();
		Vec3 vehicleVelocity = this.m_20184_();
		// There is a single centreline lane; the nozzle offset is scaled by 1.25 in all three
		// axes.
		float[] nozzleLanes = new float[] { 0F };
		float exhaustScale = 1.25F;
		for (float x : nozzleLanes) {
			Vector4f position = transformPosition(transform, x * exhaustScale, 1.8253303F * exhaustScale, -5.79F * exhaustScale);
			Vector3f exhaust = transformVector(normalTransform, 0F, 0F, -0.055F);
			// The jitter stays within ±0.02 on x and y. Adding the vehicle velocity makes the
			// smoke leave with the aircraft's motion.
			double jitterX = (this.f_19796_.m_188500_() - 0.5D) * 0.04D;
			double jitterY = (this.f_19796_.m_188500_() - 0.5D) * 0.04D;
			this.m_9236_().m_7106_(ParticleTypes.f_123762_, position.x() + jitterX, position.y() + jitterY, position.z(),
						 exhaust.x() + vehicleVelocity.f_82479_, exhaust.y() + vehicleVelocity.f_82480_,
						 exhaust.z() + vehicleVelocity.f_82481_);
		}
	}

	@Override
	public boolean isAfterburnerActive() {
		return this.f_19804_.m_135370_(AFTERBURNER);
	}

	public float getLeftAfterburnerLevel(float tickDelta) {
		// Clamping tickDelta to [0, 1] keeps the interpolation between the two stored ramp values.
		return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
	}

	public float getRightAfterburnerLevel(float tickDelta) {
		return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
	}

	@Override
	public float getAfterburnerVisualLevel(float tickDelta) {
		return this.exhaustEnvelope.sample(tickDelta);
	}

	@Override
	public float getAfterburnerVisualLength(float tickDelta) {
		// Blends the previous and current flame lengths stored by m_8119_.
		return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f),
			this.previousVisualBurnerLength, this.visualBurnerLength);
	}

	@Override
	public float getLandingGearDeployment(float tickDelta) {
		return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f),
			this.previousLandingGearDeployment, this.landingGearDeployment);
	}

	@Override
	public float getWheelRotation(float tickDelta, float radius) {
		// Uses wheel index 0's rotation.
		return this.wheelDynamics.rotation(0, tickDelta, radius);
	}

	@Override
	public float getVisualWheelRotation(int wheel, float partialTick, float radius) {
		return this.wheelDynamics.rotation(wheel, partialTick, radius);
	}

	@Override
	public float getVisualCanopyOpening(float partialTick) {
		return this.canopyActuator.opening(partialTick);
	}

	@Override
	public float getVisualCanopyLift(float partialTick) {
		return this.canopyActuator.lift("jas39", partialTick);
	}

	@Override
	public float getVisualCanopyTravel(float partialTick) {
		return this.canopyActuator.travel(partialTick);
	}

	@Override
	public float getVisualRollControl(float tickDelta) {
		return this.visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
	}

	@Override
	public float getVisualPitchControl(float tickDelta) {
		return this.visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
	}

	@Override
	public float getVisualRudderControl(float tickDelta) {
		return this.visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
	}

	/**
	 * Both ramps share one target, so this average moves like either ramp alone.
	 */
	private float getCombinedAfterburnerLevel(float tickDelta) {
		return (this.getLeftAfterburnerLevel(tickDelta) + this.getRightAfterburnerLevel(tickDelta)) * 0.5F;
	}

	/**
	 * Silence is used when engine sounds are disabled or the volume is 0.
	 */
	protected SoundEvent getEngineStartSound() {
		return F15CConfig.get().engineSoundsEnabled
			&& F15CConfig.get().engineSoundVolume > 0F
			? ModernFightersSounds.START.get()
			: ModernFightersSounds.SILENCE.get();
	}

	/**
	 * The superclass engine loop is replaced by silence at zero volume.
	 */
	protected SoundEvent getEngineSound() {
		return ModernFightersSounds.SILENCE.get();
	}

	protected float getEngineVolume() {
		return 0F;
	}
	protected float getEnginePitch() {
		// Ranges from 0.48 at idle to 0.48 + 0.32 + 0.12 = 0.92 at full power with a full
		// afterburner.
		return 0.48F + this.getEnginePower() * 0.32F + this.getCombinedAfterburnerLevel(1f) * 0.12F;
	}
	protected float getEngineReactionSpeed() {
		return FighterProfile.GRIFFIN.engineSpoolSteps;
	}

	protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
		// No trail is drawn on wheels or under 1.0 clearance; a probe miss returns infinity, so
		// trails are allowed. This also resamples the wheel contact.
		if (this.hasWheelSupport() || this.getGroundClearance(1.5D) < 1.0D) {
			return 0F;
		}
		double speed = Math.max(this.m_20184_().m_82553_(), this.getSpeedVector().m_82553_());
		// Width grows from speed 0.80 across a 0.55 span, so a speed of 1.35 gives smooth(1) ×
		// 0.65; the larger of the two speed vectors is used.
		return EagleHandling.smooth(((float) speed - 0.80F) / 0.55F) * 0.65F;
	}

	public double getZoom() {
		return FighterProfile.GRIFFIN.cameraDistance;
	}
}
