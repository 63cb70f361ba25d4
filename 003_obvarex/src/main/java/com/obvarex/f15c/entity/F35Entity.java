/*
 * Extends AirplaneEntity into a jet with a hysteresis-controlled afterburner, manually toggled
 * landing gear, a timed weapon-bay pulse, a banner-applied squadron mark and drop-tank fuel
 * handling. State decided where f_46443_ is false (afterburner, gear, load bits, reserve fuel,
 * mark, bay pulse) is kept in synced data entries, so both sides derive the same visuals and fuel
 * checks from it. Each m_8119_ samples wheel contact and refreshes the load both before and after
 * the parent tick, then advances the ramps, gear, control surfaces and exhaust; where f_46443_ is
 * true it also drives runway, wheel and canopy effects. updateController shapes the inputs before
 * the parent runs, then corrects ground pitch and roll and adds afterburner thrust.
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

/** Internally armed stealth jet with afterburning thrust, canopy, and squadron tail number. */
public final class F35Entity extends AirplaneEntity
        implements ManualGearAircraft, ReferenceFlightState, InternalBayAircraft {
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;

    /** Center exhaust nozzle position in model space. */
    private static final float NOZZLE_X = 3.36e-05F;
    private static final float NOZZLE_Y = 1.9066098F;
    private static final float NOZZLE_Z = -4.8015003F;

    /**
     * Latched afterburner state, written only by updateAfterburnerState where f_46443_ is false.
     * The ramps, thrust, fuel use and exhaust visuals all read it.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.m_135353_(
                    F35Entity.class,
                    EntityDataSerializers.f_135035_
            );

    /**
     * Gear lever position, changed only through toggleLandingGear or m_7378_.
     * landingGearDeployment follows it over time through FighterHydraulicTimeline.
     */
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.m_135353_(
                    F35Entity.class,
                    EntityDataSerializers.f_135035_
            );

    /** Reserve fuel state copied to clients for fuel utilization and low-fuel checks. */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.m_135353_(
                    F35Entity.class,
                    EntityDataSerializers.f_135028_
            );

    /** Native synchronized rendered-gear snapshot for first-chunk delivery. */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.m_135353_(
                    F35Entity.class,
                    EntityDataSerializers.f_135035_
            );

    /**
     * Packed load value from FighterLoadout. Bit 0x4000 selects the profile's input steps and
     * command handling, and bit 0x8000 decides whether the value is passed to
     * FighterLoadModel.mass or replaced by 0.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD =
            SynchedEntityData.m_135353_(F35Entity.class, EntityDataSerializers.f_135028_);

    /** Afterburner ramp used for thrust, fuel use and engine pitch. */
    private final InterpolatedFloat
            leftAfterburnerRamp = new InterpolatedFloat(14.0F);

    /**
     * Takes the same target and step count as the left ramp every tick, so both levels move
     * together and their average in getCombinedAfterburnerLevel equals either one.
     */
    private final InterpolatedFloat
            rightAfterburnerRamp = new InterpolatedFloat(14.0F);
    /**
     * The rudder actuator is driven by the roll target rather than a yaw input, and it uses 14
     * steps against the 8 used for roll and pitch.
     */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8.0F);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0F);

    /**
     * Starting at -20 means the 6-tick debounce in toggleLandingGear accepts the first toggle at
     * any f_19797_ of -14 or more.
     */
    private int lastGearToggleTick = -20;

    /** Shared native landing-gear deployment for rendering, collision, and drag. */
    private float landingGearDeployment = 1.0F;
    /**
     * Kept one tick behind landingGearDeployment so getLandingGearDeployment can blend the two
     * with the partial tick.
     */
    private float previousLandingGearDeployment = 1.0F;

    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();

    /** Squadron/tail marking supplied by a banner. */
    private static final EntityDataAccessor<String> SQUADRON_MARK =
            SynchedEntityData.m_135353_(F35Entity.class,
                    EntityDataSerializers.f_135030_);

    @Override
    public String squadronMark() { return (String) f_19804_.m_135370_(SQUADRON_MARK); }

    /**
     * Holds the m_46467_ value of the last pulseBay call. The default of -1 makes bayOpening
     * return 0 until the first pulse.
     */
    private static final EntityDataAccessor<Long> BAY_PULSE =
            SynchedEntityData.m_135353_(F35Entity.class, EntityDataSerializers.f_244073_);

    @Override
    public void pulseBay() { f_19804_.m_135381_(BAY_PULSE, m_9236_().m_46467_()); }

    @Override
    public float bayOpening(float partial) {
        long start = f_19804_.m_135370_(BAY_PULSE);
        long age = m_9236_().m_46467_() - start;
        if (start < 0L || age < 0L || age >= 17L) {
            return 0.0F;
        }

        float t = age + Math.max(0.0F, Math.min(1.0F, partial));
        return Math.max(0.0F, Math.min(1.0F,
                Math.min((t + 1.0F) / 2.0F, (17.0F - t) / 7.0F)));
    }

    /** Banner right-click on a parked, unoccupied aircraft applies the squadron mark. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (player.m_21120_(hand).m_41720_() instanceof net.minecraft.world.item.BannerItem) {
            // The mark is accepted only when m_20160_ is false, the player passes m_5833_ and
            // m_36326_, the aircraft is on m_20096_ or has wheel support, the squared horizontal
            // speed is below 0.003 and engine power is below 0.08. Any failed check returns FAIL,
            // so the parent interaction does not run either.
            boolean valid = !m_20160_() && !player.m_5833_()
                 && player.m_36326_() && (m_20096_() || hasWheelSupport())
                    && m_20184_().m_165925_() < 0.003
                    && getEnginePower() < 0.08F;
            if (!valid) {
                return InteractionResult.FAIL;
            }
            if (!m_9236_().f_46443_) {
                // Only the server writes the mark; it syncs to clients.
                f_19804_.m_135381_(SQUADRON_MARK,
                        FighterMarking.design(player.m_21120_(hand)));
            }
            // SUCCESS is returned on both sides, even though only one side writes the mark.
            return InteractionResult.SUCCESS;
        }
        // Items other than banners fall through to the parent interaction unchanged.
        return super.m_6096_(player, hand);
    }

    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();

    /** Afterburner exhaust visual envelope. */
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();

    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();

    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F35Entity(
            EntityType<? extends AircraftEntity> entityType,
            Level level
    ) {
        super(entityType, level, true);
        // The default registered in m_8097_ is false, and only the f_46443_-false copy is set to
        // true here. m_269505_ therefore sees true only after real values have arrived.
        if (!level.f_46443_) {
            f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        }

        // Both ramps start with the configured tick count. m_8119_ re-reads the count every tick,
        // so later config changes also take effect.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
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
        // A negative pulse start marks the bay as never opened; see bayOpening.
        f_19804_.m_135372_(BAY_PULSE, -1L);
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F35_ITEM.get();
    }

    @Override
    public void m_19956_(Entity passenger, MoveFunction moveFunction) {
        super.m_19956_(passenger, moveFunction);
        // Runs after the parent placement so that FighterPilotSeating gets the final say on the
        // passenger position.
        FighterPilotSeating.position(this, passenger, moveFunction);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        // The parent description is passed through FighterWeaponSlots.restrict, and m_8119_ ejects
        // whatever no longer fits via ejectUnsupported.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void m_8119_() {
        // Drop-tank refill and ejection of unsupported stores run before anything reads the load,
        // so the load sampled next reflects them.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Contact is sampled before the parent tick so that ground checks made during it see this
        // tick's wheel state.
        sampleWheelContact();
        if (!m_9236_().f_46443_) {
            // The load is refreshed before the parent tick so its movement and upgrade lookups use
            // the current FLIGHT_LOAD, and then refreshed again afterwards to catch changes made
            // during the tick.
            updateFlightLoad();
        }
        // Input smoothing switches between the profile's inputSteps and a flat 10 according to bit
        // 0x4000 of the synced load, so both sides use the same steps.
        float inputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0
                ? FighterProfile.LIGHTNING.inputSteps : 10.0F;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);

        super.m_8119_();

        if (!m_9236_().f_46443_) {
            updateAfterburnerState();
            updateFlightLoad();
        }

        // Read from config on every tick, so a changed ramp length applies without recreating the
        // entity.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);

        float target =
                isAfterburnerActive() ? 1.0F : 0.0F;

        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length is saved before the new one is computed, because
        // getAfterburnerVisualLength blends between them.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(
                visualBurnerLength,
                getAfterburnerVisualLevel(1.0F),
                isAfterburnerActive()
        );

        previousLandingGearDeployment =
                landingGearDeployment;
        // The lever state from GEAR_RETRACTED drives the hydraulic timeline, while deployment
        // moves only gradually, one call per tick.
        landingGearDeployment =
                FighterHydraulicTimeline.advance("f35", landingGearDeployment,
                        f_19804_.m_135370_(GEAR_RETRACTED));

        // Without m_20160_ the control surfaces relax to 0; otherwise they follow the smoothed X
        // (roll) and Z (pitch) inputs.
        float rollTarget = m_20160_()
        ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchTarget = m_20160_()
        ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);

        // Everything below drives only visuals and sound effects and runs only where f_46443_ is
        // true.
        if (m_9236_().f_46443_) {
            Vector3f wheelForward = getForwardDirection();
            Vec3 wheelVelocity = m_20184_();
            FighterRunway.tick(this, FighterProfile.LIGHTNING,
                    squadronTouchdown, wheelContact.contactMask(), landingGearDeployment,
                    isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled);

            // Rolling speed is the horizontal velocity projected onto the forward vector. For
            // example, velocity (0.3, y, 0.4) with forward (0, 0, 1) gives 0.4, and reversing
            // gives a negative value.
            wheelDynamics.tick("f35",
                    wheelVelocity.f_82479_ * wheelForward.x()
                            + wheelVelocity.f_82481_ * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);

            double canopySpeed = wheelVelocity.m_165924_();
            // The canopy is allowed to open only when FighterPresentationState judges the aircraft
            // parked. The second flag is set when it is off m_20096_ or moving at 0.012 or faster
            // horizontally.
            boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed, getEngineTarget(),
                    getEnginePower(), landingGearDeployment);
            canopyActuator.tick("f35", canopyParked,
                    !m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    private void updateAfterburnerState() {
        // Hysteresis: the burner switches on only at or above the activate power and off only at
        // or below the deactivate power. With, say, activate 0.9 and deactivate 0.8, a power of
        // 0.85 keeps whatever state is already latched.
        F15CConfig config = F15CConfig.get();

        boolean active =
                f_19804_.m_135370_(AFTERBURNER);

        float enginePower = getEnginePower();

        // Disabling in config, failing the health check in burnerAvailable, or losing m_20160_
        // forces the burner off regardless of power.
        if (!config.afterburnerEnabled
                || !SquadronFlight.burnerAvailable(getHealth())
                || !m_20160_()
                || enginePower <= config.afterburnerDeactivatePower
        ) {
            active = false;
        } else if (!active
                && enginePower >= config.afterburnerActivatePower
        ) {
            active = true;
        }

        // The synced entry is written only when the decided state differs from the stored one.
        if (active !=
                f_19804_.m_135370_(AFTERBURNER)
        ) {
            f_19804_.m_135381_(
                    AFTERBURNER,
                    active
            );
        }
    }

    @Override
    protected void updateController() {
        // Without m_20160_, the whole controller is skipped, including the parent's controller and
        // afterburner thrust.
        if (!m_20160_()) return;

        boolean grounded = hasWheelSupport();
        double speed = m_20184_().m_165924_();
        // Pitch is captured before the parent update so the ground pitch correction below works
        // from this tick's starting attitude.
        float previousPitch = m_146909_();
        // m_6853_ is updated from wheel support only once the gear is more than 95% deployed;
        // otherwise the value left by the parent stands.
        if (landingGearDeployment > 0.95F) m_6853_(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();

        // The mass passed to FighterLoadModel is the full load value only when bit 0x8000 is set,
        // and 0 otherwise. The returned frame gives the lateral and pitch commands that the raw
        // inputs decay toward before the parent reads them.
        FighterCommandDynamics.Frame commands = flightCommands.update(f_19797_,
                FighterProfile.LIGHTNING,
                (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0, grounded,
                runwayOwnsPitch, m_20184_().m_165925_(), landingGearDeployment,
                FighterLoadModel.mass((f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0
                        ? f_19804_.m_135370_(FLIGHT_LOAD) : 0,
                        FighterProfile.LIGHTNING.airframeMass), getVisualWingSweep(1.0F),
                pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        pressingInterpolatedX.decay(commands.lateral(), 1.0F);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0F);
        super.updateController();
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0F;
            // On supported ground, with a terrain plane and pitch not owned by the runway policy,
            // pitch is rebuilt as the terrain pitch plus a relative pitch. F15GroundControl
            // computes that relative pitch from the previous relative pitch, the clamped pitch
            // input, the horizontal speed and the configured rotation speed scaled by the profile
            // ratio.
            m_146926_(terrain + F15GroundControl.pitch(
                    previousPitch - terrain,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float) speed, F15CConfig.get().groundRotationSpeed * FighterProfile.LIGHTNING.groundRotationRatio));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Ease roll toward the terrain slope under the wheels.
            setZRot(
                    FighterGroundSupport.approach(getRoll(),
                            wheelContact.terrainRoll(), 0.45F));
        }

        // Runs after the parent controller on every controlled tick, so afterburner thrust is
        // added on top of the velocity it produced.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.LIGHTNING, landingGearDeployment);
    }

    /**
     * Each call resamples the wheel contact, so this also refreshes the state later read by the
     * compression and steering getters.
     */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String name) {
        return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), name);
    }

    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        // The load and reserve fuel are both recomputed from the same FighterLoadout sample, so
        // they always describe the same loadout.
        f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        // Actual tank drain still happens in consumeFuel; sync the reserve state
        // so clients evaluate fuel utilization and low fuel the same way.
        f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        if (wheelContact == null) { return nativeUpgrade; } // Parent may sample before subclass fields

        // Only ENGINE_SPEED is scaled by health; every stat, including that one, is then
        // multiplied by the loadout factor below.
        if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());

        // Scale by loadout, wing sweep and smoothed turn demand.
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(),
                pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD),
                        FighterProfile.LIGHTNING, getVisualWingSweep(1.0F), turn, m_20096_(),
                        m_20184_().m_165925_(), landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.LIGHTNING.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float partial) {
        // Read from the last wheel contact sample, which m_8119_, updateController and
        // hasWheelSupport refresh.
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
    public void toggleLandingGear(Player player) {
        // Only the f_46443_-false side handles toggles, only for the m_6688_ player, and at most
        // once every 6 f_19797_ ticks. Rejected calls do not reset the debounce.
        if (m_9236_().f_46443_
                || player != m_6688_()
                || f_19797_ - lastGearToggleTick < 6) {
            return;
        }

        lastGearToggleTick = f_19797_;
        boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);

        // Only retraction is guarded, by wheel support and a ground clearance probe of up to 0.7.
        // Lowering the gear is always allowed once the debounce passes.
        if (!retracted
                && !EagleGearControl.canRetract(
                hasWheelSupport(),
                getGroundClearance(0.7)
        )) {
            player.m_5661_(
                    Component.m_237115_(
                            "message.f15c.gear_ground_lock"
                    ),
                    true
            );
            return;
        }

        f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
        // The message is chosen from the state before the flip, so a gear that was retracted
        // reports gear_down.
        player.m_5661_(
                Component.m_237115_(
                        retracted
                                ? "message.f15c.gear_down"
                                : "message.f15c.gear_up"
                ),
                true
        );
    }

    @Override
    public boolean isGearRetracted() {
        return f_19804_.m_135370_(GEAR_RETRACTED);
    }

    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
        super.m_269505_(values);
        // Once gearInitialSnapshot accepts the synced snapshot flag, deployment and its previous
        // value both snap to the synced lever state. This way a newly received aircraft shows its
        // gear already in place instead of animating from the default of 1.
        if (gearInitialSnapshot.accept(m_9236_().f_46443_,
                f_19804_.m_135370_(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // An empty mark is not written, so loading such a tag leaves the mark at its default.
        if (!squadronMark().isEmpty()) tag.m_128359_("SquadronTail", squadronMark());
        tag.m_128379_("LightningGearRetracted", isGearRetracted());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String tail = tag.m_128461_("SquadronTail");
        // A stored tail is applied only if SquadronMark.parse accepts it; otherwise the mark keeps
        // its default.
        if (SquadronMark.parse(tail) != null) f_19804_.m_135381_(SQUADRON_MARK, tail);
        boolean retracted = tag.m_128471_("LightningGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        // Both deployment values snap to the loaded lever state so the gear does not animate after
        // loading.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts a ray straight down from 0.25 above m_20182_ for maxDistance, against block colliders
     * and ignoring fluids. A miss gives positive infinity; a hit gives the drop to the hit point
     * minus the 0.25 start offset, floored at 0. For maxDistance 0.7, a hit 0.4 below the start
     * gives 0.15, and clearance can be at most 0.45.
     */
    private double getGroundClearance(double maxDistance) {
        Vec3 start =
                m_20182_().m_82520_(
                        0.0,
                        0.25,
                        0.0
                );

        Vec3 end =
                start.m_82520_(
                        0.0,
                        -maxDistance,
                        0.0
                );

        BlockHitResult hit =
                m_9236_().m_45547_(
                        new ClipContext(
                                start,
                                end,
                                ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE,
                                this
                        )
                );

        if (hit.m_6662_()
                == HitResult.Type.MISS
        ) {
            return Double.POSITIVE_INFINITY;
        }

        return Math.max(
                0.0,
                start.f_82480_
                        - hit.m_82450_().f_82480_
                        - 0.25
        );
    }

    private void applyAfterburnerThrust() {
        // The level is the average of both ramps at a partial tick of 1, which is their current
        // value.
        float ramp =
                getCombinedAfterburnerLevel(1.0F);

        if (ramp <= 0.001F) {
            return;
        }

        F15CConfig config = F15CConfig.get();

        // Base thrust grows with the square of engine power: power 0.5 gives a quarter of the
        // ENGINE_SPEED value.
        float baseThrust =
                (float) (
                        Math.pow(
                                getEnginePower(),
                                2.0
                        )
                                * getProperties().get(
                                VehicleStat.ENGINE_SPEED
                        )
                );

        FighterCompanionCompat.TakeoffPolicy takeoff =
                FighterCompanionCompat.sample(this);

        // Only the thrust above normal is added. For example, power 1, ENGINE_SPEED 0.05,
        // multiplier 1.5, full ramp and thrustFactor 1 give 0.025 along the forward vector. A
        // multiplier of 1 adds nothing, and a multiplier below 1 makes the value negative.
        float extraThrust =
                baseThrust
                        * (
                        config.afterburnerThrustMultiplier
                                - 1.0F
                )
                        * ramp * takeoff.thrustFactor();

        Vector3f direction =
                getForwardDirection()
                        .mul(extraThrust);
        // The takeoff policy scales only a positive vertical component, so climbing thrust is
        // limited while descending thrust is not.
        if (direction.y() > 0.0F) direction.y *= takeoff.upwardFactor();

        m_20256_(
                m_20184_().m_82520_(
                        direction.x(),
                        direction.y(),
                        direction.z()
                )
        );
    }

    @Override
    public float consumeFuel(float consumptionRate) {
        // The rate returned by FighterDropTank.consume, not the requested rate, is what the parent
        // drains from the main tank.
        return super.consumeFuel(
                FighterDropTank.consume(this, consumptionRate, f_19796_));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        // The f_46443_-false side computes reserve fuel from the installed tanks directly, while
        // the other side reads the synced RESERVE_FUEL copy. Any reserve above 0 reports full
        // utilization.
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve > 0 ? 1.0F : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // A reserve above 900 suppresses the low-fuel state; at 900 or less the parent decides.
        return reserve > 900 ? false : super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Blends the fuel multiplier from 1 at no afterburner toward the configured value at full
        // burner. A level of 0.5 with a multiplier of 3 gives 2.
        float multiplier =
                Mth.m_14179_(
                        getCombinedAfterburnerLevel(1.0F),
                        1.0F,
                        F15CConfig
                                .get()
                                .afterburnerFuelMultiplier
                );

        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle smoke is emitted only without the afterburner, on every 7th f_19797_ tick, within
        // particle range, above 0.05 engine power, and with a positive particle density.
        if (isAfterburnerActive()
                || f_19797_ % 7 != 0
                || !isWithinParticleRange()
                || getEnginePower() <= 0.05F
                || config.exhaustParticleDensity <= 0
        ) {
            return;
        }

        Matrix4f transform = getVehicleTransform();

        Matrix3f normalTransform = getVehicleNormalTransform();

        Vec3 vehicleVelocity = m_20184_();

        for (float x : new float[]{ NOZZLE_X }) {
            // The nozzle coordinates are scaled by 1.25 before transformation, placing the spawn
            // point 1.25 times farther from the model origin.
            float scale = 1.25F;
            // Smoke spawns just behind the nozzle plane.
            Vector4f position = transformPosition(transform,
                    x * scale,
                    NOZZLE_Y * scale,
                    -4.8415003F * scale
            );

            // The local backward vector of -0.055 is rotated into world space and added to the
            // vehicle velocity below, so the smoke leaves the nozzle relative to the moving
            // aircraft.
            Vector3f exhaust = transformVector(
                    normalTransform,
                    0.0F,
                    0.0F,
                    -0.055F
            );

            // Small random spread around the nozzle center.
            double jitterX = (f_19796_.m_188500_() - 0.5) * 0.04;
            // Each offset is uniform within plus or minus 0.02.
            double jitterY = (f_19796_.m_188500_() - 0.5) * 0.04;

            m_9236_().m_7106_(
                    ParticleTypes.f_123762_,
                    position.x() + jitterX,
                    position.y() + jitterY,
                    position.z(),
                    exhaust.x()
                            + vehicleVelocity.f_82479_,
                    exhaust.y()
                            + vehicleVelocity.f_82480_,
                    exhaust.z()
                            + vehicleVelocity.f_82481_
            );
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return f_19804_.m_135370_(AFTERBURNER);
    }

    /** Per-burner ramp levels. */
    public float getLeftAfterburnerLevel(float tickDelta) {
        // The partial tick is clamped to 0..1 here and in the other visual getters, so callers
        // cannot extrapolate past a tick.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        // Blends the previous and current burner lengths saved in m_8119_.
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(
                EagleHandling.clamp(tickDelta, 0.0F, 1.0F),
                previousLandingGearDeployment,
                landingGearDeployment
        );
    }
    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        // Uses the first wheel's rotation.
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
        return canopyActuator.lift("f35", partialTick);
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
     * Averages the two ramp levels. Because both ramps receive the same target and steps, this
     * equals each one.
     */
    private float getCombinedAfterburnerLevel(
            float tickDelta
    ) {
        return (
                getLeftAfterburnerLevel(tickDelta)
                        + getRightAfterburnerLevel(
                        tickDelta
                )
        ) * 0.5F;
    }

    protected SoundEvent getEngineStartSound() {
        // The start sound plays only when engine sounds are enabled and the volume is positive;
        // otherwise the silent event is returned.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    /**
     * The continuous engine sound is always silent and its volume below is always 0.
     */
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0F;
    }

    protected float getEnginePitch() {
        // Pitch rises from 0.48 at no power to 0.80 at full power, and to 0.92 with the
        // afterburner fully ramped.
        return 0.48F
                + getEnginePower() * 0.32F
                + getCombinedAfterburnerLevel(1.0F)
                * 0.12F;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.LIGHTNING.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(
            Matrix4f transform,
            int side,
            TrailDescriptor trail
    ) {
        // No trail is drawn with wheel support or within 1.0 of ground on a 1.5 probe; a miss on
        // that probe counts as infinite clearance.
        if (hasWheelSupport()
                || getGroundClearance(1.5) < 1.0
        ) {
            return 0.0F;
        }

        // The larger magnitude of the m_20184_ velocity and the speed vector is used.
        double speed =
                Math.max(
                        m_20184_().m_82553_(),
                        getSpeedVector().m_82553_()
                );

        // Trail width scales the result of EagleHandling.smooth by 0.65. The input is 0 at speed
        // 0.8 and reaches 1 at speed 1.35.
        return EagleHandling.smooth(
                ((float) speed - 0.8F) / 0.55F
        ) * 0.65F;
    }

    /**
     * The camera distance comes from FighterProfile.LIGHTNING rather than any config value.
     */
    public double getZoom() { return FighterProfile.LIGHTNING.cameraDistance; }

}
