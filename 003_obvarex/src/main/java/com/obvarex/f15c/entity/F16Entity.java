/*
 * Runs a jet fighter entity built on the base airplane. Each tick it refreshes drop-tank fuel,
 * store slots, wheel contact and a packed loadout value, runs the base tick, then updates an
 * afterburner latch, its ramps, gear deployment and control-surface visuals. Afterburner, gear,
 * reserve fuel, loadout and tail mark are shared through synced entity data. Where f_46443_ is
 * false that data is written; the f_46443_ branch turns it into runway effects, wheel spin, canopy
 * motion and idle exhaust. The controller hook reshapes pilot input, pins ground pitch and roll to
 * the terrain and adds afterburner thrust, while save and load keep the tail mark and gear state.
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

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class F16Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Latched afterburner flag. Only updateAfterburnerState writes it, and every ramp, thrust,
     * fuel and visual reads it back.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(F16Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(F16Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Drop-tank reserve, synced so the f_46443_ branch of the fuel methods can read it without
     * inspecting the installed tank.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(F16Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Each engine ramp eases toward 0 or 1. Their average drives extra thrust, fuel burn and
     * engine pitch.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(6.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(6.0F);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(12.0F);
    /**
     * Starts at -20 so the six-tick cooldown in toggleLandingGear passes on the very first press:
     * 0 - (-20) = 20 ≥ 6.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully retracted; the previous value is kept so renders can
     * interpolate between ticks.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    /**
     * Set true in the constructor where f_46443_ is false; gearInitialSnapshot uses it to decide
     * when a synced update should snap the gear animation.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(F16Entity.class,
            EntityDataSerializers.f_135035_);
    /**
     * Packed loadout word. Bit 0x4000 selects the profile's input smoothing and bit 0x8000 lets
     * the word feed the mass model.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(F16Entity.class,
            EntityDataSerializers.f_135028_);
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    /**
     * Defaults to the empty string, which means no tail mark; save skips it when empty.
     */
    private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(F16Entity.class,
            EntityDataSerializers.f_135030_);

    @Override
    public String squadronMark() {
        return this.f_19804_.m_135370_(SQUADRON_MARK);
    }

    /**
     * A held banner never reaches the base interaction. It returns FAIL unless the jet meets all
     * the checks below: none of its m_20160_ state, a qualifying player, support from the ground
     * or wheels, horizontal speed squared under 0.003, and engine power under 0.08.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41720_() instanceof BannerItem) {
            if (!this.m_20160_() && !player.m_5833_() && player.m_36326_()
                    && (this.m_20096_() || hasWheelSupport())
                    && this.m_20184_().m_165925_() < 0.003 && this.getEnginePower() < 0.08F) {
                // Both sides report SUCCESS, but only the side where f_46443_ is false stores the
                // design, and synced data carries it to the other side.
                if (!this.m_9236_().f_46443_) {
                    this.f_19804_.m_135381_(SQUADRON_MARK,
                            FighterMarking.design(player.m_21120_(hand)));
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

    /**
     * The super call can reach overridden methods before this class's fields are assigned, hence
     * the null guard in getTotalUpgrade.
     */
    public F16Entity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);
        if (!level.f_46443_) {
            f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        }
        // Ramp length comes from config here and again every tick, so a changed config takes
        // effect without respawning.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(6.0F);
        visualPitchControl.setSteps(6.0F);
        visualRudderControl.setSteps(12.0F);
    }

    /**
     * Defaults: afterburner off, gear down, no reserve, snapshot not ready, empty loadout and no
     * tail mark.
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
        return F15CImmersiveAircraft.F16_ITEM.get();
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

    /**
     * Order matters. Contact and loadout are refreshed before the base tick, so input smoothing
     * and the controller see current values. The loadout and afterburner latch are refreshed after
     * it, so they reflect this tick's engine power.
     */
    @Override
    public void m_8119_() {
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        this.sampleWheelContact();
        if (!this.m_9236_().f_46443_) {
            this.updateFlightLoad();
        }
        // For example, a loadout of 0x4005 has bit 0x4000 set and uses the profile's input steps;
        // 0x0005 falls back to 10.
        float inputSteps = (this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0 ? FighterProfile.FALCON.inputSteps
                : 10.0F;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            this.updateAfterburnerState();
            this.updateFlightLoad();
        }
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float target = isAfterburnerActive() ? 1.0F : 0.0F;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length and the previous deployment are copied before being advanced, so the
        // getters can interpolate from the last tick.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength,
                getAfterburnerVisualLevel(1.0F), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        landingGearDeployment = FighterHydraulicTimeline.advance("f16", landingGearDeployment,
                f_19804_.m_135370_(GEAR_RETRACTED));
        // Without m_20160_ the surfaces relax to neutral. The rudder reuses the roll target and
        // differs only by its slower 12-step actuator.
        float rollTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (this.m_9236_().f_46443_) {
            Vector3f wheelForward = this.getForwardDirection();
            Vec3 wheelVelocity = this.m_20184_();
            FighterRunway.tick(this, FighterProfile.FALCON, squadronTouchdown, wheelContact.contactMask(),
                    landingGearDeployment, this.isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled);
            // Wheel speed is the velocity projected on the forward direction in the horizontal
            // plane. For example, velocity (0.3, y, 0.4) with forward (0.6, y, 0.8) gives 0.18 +
            // 0.32 = 0.5.
            wheelDynamics.tick("f16",
                    wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = wheelVelocity.m_165924_();
            boolean canopyParked = FighterPresentationState.parked(this.m_20096_(), canopySpeed,
                    getEngineTarget(), getEnginePower(), landingGearDeployment);
            // The canopy counts as moving when airborne or at horizontal speed of 0.012 or more.
            canopyActuator.tick("f16", canopyParked,
                    !this.m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis latch. Any disabling condition clears it at or below the deactivate power, but it
     * only sets at or above the activate power. With thresholds of 0.85 and 0.95, for example,
     * power 0.9 keeps whatever state it already had.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = f_19804_.m_135370_(AFTERBURNER);
        float enginePower = getEnginePower();
        if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth()) || !m_20160_() || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        // Writes only on change so unchanged values don't re-dirty synced data.
        if (active != f_19804_.m_135370_(AFTERBURNER)) {
            f_19804_.m_135381_(AFTERBURNER, active);
        }
    }

    /**
     * Pilot commands are shaped before the base controller consumes them; ground attitude and
     * afterburner thrust are applied after it so they override or add to its result.
     */
    @Override
    protected void updateController() {
        if (!m_20160_()) {
            return;
        }
        // This call also resamples wheel contact as a side effect.
        boolean grounded = this.hasWheelSupport();
        double speed = this.m_20184_().m_165924_();
        float previousPitch = this.m_146909_();
        // Ground state is passed on only once the gear is above 95% deployed.
        if (landingGearDeployment > 0.95F) {
            this.m_6853_(grounded);
        }
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // Mass uses the loadout word only when bit 0x8000 is set; otherwise it is passed 0 with
        // the airframe mass.
        FighterCommandDynamics.Frame commands = flightCommands.update(f_19797_,
                FighterProfile.FALCON,
                (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0, grounded,
                runwayOwnsPitch, this.m_20184_().m_165925_(), landingGearDeployment,
                FighterLoadModel.mass((f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0
                        ? f_19804_.m_135370_(FLIGHT_LOAD) : 0, FighterProfile.FALCON.airframeMass),
                getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(),
                pressingInterpolatedZ.getValue(), pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        pressingInterpolatedX.decay(commands.lateral(), 1.0F);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
        super.updateController();
        // On the ground, pitch is recomputed around the terrain pitch from the previous pitch
        // offset, clamped pitch input and speed, unless the runway companion owns pitch.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0F;
            m_146926_(terrain + F15GroundControl.pitch(previousPitch - terrain,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) speed, F15CConfig.get().groundRotationSpeed * FighterProfile.FALCON.groundRotationRatio));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll approaches the terrain roll by a factor of 0.45 each call.
            this.setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F));
        }
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.FALCON, landingGearDeployment);
    }

    /**
     * Resamples on every call, so each caller sees fresh contact and also overwrites the shared
     * wheelContact state.
     */
    private boolean hasWheelSupport() {
        this.sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammo);
    }

    /**
     * Reads the loadout and writes both the packed load word and the reserve-fuel state into
     * synced data.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // Called from the superclass constructor before this class's fields exist
        if (wheelContact == null)
            return nativeUpgrade;
        // Engine speed is first scaled by health, then every stat is multiplied by the loadout
        // factor, which also depends on turn input, wing sweep, ground state and gear.
        if (stat == VehicleStat.ENGINE_SPEED) {
            nativeUpgrade *= SquadronFlight.engineScale(this.getHealth());
        }
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD), FighterProfile.FALCON,
                getVisualWingSweep(1.0F), turn, this.m_20096_(), this.m_20184_().m_165925_(),
                landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.FALCON.inputSteps;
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
    public void toggleLandingGear(Player pilot) {
        // Only acts where f_46443_ is false, for the m_6688_ entity, and at most once every six
        // ticks.
        if (!this.m_9236_().f_46443_ && pilot == this.m_6688_() && this.f_19797_ - lastGearToggleTick >= 6) {
            lastGearToggleTick = this.f_19797_;
            boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
            // Raising the gear is refused while wheels support the jet or clearance within 0.7
            // fails the check; lowering is always allowed.
            if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(),
                    getGroundClearance(0.7))) {
                pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
                return;
            }
            f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
            pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
        }
    }

    @Override
    public boolean isGearRetracted() {
        return f_19804_.m_135370_(GEAR_RETRACTED);
    }

    /**
     * After a synced update, the snapshot helper may report the first usable gear state.
     * Deployment then jumps straight to 0 or 1 instead of animating from the field default.
     */
    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
        super.m_269505_(values);
        if (gearInitialSnapshot.accept(m_9236_().f_46443_, f_19804_.m_135370_(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (!squadronMark().isEmpty()) {
            tag.m_128359_("SquadronTail", squadronMark());
        }
        tag.m_128379_("FalconGearRetracted", isGearRetracted());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An absent tag reads as a string that is stored only if SquadronMark.parse accepts it.
        String mark = tag.m_128461_("SquadronTail");
        if (SquadronMark.parse(mark) != null) {
            f_19804_.m_135381_(SQUADRON_MARK, mark);
        }
        boolean retracted = tag.m_128471_("FalconGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        // Deployment snaps to match the stored gear, so a loaded jet doesn't animate its gear
        // moving.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts from 0.25 above the position straight down and subtracts that 0.25 back. A hit 0.6
     * below the start gives 0.35; a miss gives positive infinity, and overlap clamps to 0.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = this.m_20182_().m_82520_(0.0, 0.25, 0.0);
        Vec3 end = start.m_82520_(0.0, -maximumDistance, 0.0);
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.MISS)
            return Double.POSITIVE_INFINITY;
        return Math.max(0.0, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25);
    }

    /**
     * Adds velocity along the forward direction equal to power² × engine speed × (multiplier − 1)
     * × ramp × takeoff factor. With power 1, engine speed 0.1, multiplier 1.5, ramp 1 and factor
     * 1, that is 0.05. Upward components are further scaled by the takeoff policy.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0F);
        if (ramp <= 0.001F) {
            return;
        }

        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0F) * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        if (direction.y() > 0.0F) {
            direction.y *= takeoff.upwardFactor();
        }

        m_20256_(m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // The drop tank handles the requested consumption first, and only the amount it returns is
        // charged to the base fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, f_19796_));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // The f_46443_ branch reads the synced reserve; the other side computes it from the
        // installed tank.
        int reserve = this.m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve reports full utilization, whatever the base fuel state.
        return reserve > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = this.m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 suppresses the low-fuel state.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Linear blend from 1 to the configured multiplier. With an afterburner level of 0.5 and a
        // multiplier of 3, consumption doubles.
        float multiplier = Mth.m_14179_(getCombinedAfterburnerLevel(1.0F), 1.0F, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Only every seventh tick, with the afterburner off, within particle range, above 0.05
        // power and with particles enabled.
        if (isAfterburnerActive() || f_19797_ % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05F || config.exhaustParticleDensity <= 0) {
            return;
        }
        var transform = getVehicleTransform();
        var normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = m_20184_();
        // Loops over a single offset, emitting one puff at the nozzle point scaled by 1.25.
        for (float x : new float[] { 0.0F }) {
            float scale = 1.25F;
            var position = transformPosition(transform, x * scale, 1.5007674F * scale, -5.5914173F * scale);
            var exhaust = transformVector(normalTransform, 0.0F, 0.0F, -0.055F);
            // Small jitter of ±0.02 on x and y. The jet's own velocity is added so the smoke
            // starts moving with the aircraft.
            double jitterX = (f_19796_.m_188500_() - 0.5) * 0.04;
            double jitterY = (f_19796_.m_188500_() - 0.5) * 0.04;
            m_9236_().m_7106_(ParticleTypes.f_123762_, position.x() + jitterX, position.y() + jitterY, position.z(),
                    exhaust.x() + vehicleVelocity.f_82479_, exhaust.y() + vehicleVelocity.f_82480_,
                    exhaust.z() + vehicleVelocity.f_82481_);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return f_19804_.m_135370_(AFTERBURNER);
    }

    /**
     * tickDelta is clamped to [0, 1] so out-of-range partial ticks can't extrapolate the ramp; the
     * other getters do the same.
     */
    public float getLeftAfterburnerLevel(float tickDelta) {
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
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0.0F, 1.0F), previousLandingGearDeployment,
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
        return canopyActuator.lift("f16", partialTick);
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

    /**
     * Mean of both engine ramps. One engine at 1 and the other at 0 gives 0.5.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5F;
    }

    /**
     * Falls back to the silence sound when engine sounds are disabled or the volume is 0.
     */
    protected SoundEvent getEngineStartSound() {
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    /**
     * The looping engine sound is silenced and its volume held at 0 here.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // At full power and full afterburner this gives 0.48 + 0.32 + 0.12 = 0.92; at idle with no
        // afterburner it gives 0.48.
        return 0.48F + getEnginePower() * 0.32F + getCombinedAfterburnerLevel(1.0F) * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.FALCON.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trail while wheel-supported or with less than 1 block of clearance within a 1.5 cast.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1.0) {
            return 0.0F;
        }
        double speed = Math.max(m_20184_().m_82553_(), getSpeedVector().m_82553_());
        // Width grows with the faster of the two speed measures. It is zero input at speed 0.8 and
        // input 1 at 1.35, and the smoothed result is scaled by 0.65.
        return EagleHandling.smooth(((float) speed - 0.8F) / 0.55F) * 0.65F;
    }

    public double getZoom() {
        return FighterProfile.FALCON.cameraDistance;
    }
}
