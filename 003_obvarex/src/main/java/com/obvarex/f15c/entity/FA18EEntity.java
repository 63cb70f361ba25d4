/*
 * Runs a twin-engine jet on top of Immersive Aircraft's AirplaneEntity. The server decides the
 * state that matters for play: afterburner on or off, gear up or down, a packed loadout word,
 * reserve fuel and a squadron mark. It stores these in synced entity data, and both sides read
 * them back. Each tick the jet samples wheel contact, refreshes the loadout and tunes input
 * smoothing before the base physics tick. After that tick it updates the afterburner and loadout,
 * then advances the ramps and gear timeline; on the client it also animates the wheels, canopy,
 * runway effects and idle exhaust. Flight commands, extra thrust, stat scaling and fuel accounting
 * are handed to Fighter* helper classes, keyed by one fixed FighterProfile constant.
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

public final class FA18EEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
   private static final float NOZZLE_X = 0.44291306F;
   private static final float NOZZLE_Y = 1.5684125F;
   private static final float NOZZLE_Z = -6.680793F;
   /**
    * Synced accessors: written on the server, read on both sides, and given their defaults in
    * m_8097_.
    */
   private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135035_);
   private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135035_);
   private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135035_);
   /**
    * Packed loadout word: bit 0x4000 selects the profile's input smoothing, bit 0x8000 decides
    * whether the whole word feeds FighterLoadModel.mass, and the full value goes to
    * FighterStoreAmmo and FighterLoadout.factor.
    */
   private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135028_);
   /**
    * One ramp per engine; their steps are re-read from config every tick, so a config change
    * applies without respawning.
    */
   private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
   private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
   /**
    * Drive animation only; the rudder actuator is fed the roll target, so the rudder deflects with
    * roll input.
    */
   private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0F);
   private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0F);
   private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);
   /**
    * Starts at -20 so the first toggle clears the 6-tick cooldown even at tickCount 0, since 0 -
    * (-20) = 20.
    */
   private int lastGearToggleTick = -20;
   /**
    * 1 means fully down and 0 fully up; the previous value is kept so renders can interpolate
    * between ticks.
    */
   private float landingGearDeployment = 1.0F;
   private float previousLandingGearDeployment = 1.0F;
   private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
   private final FighterGroundContact wheelContact = new FighterGroundContact();
   /**
    * Returns the synced mark, which stays at its registered default until a banner is applied or a
    * saved mark is loaded.
    */
   public String squadronMark() { return (String)this.f_19804_.m_135370_(SQUADRON_MARK); }
   private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(FA18EEntity.class, EntityDataSerializers.f_135030_);
   // Applying a banner paints the squadron mark, only while the jet is parked and unoccupied.
   public InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
      // Parked here means on the ground or on wheels, squared horizontal speed below 0.003, and
      // engine power below 0.08; the player also has to be a non-spectator who may build. Only the
      // server writes the mark, but both sides return SUCCESS, and the client gets the mark
      // through sync.
      if (player.m_21120_(hand).m_41720_() instanceof net.minecraft.world.item.BannerItem) { if (this.m_20160_() || player.m_5833_() || !player.m_36326_() || !(this.m_20096_() || this.hasWheelSupport()) || this.m_20184_().m_165925_() >= 0.003D || this.getEnginePower() >= 0.08F) return InteractionResult.FAIL; if (!this.m_9236_().f_46443_) this.f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand))); return InteractionResult.SUCCESS; }
      return super.m_6096_(player, hand);
   }
   private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
   private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
   private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
   private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
   private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
   private float visualBurnerLength;
   private float previousVisualBurnerLength;

   public FA18EEntity(EntityType<? extends AircraftEntity> type, Level level) {
      super((EntityType)type, level, true);
      // The base constructor has already registered this flag as false; the server flips it to
      // true, and the value is handed to gearInitialSnapshot.accept on every sync.
      if (!level.f_46443_) {
         this.f_19804_.m_135381_(GEAR_SNAPSHOT_READY, Boolean.valueOf(true));
      }

      int steps = F15CConfig.get().afterburnerRampTicks;
      this.leftAfterburnerRamp.setSteps((float)steps);
      this.rightAfterburnerRamp.setSteps((float)steps);
      this.visualRollControl.setSteps(8.0F);
      this.visualPitchControl.setSteps(8.0F);
      this.visualRudderControl.setSteps(14.0F);
   }

   /**
    * The superclass registers its own entries first, and every accessor here needs a default
    * before any get or set.
    */
   protected void m_8097_() {
      super.m_8097_();
      this.f_19804_.m_135372_(AFTERBURNER, Boolean.valueOf(false));
      this.f_19804_.m_135372_(GEAR_RETRACTED, Boolean.valueOf(false));
      this.f_19804_.m_135372_(RESERVE_FUEL, Integer.valueOf(0));
      this.f_19804_.m_135372_(GEAR_SNAPSHOT_READY, Boolean.valueOf(false));
      this.f_19804_.m_135372_(FLIGHT_LOAD, Integer.valueOf(0));
      this.f_19804_.m_135372_(SQUADRON_MARK, "");
   }

   public Item asItem() {
      return (Item)F15CImmersiveAircraft.FA18E_ITEM.get();
   }

   public void m_19956_(Entity passenger, MoveFunction updater) {
      // The base placement runs first, then FighterPilotSeating adjusts the rider's position.
      super.m_19956_(passenger, updater);
      FighterPilotSeating.position(this, passenger, updater);
   }

   public VehicleInventoryDescription getInventoryDescription() {
      // Takes the base inventory layout and passes it through FighterWeaponSlots.restrict.
      return FighterWeaponSlots.restrict(super.getInventoryDescription());
   }

   public void m_8119_() {
      FighterDropTank.refill(this);
      FighterWeaponSlots.ejectUnsupported(this);
      // Sampled before the base tick so the controller and physics use this tick's wheel contact.
      this.sampleWheelContact();
      if (!this.m_9236_().f_46443_) {
         // Refreshed before the base tick so the input-smoothing bit and getTotalUpgrade see the
         // current loadout, and again afterwards.
         this.updateFlightLoad();
      }

      // Bit 0x4000 of the synced flight load selects the profile's input smoothing.
      float inputSteps = (((Integer)this.f_19804_.m_135370_(FLIGHT_LOAD)).intValue() & 0x4000) != 0 ? FighterProfile.SUPER_HORNET.inputSteps : 10.0F;
      // Set before super.m_8119_, which advances these interpolators with the chosen step count.
      pressingInterpolatedX.setSteps(inputSteps);
      pressingInterpolatedY.setSteps(inputSteps);
      pressingInterpolatedZ.setSteps(inputSteps);
      super.m_8119_();
      if (!this.m_9236_().f_46443_) {
         // The afterburner decision runs after physics, using the engine power the base tick just
         // produced.
         this.updateAfterburnerState();
         this.updateFlightLoad();
      }

      int steps = F15CConfig.get().afterburnerRampTicks;
      this.leftAfterburnerRamp.setSteps((float)steps);
      this.rightAfterburnerRamp.setSteps((float)steps);
      // Both ramps chase 1 when the synced flag is on and 0 when it is off; because the flag is
      // synced, the ramps run on both sides.
      float target = this.isAfterburnerActive() ? 1.0F : 0.0F;
      this.leftAfterburnerRamp.update(target);
      this.rightAfterburnerRamp.update(target);
      this.exhaustEnvelope.tick(this.isAfterburnerActive());
      // The old length is saved first so getAfterburnerVisualLength can interpolate from it.
      this.previousVisualBurnerLength = this.visualBurnerLength;
      this.visualBurnerLength = EagleAfterburnerVisual.length(this.visualBurnerLength, this.getAfterburnerVisualLevel(1.0F), this.isAfterburnerActive());
      this.previousLandingGearDeployment = this.landingGearDeployment;
      // The old deployment is saved, then the timeline moves the value toward retracted or
      // deployed, following the synced gear flag.
      this.landingGearDeployment = FighterHydraulicTimeline.advance("fa18e", this.landingGearDeployment, ((Boolean)this.f_19804_.m_135370_(GEAR_RETRACTED)).booleanValue());
      // With no rider the targets are 0, so the control surfaces ease back to neutral.
      float rollTarget = this.m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
      float pitchTarget = this.m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
      this.visualRollControl.update(rollTarget);
      this.visualPitchControl.update(pitchTarget);
      this.visualRudderControl.update(rollTarget);
      if (this.m_9236_().f_46443_) {
         Vector3f wheelForward = this.getForwardDirection();
         Vec3 wheelVelocity = this.m_20184_();
         FighterRunway.tick(this, FighterProfile.SUPER_HORNET, this.squadronTouchdown, this.wheelContact.contactMask(), this.landingGearDeployment, this.isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
         // Forward ground speed is the horizontal dot product vx*fx + vz*fz; for example, velocity
         // (0.3, 0, 0.4) with forward (0, 0, 1) gives 0.4.
         this.wheelDynamics.tick("fa18e", wheelVelocity.f_82479_ * (double)wheelForward.x() + wheelVelocity.f_82481_ * (double)wheelForward.z(), this.wheelContact.contactMask(), this.landingGearDeployment);
         double canopySpeed = wheelVelocity.m_165924_();
         boolean canopyParked = FighterPresentationState.parked(this.m_20096_(), canopySpeed, this.getEngineTarget(), this.getEnginePower(), this.landingGearDeployment);
         // The last argument marks the jet as moving: either airborne or at a horizontal speed of
         // at least 0.012.
         this.canopyActuator.tick("fa18e", canopyParked, !this.m_20096_() || canopySpeed >= 0.012D);
         this.emitIdleExhaust();
      }

   }

   /**
    * Uses hysteresis: the burner lights only at or above the activate power and goes out at or
    * below the deactivate power. With, say, 0.9 and 0.7, a power of 0.8 keeps whatever state it
    * already had.
    */
   private void updateAfterburnerState() {
      F15CConfig config = F15CConfig.get();
      boolean active = ((Boolean)this.f_19804_.m_135370_(AFTERBURNER)).booleanValue();
      float enginePower = this.getEnginePower();
      // Config, health, having a rider and power above the off threshold must all hold, or the
      // burner is forced off.
      if (config.afterburnerEnabled && SquadronFlight.burnerAvailable(this.getHealth()) && this.m_20160_() && !(enginePower <= config.afterburnerDeactivatePower)) {
         if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
         }
      } else {
         active = false;
      }

      // The data is written only when the decision differs from the synced value.
      if (active != ((Boolean)this.f_19804_.m_135370_(AFTERBURNER)).booleanValue()) {
         this.f_19804_.m_135381_(AFTERBURNER, Boolean.valueOf(active));
      }

   }

   protected void updateController() {
      // Commands are computed only while ridden; an empty jet gets no controller update and no
      // extra thrust.
      if (this.m_20160_()) {
         boolean grounded = this.hasWheelSupport();
         double speed = this.m_20184_().m_165924_();
         float previousPitch = this.m_146909_();
         // The on-ground flag is forced from wheel support only when the gear is more than 95%
         // deployed.
         if (this.landingGearDeployment > 0.95F) {
            this.m_6853_(grounded);
         }

         // When the companion policy takes pitch, the ground pitch and roll overrides below are
         // skipped.
         boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
         // Bit 0x8000 marks a flight load that carries store mass.
         FighterCommandDynamics.Frame commands = this.flightCommands.update(this.f_19797_, FighterProfile.SUPER_HORNET, (((Integer)this.f_19804_.m_135370_(FLIGHT_LOAD)).intValue() & 0x4000) != 0, grounded, runwayOwnsPitch, this.m_20184_().m_165925_(), this.landingGearDeployment, FighterLoadModel.mass((((Integer)this.f_19804_.m_135370_(FLIGHT_LOAD)).intValue() & 0x8000) != 0 ? ((Integer)this.f_19804_.m_135370_(FLIGHT_LOAD)).intValue() : 0, FighterProfile.SUPER_HORNET.airframeMass), this.getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(), pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
         // Pulls the raw inputs toward the command outputs before the base controller reads them.
         pressingInterpolatedX.decay(commands.lateral(), 1.0F);
         pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
         super.updateController();
         if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = this.wheelContact.hasPlane() ? this.wheelContact.terrainPitch() : 0.0F;
            // Pitch is rebuilt relative to the slope. With terrain at 2 and the previous pitch at
            // 5, the helper gets 3 and the terrain's 2 is added back to its result.
            this.m_146926_(terrain + F15GroundControl.pitch(previousPitch - terrain, Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F), (float)speed, F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_HORNET.groundRotationRatio));
         }

         if (grounded && this.wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll moves toward the terrain roll by the 0.45 approach factor on each update.
            this.setZRot(FighterGroundSupport.approach(this.getRoll(), this.wheelContact.terrainRoll(), 0.45F));
         }

         // Runs after the base controller, so the afterburner adds to velocity that already
         // includes normal thrust.
         this.applyAfterburnerThrust();
      }
   }

   private void sampleWheelContact() {
      this.wheelContact.sample(this, FighterProfile.SUPER_HORNET, this.landingGearDeployment);
   }

   /**
    * Re-samples on every call, so the result reflects the moment of the call, not the start of the
    * tick.
    */
   private boolean hasWheelSupport() {
      this.sampleWheelContact();
      return this.wheelContact.supported();
   }

   /**
    * Answers from the synced loadout word, so clients can use it for rendering stores.
    */
   public boolean hasVisualStoreAmmo(String ammo) { return FighterStoreAmmo.has((Integer)this.f_19804_.m_135370_(FLIGHT_LOAD), ammo); }

   private void updateFlightLoad() {
      // A single sample fills both FLIGHT_LOAD and RESERVE_FUEL, so the two synced values always
      // describe the same moment.
      FighterLoadout.Frame loadout = FighterLoadout.sample(this);
      this.f_19804_.m_135381_(FLIGHT_LOAD, Integer.valueOf(loadout.load()));
      this.f_19804_.m_135381_(RESERVE_FUEL, Integer.valueOf(loadout.reserveFuelState()));
   }

   public float getTotalUpgrade(VehicleStat stat) {
      float nativeUpgrade = super.getTotalUpgrade(stat);
      // Called from the superclass constructor before the fields are set.
      if (this.wheelContact == null) {
         return nativeUpgrade;
      } else {
         // Engine speed is first scaled by the health-based engine factor, then every stat gets
         // the loadout factor.
         if (stat == VehicleStat.ENGINE_SPEED) {
            nativeUpgrade *= SquadronFlight.engineScale(this.getHealth());
         }

         // The turn demand comes from the smoothed roll and pitch inputs and changes the loadout
         // factor during manoeuvres.
         float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
         return nativeUpgrade * FighterLoadout.factor(stat, (Integer)this.f_19804_.m_135370_(FLIGHT_LOAD), FighterProfile.SUPER_HORNET, this.getVisualWingSweep(1.0F), turn, this.m_20096_(), this.m_20184_().m_165925_(), this.landingGearDeployment);
      }
   }

   protected float getInputInterpolationSteps() {
      // The base class reads this step count, while m_8119_ also sets the steps directly from the
      // loadout bit.
      return FighterProfile.SUPER_HORNET.inputSteps;
   }

   public float getVisualGroundCompression(float partial) {
      // Wheel compression and steering come straight from the contact sampled each tick.
      return this.wheelContact.compression(partial);
   }

   public float getVisualWheelCompression(int wheel, float partial) {
      return this.wheelContact.compression(wheel, partial);
   }

   public float getVisualNoseWheelSteer(float partial) {
      return this.wheelContact.steering(partial);
   }

   public void toggleLandingGear(Player pilot) {
      // Server only, for the controlling passenger only, and at most once every 6 ticks.
      if (!this.m_9236_().f_46443_ && pilot == this.m_6688_() && this.f_19797_ - this.lastGearToggleTick >= 6) {
         this.lastGearToggleTick = this.f_19797_;
         boolean retracted = ((Boolean)this.f_19804_.m_135370_(GEAR_RETRACTED)).booleanValue();
         // Only retraction is checked, against wheel support and clearance within a 0.7 ray;
         // lowering the gear is always allowed.
         if (!retracted && !EagleGearControl.canRetract(this.hasWheelSupport(), this.getGroundClearance(0.7D))) {
            pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
         } else {
            this.f_19804_.m_135381_(GEAR_RETRACTED, Boolean.valueOf(!retracted));
            // The message follows the old state: gear that was retracted is now coming down.
            pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
         }

      }
   }

   public boolean isGearRetracted() {
      return ((Boolean)this.f_19804_.m_135370_(GEAR_RETRACTED)).booleanValue();
   }

   public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
      super.m_269505_(values);
      // The snapshot helper decides, from the side and the ready flag, when to accept a synced
      // gear state as the starting point.
      if (this.gearInitialSnapshot.accept(this.m_9236_().f_46443_, ((Boolean)this.f_19804_.m_135370_(GEAR_SNAPSHOT_READY)).booleanValue())) {
         // Snaps the deployment with no animation, so a jet that arrives with its gear up doesn't
         // swing it up from the default of 1.
         this.landingGearDeployment = this.previousLandingGearDeployment = this.isGearRetracted() ? 0.0F : 1.0F;
      }

   }

   protected void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      // A mark is written only when one has been painted.
      if (!this.squadronMark().isEmpty()) tag.m_128359_("SquadronTail", this.squadronMark());
      tag.m_128379_("SuperHornetGearRetracted", this.isGearRetracted());
   }

   protected void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      String mark = tag.m_128461_("SquadronTail");
      // Strings that SquadronMark.parse rejects are ignored, leaving the registered default.
      if (SquadronMark.parse(mark) != null) this.f_19804_.m_135381_(SQUADRON_MARK, mark);
      boolean retracted = tag.m_128471_("SuperHornetGearRetracted");
      this.f_19804_.m_135381_(GEAR_RETRACTED, Boolean.valueOf(retracted));
      // Snapped rather than animated, so a loaded jet appears with its gear already in place.
      this.landingGearDeployment = this.previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
   }

   private double getGroundClearance(double maximumDistance) {
      Vec3 start = this.m_20182_().m_82520_(0.0D, 0.25D, 0.0D);
      Vec3 end = start.m_82520_(0.0D, -maximumDistance, 0.0D);
      BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
      // The ray starts 0.25 above the entity, so the 0.25 is taken off again. A hit 0.1 below the
      // entity gives 0.1, a hit above it clamps to 0, and a miss gives infinity.
      return hit.m_6662_() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY : Math.max(0.0D, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25D);
   }

   private void applyAfterburnerThrust() {
      float ramp = this.getCombinedAfterburnerLevel(1.0F);
      // Skipped when the averaged ramp is at or below 0.001.
      if (!(ramp <= 0.001F)) {
         F15CConfig config = F15CConfig.get();
         float baseThrust = (float)(Math.pow((double)this.getEnginePower(), 2.0D) * (double)this.getProperties().get(VehicleStat.ENGINE_SPEED));
         FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
         // For example, power 1, an ENGINE_SPEED of 0.05, a multiplier of 1.5, a full ramp and a
         // factor of 1 give 0.05 * 0.5 = 0.025 added along the nose.
         float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F) * ramp * takeoff.thrustFactor();
         Vector3f direction = this.getForwardDirection().mul(extraThrust);
         // Only an upward component is scaled by the takeoff policy; a downward component is left
         // as it is.
         if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
         }

         this.m_20256_(this.m_20184_().m_82520_((double)direction.x(), (double)direction.y(), (double)direction.z()));
      }
   }

   public float consumeFuel(float consumption) {
      // The base class consumes whatever amount FighterDropTank.consume hands back.
      return super.consumeFuel(FighterDropTank.consume(this, consumption, this.f_19796_));
   }

   public float getFuelUtilization() {
      float nativeFuel = super.getFuelUtilization();
      // Clients read the synced reserve, and the server computes it from the installed drop tank.
      int reserve = this.m_9236_().f_46443_ ? ((Integer)this.f_19804_.m_135370_(RESERVE_FUEL)).intValue() : FighterDropTank.fuel(FighterDropTank.installed(this));
      // Any reserve at all shows a full gauge.
      return reserve > 0 ? 1.0F : nativeFuel;
   }

   public boolean isFuelLow() {
      int reserve = this.m_9236_().f_46443_ ? ((Integer)this.f_19804_.m_135370_(RESERVE_FUEL)).intValue() : FighterDropTank.fuel(FighterDropTank.installed(this));
      // A reserve above 900 never counts as low; otherwise the base decides.
      return reserve > 900 ? false : super.isFuelLow();
   }

   public float getFuelConsumption() {
      float normal = super.getFuelConsumption();
      // A linear blend from 1 to the config multiplier; with an average ramp of 0.5 and a
      // multiplier of 3, consumption doubles.
      float multiplier = Mth.m_14179_(this.getCombinedAfterburnerLevel(1.0F), 1.0F, F15CConfig.get().afterburnerFuelMultiplier);
      return normal * multiplier;
   }

   private void emitIdleExhaust() {
      F15CConfig config = F15CConfig.get();
      // Runs every 7th tick, only without the afterburner, with power above 0.05, within particle
      // range and with a particle density above 0.
      if (!this.isAfterburnerActive() && this.f_19797_ % 7 == 0 && this.isWithinParticleRange() && !(this.getEnginePower() <= 0.05F) && config.exhaustParticleDensity > 0) {
         Matrix4f transform = this.getVehicleTransform();
         Matrix3f normalTransform = this.getVehicleNormalTransform();
         Vec3 vehicleVelocity = this.m_20184_();

         // Two nozzles mirrored in X, with all model coordinates scaled by 1.25.
         for(float x : new float[]{-0.44291306F, 0.44291306F}) {
            float scale = 1.25F;
            Vector4f position = transformPosition(transform, x * scale, 1.5684125F * scale, -6.720793F * scale);
            // A small rearward push in the aircraft's frame; adding the jet's velocity keeps the
            // puffs moving with the nozzles.
            Vector3f exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            // Spreads each puff by up to 0.02 either way in X and Y.
            double jitterX = (this.f_19796_.m_188500_() - 0.5D) * 0.04D;
            double jitterY = (this.f_19796_.m_188500_() - 0.5D) * 0.04D;
            this.m_9236_().m_7106_(ParticleTypes.f_123762_, position.x() + jitterX, position.y() + jitterY, position.z(), exhaust.x() + vehicleVelocity.f_82479_, exhaust.y() + vehicleVelocity.f_82480_, exhaust.z() + vehicleVelocity.f_82481_);
         }

      }
   }

   public boolean isAfterburnerActive() {
      return ((Boolean)this.f_19804_.m_135370_(AFTERBURNER)).booleanValue();
   }

   public float getLeftAfterburnerLevel(float tickDelta) {
      // The partial tick is clamped to 0..1 before sampling.
      return this.leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   public float getRightAfterburnerLevel(float tickDelta) {
      return this.rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   public float getAfterburnerVisualLevel(float tickDelta) {
      return this.exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   public float getAfterburnerVisualLength(float tickDelta) {
      // A linear blend of the previous and current tick values; the gear getter below works the
      // same way.
      return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0.0F, 1.0F), this.previousVisualBurnerLength, this.visualBurnerLength);
   }

   public float getLandingGearDeployment(float tickDelta) {
      return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0.0F, 1.0F), this.previousLandingGearDeployment, this.landingGearDeployment);
   }

   public float getWheelRotation(float tickDelta, float radius) {
      // Uses wheel index 0.
      return this.wheelDynamics.rotation(0, tickDelta, radius);
   }

   public float getVisualWheelRotation(int wheel, float partialTick, float radius) {
      return this.wheelDynamics.rotation(wheel, partialTick, radius);
   }

   public float getVisualCanopyOpening(float partialTick) {
      return this.canopyActuator.opening(partialTick);
   }

   public float getVisualCanopyLift(float partialTick) {
      return this.canopyActuator.lift("fa18e", partialTick);
   }

   public float getVisualCanopyTravel(float partialTick) {
      return this.canopyActuator.travel(partialTick);
   }

   public float getVisualRollControl(float tickDelta) {
      return this.visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   public float getVisualPitchControl(float tickDelta) {
      return this.visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   public float getVisualRudderControl(float tickDelta) {
      return this.visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
   }

   private float getCombinedAfterburnerLevel(float tickDelta) {
      // The mean of both engines; one at 1 and the other at 0 gives 0.5.
      return (this.getLeftAfterburnerLevel(tickDelta) + this.getRightAfterburnerLevel(tickDelta)) * 0.5F;
   }

   protected SoundEvent getEngineStartSound() {
      // The start sound plays only when engine sounds are enabled and the volume is above 0;
      // otherwise the silent event is used.
      return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F ? (SoundEvent)ModernFightersSounds.START.get() : (SoundEvent)ModernFightersSounds.SILENCE.get();
   }

   protected SoundEvent getEngineSound() {
      // The base engine loop is silenced here and given zero volume.
      return (SoundEvent)ModernFightersSounds.SILENCE.get();
   }

   protected float getEngineVolume() {
      return 0.0F;
   }

   protected float getEnginePitch() {
      // At idle with no afterburner the pitch is 0.48; at full power with full afterburner it is
      // 0.48 + 0.32 + 0.12 = 0.92.
      return 0.48F + this.getEnginePower() * 0.32F + this.getCombinedAfterburnerLevel(1.0F) * 0.12F;
   }

   protected float getEngineReactionSpeed() {
      // Spool speed comes from the profile.
      return FighterProfile.SUPER_HORNET.engineSpoolSteps;
   }

   protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
      // No trail is drawn on wheels or within 1.0 of the ground, checked with a 1.5 ray.
      if (!this.hasWheelSupport() && !(this.getGroundClearance(1.5D) < 1.0D)) {
         double speed = Math.max(this.m_20184_().m_82553_(), this.getSpeedVector().m_82553_());
         // Uses the larger of actual and base speed; the smoothing input is 0 at a speed of 0.8
         // and 1 at 1.35, and the result is scaled by 0.65.
         return EagleHandling.smooth(((float)speed - 0.8F) / 0.55F) * 0.65F;
      } else {
         return 0.0F;
      }
   }

   public double getZoom() {
      // The camera distance is taken from the profile.
      return FighterProfile.SUPER_HORNET.cameraDistance;
   }
}
