/*
 * Adds afterburners, retractable landing gear, wheel contact, drop-tank fuel, tail markings and
 * weapon-bay animation to an immersive_aircraft airplane, leaving each concrete jet to supply only
 * its SquadronType profile and item. Server-side state travels to clients through synced data
 * accessors: afterburner, gear, reserve fuel, flight load bits, tail mark and bay pulse. Each tick
 * the server samples the loadout before and after the superclass tick, and updates afterburner
 * state after it. Both sides then advance ramps and actuators; clients alone run the runway, wheel
 * and canopy presentation. Renderers read everything back through the partial-tick getters, which
 * interpolate between the previous and current tick values.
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

public abstract class SquadronJetEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
  /**
   * Latched afterburner state, written only by updateAfterburnerState on the server and read on
   * both sides by isAfterburnerActive.
   */
  private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135035_);
  private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135028_);
  /**
   * Defaults to false in m_8097_ but the constructor sets it true on the server, so
   * gearInitialSnapshot only sees true once the server's values have arrived.
   */
  private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135035_);
  /**
   * Packed loadout word from FighterLoadout; bits 0x4000 and 0x8000 act as flags and the whole
   * word also feeds FighterStoreAmmo and FighterLoadout.factor.
   */
  private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135028_);
  private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14);
  private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14);
  private final FighterControlActuator visualRollControl = new FighterControlActuator(8F);
  private final FighterControlActuator visualPitchControl = new FighterControlActuator(8F);
  private final FighterControlActuator visualRudderControl = new FighterControlActuator(14F);

  /**
   * Starts at -20 so the first gear toggle is never blocked by the six-tick debounce.
   */
  private int lastGearToggleTick = -20;
  /**
   * 1 means gear fully down and 0 fully retracted; the previous value is kept for render
   * interpolation.
   */
  private float landingGearDeployment = 1F;
  private float previousLandingGearDeployment = 1F;
  private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
  private final FighterGroundContact wheelContact = new FighterGroundContact();

  protected abstract SquadronType typeProfile();
  protected abstract Item aircraftItem();

  private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_135030_);
  @Override
  public String squadronMark() {
    return f_19804_.m_135370_(SQUADRON_MARK);
  }
 
 private static final EntityDataAccessor<Long> BAY_PULSE = SynchedEntityData.m_135353_(SquadronJetEntity.class, EntityDataSerializers.f_244073_);
 /**
  * Stores the current m_46467_ tick count as the pulse start, so the bay animation runs from the
  * tick the pulse was sent.
  */
 public void pulseBay() {
   f_19804_.m_135381_(BAY_PULSE, this.m_9236_().m_46467_());
 }
 // Opens within the first ticks of a 17-tick pulse and closes over its last seven ticks
 @Override
 public float bayOpening(float partial) {
   long start = f_19804_.m_135370_(BAY_PULSE);
   long age = this.m_9236_().m_46467_() - start;
   // The -1 default means no pulse has ever been sent; a negative age or one of 17 or more ticks
   // keeps the bay shut.
   if (start < 0 || age < 0 || age >= 17) {
     return 0;
   }
   // Example: age 0, partial 0 gives min(0.5, 17/7) = 0.5; at t=1 it reaches 1; at t=13 it is 4/7
   // ≈ 0.57; at t=16.5 it is about 0.07.
   float t = age + Math.max(0, Math.min(1, partial));
   return Math.max(0, Math.min(1, Math.min((t + 1) / 2, (17 - t) / 7)));
 }

  @Override
  public InteractionResult m_6096_(Player player, InteractionHand hand) {
    if(player.m_21120_(hand).m_41720_() instanceof BannerItem) {
      // Painting a tail needs an empty, parked jet: horizontal speed squared below 0.003, engine
      // power below 0.08, and support from the ground or from the wheels.
      if(!this.m_20160_() && !player.m_5833_() && player.m_36326_() && (this.m_20096_() || hasWheelSupport()) && this.m_20184_().m_165925_() < 0.003 && getEnginePower() < 0.08F) {
        // Only the server writes the mark; the client still returns SUCCESS so the interaction
        // reads as handled on both sides.
        if(!this.m_9236_().f_46443_) {
          f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand)));
        }
        return InteractionResult.SUCCESS;
      }
      return InteractionResult.FAIL;
    }
    return super.m_6096_(player, hand);
  }

  private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
  private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
  private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
  private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
  private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
  private float visualBurnerLength;
  private float previousVisualBurnerLength;

  protected SquadronJetEntity(EntityType<? extends AircraftEntity> type, Level level) {
    super(type, level, true);
    // Set after the superclass constructor so that only the server's value is true; clients start
    // from the false default and wait for sync.
    if(!level.f_46443_) {
      f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
    }
    // The afterburner ramp length comes from config, and m_8119_ reapplies it every tick so config
    // changes take effect without respawning.
    int steps = F15CConfig.get().afterburnerRampTicks;
    leftAfterburnerRamp.setSteps(steps);
    rightAfterburnerRamp.setSteps(steps);
    visualRollControl.setSteps(8F);
    visualPitchControl.setSteps(8F);
    visualRudderControl.setSteps(14F);
  }

  @Override
  protected void m_8097_() {
    super.m_8097_();
    f_19804_.m_135372_(AFTERBURNER, false);
    f_19804_.m_135372_(GEAR_RETRACTED, false);
    f_19804_.m_135372_(RESERVE_FUEL, 0);
    f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
    f_19804_.m_135372_(FLIGHT_LOAD, 0);
    f_19804_.m_135372_(SQUADRON_MARK, "");
    f_19804_.m_135372_(BAY_PULSE, -1L);
  }

  public Item asItem() {
    return aircraftItem();
  }

  @Override
  public void m_19956_(Entity passenger, Entity.MoveFunction updater) {
    super.m_19956_(passenger, updater);
    FighterPilotSeating.position(this, passenger, updater);
  }

  @Override
  public VehicleInventoryDescription getInventoryDescription() {
    return FighterWeaponSlots.restrict(super.getInventoryDescription());
  }

  @Override
  public void m_8119_() {
    // Drop tanks are refilled and unsupported weapons ejected before the loadout is sampled, so
    // the load reflects this tick's inventory.
    FighterDropTank.refill(this);
    FighterWeaponSlots.ejectUnsupported(this);
    sampleWheelContact();
    if(!m_9236_().f_46443_) {
      // Sampled before super.m_8119_ so the superclass physics sees the current load, and again
      // afterwards so the synced value matches the final state.
      updateFlightLoad();
    }
    // Bit 0x4000 of the synced load selects the type's own input smoothing
    float inputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0 ? typeProfile().handling.inputSteps : 10F;
    pressingInterpolatedX.setSteps(inputSteps);
    pressingInterpolatedY.setSteps(inputSteps);
    pressingInterpolatedZ.setSteps(inputSteps);
    super.m_8119_();

    if(!m_9236_().f_46443_) {
      updateAfterburnerState();
      updateFlightLoad();
    }

    int steps = F15CConfig.get().afterburnerRampTicks;
    leftAfterburnerRamp.setSteps(steps);
    rightAfterburnerRamp.setSteps(steps);
    // Both ramps share one target and one step count, so left and right only differ if something
    // else updates them.
    float target = isAfterburnerActive() ? 1.0F : 0.0F;
    leftAfterburnerRamp.update(target);
    rightAfterburnerRamp.update(target);
    exhaustEnvelope.tick(isAfterburnerActive());

    previousVisualBurnerLength = visualBurnerLength;
    visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1F), isAfterburnerActive());

    previousLandingGearDeployment = landingGearDeployment;
    // Moves gear deployment toward 0 or 1 according to GEAR_RETRACTED, at a rate set by
    // FighterHydraulicTimeline for this type id.
    landingGearDeployment = FighterHydraulicTimeline.advance(typeProfile().id, landingGearDeployment, f_19804_.m_135370_(GEAR_RETRACTED));
    float rollTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1F)) : 0F;
    float pitchTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1F)) : 0F;
    visualRollControl.update(rollTarget);
    visualPitchControl.update(pitchTarget);
    // The rudder follows the roll input rather than yaw, with a slower 14-step response.
    visualRudderControl.update(rollTarget);

    if(m_9236_().f_46443_) {
      Vector3f wheelForward = this.getForwardDirection();
      Vec3 wheelVelocity = m_20184_();
      FighterRunway.tick(this, typeProfile().handling, squadronTouchdown, wheelContact.contactMask(),
        landingGearDeployment, this.isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
        F15CConfig.get().engineSoundsEnabled);
      // Wheel spin uses the horizontal velocity projected onto the forward axis, so rolling
      // backward gives a negative speed.
      wheelDynamics.tick(typeProfile().id,
        wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
        wheelContact.contactMask(), landingGearDeployment);
      double canopySpeed = wheelVelocity.m_165924_();
      boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed, getEngineTarget(), getEnginePower(), landingGearDeployment);
      // The canopy counts as moving when airborne or when horizontal speed is 0.012 or more.
      canopyActuator.tick(typeProfile().id, canopyParked, !m_20096_() || canopySpeed >= 0.012);
      emitIdleExhaust();
    }
  }

  private void updateAfterburnerState() {
    F15CConfig config = F15CConfig.get();
    boolean active = f_19804_.m_135370_(AFTERBURNER);
    float enginePower = getEnginePower();
    // Hysteresis: once lit, the burner stays on until power falls to afterburnerDeactivatePower or
    // lower, but it only lights at afterburnerActivatePower or higher. With thresholds of 0.9 and
    // 0.8, power 0.85 keeps whatever state it already has. Losing health-based availability,
    // disabling it in config, or m_20160_() being false forces it off.
    if(config.afterburnerEnabled && SquadronFlight.burnerAvailable(getHealth()) && m_20160_() && !(enginePower <= config.afterburnerDeactivatePower)) {
      if(!active && enginePower >= config.afterburnerActivatePower) {
        active = true;
      }
    } else {
      active = false;
    }
    // Writes only on change, so an unchanged state does not re-mark the entry.
    if(active != f_19804_.m_135370_(AFTERBURNER)) {
      f_19804_.m_135381_(AFTERBURNER, active);
    }
  }

  @Override
  protected void updateController() {
    // Without m_20160_() no command shaping, ground handling or afterburner thrust is applied.
    if(!m_20160_()) {
      return;
    }
    boolean grounded = hasWheelSupport();
    double speed = m_20184_().m_165924_();
    // Pitch is captured before super.updateController changes it, so ground pitch below works from
    // this tick's starting attitude.
    float previousPitch = m_146909_();
    // m_6853_ is only driven from wheel support while the gear is nearly fully down (above 0.95).
    if(landingGearDeployment > 0.95F) {
      m_6853_(grounded);
    }
    boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
    // The synced load only counts toward mass while bit 0x8000 is set
    FighterCommandDynamics.Frame commands = flightCommands.update(
      f_19797_, typeProfile().handling, (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0,
      grounded, runwayOwnsPitch, m_20184_().m_165925_(), landingGearDeployment,
      FighterLoadModel.mass((f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0 ? f_19804_.m_135370_(FLIGHT_LOAD) : 0, typeProfile().handling.airframeMass),
      this.getVisualWingSweep(1F), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
      pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
    // Shaped commands are written back into the pressing inputs before the superclass reads them.
    pressingInterpolatedX.decay(commands.lateral(), 1F);
    pressingInterpolatedZ.decay(commands.pitch(), 1F);
    super.updateController();
    if(grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
      float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0F;
      // On the ground, pitch is rebuilt relative to the terrain plane: the old pitch is measured
      // against the terrain, turned by F15GroundControl at the configured rate times the type's
      // ratio, then offset by the terrain pitch again.
      m_146926_(terrain + F15GroundControl.pitch(
        previousPitch - terrain, Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1F, 1F), (float)speed,
        F15CConfig.get().groundRotationSpeed * typeProfile().handling.groundRotationRatio));
    }
    if(grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
      // Each tick roll covers 0.45 of the gap toward the terrain roll through
      // FighterGroundSupport.approach.
      setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F));
    }
    // Added after the superclass controller so afterburner thrust stacks on top of normal engine
    // thrust.
    applyAfterburnerThrust();
  }

  private void sampleWheelContact() {
    wheelContact.sample(this, typeProfile().handling, landingGearDeployment);
  }

  /**
   * Resamples contact on every call, so it reflects the current position and gear deployment
   * instead of a value cached from earlier in the tick.
   */
  private boolean hasWheelSupport() {
    sampleWheelContact();
    return wheelContact.supported();
  }

  @Override
  public boolean hasVisualStoreAmmo(String ammo) {
    // Reads the synced load, so clients can decide which stores to draw without inventory access.
    return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammo);
  }

  private void updateFlightLoad() {
    FighterLoadout.Frame load = FighterLoadout.sample(this);
    f_19804_.m_135381_(FLIGHT_LOAD, load.load());
    f_19804_.m_135381_(RESERVE_FUEL, load.reserveFuelState());
  }

  @Override
  public float getTotalUpgrade(VehicleStat stat) {
    float nativeUpgrade = super.getTotalUpgrade(stat);
    // Field initializers run after the superclass constructor, so a call made before then finds
    // wheelContact null and gets the unmodified value.
    if(wheelContact == null) {
      return nativeUpgrade;
    }
    if(stat == VehicleStat.ENGINE_SPEED) {
      // Only engine speed is reduced by health; every stat is then multiplied by the loadout
      // factor for load, sweep, turn, ground state and gear.
      nativeUpgrade *= SquadronFlight.engineScale(this.getHealth());
    }
    float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
    return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD), typeProfile().handling, getVisualWingSweep(1F), turn, m_20096_(), m_20184_().m_165925_(), landingGearDeployment);
  }

  protected float getInputInterpolationSteps() {
    return typeProfile().handling.inputSteps;
  }

  @Override public float getVisualGroundCompression(float partial) { return wheelContact.compression(partial); }
  @Override public float getVisualWheelCompression(int wheel, float partial) { return wheelContact.compression(wheel, partial); }
  @Override public float getVisualNoseWheelSteer(float partial) { return wheelContact.steering(partial); }

  @Override
  public void toggleLandingGear(Player pilot) {
    // Server only, only for the m_6688_ player, and at most once every six ticks.
    if(this.m_9236_().f_46443_ || pilot != this.m_6688_() || f_19797_ - lastGearToggleTick < 6) {
      return;
    }
    lastGearToggleTick = f_19797_;
    boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
    // Lowering is always allowed; raising needs EagleGearControl to accept the wheel support and a
    // ground clearance measured within 0.7 blocks.
    if(!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
      pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
      return;
    }
    f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
    // The message key follows the old state: gear that was retracted is now coming down.
    pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
  }

  @Override
  public boolean isGearRetracted() {
    return f_19804_.m_135370_(GEAR_RETRACTED);
  }

  @Override
  public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
    super.m_269505_(values);
    // When gearInitialSnapshot accepts the first server values, deployment jumps straight to the
    // synced gear state instead of animating from the 1F default.
    if(gearInitialSnapshot.accept(m_9236_().f_46443_, f_19804_.m_135370_(GEAR_SNAPSHOT_READY))) {
      landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0F : 1F;
    }
  }

  @Override
  protected void m_7380_(CompoundTag tag) {
    super.m_7380_(tag);
    // An empty mark is not saved, so unmarked jets carry no tail tag.
    if(!squadronMark().isEmpty()) {
      tag.m_128359_("SquadronTail", squadronMark());
    }
    tag.m_128379_("SquadronGearRetracted", isGearRetracted());
  }

  @Override
  protected void m_7378_(CompoundTag tag) {
    super.m_7378_(tag);
    String mark = tag.m_128461_("SquadronTail");
    // A saved mark is restored only if SquadronMark.parse accepts it; otherwise the mark stays at
    // its default.
    if(SquadronMark.parse(mark) != null) {
      f_19804_.m_135381_(SQUADRON_MARK, mark);
    }
    boolean retracted = tag.m_128471_("SquadronGearRetracted");
    f_19804_.m_135381_(GEAR_RETRACTED, retracted);
    // Gear is snapped to its end position on load, so a saved jet appears with gear already up or
    // down.
    landingGearDeployment = previousLandingGearDeployment = retracted ? 0F : 1F;
  }

  private double getGroundClearance(double maximumDistance) {
    // The ray starts 0.25 above the entity position so a jet resting on a block still registers a
    // hit. Example: a hit 0.4 below the start gives 0.4 - 0.25 = 0.15 clearance; a miss returns
    // infinity.
    Vec3 start = m_20182_().m_82520_(0D, 0.25D, 0D);
    Vec3 end = start.m_82520_(0D, -maximumDistance, 0D);
    BlockHitResult hit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
    if(hit.m_6662_() == HitResult.Type.MISS) {
      return Double.POSITIVE_INFINITY;
    }
    return Math.max(0D, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25D);
  }

  private void applyAfterburnerThrust() {
    float ramp = getCombinedAfterburnerLevel(1.0F);
    if(ramp <= 0.001F) {
      return;
    }
    F15CConfig config = F15CConfig.get();
    // Extra thrust is based on engine power squared times the ENGINE_SPEED stat, scaled by
    // (multiplier - 1) and the ramp. Example: power 1, stat 0.1, multiplier 1.5, ramp 1 and
    // takeoff factor 1 give 0.05 added along the forward direction.
    float baseThrust = (float)(Math.pow(getEnginePower(), 2.0D) * getProperties().get(VehicleStat.ENGINE_SPEED));
    FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
    float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F) * ramp * takeoff.thrustFactor();
    Vector3f direction = getForwardDirection().mul(extraThrust);
    // The takeoff policy only scales the upward part, so diving thrust is never reduced by it.
    if(direction.y() > 0.0F) {
      direction.y *= takeoff.upwardFactor();
    }
    this.m_20256_(this.m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
  }

  @Override
  public float consumeFuel(float consumption) {
    // Drop tanks take their share of the consumption first, and only the amount they return is
    // charged to the native tank.
    return super.consumeFuel(FighterDropTank.consume(this, consumption, f_19796_));
  }

  @Override
  public float getFuelUtilization() {
    float nativeFuel = super.getFuelUtilization();
    // Clients read the synced reserve; the server queries installed drop tanks directly. Any
    // reserve above zero shows a full gauge.
    int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
    return reserve > 0 ? 1F : nativeFuel;
  }

  @Override
  public boolean isFuelLow() {
    int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
    // A reserve above 900 suppresses the low-fuel warning whatever the native tank holds.
    return reserve > 900 ? false : super.isFuelLow();
  }

  @Override
  public float getFuelConsumption() {
    float normal = super.getFuelConsumption();
    // Blends from 1 to afterburnerFuelMultiplier by the mean ramp; ramp 0.5 with multiplier 3
    // doubles consumption.
    float multiplier = Mth.m_14179_(getCombinedAfterburnerLevel(1.0F), 1.0F, F15CConfig.get().afterburnerFuelMultiplier);
    return normal * multiplier;
  }

  private void emitIdleExhaust() {
    F15CConfig config = F15CConfig.get();
    // Idle puffs run every seventh tick, only when the burner is off, power is above 0.05 and
    // particle density is enabled.
    if(isAfterburnerActive() || f_19797_ % 7 != 0 || !isWithinParticleRange()
      || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
      return;
    }
    Matrix4f transform = getVehicleTransform();
    Matrix3f normalTransform = getVehicleNormalTransform();
    Vec3 vehicleVelocity = m_20184_();
    // side takes -1 and 1, mirroring nozzleX to give one puff per nozzle; positions are scaled by
    // 1.25 and moved 0.04 aft of the nozzle.
    for(int side = -1; side <= 1; side += 2) {
      float x = side * typeProfile().nozzleX;
      float scale = 1.25F;
      Vector4f position = transformPosition(transform, x * scale,
        typeProfile().nozzleY * scale, (typeProfile().nozzleZ - 0.04F) * scale);
      // A small rearward velocity in the vehicle frame, plus the jet's own velocity, keeps puffs
      // trailing rather than being left behind at speed.
      Vector3f exhaust = transformVector(normalTransform, 0F, 0F, -0.055F);
      // Jitter is ±0.02 on x and y.
      double jitterX = (f_19796_.m_188500_() - 0.5D) * 0.04D;
      double jitterY = (f_19796_.m_188500_() - 0.5D) * 0.04D;
      m_9236_().m_7106_(ParticleTypes.f_123762_, position.x() + jitterX, position.y() + jitterY,
        position.z(), exhaust.x() + vehicleVelocity.f_82479_, exhaust.y() + vehicleVelocity.f_82480_,
        exhaust.z() + vehicleVelocity.f_82481_);
    }
  }

  @Override
  public boolean isAfterburnerActive() {
    return f_19804_.m_135370_(AFTERBURNER);
  }

  /**
   * tickDelta is clamped to 0..1 so out-of-range partial ticks never extrapolate the ramp.
   */
  public float getLeftAfterburnerLevel(float tickDelta) {
    return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
  }

  public float getRightAfterburnerLevel(float tickDelta) {
    return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
  }

  @Override
  public float getAfterburnerVisualLevel(float tickDelta) {
    return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0F, 1F));
  }

  @Override
  public float getAfterburnerVisualLength(float tickDelta) {
    return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0F, 1F),
      previousVisualBurnerLength, visualBurnerLength);
  }

  @Override
  public float getLandingGearDeployment(float tickDelta) {
    return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0F, 1F),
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
  public float getVisualCanopyOpening(float partialTick) {
    return canopyActuator.opening(partialTick);
  }

  @Override
  public float getVisualCanopyLift(float partialTick) {
    return canopyActuator.lift(typeProfile().id, partialTick);
  }

  @Override
  public float getVisualCanopyTravel(float partialTick) {
    return canopyActuator.travel(partialTick);
  }

  @Override
  public float getVisualRollControl(float tickDelta) {
    return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
  }

  @Override
  public float getVisualPitchControl(float tickDelta) {
    return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
  }

  @Override
  public float getVisualRudderControl(float tickDelta) {
    return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0F, 1F));
  }

  /**
   * Mean of both ramps; it drives thrust, fuel multiplier and engine pitch.
   */
  private float getCombinedAfterburnerLevel(float tickDelta) {
    return (this.getLeftAfterburnerLevel(tickDelta) + this.getRightAfterburnerLevel(tickDelta)) * 0.5F;
  }

  /**
   * Only the start sound is real; the loop sound is silence at volume 0.
   */
  protected SoundEvent getEngineStartSound() {
    return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
      ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
  }

  protected SoundEvent getEngineSound() {
    return ModernFightersSounds.SILENCE.get();
  }

  protected float getEngineVolume() {
    return 0.0F;
  }

  protected float getEnginePitch() {
    // Pitch rises from 0.48 at idle to 0.80 at full power, plus up to 0.12 more at full
    // afterburner.
    return 0.48F + this.getEnginePower() * 0.32F + this.getCombinedAfterburnerLevel(1.0F) * 0.12F;
  }

  protected float getEngineReactionSpeed() {
    return typeProfile().handling.engineSpoolSteps;
  }

  protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
    // No trail while on the wheels or within 1.0 block of ground below.
    if(hasWheelSupport() || getGroundClearance(1.5D) < 1.0D) {
      return 0.0F;
    }
    // Uses the larger of the two speed vectors; speeds below 0.8 give a negative input, and 1.35
    // gives 1 before the 0.65 scale.
    double speed = Math.max(this.m_20184_().m_82553_(), this.getSpeedVector().m_82553_());
    return EagleHandling.smooth(((float)speed - 0.8F) / 0.55F) * 0.65F;
  }

  public double getZoom() {
    return typeProfile().handling.cameraDistance;
  }
}
