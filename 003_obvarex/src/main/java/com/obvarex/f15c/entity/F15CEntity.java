/*
 * Builds an airplane entity that adds an afterburner, manually toggled landing gear, drop-tank
 * fuel, loadout-dependent handling and a squadron tail mark on top of AirplaneEntity. Six synced
 * data entries carry the afterburner flag, gear state, reserve fuel, packed loadout bits,
 * gear-snapshot readiness and the mark, so both sides read the same values. Each tick samples
 * wheel contact and loadout, picks input smoothing, runs the base tick, then advances ramps,
 * exhaust, gear deployment and control-surface actuators; where f_46443_ is true it also drives
 * runway, wheel, canopy and idle-exhaust effects. updateController feeds command dynamics into the
 * pressing inputs before the base controller runs and adds afterburner thrust after it.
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

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * F-15C jet vehicle.
 */
public final class F15CEntity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Written only by updateAfterburnerState on the side where f_46443_ is false; every other
     * reader, including the ramps and exhaust envelope, follows this flag.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(F15CEntity.class, EntityDataSerializers.f_135035_);
    /**
     * True means the gear is up; toggled by toggleLandingGear, saved under "EagleGearRetracted",
     * and used as the target for FighterHydraulicTimeline.
     */
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.m_135353_(F15CEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Drop-tank fuel copied from the loadout sample, so the side where f_46443_ is true can answer
     * fuel queries without inspecting installed tanks.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.m_135353_(F15CEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Defaults to false but is set true by the constructor where f_46443_ is false;
     * gearInitialSnapshot reads it when synced values arrive.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.m_135353_(F15CEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Packed loadout value: bit 0x4000 selects profile input smoothing and the command-dynamics
     * flag, bit 0x8000 means the whole value is handed to FighterLoadModel.mass, otherwise zero is
     * passed.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD =
            SynchedEntityData.m_135353_(F15CEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The 14 is only the initial step count; the constructor and every tick replace it with
     * afterburnerRampTicks from config.
     */
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14);
    /**
     * Visual-only actuators for control surfaces; the rudder is fed the roll target, not a
     * separate yaw input.
     */
    private final FighterControlActuator visualRollControl = new FighterControlActuator(8);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(8);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14);
    /**
     * Starting at -20 keeps the six-tick cooldown from blocking the first toggle: at f_19797_ 0
     * the gap is 20.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 is fully extended, 0 fully retracted; the previous value is kept so renderers can
     * interpolate between ticks.
     */
    private float landingGearDeployment = 1;
    private float previousLandingGearDeployment = 1;

    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();

    private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(F15CEntity.class,
            EntityDataSerializers.f_135030_);

    @Override
    public String squadronMark() { return (String) f_19804_.m_135370_(SQUADRON_MARK); }

    /**
     * Touchdown state carried across ticks and handed to FighterRunway.tick.
     */
    private final SquadronFlight.Touchdown squadronTouchdown = new SquadronFlight.Touchdown();
    private final FighterWheelDynamics wheelDynamics = new FighterWheelDynamics();
    private final FighterCanopyActuator canopyActuator = new FighterCanopyActuator();
    private final JetExhaustEnvelope exhaustEnvelope = new JetExhaustEnvelope();
    private final FighterCommandDynamics flightCommands = new FighterCommandDynamics();
    /**
     * Current and previous burner lengths, interpolated by getAfterburnerVisualLength.
     */
    private float visualBurnerLength;
    private float previousVisualBurnerLength;

    public F15CEntity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);
        // The base constructor has already registered this entry as false, so this write is what
        // distinguishes entities created where f_46443_ is false.
        if (!level.f_46443_) f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        visualRollControl.setSteps(8);
        visualPitchControl.setSteps(8);
        visualRudderControl.setSteps(14);
    }

    /**
     * Runs from the base entity constructor before this class's instance fields exist, so it
     * touches only static accessors.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every accessor read elsewhere must get a default here, or reading it fails.
        f_19804_.m_135372_(AFTERBURNER, false);
        f_19804_.m_135372_(GEAR_RETRACTED, false);
        f_19804_.m_135372_(RESERVE_FUEL, 0);
        f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
        f_19804_.m_135372_(FLIGHT_LOAD, 0);
        f_19804_.m_135372_(SQUADRON_MARK, "");
    }

    public Item asItem() {
        return F15CImmersiveAircraft.F15C_ITEM.get();
    }

    @Override
    public void m_19956_(Entity passenger, MoveFunction updater) {
        // The base placement runs first and FighterPilotSeating then repositions the rider.
        super.m_19956_(passenger, updater);
        FighterPilotSeating.position(this, passenger, updater);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void m_8119_() {
        // Drop tanks and weapon slots are serviced before anything reads fuel or loadout this
        // tick.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        // Sampled before the base tick so ground checks inside it see current contact.
        sampleWheelContact();
        // Refreshing the load first lets the bit test below use this tick's value; where f_46443_
        // is true the last synced value is used.
        if (!m_9236_().f_46443_) updateFlightLoad();
        // Example: a load of 0x4001 has bit 0x4000 set and uses EAGLE.inputSteps; 0x0001 falls
        // back to 10 steps.
        float inputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4_000) == 0 ? 10
                : FighterProfile.EAGLE.inputSteps;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            updateAfterburnerState();
            // Sampled again after the base tick so the synced load and reserve fuel reflect
            // anything that tick changed.
            updateFlightLoad();
        }

        // Re-read every tick so a config change to the ramp length applies without recreating the
        // entity.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);

        // Both ramps move toward 1 or 0 over the configured number of ticks, which later scales
        // thrust, fuel use and engine pitch.
        float target = isAfterburnerActive() ? 1.0f : 0.0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);

        exhaustEnvelope.tick(isAfterburnerActive());
        previousVisualBurnerLength = visualBurnerLength;
        // Length is derived from its own previous value and the envelope level, so it changes
        // gradually.
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        // Previous deployment is saved first so getLandingGearDeployment can blend the two.
        landingGearDeployment = FighterHydraulicTimeline.advance("f15c", landingGearDeployment,
                f_19804_.m_135370_(GEAR_RETRACTED));
        // With no rider the surfaces are driven back to neutral.
        float rollTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1)) : 0;
        float pitchTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1)) : 0;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        if (m_9236_().f_46443_) {
            Vector3f wheelForward = getForwardDirection();
            Vec3 wheelVelocity = m_20184_();
            FighterRunway.tick(this, FighterProfile.EAGLE, squadronTouchdown, wheelContact.contactMask(),
                    landingGearDeployment, isWithinParticleRange(), F15CConfig.get().exhaustParticleDensity > 0,
                    F15CConfig.get().engineSoundsEnabled);
            // Forward ground speed is the horizontal dot product of velocity and facing; velocity
            // x 0.3, z 0.4 with facing x 0.6, z 0.8 gives 0.18 + 0.32 = 0.5.
            wheelDynamics.tick("f15c", wheelVelocity.f_82479_ * wheelForward.x() + wheelVelocity.f_82481_ * wheelForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = wheelVelocity.m_165924_();
            boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed, getEngineTarget(),
                    getEnginePower(), landingGearDeployment);
            // The canopy is treated as moving when off the ground or when horizontal speed reaches
            // 0.012.
            canopyActuator.tick("f15c", canopyParked, !m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Applies hysteresis so the burner doesn't flicker: with activate 0.9 and deactivate 0.7,
     * power 0.8 keeps whatever state it already had. Health, riders and the config switch can
     * force it off at any power.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = f_19804_.m_135370_(AFTERBURNER);

        float enginePower = getEnginePower();
        if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth())
                || !m_20160_() || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }

        // Writing only on change avoids resending an unchanged value.
        if (active != f_19804_.m_135370_(AFTERBURNER)) {
            f_19804_.m_135381_(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        // Without a rider the base controller and afterburner thrust are both skipped.
        if (!m_20160_()) return;
        boolean grounded = hasWheelSupport();
        double speed = m_20184_().m_165924_();
        // Pitch is captured before the base controller so the ground override below works from the
        // pre-input attitude.
        float previousPitch = m_146909_();
        // Ground state is only set from wheel support once the gear is above 95% deployed.
        if (landingGearDeployment > 0.95f) m_6853_(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        FighterCommandDynamics.Frame commands = flightCommands.update(f_19797_, FighterProfile.EAGLE,
                (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4_000) != 0, grounded, runwayOwnsPitch,
                m_20184_().m_165925_(), landingGearDeployment, FighterLoadModel.mass(
                        (f_19804_.m_135370_(FLIGHT_LOAD) & 0x8_000) == 0 ? 0 : f_19804_.m_135370_(FLIGHT_LOAD),
                        FighterProfile.EAGLE.airframeMass), getVisualWingSweep(1),
                pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        // Command dynamics replace the raw pressing values before the base controller reads them.
        pressingInterpolatedX.decay(commands.lateral(), 1.0f);
        pressingInterpolatedZ.decay(commands.pitch(), 1.0f);
        super.updateController();
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0;
            // Pitch is computed relative to terrain and added back: previous pitch 5 on terrain 2
            // passes an offset of 3 to F15GroundControl.pitch.
            m_146926_(terrain + F15GroundControl.pitch(previousPitch - terrain,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1, 1), (float) speed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.EAGLE.groundRotationRatio));
        }
        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // Roll is eased toward the terrain roll with a 0.45 factor instead of snapping.
            setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45f));
        }
        // Runs after the base controller so the extra thrust adds to the velocity it produced.
        applyAfterburnerThrust();
    }

    /** Samples wheel contact with the current gear deployment. */
    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.EAGLE, landingGearDeployment);
    }

    /** @return whether the wheels are supported after a fresh contact sample. */
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override
    public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammo);
    }

    /**
     * Packs loadout and drop-tank reserve into synced entries; called only where f_46443_ is
     * false.
     */
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }

    @Override
    public float getTotalUpgrade(VehicleStat stat) {
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // This can be reached from the base constructor before instance fields are assigned, when
        // wheelContact is still null; the unmodified value is returned then.
        if (wheelContact == null) return nativeUpgrade;
        // Only engine speed is scaled by health; every stat is then scaled by the loadout factor.
        if (stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD),
                FighterProfile.EAGLE, getVisualWingSweep(1), turn, m_20096_(), m_20184_().m_165925_(),
                landingGearDeployment);
    }

    protected float getInputInterpolationSteps() {
        return FighterProfile.EAGLE.inputSteps;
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
        // Ignored where f_46443_ is true, for riders other than the controller, and within six
        // ticks of the last toggle.
        if (m_9236_().f_46443_ || pilot != m_6688_() || f_19797_ - lastGearToggleTick < 6) return;
        lastGearToggleTick = f_19797_;
        boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
        // Only raising is checked; lowering is never blocked. EagleGearControl decides using wheel
        // support and clearance measured up to 0.7 blocks.
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7))) {
            pilot.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
            return;
        }
        f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
        pilot.m_5661_(Component.m_237115_(retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted() {
        return f_19804_.m_135370_(GEAR_RETRACTED);
    }

    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values) {
        super.m_269505_(values);
        // When the snapshot accepts, deployment snaps to the synced gear state so an entity that
        // first appears retracted doesn't animate up from the default 1.
        if (gearInitialSnapshot.accept(m_9236_().f_46443_, f_19804_.m_135370_(GEAR_SNAPSHOT_READY)))
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0 : 1;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // An empty mark isn't written, so the tag is left out.
        if (!squadronMark().isEmpty()) tag.m_128359_("SquadronTail", squadronMark());
        tag.m_128379_("EagleGearRetracted", isGearRetracted());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        String mark = tag.m_128461_("SquadronTail");
        // A stored mark is applied only when SquadronMark.parse accepts it; otherwise the synced
        // default stays.
        if (SquadronMark.parse(mark) != null) f_19804_.m_135381_(SQUADRON_MARK, mark);
        boolean retracted = tag.m_128471_("EagleGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        // Both values snap so loading doesn't replay the gear animation.
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0 : 1;
    }

    private double getGroundClearance(double maximumDistance) {
        // The ray starts 0.25 above the entity position and ends maximumDistance below that start.
        Vec3 start = m_20182_().m_82520_(0, .25, 0), end = start.m_82520_(0, -maximumDistance, 0);
        BlockHitResult hit = m_9236_().m_45547_(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.MISS) return Double.POSITIVE_INFINITY;
        // Subtracting the 0.25 offset measures from the entity position: position y 64 with a hit
        // at 63.5 gives 64.25 - 63.5 - 0.25 = 0.5; a miss reads as unlimited clearance.
        return Math.max(0, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25);
    }

    private void applyAfterburnerThrust() {
        // Averages both engine ramps; near zero the thrust step is skipped entirely.
        float ramp = getCombinedAfterburnerLevel(1.0f);
        if (ramp <= 0.001f) return;

        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        // Extra thrust is power squared times engine speed times the multiplier excess: power 1,
        // speed 0.04, multiplier 1.5, ramp 1, factor 1 gives 0.02 per tick.
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f) * ramp
                * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        // Only an upward component is scaled by the takeoff policy; a downward one is left as is.
        if (direction.y() > 0) direction.y *= takeoff.upwardFactor();
        m_20256_(m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
    }

    @Override
    public float consumeFuel(float consumption) {
        // FighterDropTank.consume takes its share first and the base handles the remaining
        // consumption.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, f_19796_));
    }

    @Override
    public float getFuelUtilization() {
        float nativeFuel = super.getFuelUtilization();
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any drop-tank reserve makes the gauge read full.
        return reserve > 0 ? 1 : nativeFuel;
    }

    @Override
    public boolean isFuelLow() {
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Fuel counts as low only when the reserve is at most 900 and the base also reports low
        // fuel.
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Consumption blends from 1x to the configured multiplier by afterburner level; multiplier
        // 3 at level 0.5 gives 2x.
        float multiplier = Mth.m_14179_(getCombinedAfterburnerLevel(1.0f), 1.0f,
                F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle smoke only every seventh tick, with the burner off, in particle range, above 0.05
        // power and with particles enabled.
        if (isAfterburnerActive() || f_19797_ % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05f || config.exhaustParticleDensity <= 0) return;

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = m_20184_();
        // Two nozzles mirrored about the centre line, with model offsets scaled by 1.25.
        for (float x : new float[]{-0.50028f, 0.50028f}) {
            float scale = 1.25f;
            Vector4f position = transformPosition(transform,
                    x * scale, 1.77283f * scale, -6.41836f * scale);
            // A small rearward push plus the vehicle velocity keeps the smoke from lagging behind
            // a moving jet.
            Vector3f exhaust = transformVector(normalTransform, 0, 0, -0.055f);
            // Jitter is at most 0.02 either way on x and y.
            double jitterX = (f_19796_.m_188500_() - 0.5) * 0.04;
            double jitterY = (f_19796_.m_188500_() - 0.5) * 0.04;
            m_9236_().m_7106_(net.minecraft.core.particles.ParticleTypes.f_123762_,
                    position.x() + jitterX, position.y() + jitterY, position.z(),
                    exhaust.x() + vehicleVelocity.f_82479_, exhaust.y() + vehicleVelocity.f_82480_,
                    exhaust.z() + vehicleVelocity.f_82481_);
        }
    }

    @Override
    public boolean isAfterburnerActive() {
        return f_19804_.m_135370_(AFTERBURNER);
    }

    public float getLeftAfterburnerLevel(float tickDelta) {
        // Clamping keeps partial ticks outside 0..1 from extrapolating past the ramp.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0, 1));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(EagleHandling.clamp(tickDelta, 0, 1));
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0, 1),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0, 1), previousLandingGearDeployment,
                landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float tickDelta, float radius) {
        // Wheel 0 stands in for the single-value wheel query.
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
        return canopyActuator.lift("f15c", partialTick);
    }

    @Override
    public float getVisualCanopyTravel(float partialTick) {
        return canopyActuator.travel(partialTick);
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
        // Mean of both engines, so one unlit engine halves the level.
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    /**
     * The start sound is replaced by silence when engine sounds are disabled or their volume is
     * zero.
     */
    protected net.minecraft.sounds.SoundEvent getEngineStartSound() { return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0 ? (net.minecraft.sounds.SoundEvent) ModernFightersSounds.START.get() : (net.minecraft.sounds.SoundEvent) ModernFightersSounds.SILENCE.get(); }
    /**
     * The looping base engine sound is silent and its volume zero; the engine-sound setting is
     * passed to FighterRunway.tick each tick on the side where f_46443_ is true.
     */
    protected net.minecraft.sounds.SoundEvent getEngineSound() { return (net.minecraft.sounds.SoundEvent) ModernFightersSounds.SILENCE.get(); }

    protected float getEngineVolume() { return 0.0f; }

    protected float getEnginePitch() {
        // Ranges from 0.48 at idle to 0.92 at full power with the burner fully lit.
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1.0f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.EAGLE.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // No trail on the wheels or below one block of clearance, measured up to 1.5.
        if (hasWheelSupport() || getGroundClearance(1.5) < 1)
            return 0;
        double speed = Math.max(m_20184_().m_82553_(), getSpeedVector().m_82553_());
        // Speed 0.8 maps to an input of 0 and 1.35 to 1 before EagleHandling.smooth, then it is
        // scaled to at most 0.65 if smooth stays within 0..1.
        return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
    }

    public double getZoom() { return FighterProfile.EAGLE.cameraDistance; }

    @Override protected boolean m_7310_(Entity passenger) { return super.m_7310_(passenger); }

    @Override public LivingEntity m_6688_() { return super.m_6688_(); }

    /**
     * A banner repaints the mark only on an empty, slow, almost idle jet that is grounded; the
     * write happens only where f_46443_ is false, but both sides return SUCCESS. A banner that
     * fails these checks returns FAIL; other items go to the base interaction.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) { ItemStack stack = player.m_21120_(hand); if ((Object) stack.m_41720_() instanceof net.minecraft.world.item.BannerItem) { if (!m_20160_() && !player.m_5833_() && player.m_36326_() && (m_20096_() || hasWheelSupport()) && m_20184_().m_165925_() < 0.003 && getEnginePower() < 0.08f) { if (!m_9236_().f_46443_) f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(stack)); return InteractionResult.SUCCESS; } return InteractionResult.FAIL; } return super.m_6096_(player, hand); }
}
