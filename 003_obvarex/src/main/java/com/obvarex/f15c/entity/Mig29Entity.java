/*
 * Defines a two-seat-class jet aircraft entity that layers afterburner, landing-gear,
 * wheel-contact, loadout and presentation behaviour on the base airplane. Each tick the server
 * samples wheel contact and loadout into synced data and runs afterburner hysteresis, while both
 * sides advance ramps, gear deployment and control-surface actuators from that synced state. The
 * client also drives runway effects, wheel spin, canopy motion and idle exhaust particles. Flight
 * control feeds command dynamics into the base controller, then corrects pitch and roll to the
 * terrain plane on the ground and adds afterburner thrust. Gear state and the squadron mark
 * persist through NBT and sync, with a one-time snapshot that keeps the client from animating the
 * gear on first sync.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class Mig29Entity extends AirplaneEntity implements ManualGearAircraft, ReferenceFlightState {
    /**
     * Synced flags and counters shared between server and client; the server writes them and both
     * sides read them for handling and visuals.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER = SynchedEntityData.m_135353_(Mig29Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED = SynchedEntityData.m_135353_(
            Mig29Entity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> RESERVE_FUEL = SynchedEntityData.m_135353_(Mig29Entity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY = SynchedEntityData.m_135353_(
            Mig29Entity.class, EntityDataSerializers.f_135035_);
    /**
     * Packed loadout word from FighterLoadout; bits 0x4000 and 0x8000 are tested as flags
     * elsewhere and the whole value is passed to store and load helpers.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD = SynchedEntityData.m_135353_(Mig29Entity.class,
            EntityDataSerializers.f_135028_);
    private final InterpolatedFloat leftAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final InterpolatedFloat rightAfterburnerRamp = new InterpolatedFloat(14.0f);
    private final FighterControlActuator visualRollControl = new FighterControlActuator(12.0f);
    private final FighterControlActuator visualPitchControl = new FighterControlActuator(12.0f);
    private final FighterControlActuator visualRudderControl = new FighterControlActuator(14.0f);
    /**
     * Starts at -20 so the first gear toggle always passes the 6-tick debounce: with tick 0, 0 -
     * (-20) = 20, which is at least 6.
     */
    private int lastGearToggleTick = -20;

    /**
     * Current and previous gear deployment, 1 meaning fully down and 0 fully up; the pair is
     * interpolated by partial tick for rendering.
     */
    private float landingGearDeployment = 1.0f;
    private float previousLandingGearDeployment = 1.0f;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    private static final EntityDataAccessor<String> SQUADRON_MARK = SynchedEntityData.m_135353_(Mig29Entity.class, EntityDataSerializers.f_135030_);
    @Override public String squadronMark(){ return f_19804_.m_135370_(SQUADRON_MARK); }
    /**
     * Applying a banner sets the squadron mark, but only on a stationary, occupied-free, idling
     * aircraft. It fails when m_20160_() holds, the player fails either check, the jet is neither
     * on the ground nor on its wheels, the m_165925_ velocity measure is at least 0.003, or engine
     * power is 0.08 or more. The write happens server side only, and the client still reports
     * success so the hand animation plays.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand){
        if(player.m_21120_(hand).m_41720_() instanceof BannerItem){
            if(m_20160_() || player.m_5833_() || !player.m_36326_()
                    || (!m_20096_() && !hasWheelSupport()) || m_20184_().m_165925_() >= 0.003
                    || getEnginePower() >= 0.08f){
                return InteractionResult.FAIL;
            }
            if(!m_9236_().f_46443_) f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand)));
            return InteractionResult.SUCCESS;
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

    public Mig29Entity(EntityType<? extends AircraftEntity> type, Level level) {
        super(type, level, true);
        // Runs after the superclass constructor has registered defaults, so this server-only write
        // flips the snapshot flag from its false default to true; the client learns it through
        // sync.
        if(!level.f_46443_) f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        // Turns the actuators to their step counts; the rudder uses 14 steps, so it lags the roll
        // and pitch surfaces slightly.
        visualRollControl.setSteps(12.0f); visualPitchControl.setSteps(12.0f); visualRudderControl.setSteps(14.0f);
    }

    @Override
    protected void m_8097_() {
        // Registers every accessor's default; the synced data rejects reads of an accessor that
        // was never registered, so each new accessor needs a line here.
        super.m_8097_();
        f_19804_.m_135372_(AFTERBURNER, false);
        f_19804_.m_135372_(GEAR_RETRACTED, false);
        f_19804_.m_135372_(RESERVE_FUEL, 0);
        f_19804_.m_135372_(GEAR_SNAPSHOT_READY, false);
        f_19804_.m_135372_(FLIGHT_LOAD, 0);
        f_19804_.m_135372_(SQUADRON_MARK, "");
    }

    public Item asItem() {
        return F15CImmersiveAircraft.MIG29_ITEM.get();
    }

    @Override
    public void m_19956_(Entity entity, Entity.MoveFunction moveFunction) {
        super.m_19956_(entity, moveFunction);
        FighterPilotSeating.position(this, entity, moveFunction);
    }

    @Override
    public immersive_aircraft.entity.inventory.VehicleInventoryDescription getInventoryDescription() {
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    @Override
    public void m_8119_() {
        // These three steps run before the base tick so tank refill, store ejection and fresh
        // wheel contact are already in place when the base physics and controller read them.
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        if(!m_9236_().f_46443_) updateFlightLoad();
        // Bit 0x4000 of the synced flight load selects the profile's input smoothing.
        float loadedInputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0
                ? FighterProfile.FULCRUM.inputSteps : 10f;
        // Set before super.m_8119_() so the base input interpolation uses this tick's smoothing;
        // without the flag the fallback is 10 steps.
        pressingInterpolatedX.setSteps(loadedInputSteps);
        pressingInterpolatedY.setSteps(loadedInputSteps);
        pressingInterpolatedZ.setSteps(loadedInputSteps);
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            updateAfterburnerState();
            // The loadout is sampled again after the base tick so the synced load reflects
            // anything the tick changed.
            updateFlightLoad();
        }
        // Reread every tick so a config change to the ramp length takes effect without reloading
        // the entity.
        int steps = F15CConfig.get().afterburnerRampTicks;
        leftAfterburnerRamp.setSteps(steps);
        rightAfterburnerRamp.setSteps(steps);
        // Both engines receive the same target, so the left and right ramps move together and only
        // differ in the renderer's reading.
        float target = isAfterburnerActive() ? 1.0f : 0.0f;
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength,
                getAfterburnerVisualLevel(1f), isAfterburnerActive());
        previousLandingGearDeployment = landingGearDeployment;
        // Gear moves toward 0 when retracted and toward 1 when extended, on the timeline for this
        // aircraft key; the previous value is saved first so rendering can interpolate.
        landingGearDeployment = FighterHydraulicTimeline.advance("mig29",
                landingGearDeployment, isGearRetracted());
        // Surface targets are zero without m_20160_(), so the surfaces settle to neutral. The
        // rudder is driven from the roll input, not from a separate yaw input.
        float rollTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1f)) : 0f;
        float pitchTarget = m_20160_() ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1f)) : 0f;
        visualRollControl.update(rollTarget);
        visualPitchControl.update(pitchTarget);
        visualRudderControl.update(rollTarget);
        // Everything below is client-only presentation: runway effects, wheel spin, canopy and
        // idle exhaust.
        if(m_9236_().f_46443_) {
            Vector3f wheelForward = getForwardDirection();
            Vec3 wheelVelocity = m_20184_();
            FighterRunway.tick(this, FighterProfile.FULCRUM,squadronTouchdown, wheelContact.contactMask(), landingGearDeployment, isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // Wheel spin uses forward ground speed, the dot product of velocity with the heading
            // on the X/Z plane, so sideways sliding does not turn the wheels.
            wheelDynamics.tick("mig29", wheelVelocity.f_82479_ * wheelForward.x()
                    + wheelVelocity.f_82481_ * wheelForward.z(), wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = wheelVelocity.m_165924_();
            boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed,
                    getEngineTarget(), getEnginePower(), landingGearDeployment);
            // The last argument asks the canopy to close when airborne or when horizontal speed
            // reaches 0.012.
            canopyActuator.tick("mig29", canopyParked,
                    !m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Server-side hysteresis for the afterburner. It is forced off when disabled in config, when
     * health rules it out, when m_20160_() is false, or when power falls to the deactivate
     * threshold. It only turns on when power reaches the activate threshold, and otherwise keeps
     * its state. For example, with activate 0.9 and deactivate 0.8, power 0.85 leaves it
     * unchanged, which stops flicker near one threshold.
     */
    private void updateAfterburnerState() {
        F15CConfig config = F15CConfig.get();
        boolean active = f_19804_.m_135370_(AFTERBURNER);
        float enginePower = getEnginePower();
        if (!config.afterburnerEnabled
                || !SquadronFlight.burnerAvailable(getHealth())
                || !m_20160_()
                || enginePower <= config.afterburnerDeactivatePower) {
            active = false;
        } else if (!active && enginePower >= config.afterburnerActivatePower) {
            active = true;
        }
        // Written only on change, to avoid resending an unchanged value every tick.
        if (active != f_19804_.m_135370_(AFTERBURNER)) {
            f_19804_.m_135381_(AFTERBURNER, active);
        }
    }

    @Override
    protected void updateController() {
        if (!m_20160_()) return;

        // hasWheelSupport resamples contact, so this reflects the aircraft's position at this
        // point in the tick.
        boolean grounded = hasWheelSupport();
        double speed = m_20184_().m_165924_();
        // Captured before the base controller runs so the ground pitch correction below starts
        // from the pre-control attitude.
        float previousPitch = m_146909_();
        // The ground flag is forced from wheel support only with the gear nearly fully down; while
        // the gear is moving or retracted, the base logic decides.
        if (landingGearDeployment > 0.95f) m_6853_(grounded);
        boolean runwayOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        // Bit 0x8000 marks a flight load that carries a store mass.
        FighterCommandDynamics.Frame commands = flightCommands.update(f_19797_,
                FighterProfile.FULCRUM, (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0, grounded,
                runwayOwnsPitch, m_20184_().m_165925_(), landingGearDeployment,
                FighterLoadModel.mass((f_19804_.m_135370_(FLIGHT_LOAD) & 0x8000) != 0
                        ? f_19804_.m_135370_(FLIGHT_LOAD) : 0,
                        FighterProfile.FULCRUM.airframeMass), getVisualWingSweep(1f),
                pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
                pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        // The raw inputs decay toward the command frame's lateral and pitch values before
        // super.updateController() reads them, so the base controller flies the shaped commands
        // rather than the raw keys.
        pressingInterpolatedX.decay(commands.lateral(), 1f);
        pressingInterpolatedZ.decay(commands.pitch(), 1f);
        super.updateController();

        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            float terrain = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0f;
            // Pitch is worked relative to the terrain slope and added back, so a jet parked on a
            // 5-degree ramp rotates around 5 degrees rather than around level. The rotation rate
            // is the config speed scaled by the profile ratio.
            m_146926_(terrain + F15GroundControl.pitch(previousPitch - terrain,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1f, 1f),
                    (float) speed,F15CConfig.get().groundRotationSpeed
                            * FighterProfile.FULCRUM.groundRotationRatio));
        }

        if (grounded && wheelContact.hasPlane() && !runwayOwnsPitch) {
            // On the ground the roll eases toward the terrain's roll with factor 0.45 rather than
            // snapping to it.
            setZRot(FighterGroundSupport.approach(getRoll(),
                    wheelContact.terrainRoll(), 0.45f));
        }
        // Runs last so the extra thrust is added on top of the velocity the base controller
        // produced this tick.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact() {
        wheelContact.sample(this, FighterProfile.FULCRUM, landingGearDeployment);
    }
    private boolean hasWheelSupport() {
        sampleWheelContact();
        return wheelContact.supported();
    }

    @Override public boolean hasVisualStoreAmmo(String ammo) {
        return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammo);
    }
    private void updateFlightLoad() {
        FighterLoadout.Frame loadout = FighterLoadout.sample(this);
        f_19804_.m_135381_(FLIGHT_LOAD, loadout.load());
        f_19804_.m_135381_(RESERVE_FUEL, loadout.reserveFuelState());
    }
    @Override
    public float getTotalUpgrade(VehicleStat stat){
        float nativeUpgrade = super.getTotalUpgrade(stat);
        // wheelContact is null only while the superclass constructor is still running, before this
        // class's field initializers; the unmodified value is returned in that window.
        if(wheelContact == null) return nativeUpgrade;
        if(stat == VehicleStat.ENGINE_SPEED) nativeUpgrade *= SquadronFlight.engineScale(getHealth());
        // The stat is scaled by the loadout factor for the current load word, wing sweep, turn
        // demand, ground state, speed and gear position, and engine speed also by a health-based
        // scale.
        float turn = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return nativeUpgrade * FighterLoadout.factor(stat, f_19804_.m_135370_(FLIGHT_LOAD),
                FighterProfile.FULCRUM, getVisualWingSweep(1f),
                turn, m_20096_(), m_20184_().m_165925_(), landingGearDeployment);
    }
    protected float getInputInterpolationSteps() {
        return FighterProfile.FULCRUM.inputSteps;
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
        if (m_9236_().f_46443_ || pilot != m_6688_() || f_19797_ - lastGearToggleTick < 6) {
            return;
        }
        lastGearToggleTick = f_19797_;
        boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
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
    public void m_269505_(java.util.List<net.minecraft.network.syncher.SynchedEntityData.DataValue<?>> values) {
        super.m_269505_(values);
        if (gearInitialSnapshot.accept(m_9236_().f_46443_,
                f_19804_.m_135370_(GEAR_SNAPSHOT_READY))) {
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0f : 1f;
        }
    }
    @Override
    protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        if(!squadronMark().isEmpty()) tag.m_128359_("SquadronTail", squadronMark());
        tag.m_128379_("FulcrumGearRetracted", isGearRetracted());
    }
    @Override
    protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        String mark = tag.m_128461_("SquadronTail");
        if(SquadronMark.parse(mark) != null) f_19804_.m_135381_(SQUADRON_MARK, mark);
        boolean retracted = tag.m_128471_("FulcrumGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0f : 1f;
    }
    /**
     * Casts a block ray from 0.25 above the origin straight down by maximumDistance and returns
     * the distance from the origin to the hit, at least 0. A miss returns positive infinity. For
     * example, a hit 0.4 below the origin gives (y+0.25) - (y-0.4) - 0.25 = 0.4.
     */
    private double getGroundClearance(double maximumDistance) {
        Vec3 start = m_20182_().m_82520_(0.0, 0.25, 0.0);
        Vec3 end = start.m_82520_(0.0, -maximumDistance, 0.0);
        net.minecraft.world.phys.BlockHitResult hit = m_9236_().m_45547_(new net.minecraft.world
                .level.ClipContext(start, end, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) return Double.POSITIVE_INFINITY;
        return Math.max(0.0, start.f_82480_ - hit.m_82450_().f_82480_ - 0.25);
    }
    /**
     * Adds velocity along the heading equal to power squared times engine speed times (multiplier
     * - 1) times ramp times the takeoff factor. For example, power 1, engine speed 0.05,
     * multiplier 1.5, ramp 1 and factor 1 add 0.025 per tick. Only an upward component is scaled
     * by the takeoff upward factor, so climbing boost can be limited without affecting descent.
     */
    private void applyAfterburnerThrust() {
        float ramp = getCombinedAfterburnerLevel(1.0f);
        // Skips near-zero ramp values so a fully spooled-down burner adds nothing.
        if (ramp <= 0.001f) {
            return;
        }
        F15CConfig config = F15CConfig.get();
        float baseThrust = (float) (Math.pow(getEnginePower(), 2.0) * getProperties().get(VehicleStat.ENGINE_SPEED));
        FighterCompanionCompat.TakeoffPolicy takeoff = FighterCompanionCompat.sample(this);
        float extraThrust = baseThrust * (config.afterburnerThrustMultiplier - 1.0f) * ramp
                * takeoff.thrustFactor();
        Vector3f direction = getForwardDirection().mul(extraThrust);
        if (direction.y() > 0f) {
            direction.y *= takeoff.upwardFactor();
        }
        m_20256_(m_20184_().m_82520_(direction.x(), direction.y(), direction.z()));
    }
    @Override public float consumeFuel(float consumption){
        // The drop tank takes its share first, and only the returned remainder is charged to the
        // internal fuel.
        return super.consumeFuel(FighterDropTank.consume(this, consumption, f_19796_));
    }
    @Override public float getFuelUtilization(){
        float nativeFuel = super.getFuelUtilization();
        // Client side reads the synced reserve, because drop-tank contents are only sampled on the
        // server; the server computes it directly.
        int reserve = m_9236_().f_46443_
                ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // Any reserve reports full utilization, so the jet is never treated as out of fuel while
        // the tank holds some.
        return reserve > 0 ? 1f : nativeFuel;
    }
    @Override public boolean isFuelLow(){
        int reserve = m_9236_().f_46443_
                ? f_19804_.m_135370_(RESERVE_FUEL) : FighterDropTank.fuel(FighterDropTank.installed(this));
        // The low-fuel warning is suppressed while the reserve exceeds 900.
        return reserve > 900 ? false : super.isFuelLow();
    }
    @Override
    public float getFuelConsumption() {
        float normal = super.getFuelConsumption();
        // Consumption rises linearly with the averaged burner level: level 0 gives 1x, and level
        // 0.5 with a multiplier of 3 gives 2x.
        float multiplier = Mth.m_14179_(getCombinedAfterburnerLevel(1f),
                1f, F15CConfig.get().afterburnerFuelMultiplier);
        return normal * multiplier;
    }

    private void emitIdleExhaust() {
        F15CConfig config = F15CConfig.get();
        // Idle exhaust is emitted only every 7th tick, with the burner off, in particle range,
        // above 0.05 power and with particles enabled, which keeps the particle count low.
        if (isAfterburnerActive() || f_19797_ % 7 != 0 || !isWithinParticleRange()
                || getEnginePower() <= 0.05f || config.exhaustParticleDensity <= 0) return;

        Matrix4f transform = getVehicleTransform();
        Matrix3f normalTransform = getVehicleNormalTransform();
        Vec3 vehicleVelocity = m_20184_();
        // The two nozzles are mirrored at about ±0.74 on X and scaled by 1.25 along with the other
        // model coordinates before transforming to world space.
        for(float x : new float[]{-0.74074966f, 0.74074966f}) {
            float scale = 1.25f;
            Vector4f position = transformPosition(transform, x * scale,
                    1.3178144f * scale, -5.7028f * scale);
            // The particle velocity is a small rearward push plus the aircraft's own velocity, so
            // the smoke leaves the nozzle instead of being outrun by the jet; the position jitter
            // is ±0.02.
            Vector3f exhaust = transformVector(normalTransform, 0f, 0f, -0.055f);
            double jitterX = (f_19796_.m_188500_() - 0.5) * 0.04;
            double jitterY = (f_19796_.m_188500_() - 0.5) * 0.04;
            m_9236_().m_7106_(ParticleTypes.f_123762_,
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
        // Partial tick is clamped to 0..1 before interpolation, so out-of-range render values
        // cannot extrapolate past the last two ramp states.
        return leftAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    public float getRightAfterburnerLevel(float tickDelta) {
        return rightAfterburnerRamp.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    @Override
    public float getAfterburnerVisualLevel(float tickDelta) {
        return exhaustEnvelope.sample(tickDelta);
    }

    @Override
    public float getAfterburnerVisualLength(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f),
                previousVisualBurnerLength, visualBurnerLength);
    }
    @Override
    public float getLandingGearDeployment(float tickDelta) {
        return Mth.m_14179_(EagleHandling.clamp(tickDelta, 0f, 1f),
                previousLandingGearDeployment, landingGearDeployment);
    }
    @Override public float getWheelRotation(float tickDelta, float radius){
        return wheelDynamics.rotation(0, tickDelta, radius);
    }
    @Override public float getVisualWheelRotation(int wheel, float partialTick, float radius){
        return wheelDynamics.rotation(wheel, partialTick, radius);
    }
    @Override
    public float getVisualCanopyOpening(float partialTick) {
        return canopyActuator.opening(partialTick);
    }
    @Override
    public float getVisualCanopyLift(float partialTick) {
        return canopyActuator.lift("mig29", partialTick);
    }
    @Override
    public float getVisualCanopyTravel(float partialTick) {
        return canopyActuator.travel(partialTick);
    }

    @Override public float getVisualRollControl(float tickDelta){
        return visualRollControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }
    @Override public float getVisualPitchControl(float tickDelta){
        return visualPitchControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }
    @Override public float getVisualRudderControl(float tickDelta){
        return visualRudderControl.getSmooth(EagleHandling.clamp(tickDelta, 0f, 1f));
    }

    private float getCombinedAfterburnerLevel(float tickDelta) {
        // The average of the two ramps drives thrust, fuel and engine pitch; since both ramps get
        // the same target, it matches either one.
        return (getLeftAfterburnerLevel(tickDelta) + getRightAfterburnerLevel(tickDelta)) * 0.5f;
    }

    protected SoundEvent getEngineStartSound(){
        return F15CConfig.get().engineSoundsEnabled && F15CConfig.get().engineSoundVolume > 0f
                ? ModernFightersSounds.START.get() : ModernFightersSounds.SILENCE.get();
    }
    protected SoundEvent getEngineSound() {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume() {
        return 0.0f;
    }

    protected float getEnginePitch() {
        // Pitch is 0.48 at idle, 0.80 at full power without the burner, and 0.92 with a full
        // burner.
        return 0.48f + getEnginePower() * 0.32f + getCombinedAfterburnerLevel(1.0f) * 0.12f;
    }

    protected float getEngineReactionSpeed() {
        return FighterProfile.FULCRUM.engineSpoolSteps;
    }

    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor trail) {
        // A trail appears only when the jet is off its wheels and at least 1 block clear; the ray
        // reaches 1.5, so a miss reads as infinite clearance. Width grows with the larger of the
        // two speed measures, the smoothing argument running from 0 at 0.8 to 1 at 1.35, scaled by
        // 0.65.
        if (!hasWheelSupport() && getGroundClearance(1.5) >= 1.0) {
            double speed = Math.max(m_20184_().m_82553_(), getSpeedVector().m_82553_());
            return EagleHandling.smooth(((float) speed - 0.8f) / 0.55f) * 0.65f;
        }
        return 0.0f;
    }

    public double getZoom(){ return FighterProfile.FULCRUM.cameraDistance; }
}
