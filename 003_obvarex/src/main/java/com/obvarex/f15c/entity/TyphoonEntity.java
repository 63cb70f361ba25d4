/*
 * Defines a fighter aircraft on the immersive_aircraft airplane base, adding a server-decided
 * afterburner, retractable landing gear, drop-tank fuel, weapon-slot limits, banner squadron
 * markings and client-side presentation. Each tick, the server samples the loadout and decides the
 * afterburner into synced entity data. Both sides then read that data to drive the afterburner
 * ramps, gear deployment and control-surface actuators, and the client also runs runway, wheel,
 * canopy and exhaust effects. Flight control shapes the pilot input, hands it to the base
 * controller, then corrects ground pitch and roll and adds afterburner thrust. Gear state is saved
 * to NBT and snapped on load and on the first synced snapshot, so the deployment starts at its end
 * position.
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

public final class TyphoonEntity extends AirplaneEntity
        implements ManualGearAircraft, ReferenceFlightState
{
    private static final boolean REFERENCE_ANCHORS_VERIFIED = true;
    /**
     * Nozzle offsets in model space. The idle exhaust uses them mirrored at -NOZZLE_X and
     * +NOZZLE_X, scaled by 1.25 together with NOZZLE_Y.
     */
    private static final float NOZZLE_X = 0.3807116F;
    private static final float NOZZLE_Y = 1.8190501F;
    private static final float NOZZLE_Z = -5.315116F;

    /**
     * Only updateAfterburnerState writes this flag, and only on the server; both sides read it
     * through isAfterburnerActive to drive ramps, thrust and visuals.
     */
    private static final EntityDataAccessor<Boolean> AFTERBURNER =
            SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GEAR_RETRACTED =
            SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Holds the server's drop-tank reserve so the client's getFuelUtilization and isFuelLow can
     * read it without the tank contents.
     */
    private static final EntityDataAccessor<Integer> RESERVE_FUEL =
            SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The server constructor sets this to true; on the client, gearInitialSnapshot combines it
     * with the side to decide when to snap gear deployment after a data sync.
     */
    private static final EntityDataAccessor<Boolean> GEAR_SNAPSHOT_READY =
            SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Packed loadout value from FighterLoadout.sample. Bits 0x4000 and 0x8000 are tested in the
     * tick and controller, and the whole value goes to FighterStoreAmmo and FighterLoadout.factor.
     */
    private static final EntityDataAccessor<Integer> FLIGHT_LOAD =
            SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ramps toward 0 or 1. Their step count is re-read from config every tick, so a changed ramp
     * length applies to aircraft already in the world.
     */
    private final InterpolatedFloat leftAfterburnerRamp =
            new InterpolatedFloat(14.0F);

    private final InterpolatedFloat rightAfterburnerRamp =
            new InterpolatedFloat(14.0F);

    /**
     * Roll and pitch surfaces settle over 8 steps and the rudder over 14; the constructor applies
     * the same values again through setSteps.
     */
    private final FighterControlActuator visualRollControl =
            new FighterControlActuator(8.0F);

    private final FighterControlActuator visualPitchControl =
            new FighterControlActuator(8.0F);

    private final FighterControlActuator visualRudderControl =
            new FighterControlActuator(14.0F);

    /**
     * Starts at -20 so that a toggle at tick counter 0 gives 0 - (-20) = 20, past the 6-tick
     * cooldown in toggleLandingGear.
     */
    private int lastGearToggleTick = -20;
    /**
     * 1 means fully deployed and 0 fully retracted; the previous value lets
     * getLandingGearDeployment interpolate between ticks.
     */
    private float landingGearDeployment = 1.0F;
    private float previousLandingGearDeployment = 1.0F;
    private final FighterGearInitialSnapshot gearInitialSnapshot = new FighterGearInitialSnapshot();
    private final FighterGroundContact wheelContact = new FighterGroundContact();
    /**
     * Banner-derived design string. The default is empty, and an empty mark is not written to NBT.
     */
    private static final EntityDataAccessor<String> SQUADRON_MARK =
        SynchedEntityData.m_135353_(TyphoonEntity.class, EntityDataSerializers.f_135030_);

    @Override
    public String squadronMark()
    {
        return f_19804_.m_135370_(SQUADRON_MARK);
    }

    /**
     * Both sides return SUCCESS when every condition holds, but only the server writes the mark,
     * which then reaches clients through synced data. Items other than banners fall through to the
     * base interaction.
     */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand)
    {
        if (player.m_21120_(hand).m_41720_() instanceof BannerItem)
        {
            // A banner applies a squadron marking only while the aircraft is parked and empty.
            if (!m_20160_() && !player.m_5833_()
                    && player.m_36326_() && (m_20096_() || hasWheelSupport())
                    && m_20184_().m_165925_() < 0.003
                    && getEnginePower() < 0.08F)
            {
                // The design is taken from the held banner stack at the moment of use.
                if (!m_9236_().f_46443_) f_19804_.m_135381_(SQUADRON_MARK, FighterMarking.design(player.m_21120_(hand)));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }
        return super.m_6096_(player, hand);
    }

    private final SquadronFlight.Touchdown squadronTouchdown =
            new SquadronFlight.Touchdown();

    private final FighterWheelDynamics wheelDynamics =
            new FighterWheelDynamics();

    private final FighterCanopyActuator canopyActuator =
            new FighterCanopyActuator();

    private final JetExhaustEnvelope exhaustEnvelope =
            new JetExhaustEnvelope();

    private final FighterCommandDynamics flightCommands =
            new FighterCommandDynamics();

    private float visualBurnerLength;
    private float previousVisualBurnerLength;


    /**
     * The synced gear state and ramp lengths are prepared here, before the first tick.
     */
    public TyphoonEntity(
            EntityType<? extends AircraftEntity> entityType,
            Level world)
    {
        super((EntityType) entityType, world, true);

        // The server marks the synced gear state as ready for the first client snapshot.
        if (!world.f_46443_) f_19804_.m_135381_(GEAR_SNAPSHOT_READY, true);
        // Ramp length in ticks from config; the tick reapplies it, so this only covers the time
        // before the first tick.
        int afterburnerTicks = F15CConfig.get()
                .afterburnerRampTicks;

        leftAfterburnerRamp.setSteps(afterburnerTicks);
        rightAfterburnerRamp.setSteps(afterburnerTicks);

        visualRollControl.setSteps(8.0F);
        visualPitchControl.setSteps(8.0F);
        visualRudderControl.setSteps(14.0F);
    }

    /**
     * Registers defaults after the base fields: afterburner off, gear down, no reserve fuel,
     * snapshot not ready, empty load and no marking.
     */
    @Override
    protected void m_8097_()
    {
        super.m_8097_();

        f_19804_.m_135372_(
                AFTERBURNER,
                false
        );

        f_19804_.m_135372_(
                GEAR_RETRACTED,
                false
        );
        f_19804_.m_135372_(
                RESERVE_FUEL,
                0
        );
        f_19804_.m_135372_(
                GEAR_SNAPSHOT_READY,
                false
        );
        f_19804_.m_135372_(
                FLIGHT_LOAD,
                0
        );
        f_19804_.m_135372_(SQUADRON_MARK, "");
    }

    public Item asItem()
    {
        return F15CImmersiveAircraft.TYPHOON_ITEM.get();
    }

    /**
     * The base places the rider first; FighterPilotSeating then repositions them for this
     * airframe.
     */
    @Override
    public void m_19956_(
            Entity rider,
            Entity.MoveFunction positionUpdater)
    {
        super.m_19956_(rider, positionUpdater);
        FighterPilotSeating.position(this, rider, positionUpdater);
    }

    @Override
    public VehicleInventoryDescription getInventoryDescription()
    {
        // Limit the inherited inventory to the slots this airframe supports.
        return FighterWeaponSlots.restrict(super.getInventoryDescription());
    }

    /**
     * Drop-tank refill and ejection of unsupported weapons run on both sides before the base tick.
     * Wheel contact is sampled with the gear deployment left by the previous tick.
     */
    @Override
    public void m_8119_()
    {
        FighterDropTank.refill(this);
        FighterWeaponSlots.ejectUnsupported(this);
        sampleWheelContact();
        // The server refreshes the load before bit 0x4000 is read, so the input steps follow the
        // current loadout; the client uses the last synced value.
        if (!m_9236_().f_46443_) updateFlightLoad();
        // With bit 0x4000 set, the three input axes use the profile's inputSteps; otherwise they
        // use 10 steps.
        float inputSteps = (f_19804_.m_135370_(FLIGHT_LOAD) & 0x4000) != 0
                ? FighterProfile.TYPHOON.inputSteps : 10.0F;
        pressingInterpolatedX.setSteps(inputSteps);
        pressingInterpolatedY.setSteps(inputSteps);
        pressingInterpolatedZ.setSteps(inputSteps);
        super.m_8119_();

        if (!m_9236_().f_46443_)
        {
            // The server owns the afterburner and loadout state.
            updateAfterburnerState();
            updateFlightLoad();
        }

        int afterburnerTicks =
                F15CConfig.get().afterburnerRampTicks;

        leftAfterburnerRamp.setSteps(afterburnerTicks);
        rightAfterburnerRamp.setSteps(afterburnerTicks);

        // Both ramps follow the shared afterburner state.
        float target = isAfterburnerActive() ? 1.0F : 0.0F;

        // Both ramps get the same target, so they stay equal apart from their shared step count.
        leftAfterburnerRamp.update(target);
        rightAfterburnerRamp.update(target);
        exhaustEnvelope.tick(isAfterburnerActive());
        // The previous length is stored before advancing, so getAfterburnerVisualLength blends the
        // last and current tick.
        previousVisualBurnerLength = visualBurnerLength;
        visualBurnerLength = EagleAfterburnerVisual.length(visualBurnerLength, getAfterburnerVisualLevel(1.0F),
                isAfterburnerActive());

        previousLandingGearDeployment = landingGearDeployment;
        // Deployment moves toward the synced retracted flag along the hydraulic timeline for the
        // "typhoon" key, on both sides.
        landingGearDeployment = FighterHydraulicTimeline.advance("typhoon", landingGearDeployment, f_19804_.m_135370_(GEAR_RETRACTED));
        // With no rider, roll and pitch inputs read as 0, so the surfaces ease back to neutral.
        float rollNormal = m_20160_()
                ? FighterControlSurfaces.input(pressingInterpolatedX.getSmooth(1.0F)) : 0.0F;
        float pitchNormal = m_20160_()
                ? FighterControlSurfaces.input(pressingInterpolatedZ.getSmooth(1.0F)) : 0.0F;
        visualRollControl.update(rollNormal);
        visualPitchControl.update(pitchNormal);
        visualRudderControl.update(rollNormal);

        if (m_9236_().f_46443_)
        {
            // Client-side runway, wheel, canopy and exhaust presentation.
            Vector3f alignedForward = this.getForwardDirection();
            Vec3 alignmentVelocity = this.m_20184_();
            FighterRunway.tick(this, FighterProfile.TYPHOON, squadronTouchdown,
                    wheelContact.contactMask(), landingGearDeployment, isWithinParticleRange(),
                    F15CConfig.get().exhaustParticleDensity > 0, F15CConfig.get().engineSoundsEnabled);
            // Wheel speed is the horizontal velocity projected on the forward direction; velocity
            // x 0.3, z 0.4 with forward x 0, z 1 gives 0.4.
            wheelDynamics.tick("typhoon", alignmentVelocity.f_82479_ * alignedForward.x() + alignmentVelocity.f_82481_ * alignedForward.z(),
                    wheelContact.contactMask(), landingGearDeployment);
            double canopySpeed = this.m_20184_().m_165924_();
            boolean canopyParked = FighterPresentationState.parked(m_20096_(), canopySpeed, getEngineTarget(),
                    getEnginePower(), landingGearDeployment);
            // The canopy counts as moving while airborne or at horizontal speed of at least 0.012.
            canopyActuator.tick("typhoon", canopyParked,
                    !m_20096_() || canopySpeed >= 0.012);
            emitIdleExhaust();
        }
    }

    /**
     * Hysteresis between two config thresholds. With activation at 0.95 and deactivation at 0.85,
     * power rising to 0.95 turns the burner on, power between them keeps the current state, and
     * 0.85 or below turns it off. It is also forced off when disabled in config, when
     * SquadronFlight refuses it for the current health, or with no rider. The synced flag is
     * written only when it changes.
     */
    private void updateAfterburnerState()
    {
        F15CConfig config = F15CConfig.get();
        boolean shouldBurn = f_19804_.m_135370_(AFTERBURNER);

        float currentPower = this.getEnginePower();

        if (!config.afterburnerEnabled || !SquadronFlight.burnerAvailable(getHealth())
                || !m_20160_()
                || currentPower <= config.afterburnerDeactivatePower)
        {
            shouldBurn = false;
        }
        else if (!shouldBurn
                && currentPower >= config.afterburnerActivatePower)
        {
            shouldBurn = true;
        }

        if (shouldBurn != f_19804_.m_135370_(AFTERBURNER))
        {
            f_19804_.m_135381_(AFTERBURNER, shouldBurn);
        }
    }

    @Override
    protected void updateController()
    {
        // With no rider, neither this class's corrections nor the base controller run.
        if (!m_20160_()) return;
        boolean runwayContact = hasWheelSupport();
        double horizontalSpeed = m_20184_().m_165924_();
        // Pitch is captured before the base controller changes it, so the ground pitch correction
        // works from this tick's starting attitude.
        float initialPitch = m_146909_();
        // Wheel support is passed to the base only when the gear is more than 95% deployed.
        if (landingGearDeployment > 0.95F) m_6853_(runwayContact);
        boolean companionOwnsPitch = FighterCompanionCompat.sample(this).controlsPitch();
        int load = f_19804_.m_135370_(FLIGHT_LOAD);
        // The mass uses the load only when bit 0x8000 is set; otherwise it is computed from a load
        // of 0 and the profile's airframe mass.
        FighterCommandDynamics.Frame flight = flightCommands.update(f_19797_, FighterProfile.TYPHOON,
                (load & 0x4000) != 0, runwayContact, companionOwnsPitch, this.m_20184_().m_165925_(), landingGearDeployment,
                FighterLoadModel.mass((load & 0x8000) != 0 ? load : 0, FighterProfile.TYPHOON.airframeMass),
            getVisualWingSweep(1.0F), pressingInterpolatedX.getValue(), pressingInterpolatedZ.getValue(),
            pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        // Raw inputs decay toward the frame's lateral and pitch commands before the base
        // controller reads them.
        pressingInterpolatedX.decay(flight.lateral(), 1.0F);
        pressingInterpolatedZ.decay(flight.pitch(), 1.0F);
        super.updateController();

        // On the wheels, pitch is rebuilt relative to the terrain. With starting pitch 5 and
        // terrain pitch 2, the relative pitch of 3 goes into F15GroundControl, and the result is 2
        // plus its target.
        if (runwayContact && wheelContact.hasPlane() && !companionOwnsPitch)
        {
            float terrainPitch = wheelContact.hasPlane() ? wheelContact.terrainPitch() : 0.0F;
            float pitchRelative = initialPitch - terrainPitch;
            float target = F15GroundControl.pitch(pitchRelative,
                    Mth.m_14036_(pressingInterpolatedZ.getSmooth(), -1.0F, 1.0F),
                    (float)horizontalSpeed,
                    F15CConfig.get().groundRotationSpeed * FighterProfile.TYPHOON.groundRotationRatio);
            m_146926_(terrainPitch + target);
        }

        // Settle the roll toward the terrain while on the wheels.
        if (runwayContact && wheelContact.hasPlane() && !companionOwnsPitch)
        {
            // Each pass moves roll toward the terrain roll with a factor of 0.45.
            setZRot(FighterGroundSupport.approach(getRoll(), wheelContact.terrainRoll(), 0.45F));
        }

        // Thrust is added after the base controller, so it adds to the velocity the base has
        // already produced.
        applyAfterburnerThrust();
    }

    private void sampleWheelContact()
    {
        wheelContact.sample(this, FighterProfile.TYPHOON, landingGearDeployment);
    }

    /**
     * Resamples on every call, so callers such as the interaction, controller, gear toggle and
     * trail width see contact for the current gear deployment.
     */
    private boolean hasWheelSupport()
    {
        sampleWheelContact();
        return wheelContact.supported();
    }

    /** Whether the synced flight load carries the given store ammo. */
    @Override
    public boolean hasVisualStoreAmmo(String ammoKey)
    {
        return FighterStoreAmmo.has(f_19804_.m_135370_(FLIGHT_LOAD), ammoKey);
    }

    /**
     * Called only on the server. It publishes the packed load and reserve fuel state for clients.
     */
    private void updateFlightLoad()
    {
        FighterLoadout.Frame load = FighterLoadout.sample(this);
        f_19804_.m_135381_(FLIGHT_LOAD, load.load());
        f_19804_.m_135381_(RESERVE_FUEL, load.reserveFuelState());
    }

    /**
     * wheelContact is null only while the superclass constructor runs, before this class's field
     * initializers; in that case the base value is returned unchanged. Engine speed is also scaled
     * by health, and every stat is multiplied by the loadout factor, which depends on load, sweep,
     * turn input, ground state, speed and gear.
     */
    @Override
    public float getTotalUpgrade(VehicleStat statistic)
    {
        float result = super.getTotalUpgrade(statistic);
        if (wheelContact == null) return result;
        if (statistic == VehicleStat.ENGINE_SPEED)
            result *= SquadronFlight.engineScale(getHealth());
        float control = FighterLoadModel.turn(pressingInterpolatedX.getSmooth(), pressingInterpolatedZ.getSmooth());
        return result * FighterLoadout.factor(statistic, f_19804_.m_135370_(FLIGHT_LOAD),
                FighterProfile.TYPHOON, getVisualWingSweep(1.0F), control, m_20096_(),
                this.m_20184_().m_165925_(), landingGearDeployment);
    }

    protected float getInputInterpolationSteps()
    {
        return FighterProfile.TYPHOON.inputSteps;
    }

    @Override
    public float getVisualGroundCompression(float partialTicks) { return wheelContact.compression(partialTicks); }
    @Override
    public float getVisualWheelCompression(int wheelIndex, float partialTicks)
    { return wheelContact.compression(wheelIndex, partialTicks); }
    @Override
    public float getVisualNoseWheelSteer(float partialTicks) { return wheelContact.steering(partialTicks); }

    /**
     * Server only and only for the controlling passenger, with a 6-tick cooldown on the tick
     * counter. Retraction is refused when EagleGearControl rejects the wheel support and the 0.7
     * clearance probe. Lowering the gear is never blocked.
     */
    @Override
    public void toggleLandingGear(Player player)
    {
        if (m_9236_().f_46443_ || player != this.m_6688_()) return;
        if (f_19797_ - lastGearToggleTick < 6) return;
        lastGearToggleTick = f_19797_;

        boolean retracted = f_19804_.m_135370_(GEAR_RETRACTED);
        if (!retracted && !EagleGearControl.canRetract(hasWheelSupport(), getGroundClearance(0.7D)))
        {
            player.m_5661_(Component.m_237115_("message.f15c.gear_ground_lock"), true);
            return;
        }

        f_19804_.m_135381_(GEAR_RETRACTED, !retracted);
        // The message reflects the new state: when the gear was retracted it is now going down.
        player.m_5661_(Component.m_237115_(
                retracted ? "message.f15c.gear_down" : "message.f15c.gear_up"), true);
    }

    @Override
    public boolean isGearRetracted()
    {
        return f_19804_.m_135370_(GEAR_RETRACTED);
    }

    /**
     * After the base applies the synced values, an accepted first snapshot snaps both deployment
     * fields to the synced gear state, so the gear does not animate from the default.
     */
    @Override
    public void m_269505_(List<SynchedEntityData.DataValue<?>> values)
    {
        super.m_269505_(values);
        if (gearInitialSnapshot.accept(m_9236_().f_46443_, f_19804_.m_135370_(GEAR_SNAPSHOT_READY)))
            landingGearDeployment = previousLandingGearDeployment = isGearRetracted() ? 0.0F : 1.0F;
    }

    /**
     * The marking is saved only when non-empty; the gear flag is always saved.
     */
    @Override
    protected void m_7380_(CompoundTag compound)
    {
        super.m_7380_(compound);
        if (!squadronMark().isEmpty()) compound.m_128359_("SquadronTail", squadronMark());
        compound.m_128379_("TyphoonGearRetracted", isGearRetracted());
    }

    /**
     * A stored marking is restored only if SquadronMark.parse accepts it. Both deployment fields
     * are set, so no interpolation runs from the default.
     */
    @Override
    protected void m_7378_(CompoundTag compound)
    {
        super.m_7378_(compound);
        String squadronMark = compound.m_128461_("SquadronTail");
        if (SquadronMark.parse(squadronMark) != null) f_19804_.m_135381_(SQUADRON_MARK, squadronMark);
        // Restore the saved gear state and snap the deployment to match it.
        boolean retracted = compound.m_128471_("TyphoonGearRetracted");
        f_19804_.m_135381_(GEAR_RETRACTED, retracted);
        landingGearDeployment = previousLandingGearDeployment = retracted ? 0.0F : 1.0F;
    }

    /**
     * Casts a block-collider ray, ignoring fluids, from 0.25 above the position down by
     * maxDistance and returns the gap under the position, at least 0. With maxDistance 0.7 and
     * ground 0.3 below, the hit is 0.55 under the start, giving 0.55 - 0.25 = 0.3. Ground more
     * than 0.45 below is missed and gives positive infinity.
     */
    private double getGroundClearance(double maxDistance)
    {
        Vec3 start = this.m_20182_().m_82520_(0.0D, 0.25D, 0.0D);
        Vec3 end = start.m_82520_(0.0D, -maxDistance, 0.0D);

        BlockHitResult hitResult = this.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

        if (hitResult.m_6662_() == HitResult.Type.MISS)
        {
            return Double.POSITIVE_INFINITY;
        }

        return Math.max(0.0D, start.f_82480_ - hitResult.m_82450_().f_82480_ - 0.25D);
    }

    /**
     * Extra velocity = power squared × engine speed stat × (multiplier - 1) × burner level ×
     * companion thrust factor, along the forward direction. Power 1, stat 0.05, multiplier 1.5,
     * level 1 and factor 1 add 0.025 per controller pass.
     */
    private void applyAfterburnerThrust()
    {
        float afterburnerAmount =
                getCombinedAfterburnerLevel(1.0F);

        // Levels at or below 0.001 add nothing, which also covers a multiplier applied to a ramp
        // near zero.
        if (afterburnerAmount <= 0.001F)
        {
            return;
        }

        F15CConfig config =
                F15CConfig.get();

        float basePower = (float) (
                Math.pow(this.getEnginePower(), 2)
                        * this.getProperties()
                        .get(VehicleStat.ENGINE_SPEED)
        );

        FighterCompanionCompat.TakeoffPolicy companion = FighterCompanionCompat.sample(this);
        float extraPower = basePower
                * (config.afterburnerThrustMultiplier - 1.0F)
                * afterburnerAmount * companion.thrustFactor();

        Vector3f additionalSpeed =
                this.getForwardDirection().mul(extraPower);

        // Only an upward component is scaled by the companion's factor; descending thrust is left
        // unchanged.
        if (additionalSpeed.y() > 0.0F) additionalSpeed.y *= companion.upwardFactor();

        this.m_20256_(this.m_20184_().m_82520_(
                additionalSpeed.x(),
                additionalSpeed.y(),
                additionalSpeed.z()
        ));
    }

    /**
     * The requested amount goes through FighterDropTank.consume first, with the entity's random
     * source, and the base consumes only the amount that call returns.
     */
    @Override
    public float consumeFuel(float amount)
    {
        return super.consumeFuel(FighterDropTank.consume(this, amount, f_19796_));
    }

    @Override
    public float getFuelUtilization()
    {
        float base = super.getFuelUtilization();
        // The client reads the synced reserve, and the server reads the installed tank. Any
        // reserve above 0 reports full utilization.
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve > 0 ? 1.0F : base;
    }

    @Override
    public boolean isFuelLow()
    {
        // Fuel counts as low only when the reserve is at most 900 and the base also reports low.
        int reserve = m_9236_().f_46443_ ? f_19804_.m_135370_(RESERVE_FUEL)
                : FighterDropTank.fuel(FighterDropTank.installed(this));
        return reserve <= 900 && super.isFuelLow();
    }

    @Override
    public float getFuelConsumption()
    {
        float base =
                super.getFuelConsumption();

        // Blends from 1 at no afterburner to the config multiplier at full burner; level 0.5 with
        // multiplier 3 gives ×2.
        float multiplier =
                Mth.m_14179_(
                        getCombinedAfterburnerLevel(1.0F),
                        1.0F,
                        F15CConfig.get()
                                .afterburnerFuelMultiplier
                );

        return base * multiplier;
    }

    private void emitIdleExhaust()
    {
        F15CConfig config =
                F15CConfig.get();

        // Puffs are emitted every 7th tick, only without afterburner, within particle range, above
        // 0.05 power and with a positive particle density.
        if (isAfterburnerActive()
                || f_19797_ % 7 != 0
                || !isWithinParticleRange()
                || getEnginePower() <= 0.05F
                || config.exhaustParticleDensity <= 0)
        {
            return;
        }

        Matrix4f transform =
                this.getVehicleTransform();

        Matrix3f normalTransform =
                this.getVehicleNormalTransform();

        Vec3 vehicleMotion = this.m_20184_();
        for (float x :
                new float[] { -NOZZLE_X, NOZZLE_X })
        {
            float visualScale = 1.25F;
            Vector4f position =
                    transformPosition(
                            transform,
                            x * visualScale,
                            NOZZLE_Y * visualScale,
                            -5.355116F * visualScale
                    );

            // Each puff moves 0.055 backward along the vehicle's z axis, plus the vehicle's
            // motion, so it leaves the nozzle instead of being overtaken.
            Vector3f exhaustDirection =
                    transformVector(
                            normalTransform,
                            0.0F,
                            0.0F,
                            -0.055F
                    );

            // Random spread of up to ±0.02 on x and y; z is not spread.
            double spreadX =
                    (f_19796_.m_188500_() - 0.5) * 0.04;

            double spreadY =
                    (f_19796_.m_188500_() - 0.5) * 0.04;

            this.m_9236_().m_7106_(
                    ParticleTypes.f_123762_,
                    position.x() + spreadX,
                    position.y() + spreadY,
                    position.z(),
                    exhaustDirection.x()
                            + vehicleMotion.f_82479_,
                    exhaustDirection.y()
                            + vehicleMotion.f_82480_,
                    exhaustDirection.z()
                            + vehicleMotion.f_82481_
            );
        }
    }

    @Override
    public boolean isAfterburnerActive()
    {
        return f_19804_.m_135370_(AFTERBURNER);
    }

    /**
     * Partial ticks are clamped to [0, 1] before sampling, as in the other visual getters.
     */
    public float getLeftAfterburnerLevel(
            float partialTicks)
    {
        return leftAfterburnerRamp.getSmooth(
                EagleHandling.clamp(partialTicks, 0.0F, 1.0F)
        );
    }

    public float getRightAfterburnerLevel(
            float partialTicks)
    {
        return rightAfterburnerRamp.getSmooth(
                EagleHandling.clamp(partialTicks, 0.0F, 1.0F)
        );
    }

    @Override
    public float getAfterburnerVisualLevel(float partialTicks)
    {
        return exhaustEnvelope.sample(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getAfterburnerVisualLength(float partialTicks)
    {
        return Mth.m_14179_(EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousVisualBurnerLength, visualBurnerLength);
    }

    @Override
    public float getLandingGearDeployment(float partialTicks)
    {
        return Mth.m_14179_(EagleHandling.clamp(partialTicks, 0.0F, 1.0F),
                previousLandingGearDeployment, landingGearDeployment);
    }

    @Override
    public float getWheelRotation(float partialTicks, float wheelRadius)
    {
        return wheelDynamics.rotation(0, partialTicks, wheelRadius);
    }

    @Override
    public float getVisualWheelRotation(int wheelIndex, float partialTicks, float wheelRadius)
    {
        return wheelDynamics.rotation(wheelIndex, partialTicks, wheelRadius);
    }

    @Override
    public float getVisualCanopyOpening(float partialTicks)
    {
        return canopyActuator.opening(partialTicks);
    }

    @Override
    public float getVisualCanopyLift(float partialTicks) { return canopyActuator.lift("typhoon", partialTicks); }

    @Override
    public float getVisualCanopyTravel(float partialTicks) { return canopyActuator.travel(partialTicks); }

    @Override
    public float getVisualRollControl(float partialTicks)
    {
        return visualRollControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getVisualPitchControl(float partialTicks)
    {
        return visualPitchControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    @Override
    public float getVisualRudderControl(float partialTicks)
    {
        return visualRudderControl.getSmooth(EagleHandling.clamp(partialTicks, 0.0F, 1.0F));
    }

    /**
     * Average of both ramps, used for thrust, fuel use and engine pitch.
     */
    private float getCombinedAfterburnerLevel(
            float partialTicks)
    {
        return (
                getLeftAfterburnerLevel(partialTicks)
                        + getRightAfterburnerLevel(partialTicks)
        ) * 0.5F;
    }

    /**
     * When the clip is disabled or the volume is 0, the silence event is returned instead.
     */
    protected SoundEvent getEngineStartSound()
    {
        // The start clip plays only when engine sounds are enabled and audible.
        return F15CConfig.get().engineSoundsEnabled
                && F15CConfig.get().engineSoundVolume > 0.0F
                ? ModernFightersSounds.START.get()
                : ModernFightersSounds.SILENCE.get();
    }

    protected SoundEvent getEngineSound()
    {
        return ModernFightersSounds.SILENCE.get();
    }

    protected float getEngineVolume()
    {
        return 0.0F;
    }

    /**
     * Power 0 without afterburner gives 0.48; full power with full burner gives 0.48 + 0.32 + 0.12
     * = 0.92.
     */
    protected float getEnginePitch()
    {
        return 0.48F
                + (float) this.getEnginePower()
                * 0.32F
                + getCombinedAfterburnerLevel(1.0F)
                * 0.12F;
    }

    protected float getEngineReactionSpeed()
    {
        return FighterProfile.TYPHOON.engineSpoolSteps;
    }

    /**
     * No trail on the wheels or within 1 block of the ground under a 1.5 probe. Otherwise width
     * follows the larger of velocity and speed-vector length: 0.8 smooths from 0 and 1.35 from 1,
     * times 0.65.
     */
    protected float getBaseTrailWidth(
            Matrix4f transform,
            int trailIndex,
            TrailDescriptor trailDescriptor)
    {
        if (this.hasWheelSupport()
                || getGroundClearance(1.5D) < 1.0D) return 0.0F;

        double speed = Math.max(this.m_20184_().m_82553_(), getSpeedVector().m_82553_());
        return EagleHandling.smooth(((float)speed - 0.8F) / 0.55F) * 0.65F;
    }

    /**
     * Camera distance comes from the profile rather than the base aircraft.
     */
    public double getZoom()
    {
        return FighterProfile.TYPHOON.cameraDistance;
    }
}
