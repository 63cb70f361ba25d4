/*
 * Defines a variable-sweep-wing fighter built on the Immersive Aircraft airplane entity.
 * Afterburner, gear, reserve fuel, a packed flight-load value, a squadron mark and a packed
 * wing-sweep snapshot are shared between sides as synced entity data. Each m_8119_ call samples
 * wheel contact and moves the wing sweep, refreshes the load, runs the parent step, then advances
 * the afterburner ramps, gear timeline and control-surface visuals, with runway, wheel, canopy and
 * exhaust effects only where f_46443_ is set. updateController reshapes the parent's pilot input
 * through FighterCommandDynamics, holds ground pitch and roll to the terrain, and adds afterburner
 * thrust last. Most getters only interpolate these per-step values for rendering.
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Immersive Aircraft F-14 with a variable-sweep wing. */
public final class F14Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Offsets of the right nozzle; emitIdleExhaust mirrors NOZZLE_X for the left one and scales
     * both by 1.25.
     */
    private static final float NOZZLE_X = 1.110663F;
    private static final float NOZZLE_Y = 1.7785304F;
    private static final float NOZZLE_Z = -6.694502F;

    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135035_
    );
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135028_
    );
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135035_
    );
    /**
     * Packed load value, read both whole and as bits: bit 0x4000 selects the input smoothing and
     * bit 0x8000 decides whether the value is passed to FighterLoadModel.mass.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135028_
    );

    /**
     * Both afterburner ramps always get the same target, so they move together; their average
     * drives extra thrust, fuel use and engine pitch.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14f);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8f);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8f);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14f);
    /**
     * Starts at -20 so the first toggle passes the six-step spacing check even at f_19797_ 0.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully down and 0 fully up; the previous value is kept so renderers can interpolate
     * between steps.
     */
    private float landingGearDeployment = 1f;
    private float previousLandingGearDeployment = 1f;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();

    private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_135030_
    );

    @Override
    public String squadronMark() {
        return f_19804_.m_135370_(SQUADRON_MARK);
    }

    /**
     * A held BannerItem applies a squadron mark only while the aircraft is nearly stopped with the
     * engine almost idle; any other item falls through to the parent handler.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41720_() instanceof BannerItem) {
            // All must hold: m_20160_ false, the player passes both checks, the aircraft rests on
            // the ground or its wheels, the velocity's m_165925_ is below 0.003 and engine power
            // is below 0.08.
            if (
                !this.m_20160_()
                    && !player.m_5833_()
                    && player.m_36326_()
                    && (this.m_20096_() || this.hasWheelSupport())
                    && this.m_20184_().m_165925_() < 0.003D
                    && this.getEnginePower() < 0.08f
            ) {
                // The mark is written only where f_46443_ is false and reaches the other side
                // through the synced entry; both sides still return SUCCESS.
                if (!this.m_9236_().f_46443_) {
                    this.f_19804_.m_135381_(
                        SQUADRON_MARK,
                        FighterMarking.design(player.m_21120_(hand))
                    );
                }
                return InteractionResult.SUCCESS;
            }
            // FAIL also stops a banner from ever reaching the parent's interaction while
            // conditions are unmet.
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
     * Holds actual and target sweep; a packed long of it is synced through WING_SWEEP and fed back
     * in on the side where f_46443_ is set.
     */
    private final TomcatWingSweep.Mechanism wingSweep = new TomcatWingSweep.Mechanism();
    private int lastSweepSnapshotTick = -10;
    private static final EntityDataAccessor<Long> WING_SWEEP = SynchedEntityData.m_135353_(
        F14Entity.class,
        EntityDataSerializers.f_244073_
    );
    /**
     * Cache key for sweptWingTrails, compared by reference so trails are rebuilt only when the
     * vehicle data hands back a different list.
     */
    private List<TrailDescriptor> sweptTrailDescriptors;
    private List<Trail> sweptWingTrails;

    public F14Entity(EntityType<? extends AircraftEntity> type, Level world) {
        super(type, world, true);
        // Runs after the parent constructor has set up the synced defaults, so only entities made
        // where f_46443_ is false carry GEAR_SNAPSHOT_READY as true.
        if (!world.f_46443_) this.f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        // Initial ramp length comes from the config; m_8119_ re-applies it every step so config
        // changes take effect without a new entity.
        int steps = F15CConfig.get().afterburnerRampTicks;
        this.leftAfterburnerRamp.setSteps(steps);
        this.rightAfterburnerRamp.setSteps(steps);
        this.visualRollControl.setSteps(8f);
        this.visualPitchControl.setSteps(8f);
        this.visualRudderControl.setSteps(14f);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(AFTERBURNER, false);
        this.f_19804_.m_135372_(GEAR_RETRACTED, false);
        this.f_19804_.m_135372_(RESERVE_FUEL, 0);
        this.f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
        this.f_19804_.m_135372_(FLIGHT_LOAD, 0);
        this.f_19804_.m_135372_(SQUADRON_MARK, "");
        this.f_19804_.m_135372_(WING_SWEEP, 0L);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F14_ITEM.get();
    }

    @Override
    public void m_19956_(Entity passenger, Entity.MoveFunction moveFunction) {
        super.m_19956_(passenger, moveFunction);
        FighterPilotSeating.position(this, passenger, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        // Takes the parent's slot layout and passes it through FighterWeaponSlots.restrict.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void m_8119_() {
        // Drop-tank refill and removal of unsupported weapons run before anything reads fuel or
        // load this step.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Wheel contact is sampled before the wing sweep and parent step so ground checks see the
        // current gear position.
        this.sampleWheelContact();
        this.updateWingSweep();
        // Refreshed before the parent step so the 0x4000 bit read just below is current, and again
        // after it so synced values reflect that step's changes.
        if (!this.m_9236_().f_46443_) this.updateFlightLoad();
        // With bit 0x4000 clear all three input channels smooth over 10 steps; with it set they
        // use the profile's own step count.
        float inputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) == 0
            ? 10f
            : FighterProfile.TOMCAT.inputSteps;
        this.pressingInterpolatedX.setSteps(inputSteps);
        this.pressingInterpolatedY.setSteps(inputSteps);
        this.pressingInterpolatedZ.setSteps(inputSteps);
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            this.updateAfterburnerState();
            this.updateFlightLoad();
        }

        F15CConfig config = F15CConfig.get();
        this.leftAfterburnerRamp.setSteps(config.afterburnerRampTicks);
        this.rightAfterburnerRamp.setSteps(config.afterburnerRampTicks);

        // Both ramps chase 1 while the synced flag is on and 0 otherwise, at the configured number
        // of steps.
        float target = this.isAfterburnerActive() ? 1f : 0f;
        this.leftAfterburnerRamp.update(target);
        this.rightAfterburnerRamp.update(target);

        this.exhaustEnvelope.tick(this.isAfterburnerActive());
        // Previous length is saved before the update so getAfterburnerVisualLength can interpolate
        // inside a step.
        this.previousVisualBurnerLength = this.visualBurnerLength;
        this.visualBurnerLength = EagleAfterburnerVisual.length(
            this.visualBurnerLength,
            this.getAfterburnerVisualLevel(1f),
            this.isAfterburnerActive()
        );
        this.previousLandingGearDeployment = this.landingGearDeployment;
        // The gear moves toward the synced GEAR_RETRACTED state along a timeline keyed by "f14";
        // the synced flag flips instantly but the visible gear takes several steps.
        this.landingGearDeployment = FighterHydraulicTimeline.advance(
            "f14",
            this.landingGearDeployment,
            this.f_19804_.m_135370_(GEAR_RETRACTED)
        );
        // Without m_20160_ the surfaces relax to neutral instead of holding the last input.
        float rollTarget = this.m_20160_()
            ? FighterControlSurfaces.input(this.pressingInterpolatedX.getSmooth(1f))
            : 0f;
        float pitchTarget = this.m_20160_()
            ? FighterControlSurfaces.input(this.pressingInterpolatedZ.getSmooth(1f))
            : 0f;
        this.visualRollControl.update(rollTarget);
        this.visualPitchControl.update(pitchTarget);
        // The rudder follows the roll target, so lateral input deflects both surfaces.
        this.visualRudderControl.update(rollTarget);
        if (this.m_9236_().f_46443_) {
            Vector3f wheelForward = this.getForwardDirection();
            Vec3 wheelVelocity = this.m_20184_();
            FighterRunway.tick(
                this,
                FighterProfile.TOMCAT,
                this.squadronTouchdown,
                this.wheelContact.contactMask(),
                this.landingGearDeployment,
                this.isWithinParticleRange(),
                config.exhaustParticleDensity > 0,
                config.engineSoundsEnabled
            );
            // Wheel spin uses forward ground speed, the dot product of horizontal velocity with
            // the forward vector, so it is negative when rolling backwards.
            this.wheelDynamics.tick(
                "f14",
                wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
                this.wheelContact.contactMask(),
                this.landingGearDeployment
            );
            double canopySpeed = wheelVelocity.m_165924_();
            boolean canopyParked = FighterPresentationState.parked(
                this.m_20096_(),
                canopySpeed,
                this.getEngineTarget(),
                this.getEnginePower(),
                this.landingGearDeployment
            );
            // The last argument is true when m_20096_ is false or horizontal speed is at least
            // 0.012.
            this.canopyActuator.tick("f14", canopyParked, !this.m_20096_() || canopySpeed >= 0.012D);
            this.emitIdleExhaust();
        }
    }

    /**
     * Runs only where f_46443_ is false; the result reaches the other side through AFTERBURNER.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = this.f_19804_.m_135370_(AFTERBURNER);
        float enginePower = this.getEnginePower();
        // Any of these forces the burner off: disabled in config, health too low, m_20160_ false,
        // or power at or below the deactivate threshold.
        if (
            !config.afterburnerEnabled
                || !SquadronFlight.burnerAvailable(this.getHealth())
                || !this.m_20160_()
                || enginePower <= config.afterburnerDeactivatePower
        ) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        // Written only when the value changes.
        if (active != this.f_19804_.m_135370_(AFTERBURNER)) {
            this.f_19804_.m_135381_(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        if (!this.m_20160_()) return;

        // hasWheelSupport resamples wheel contact, so contact data used below is from this call.
        boolean grounded = this.hasWheelSupport();
        double speed = this.m_20184_().m_165924_();
        // Pitch is captured before the parent runs so ground pitch is derived from the pre-update
        // attitude.
        float previousPitch = this.m_146909_();
        // m_6853_ is driven from wheel support only while the gear is more than 95% down.
        if (this.landingGearDeployment > 0.95f) this.m_6853_(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        FighterCommandDynamics.Frame commands = this.flightCommands.update(
            this.f_19797_,
            FighterProfile.TOMCAT,
            (this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0,
            grounded,
            runwayOwnsPitch,
            this.m_20184_().m_165925_(),
            this.landingGearDeployment,
            FighterLoadModel.mass(
                (this.f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0
                    ? this.f_19804_.m_135370_(FLIGHT_LOAD)
                    : 0,
                FighterProfile.TOMCAT.airframeMass
            ),
            this.getVisualWingSweep(1f),
            this.pressingInterpolatedX.getValue(),
            this.pressingInterpolatedZ.getValue(),
            this.pressingInterpolatedX.getSmooth(),
            this.pressingInterpolatedZ.getSmooth()
        );
        // Raw input is pulled toward the shaped command before the parent reads it.
        this.pressingInterpolatedX.decay(commands.lateral(), 1f);
        this.pressingInterpolatedZ.decay(commands.pitch(), 1f);
        super.updateController();
        // Skipped while the runway policy from FighterCompanionCompat owns pitch, so the two never
        // fight over it.
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane()
                ? wheelContact.terrainPitch() : 0f;
            // Ground rotation is computed relative to the runway slope, then offset back by it.
            this.m_146926_(terrain + F15GroundControl.pitch(
                previousPitch - terrain,
                Mth.m_14036_(this.pressingInterpolatedZ.getSmooth(), -1f, 1f),
                (float) speed,
                F15CConfig.get().groundRotationSpeed * FighterProfile.TOMCAT.groundRotationRatio
            ));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll moves toward the terrain's roll by factor 0.45 each call rather than snapping
            // to it.
            this.setZRot(
                FighterGroundSupport.approach(this.getRoll(), wheelContact.terrainRoll(), 0.45f)
            );
        }
        // Called last so the extra thrust adds to the velocity the parent has just produced.
        this.applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.TOMCAT, this.landingGearDeployment);
    }

    /**
     * Has a side effect: every call resamples wheelContact.
     */
    private boolean hasWheelSupport() {
        this.sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        // Reads the synced load so the answer is the same on both sides.
        return FighterStoreAmmo.has(this.f_19804_.m_135370_(FLIGHT_LOAD), ammo);
    }

    /**
     * FighterLoadout.sample yields both the packed load and the reserve-fuel state, written
     * together so they stay consistent.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        this.f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        this.f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // wheelContact is null until this class's field initializers run, so any call made before
        // then returns the unscaled parent value.
        if (wheelContact == null) return nativeUpgrade;
        // Only engine speed is scaled by health; every stat is then scaled by load, sweep, turn
        // demand, ground state, speed and gear.
        if (stat == VehicleStat.ENGINE_SPEED)
            nativeUpgrade *= SquadronFlight.engineScale(this.getHealth());
        float turn = FighterLoadModel.turn(
            this.pressingInterpolatedX.getSmooth(),
            this.pressingInterpolatedZ.getSmooth()
        );
        return nativeUpgrade * FighterLoadout.factor(
            stat,
            this.f_19804_.m_135370_(FLIGHT_LOAD),
            FighterProfile.TOMCAT,
            this.getVisualWingSweep(1f),
            turn,
            this.m_20096_(),
            this.m_20184_().m_165925_(),
            this.landingGearDeployment
        );
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.TOMCAT.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float partialTicks) {
        return wheelContact.compression(partialTicks);
    }

    @Override
    public float getVisualWheelCompression(int wheel, float partialTicks) {
        return wheelContact.compression(wheel, partialTicks);
    }

    @Override
    public float getVisualNoseWheelSteer(float partialTicks) {
        return wheelContact.steering(partialTicks);
    }

    @Override
    public void toggleLandingGear(Player pilot) {
        if (
            this.m_9236_().f_46443_
                || pilot != this.m_6688_()
                || this.f_19797_ - this.lastGearToggleTick < 6
        ) return;
        this.lastGearToggleTick = this.f_19797_;
        boolean retracted = this.f_19804_.m_135370_(GEAR_RETRACTED);
        // Only retraction can be refused; lowering the gear always goes through once the checks
        // above pass.
        if (
            !retracted
                && !EagleGearControl.canRetract(
                    this.hasWheelSupport(),
                    this.getGroundClearance(0.7)
                )
        ) {
            pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
            return;
        }
        this.f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
        // The message uses the old state: gear that was retracted is now going down.
        pilot.m_5661_(
            Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"),
            true
        );
    }

    @Override
    public boolean isGearRetracted() {
        return this.f_19804_.m_135370_(GEAR_RETRACTED);
    }

    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> dataValues) {
        // The parent applies the incoming values first, so the reads below see the new state.
        super.m_269505_(dataValues);
        // When accept returns true, current and previous deployment both snap to the synced gear
        // state so the gear doesn't animate from its default of 1.
        if (this.gearInitialSnapshot.accept(
            this.m_9236_().f_46443_,
            this.f_19804_.m_135370_(GEAR_SNAPSHOT_READY)
        )) {
            this.previousLandingGearDeployment = this.landingGearDeployment = this.isGearRetracted()
                ? 0f : 1f;
        }
        // wingSweep is null until field initializers run, so any earlier call skips the sweep
        // update.
        if (this.m_9236_().f_46443_ && wingSweep != null) wingSweep.accept(this.f_19804_.m_135370_(WING_SWEEP), this.m_9236_().m_46467_());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The tail key is omitted for an empty mark.
        if (!this.squadronMark().isEmpty()) {
            tag.m_128359_("SquadronTail", this.squadronMark());
        }
        tag.m_128379_("TomcatGearRetracted", this.isGearRetracted());
        // Both actual and target sweep are stored so a reload resumes mid-movement.
        tag.m_128350_("TomcatActualWingSweep", this.wingSweep.sample(1f));
        tag.m_128350_("TomcatTargetWingSweep", this.wingSweep.target());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String mark = tag.m_128461_("SquadronTail");
        // A stored mark is applied only when SquadronMark.parse accepts it; otherwise the default
        // stays.
        if (SquadronMark.parse(mark) != null) this.f_19804_.m_135381_(SQUADRON_MARK, mark);
        boolean retracted = tag.m_128471_("TomcatGearRetracted");
        this.f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        // Loaded gear snaps straight to 0 or 1 with no animation.
        this.previousLandingGearDeployment = this.landingGearDeployment = retracted ? 0f : 1f;
        this.wingSweep.restore(tag.m_128457_("TomcatActualWingSweep"), tag.m_128457_("TomcatTargetWingSweep"));
        // Pushes the restored sweep to the synced entry right away instead of waiting for the next
        // ten-step snapshot.
        if (!this.m_9236_().f_46443_) this.f_19804_.m_135381_(WING_SWEEP, this.wingSweep.snapshot(this.m_9236_().m_46467_()));
    }

    /**
     * The ray starts 0.25 above the entity and ends maximumDistance below that start, so it
     * reaches only maximumDistance minus 0.25 below the position; a miss gives positive infinity.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = this.m_20182_().m_82520_(0, 0.25, 0);
        Vec3 end = start.m_82520_(0, -maximumDistance, 0);
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
            start,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));
        if (hit.m_6662_() == HitResult.Type.MISS) return Double.POSITIVE_INFINITY;
        // The 0.25 start offset is removed and the result floored at 0: position y 64 with a hit
        // at 63.5 gives 64.25 - 63.5 - 0.25 = 0.5.
        return Math.max(0, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25);
    }

    private void applyAfterburnerThrust() {
        // The average of both ramps is used, so thrust builds gradually as the burner lights.
        float ramp = this.getCombinedAfterburnerLevel(1f);
        if (ramp <= 0.001f) return;

        F15CConfig config = F15CConfig.get();
        // Base thrust grows with the square of engine power.
        float baseThrust = (float) (
            Math.pow(this.getEnginePower(), 2)
                * this.getProperties().get(VehicleStat.ENGINE_SPEED)
        );
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        // Only the surplus over normal thrust is added: power 1, engine speed 0.05, multiplier
        // 1.5, ramp 1 and takeoff factor 1 add 0.025 along the nose.
        float extraThrust = baseThrust
            * (config.afterburnerThrustMultiplier - 1f)
            * ramp
            * takeoff.thrustFactor();
        Vector3f direction = this.getForwardDirection().mul(extraThrust);
        // Only an upward component is scaled by the takeoff factor; a downward one is left alone.
        if (direction.y() > 0f) direction.y *= takeoff.upwardFactor();
        this.m_20256_(this.m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // FighterDropTank.consume gets the request first and whatever it returns is charged to the
        // parent's fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, this.f_19796_));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // Where f_46443_ is set the synced reserve is used; otherwise the installed tanks are read
        // directly.
        int clientReserve = this.m_9236_().f_46443_
            ? this.f_19804_.m_135370_(RESERVE_FUEL)
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve reports a full gauge regardless of internal fuel.
        return clientReserve > 0 ? 1f : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int clientReserve = this.m_9236_().f_46443_
            ? this.f_19804_.m_135370_(RESERVE_FUEL)
            : FighterDropTank.fuel(FighterDropTank.installed(this));
        // More than 900 units of reserve suppress the low-fuel warning entirely.
        return clientReserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Blends from 1 at no burner to the configured multiplier at full burner; a multiplier of
        // 3 at half ramp gives 2.
        float multiplier = Mth.m_14179_(
            this.getCombinedAfterburnerLevel(1f),
            1f,
            F15CConfig.get().afterburnerFuelMultiplier
        );
        return normal * multiplier;
    }

    /**
     * Puffs smoke from both nozzles only every 7th step and only while the afterburner is off,
     * nearby, above 0.05 power and with particles enabled.
     */
    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        if (
            this.isAfterburnerActive()
                || this.f_19797_ % 7 != 0
                || !this.isWithinParticleRange()
                || this.getEnginePower() <= 0.05f
                || config.exhaustParticleDensity <= 0
        ) {
            return;
        }

        Matrix4f transform = this.getVehicleTransform();
        Matrix3f normalTransform = this.getVehicleNormalTransform();
        Vec3 vehicleVelocity = this.m_20184_();
        for (float x : new float[]{-NOZZLE_X, NOZZLE_X}) {
            float scale = 1.25f;
            // The nozzle offsets are scaled by 1.25 into vehicle space before the transform.
            Vector4f position = this.transformPosition(transform, x * scale, NOZZLE_Y * scale, -6.734502f * scale);
            Vector3f exhaust = this.transformVector(normalTransform, 0f, 0f, -0.055f);
            // Each puff is jittered by up to 0.02 either way on x and y.
            double jitterX = (this.f_19796_.m_188500_() - 0.5) * 0.04;
            double jitterY = (this.f_19796_.m_188500_() - 0.5) * 0.04;
            this.m_9236_().m_7106_(
                ParticleTypes.f_123762_,
                position.x() + jitterX,
                position.y() + jitterY,
                position.z(),
                exhaust.x() + vehicleVelocity.f_82479_,
                exhaust.y() + vehicleVelocity.f_82480_,
                exhaust.z() + vehicleVelocity.f_82481_
            );
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return this.f_19804_.m_135370_(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // tickDelta is clamped to 0..1 so out-of-range partial ticks can't extrapolate past the
        // ramp's values.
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
        return Mth.m_14179_(
            EagleHandling.clamp(tickDelta, 0f, 1f),
            this.previousVisualBurnerLength,
            this.visualBurnerLength
        );
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(
            EagleHandling.clamp(tickDelta, 0f, 1f),
            this.previousLandingGearDeployment,
            this.landingGearDeployment
        );
    }

    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        // Wheel index 0 is used for the shared rotation.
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
        return canopyActuator.lift("f14", partialTick);
    }

    @Override
    public float getVisualCanopyTravel(float partialTick) {
        return canopyActuator.travel(partialTick);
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

    private float getCombinedAfterburnerLevel(float tickDelta) {
        return (this.getLeftAfterburnerLevel(tickDelta) + this.getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled with nonzero volume; the
        // running sound is always silent and the parent's volume is 0.
        return F15CConfig.get().engineSoundsEnabled
            && F15CConfig.get().engineSoundVolume > 0f
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0f;
    }

    protected float getEnginePitch() {
        // Pitch rises from 0.48 at idle to 0.92 at full power with full afterburner.
        return 0.48f
            + this.getEnginePower() * 0.32f
            + this.getCombinedAfterburnerLevel(1f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.TOMCAT.engineSpoolSteps;
    }

    /**
     * Contrails appear only when the aircraft has no wheel support and ground clearance is not
     * under 1.0.
     */
    protected float getBaseTrailWidth(
        Matrix4f transform,
        int slot,
        TrailDescriptor descriptor
    ) {
        if (
            !this.hasWheelSupport()
                && !(this.getGroundClearance(1.5) < 1.0)
        ) {
            // The larger of the two speeds is used so either can trigger trails.
            double speed = Math.max(
                this.m_20184_().m_82553_(),
                this.getSpeedVector().m_82553_()
            );
            // The smoothing input is 0 at speed 0.8 and 1 at 1.35, and the result is scaled to at
            // most 0.65 times its output.
            return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
        }
        return 0f;
    }

    /**
     * The target is chosen only where f_46443_ is false, from horizontal speed and gear
     * deployment; both sides step the mechanism toward it.
     */
    private void updateWingSweep() {
        if (!this.m_9236_().f_46443_) {
            wingSweep.setTarget(TomcatWingSweep.amount(
                this.m_20184_().m_165924_(),
                this.getLandingGearDeployment(1f)
            ));
        }
        wingSweep.tick();
        // Snapshots go out at most once every 10 steps and only when the mechanism reports a
        // change; lastSweepSnapshotTick starting at -10 allows the first at step 0.
        if (
            !this.m_9236_().f_46443_
                && this.f_19797_ - lastSweepSnapshotTick >= 10
                && wingSweep.needsSnapshot()
        ) {
            this.f_19804_.m_135381_(WING_SWEEP, wingSweep.snapshot(this.m_9236_().m_46467_()));
            lastSweepSnapshotTick = this.f_19797_;
            // Marks the sent state so needsSnapshot is checked against the value just synced.
            wingSweep.markSent();
        }
    }

    @Override
    public float getVisualWingSweep(float partial) {
        return wingSweep == null ? 0f : wingSweep.sample(partial);
    }

    @Override
    public List<Trail> getTrails() {
        List<TrailDescriptor> descriptors = this.getVehicleData().getTrails();
        // Trails are rebuilt on first use or when the descriptor list is a different object.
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
    protected AABB getOffsetBoundingBox(BoundingBoxDescriptor boundingBox) {
        // Only boxes recognised as outer-wing parts are moved; every other box keeps the parent's
        // placement.
        if (!TomcatWingCollision.isOuterWing(
            boundingBox.width(),
            boundingBox.height(),
            boundingBox.x(),
            boundingBox.y(),
            boundingBox.z()
        )) return super.getOffsetBoundingBox(boundingBox);
        float sweep = this.getVisualWingSweep(1f);
        // At zero sweep the stored box position is used unchanged.
        if (sweep <= 0f) return super.getOffsetBoundingBox(boundingBox);
        // The box keeps its size; only its center is moved by TomcatWingCollision for the current
        // sweep.
        double[] center = TomcatWingCollision.center(
            boundingBox.width(),
            boundingBox.height(),
            boundingBox.x(),
            boundingBox.y(),
            boundingBox.z(),
            sweep
        );
        return super.getOffsetBoundingBox(new BoundingBoxDescriptor(
            boundingBox.width(),
            boundingBox.height(),
            (float) center[0],
            (float) center[1],
            (float) center[2]
        ));
    }
}
