/*
 * Runs one fighter airplane on top of AirplaneEntity, adding an afterburner, retractable landing
 * gear, drop-tank fuel, loadout-dependent handling, squadron tail markings and presentation state
 * for the control surfaces, canopy and wheels. m_8119_ is the hub: it samples wheel contact,
 * refreshes the packed FLIGHT_LOAD, sets input smoothing, calls the superclass, and then advances
 * the afterburner ramps, gear deployment and visual actuators. Runway, wheel and canopy effects
 * run only on the branch where f_46443_ is true. Shared state travels through synced data
 * accessors that are written only where f_46443_ is false, and the local gear and burner fields
 * are derived from them. updateController shapes pitch and lateral commands before the superclass
 * applies them, then adds ground attitude and afterburner thrust.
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

public final class Su35Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Nozzle offsets in model space. emitIdleExhaust mirrors X to cover both engines and scales by
     * 1.25, so X 0.9184 becomes about 1.148.
     */
    private static final float NOZZLE_X = 0.9184007F;
    private static final float NOZZLE_Y = 1.757019F;
    private static final float NOZZLE_Z = -6.9220557F;
    /**
     * Synced afterburner flag, written only by updateAfterburnerState. The ramps, exhaust envelope
     * and burner length all follow it.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135035_);
    /** Network-synchronized landing gear state. */
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Drop-tank fuel taken from the loadout sample. Where f_46443_ is true, the fuel methods read
     * this value instead of querying installed tanks.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135028_);
    /**
     * Defaults to false in m_8097_ and is set true by the constructor where f_46443_ is false.
     * m_269505_ passes it to gearInitialSnapshot to decide when to snap the gear position.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135035_);
    /** Packed loadout flags; bit 14 selects the loaded input steps, bit 15 marks the load as usable for mass. */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135028_);

    /**
     * Per-engine ramps that move toward 0 or 1. Their steps are reapplied from config on every
     * m_8119_, so config edits take effect without respawning.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0F);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    /** Presentation-only control surface state. */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0F);
    /**
     * The rudder follows the roll target rather than a yaw input, with slower 14-step smoothing.
     */
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);

    /**
     * Starts at -20 so the first toggle always clears the 6-tick gap; at f_19797_ 0 the gap is 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully up. The previous value is kept so getLandingGearDeployment
     * can interpolate between updates.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();

    /** Squadron marking; empty when unmarked. */
    private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(Su35Entity.class, EntityDataSerializers.f_135030_);

    @Override
    public String squadronMark() { return f_19804_.m_135370_(SQUADRON_MARK); }

    /**
     * A banner in hand applies a squadron marking. It returns FAIL unless every guard passes: the
     * entity and player checks, ground or wheel support, velocity m_165925_ below 0.003 and engine
     * power below 0.08.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41720_() instanceof BannerItem) {
            if (m_20160_() || player.m_5833_() || !player.m_36326_()
                    || !(m_20096_() || hasWheelSupport())
                    || m_20184_().m_165925_() >= 0.003 || getEnginePower() >= 0.08f)
                return InteractionResult.FAIL;
            // The design is written only where f_46443_ is false, and SUCCESS is returned in
            // either branch.
            if (!m_9236_().f_46443_)
                f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand)));
            return InteractionResult.SUCCESS;
        }
        // Items other than banners fall through to the normal airplane interaction.
        return super.m_6096_(player, hand);
    }

    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    /**
     * Burner flame length and its value from the previous update, used for interpolation in
     * getAfterburnerVisualLength.
     */
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public Su35Entity(EntityType<? extends AircraftEntity> type, Level world) {
        super((EntityType) type, world, true);
        // Only the side where f_46443_ is false sets the flag, and the synced value carries it
        // across.
        if (!world.f_46443_) f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
    }

    /**
     * Registers a default for every accessor: gear down, afterburner off, no reserve fuel, load 0
     * and an empty mark.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(AFTERBURNER, false);
        f_19804_.m_135372_(GEAR_RETRACTED, false);
        f_19804_.m_135372_(RESERVE_FUEL, 0);
        f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
        f_19804_.m_135372_(FLIGHT_LOAD, 0);
        f_19804_.m_135372_(SQUADRON_MARK, "");
    }

    public Item asItem() { return F15CImmersiveAircraft.SU35_ITEM.get(); }

    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction updater) {
        super.m_19956_(passenger, updater);
        FighterPilotSeating.position(this, passenger, updater);
    }

    /** Restricts the inventory to the supported weapon stations. */
    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    /**
     * FLIGHT_LOAD is refreshed before super so the input smoothing uses the current loadout. It is
     * refreshed again afterward so changes made during the superclass update are synced.
     */
    @Override
    public void m_8119_() {
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        if (!m_9236_().f_46443_) updateFlightLoad();
        // Bit 0x4000 selects the profile's inputSteps; otherwise the three input channels use 10
        // steps.
        float inputSteps = (((int) f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0) ? FighterProfile.SUPER_FLANKER.inputSteps : 10f;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.m_8119_();
        // The afterburner decision comes after super so it sees the engine power from this update.
        if (!m_9236_().f_46443_) { updateAfterburnerState(); updateFlightLoad(); }

        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        float target = isAfterburnerActive() ? 1f : 0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        previousVisualBurnerLength = visualBurnerLength;
        // The flame length eases from its last value toward the envelope level, so the visual lags
        // behind the flag.
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1f), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        // Gear deployment moves one hydraulic step toward the synced GEAR_RETRACTED target, using
        // the "su35" timing.
        landingGearDeployment = FighterHydraulicTimeline.advance("su35", landingGearDeployment, f_19804_.m_135370_(GEAR_RETRACTED));
        // When m_20160_ is false, the targets are zero and the surfaces relax to neutral.
        float rollTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1f)) : 0f;
        float pitchTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1f)) : 0f;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (m_9236_().f_46443_) {
            Vector3f wheelForward = getForwardDirection();
            Vec3 wheelVelocity = m_20184_();
            FighterRunway.tick(this, FighterProfile.SUPER_FLANKER, squadronTouchdown,
                    wheelContact.contactMask(), landingGearDeployment, isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // Wheel speed is the horizontal velocity projected on the heading. For example,
            // velocity (0.3, 0, 0.4) with forward (0, 0, 1) gives 0.4.
            wheelDynamics.tick("su35", wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = wheelVelocity.m_165924_();
            boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed,
                    getEngineTarget(), getEnginePower(), landingGearDeployment);
            // The canopy is treated as moving when off the ground or when horizontal speed
            // m_165924_ is at least 0.012.
            canopyActuator.tick("su35", canopyParked, !m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Uses hysteresis. The afterburner turns on at afterburnerActivatePower and off at or below
     * afterburnerDeactivatePower, and keeps its state in between. With thresholds of 0.9 and 0.7,
     * power 0.8 leaves it as it was. Disabled config, health the burner can't use, or m_20160_
     * false force it off.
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

        // Writes only on a change, so an unchanged state adds no sync traffic.
        if (active != f_19804_.m_135370_(AFTERBURNER)) f_19804_.m_135381_(AFTERBURNER, active);
    }

    /**
     * Returns early when m_20160_ is false. Otherwise the command model reads raw and smoothed
     * inputs, gear, speed, wing sweep and mass. Mass includes the load only when bit 0x8000 is
     * set, and is otherwise based on a load of 0.
     */
    @Override
    protected void updateController() {
        if (!m_20160_()) return;

        boolean grounded = hasWheelSupport();
        double speed = m_20184_().m_165924_();
        float previousPitch = m_146909_();
        // m_6853_ is updated only while the gear is over 95% down, so partly retracted gear leaves
        // it unchanged.
        if (landingGearDeployment > 0.95F) m_6853_(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        FighterCommandDynamics.Frame commands = flightCommands.update(f_19797_, FighterProfile.SUPER_FLANKER,
                (((int) f_19804_.m_135370_(FLIGHT_LOAD)) & 0x4000) != 0, grounded, runwayOwnsPitch,
                m_20184_().m_165925_(), landingGearDeployment,
                FighterLoadModel.mass((((int) f_19804_.m_135370_(FLIGHT_LOAD)) & 0x8000) != 0
                        ? (int) f_19804_.m_135370_(FLIGHT_LOAD) : 0,
                        FighterProfile.SUPER_FLANKER.airframeMass), getVisualWingSweep(1f),
                pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        // decay moves the X and Z inputs toward the shaped commands before super.updateController
        // consumes them.
        pressingInterpolatedX.decay(commands.lateral(), 1f);
        pressingInterpolatedZ.decay(commands.pitch(), 1f);

        super.updateController();

        // Pitch is held relative to the terrain plane: the pilot's offset from the terrain is fed
        // to F15GroundControl and the terrain pitch is added back. This is skipped whenever the
        // runway companion owns pitch.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0;
            m_146926_(terrain + F15GroundControl.pitch(
                    previousPitch - terrain,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1f, 1f),
                    (float) speed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.SUPER_FLANKER.groundRotationRatio));
        }
        // Roll eases toward terrain roll by a factor of 0.45 per update while on supported wheels.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45f));
        // Thrust is added after super, so it stacks on top of the velocity the superclass just
        // computed.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.SUPER_FLANKER, landingGearDeployment);
    }

    /**
     * Resamples contact on every call, so callers in m_6096_, updateController, toggleLandingGear
     * and getBaseTrailWidth always see current support.
     */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) { return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammo); }

    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // May be called from the superclass constructor before the fields are initialized.
        if (wheelContact == null) return nativeUpgrade;
        // Engine speed is scaled by health first, and every stat is then multiplied by the loadout
        // factor, which depends on sweep, turn input, ground state, velocity and gear.
        if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        float turn = FighterLoadModel.turn(
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD),
                FighterProfile.SUPER_FLANKER, getVisualWingSweep(1f), turn, m_20096_(),
                m_20184_().m_165925_(), landingGearDeployment);
    }

    /**
     * Always returns the profile value, while m_8119_ falls back to 10 steps unless bit 0x4000 is
     * set.
     */
    protected float getInputInterpolationSteps() { return FighterProfile.SUPER_FLANKER.inputSteps; }

    @Override public float getVisualGroundCompression(float partial) { return wheelContact.compression(partial); }

    @Override public float getVisualWheelCompression(int wheel, float partial) { return wheelContact.compression(wheel, partial); }

    @Override public float getVisualNoseWheelSteer(float partial) { return wheelContact.steering(partial); }

    /**
     * Acts only where f_46443_ is false, only for the m_6688_ pilot, and only 6 or more f_19797_
     * counts after the last toggle. Retraction can be refused with a ground-lock message, but
     * lowering the gear never is.
     */
    @Override
    public void toggleLandingGear(Player pilot) {
        if (m_9236_().f_46443_ || pilot != m_6688_() || f_19797_ - lastGearToggleTick < 6) return;
        lastGearToggleTick = f_19797_;
        boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
            return;
        }
        f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
        pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override public boolean isGearRetracted() { return f_19804_.m_135370_(GEAR_RETRACTED); }

    /**
     * After synced values are applied, an accepted snapshot snaps the gear to the synced state.
     * This stops a plane loaded with gear up from animating up from the default 1.0.
     */
    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
        super.m_269505_(values);
        if (gearInitialSnapshot.accept(m_9236_().f_46443_, f_19804_.m_135370_(GEAR_SNAPSHOT_READY)))
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted()
                    ? 0.0F : 1.0F;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The tail key is written only when a mark exists.
        if (!squadronMark().isEmpty()) tag.m_128359_("SquadronTail", squadronMark());
        tag.m_128379_("SuperFlankerGearRetracted", isGearRetracted());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String mark = tag.m_128461_("SquadronTail");
        // A stored mark is restored only if SquadronMark.parse accepts it; otherwise the empty
        // default stays.
        if (SquadronMark.parse(mark) != null)
            f_19804_.m_135381_(SQUADRON_MARK, mark);
        // Restore the stored gear state directly, without animating it.
        boolean retracted = tag.m_128471_("SuperFlankerGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        landingGearDeployment = previousLandingGearDeployment = retracted
                ? 0.0F : 1.0F;
    }

    /**
     * Casts a ray from 0.25 above the position down by maximumDistance. A miss gives infinity.
     * Otherwise the drop is reduced by the 0.25 offset and clamped at 0. For example, y 64 with a
     * hit at 63.5 gives 64.25 - 63.5 - 0.25 = 0.5.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = m_20182_().m_82520_(0, 0.25, 0);
        Vec3 end = start.m_82520_(0, -maximumDistance, 0);
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY : Math.max(0, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25);
    }

    /**
     * Adds power squared × ENGINE_SPEED × (multiplier − 1) × ramp × takeoff factor along the
     * heading. Power 1, speed 0.04, multiplier 1.5 and full ramp add 0.02, and a multiplier of 1
     * adds nothing. Below a ramp of 0.001 the method exits early.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1f);
        if (ramp <= 0.001f) return;

        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1f)
                * ramp * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // The takeoff policy scales only upward thrust, so diving thrust is unaffected.
        if (direction.y() > 0) direction.y *= takeoff.upwardFactor();
        m_20256_(m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // Drop tanks absorb their share of the consumption first, and only the remainder reaches
        // the native fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, f_19796_));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve above 0 reports full utilization.
        return reserve > 0 ? 1f : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Fuel counts as low only when the reserve is at most 900 and the native check also
        // reports low.
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Lerps from 1 to afterburnerFuelMultiplier by the combined ramp. At half ramp with a
        // multiplier of 3, consumption doubles.
        float multiplier = Mth.m_14179_(getCombinedAfterburnerLevel(1f), 1f, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle smoke appears only on every seventh f_19797_ value, with the afterburner off, power
        // above 0.05 and particles enabled.
        if (isAfterburnerActive() || f_19797_ % 7 != 0 || !isWithinParticleRange() ||
                getEnginePower() <= 0.05f || config.exhaustParticleDensity <= 0) return;

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = m_20184_();
        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            float scale = 1.25f;
            Vector4f position = transformPosition(transform, x * scale, NOZZLE_Y * scale, -6.9620557F * scale);
            // Smoke gets a small rearward push in the vehicle frame plus the aircraft's velocity,
            // so it leaves the nozzle instead of trailing behind it.
            Vector3f exhaust = transformVector(normalTransform, 0, 0, -0.055f);
            // Jitter stays within ±0.02 on X and Y.
            double jitterX = (f_19796_.m_188500_() - 0.5) * 0.04;
            double jitterY = (f_19796_.m_188500_() - 0.5) * 0.04;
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
     * Partial ticks are clamped to 0–1 here and in the other visual getters, so out-of-range
     * values can't extrapolate.
     */
    public float getLeftAfterburnerLevel(float tickDelta) {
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
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f), previousVisualBurnerLength, visualBurnerLength);
    }

    /** Interpolated landing gear deployment. */
    @Override public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f), previousLandingGearDeployment, landingGearDeployment);
    }
    @Override public float getWheelRotation(float tickDelta, float radius) {
        // Wheel 0 stands for the whole gear in this accessor.
        return wheelDynamics.rotation(0, tickDelta, radius);
    }
    @Override public float getVisualWheelRotation(int wheel, float partialTick, float radius) {
        return wheelDynamics.rotation(wheel, partialTick, radius);
    }

    @Override public float getVisualCanopyOpening(float partialTick) {
        return canopyActuator.opening(partialTick);
    }

    @Override public float getVisualCanopyLift(float partialTick) {
        return canopyActuator.lift("su35", partialTick);
    }

    @Override public float getVisualCanopyTravel(float partialTick) {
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

    /**
     * Averages both engines; the thrust, fuel and pitch methods all use this value.
     */
    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected SoundEvent getEngineStartSound() {
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    // The looping engine sound is silenced.
    protected SoundEvent getEngineSound() { return ModernFightersSounds.SILENCE.get(); }

    /**
     * Volume is always zero, so getEnginePitch has no audible effect through the loop sound.
     */
    protected float getEngineVolume() { return 0f; }

    protected float getEnginePitch() {
        // Ranges from 0.48 at idle to 0.92 at full power with a full afterburner (0.48 + 0.32 +
        // 0.12).
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1f) * 0.12f;
    }

    protected float getEngineReactionSpeed() { return FighterProfile.SUPER_FLANKER.engineSpoolSteps; }

    protected float getBaseTrailWidth(Matrix4f clipTransform, int trailIndex, TrailDescriptor trail) {
        // Trails appear only without wheel support and at least 1.0 above ground, measured within
        // a 1.5 ray; a miss counts as clear. The width grows from speed 0.8, reaches the argument
        // 1 at 1.35 and is scaled by 0.65.
        if (!hasWheelSupport() && !(getGroundClearance(1.5) < 1.0)) {
            double speed = Math.max(m_20184_().m_82553_(), getSpeedVector().m_82553_());
            return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
        }
        return 0;
    }

    public double getZoom() { return FighterProfile.SUPER_FLANKER.cameraDistance; }
}
