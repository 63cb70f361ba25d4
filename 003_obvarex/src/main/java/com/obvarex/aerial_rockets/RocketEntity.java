/*
 * Simulates a launched missile: the server runs a staged motor and steers either by seeking an
 * entity, with a limited gimbal, target memory and decoy susceptibility, or by flying a planned
 * route to a block coordinate. It detonates on contact, by proximity, or at range and time limits.
 * Each update in m_8119_ first holds the missile while the block one step ahead is not ready, then
 * calls updateMotor, updateGuidance and checkProximityFuse before the inherited movement runs.
 * Profile, target, motor phase, seeker state and route phase live in synced entity data, so the
 * client can draw trails and impact effects from them. Chunk tickets recorded in retainedChunks
 * and coordinateProbes are released on every removal path, and saved UUIDs let
 * resolveSyncedEntities find the target and vehicle again after a reload.
 */
package com.obvarex.aerial_rockets;

import static com.obvarex.aerial_rockets.AerialRocketsAddon.CONFIG;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.bullet.BulletEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityInLevelCallback;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class RocketEntity extends BulletEntity {
    /**
     * Ticket type for the chunks around the missile, its look-ahead chunk and, when near, its
     * coordinate target; maintainChunkContinuity adds and removes these tickets under this
     * entity's id.
     */
    private static final TicketType<Integer> MISSILE_TICKET = TicketType.m_9465_("homing_missile", Integer::compare, 40);
    /**
     * Separate ticket type for the terrain-probe chunks that coordinateSurface requests, so probes
     * can be released without touching the flight tickets.
     */
    private static final TicketType<Integer> TERRAIN_TICKET = TicketType.m_9465_(
            "homing_terrain_probe",
            Integer::compare,
            40
    );
    /**
     * Entity event id that explodeRocket broadcasts and m_7822_ matches to play the impact effects
     * on clients.
     */
    private static final byte IMPACT_EVENT = 61;

    /**
     * Stored as an ordinal byte in DATA_MOTOR_PHASE; updateMotor picks the phase from lifeTicks
     * against the configured tick windows.
     */
    public enum MotorPhase { EJECTION, BOOST, SUSTAIN, COAST }
    /**
     * Stored as an ordinal byte in DATA_SEEKER_STATE and written only by updateGuidance,
     * considerCountermeasures and coordinateGuidance.
     */
    public enum SeekerState { NONE, CAGED, TRACKING, MEMORY, DECOYED, LOST }

    /**
     * Synced fields; DATA_TARGET and DATA_SOURCE_VEHICLE hold entity network ids, with -1 meaning
     * none, and DATA_COORDINATE stays empty unless setCoordinateTarget or a load supplies a
     * target.
     */
    private static final EntityDataAccessor<Integer> DATA_PROFILE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SOURCE_VEHICLE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Byte> DATA_MOTOR_PHASE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Byte> DATA_SEEKER_STATE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_COORDINATE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Byte> DATA_COORDINATE_PHASE =
            SynchedEntityData.m_135353_(RocketEntity.class, EntityDataSerializers.f_135027_);

    /**
     * Altitude the coordinate route cruises at; a value of zero or below makes coordinateGuidance
     * recompute it from the launch height.
     */
    private double coordinateCruiseHeight;
    /**
     * Unit horizontal heading captured at launch, used by the route planner and by
     * coordinateTerrainPitch to look for rising ground ahead.
     */
    private Vec3 coordinateLaunchHeading = new Vec3(0.0, 0.0, 1.0);
    /**
     * Chunks that currently hold a MISSILE_TICKET under this entity's id; clearChunkTickets relies
     * on it to release every one of them.
     */
    private final Set<ChunkPos> retainedChunks = new HashSet<>();
    /**
     * Set by a load when the saved coordinate flight is still valid, and consumed once when a real
     * level callback is installed.
     */
    private boolean resumeCoordinateTickets;
    /**
     * Consecutive updates spent holding for an unready next position; reset to zero on any update
     * that moves.
     */
    private int chunkWaitTicks;
    /**
     * Look-ahead chunk kept until its replacement has been ready for 20 ticks, so the ahead ticket
     * does not jump between chunks every tick.
     */
    private ChunkPos committedAheadChunk;
    /**
     * Game time at which committedAheadChunk was first seen ready; Long.MIN_VALUE means it is not
     * ready yet.
     */
    private long committedAheadReady = Long.MIN_VALUE;
    /**
     * True when the blast happened within 8 blocks of the coordinate target; it selects final
     * outcome 1 rather than 2 when the missile is removed.
     */
    private boolean coordinateImpact;
    private boolean coordinateFinalSent;
    /**
     * Time of the last flight report and of the last arrival estimate; Long.MIN_VALUE means none
     * has been sent yet.
     */
    private long coordinateLastReport = Long.MIN_VALUE;
    private long coordinateLastEstimate = Long.MIN_VALUE;
    /**
     * Last arrival estimate in whole seconds, or -1 when unknown.
     */
    private int coordinateEstimate = -1;
    /**
     * True while the direct corridor is not clear and terrain probes are still outstanding,
     * reported to the pilot as waiting.
     */
    private boolean coordinateRouteWaiting;

    private int lifeTicks;
    private boolean launchPositionSet;
    private Vec3 launchPosition = Vec3.f_82478_;
    /**
     * Live target and vehicle references; the UUID copies survive saving and reloading, while the
     * live references are rebuilt by resolveSyncedEntities.
     */
    private Entity homingTarget;
    private VehicleEntity sourceVehicle;
    private UUID savedSourceVehicle;
    private UUID savedHomingTarget;
    /**
     * Updates since the seeker last saw the target; beyond CONFIG.seekerMemoryTicks the track is
     * dropped.
     */
    private int seekerLostTicks;
    /**
     * Starts at Integer.MIN_VALUE so the first decoy check is taken as soon as
     * CountermeasureRules.checkDue allows it.
     */
    private int lastDecoyCheckTick = Integer.MIN_VALUE;
    private Vec3 lastKnownTargetPosition;
    private Vec3 lastKnownTargetVelocity = Vec3.f_82478_;
    /**
     * Previous desired direction, blended with each new one to damp steering jitter; null restarts
     * the smoothing.
     */
    private Vec3 smoothedGuidanceDirection;
    /**
     * One random draw per decoy entity id, so a decoy that failed to divert the missile cannot win
     * later by redrawing.
     */
    private final Map<Integer, Double> countermeasureRolls = new HashMap<>();
    /**
     * Guards ensuring reportFeedback sends at most one terminal code and one decoy code per
     * missile.
     */
    private boolean terminalFeedbackSent;
    private boolean decoyFeedbackSent;

    public RocketEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
        // Zeroes the inherited damage value; this class does its harm through explodeRocket.
        this.setDamage(0.0F);
    }

    @Override
    protected void m_8097_() {
        // Registers every synced field with its default: standard profile, no target, no
        // coordinate, no source vehicle, EJECTION motor and NONE seeker.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PROFILE, MissileProfile.STANDARD.serializedId());
        this.f_19804_.m_135372_(DATA_TARGET, -1);
        this.f_19804_.m_135372_(DATA_COORDINATE, Optional.empty());
        this.f_19804_.m_135372_(DATA_COORDINATE_PHASE, (byte) 0);
        this.f_19804_.m_135372_(DATA_SOURCE_VEHICLE, -1);
        this.f_19804_.m_135372_(DATA_MOTOR_PHASE, (byte) MotorPhase.EJECTION.ordinal());
        this.f_19804_.m_135372_(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
    }

    @Override
    public float getScale() { return 0.48F; }

    @Override
    public boolean m_6783_(double distance) { return distance < 262144.0; }

    public MissileProfile profile() {
        // Decodes the synced profile id through MissileProfile.byOrdinal.
        return MissileProfile.byOrdinal(this.f_19804_.m_135370_(DATA_PROFILE));
    }

    public void setProfile(MissileProfile profile) {
        this.f_19804_.m_135381_(DATA_PROFILE, profile.serializedId());
    }

    public MotorPhase motorPhase() {
        int ordinal = this.f_19804_.m_135370_(DATA_MOTOR_PHASE);
        MotorPhase[] phases = MotorPhase.values();
        // Out-of-range bytes fall back to COAST here and to LOST in seekerState, so a bad synced
        // value never throws.
        return ordinal >= 0 && ordinal < phases.length ? phases[ordinal] : MotorPhase.COAST;
    }

    public SeekerState seekerState() {
        int ordinal = this.f_19804_.m_135370_(DATA_SEEKER_STATE);
        SeekerState[] states = SeekerState.values();
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : SeekerState.LOST;
    }

    public int ageTicks() { return this.lifeTicks; }
    public int targetEntityId() { return this.f_19804_.m_135370_(DATA_TARGET); }
    public int sourceVehicleId() { return this.f_19804_.m_135370_(DATA_SOURCE_VEHICLE); }

    /**
     * Keeps the live reference, its UUID and the synced id in step, and seeds the memory point
     * from the target's box centre so guidance has a track at once; null clears the reference,
     * UUID and id but leaves the last known position.
     */
    public void setHomingTarget(Entity target) {
        this.homingTarget = target;
        this.savedHomingTarget = target == null ? null : target.m_20148_();
        this.f_19804_.m_135381_(DATA_TARGET, target == null ? -1 : target.m_19879_());
        if (target != null) {
            this.lastKnownTargetPosition = target.m_20191_().m_82399_();
            this.lastKnownTargetVelocity = target.m_20184_();
        }
    }

    /**
     * Same three-way update as setHomingTarget, for the launching vehicle.
     */
    public void setSourceVehicle(VehicleEntity vehicle) {
        this.sourceVehicle = vehicle;
        this.savedSourceVehicle = vehicle == null ? null : vehicle.m_20148_();
        this.f_19804_.m_135381_(DATA_SOURCE_VEHICLE, vehicle == null ? -1 : vehicle.m_19879_());
    }

    @Override protected float m_6884_() { return 1.0F; }
    @Override public boolean m_5825_() { return true; }
    @Override public boolean m_6051_() { return false; }

    @Override
    public void m_8119_() {
        // On the client branch (f_46443_ set) only the inherited update, the age count and the
        // trail run; all steering, fusing and ticket work stays on the server.
        this.m_20095_();
        if (this.m_9236_().f_46443_) {
            super.m_8119_();
            this.lifeTicks++;
            if (!this.m_213877_()) this.spawnTrail();
            return;
        }
        // The launch point is taken on the first server update, or restored by a load, and arming
        // and range are measured from it.
        if (!this.launchPositionSet) {
            this.launchPositionSet = true;
            this.launchPosition = this.m_20182_();
        }
        // When the block one step ahead fails the m_143340_ check, the missile skips motor,
        // guidance and movement for this update, so it waits in place; after more than 1200 such
        // updates for coordinate missiles, or 200 for others, it is discarded.
        if (!this.m_9236_().f_46443_ && CONFIG.missileChunkLoading
                && this.m_9236_() instanceof ServerLevel world) {
            this.maintainChunkContinuity();
            if (!world.m_143340_(BlockPos.m_274446_(this.m_20182_().m_82549_(this.m_20184_())))) {
                this.sendCoordinateStatus(true, 0);
                if (++this.chunkWaitTicks > (this.profile().coordinateGuided() ? 1200 : 200)) this.m_146870_();
                return;
            }
            this.chunkWaitTicks = 0;
        }
        // Order matters: entities are re-resolved before guidance uses them, and the motor sets
        // the speed that guidance then redirects.
        this.resolveSyncedEntities();
        this.updateMotor();
        this.updateGuidance(true);
        if (this.m_213877_()) return;
        if (!this.m_9236_().f_46443_) {
            // Checked again because guidance may have changed the velocity and thus the next
            // position.
            this.maintainChunkContinuity();
            if (CONFIG.missileChunkLoading && this.m_9236_() instanceof ServerLevel world
                    && !world.m_143340_(BlockPos.m_274446_(this.m_20182_().m_82549_(this.m_20184_())))) {
                this.sendCoordinateStatus(true, 0);
                if (++this.chunkWaitTicks > (this.profile().coordinateGuided() ? 1200 : 200)) this.m_146870_();
                return;
            }
            // The fuse runs before the inherited movement, so a near pass inside this step
            // detonates before it can overshoot.
            this.checkProximityFuse();
            if (this.m_213877_()) return;
        }
        super.m_8119_();
        this.lifeTicks++;
        // Flight status is sent only while the missile still exists after moving, since removal
        // sends its own final outcome.
        if (!this.m_9236_().f_46443_ && !this.m_213877_()) this.sendCoordinateStatus(false, 0);
        if (this.m_213877_()) return;
        // Range is compared as squared distance from the launch point; coordinate missiles get 1.5
        // times coordinateMaxRange plus m_151558_, and other profiles get CONFIG.maxRange.
        if (!this.m_9236_().f_46443_
                && this.m_20182_().m_82557_(this.launchPosition) >= square(this.profile().coordinateGuided()
                ? CONFIG.coordinateMaxRange * 1.5 + this.m_9236_().m_151558_() : CONFIG.maxRange)) {
            this.expire();
            return;
        }
        // Coordinate missiles live for CONFIG.coordinateLifetimeTicks and others for 240 updates;
        // a timeout is reported with terminal code 3 and the missile is removed without a blast.
        if (!this.m_9236_().f_46443_
                && this.lifeTicks > (this.profile().coordinateGuided() ? CONFIG.coordinateLifetimeTicks : 240)) {
            this.reportFeedback(3, true);
            this.m_146870_();
        }
    }

    @Override
    protected void m_6532_(HitResult hitResult) {
        if (this.m_9236_().f_46443_) return;
        // An unarmed missile, still within armingDistance of launch, is removed on contact without
        // exploding.
        if (!this.isArmed()) { this.m_146870_(); return; }
        // Entity hits report code 0 and other hits code 5; the terminal guard means the code 5
        // sent by explodeRocket is dropped.
        this.reportFeedback(hitResult instanceof EntityHitResult ? 0 : 5, true);
        this.explodeRocket();
    }

    @Override
    public void m_7822_(byte event) {
        // Client side of IMPACT_EVENT: the effects are rebuilt from the locally synced profile, so
        // no extra packet data is needed.
        if (event == IMPACT_EVENT && this.m_9236_().f_46443_) {
            float power = this.explosionPower();
            this.spawnImpactEffects(power);
            ImpactFeedback.report(this.m_20185_(), this.m_20186_(), this.m_20189_(), power);
        } else super.m_7822_(event);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        Entity owner = this.m_19749_();
        // Ignores the launching vehicle by reference or by synced id, so the check still holds on
        // the client, where only the id is known.
        if (entity == this.sourceVehicle || entity.m_19879_() == this.sourceVehicleId()) return false;
        if (owner != null && (entity == owner || entity.m_20363_(owner))) return false;
        // Entities shielded from the blast are also excluded as direct hit targets.
        if (this.protectsFromBlast(entity)) return false;
        return super.m_5603_(entity);
    }

    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6128_() { return true; }

    /**
     * Picks the phase from lifeTicks; with illustrative settings of ignition 5, boost 10 and
     * sustain 20, age 12 is BOOST and age 40 is COAST.
     */
    private void updateMotor() {
        AerialRocketsConfig config = CONFIG;
        double acceleration;
        MotorPhase phase;
        if (this.lifeTicks < config.ignitionDelayTicks) {
            phase = MotorPhase.EJECTION;
            acceleration = 0.0;
        } else if (this.lifeTicks < config.ignitionDelayTicks + config.boostTicks) {
            phase = MotorPhase.BOOST;
            acceleration = config.boostAcceleration;
        } else if (this.lifeTicks < config.ignitionDelayTicks + config.boostTicks + config.sustainTicks) {
            phase = MotorPhase.SUSTAIN;
            acceleration = config.sustainAcceleration;
        } else {
            phase = MotorPhase.COAST;
            acceleration = 0.0;
        }
        // The phase is synced before the low-speed return, so the client trail reflects it even
        // when the missile is nearly still.
        this.f_19804_.m_135381_(DATA_MOTOR_PHASE, (byte) phase.ordinal());
        Vec3 velocity = this.m_20184_();
        double speed = velocity.m_82553_();
        // Below 0.001 the velocity direction is not defined, so the speed is not scaled.
        if (speed < 0.001) return;
        // Coordinate-guided missiles keep their motor burning instead of coasting
        if (this.profile().coordinateGuided() && phase == MotorPhase.COAST) {
            phase = MotorPhase.SUSTAIN;
            this.f_19804_.m_135381_(DATA_MOTOR_PHASE, (byte) phase.ordinal());
            acceleration = config.sustainAcceleration;
        }
        if (phase == MotorPhase.COAST) {
            // Coasting multiplies velocity by coastDrag each update, so the speed decays
            // geometrically.
            this.m_20256_(velocity.m_82490_(config.coastDrag));
            return;
        }
        // Adds acceleration to the speed magnitude and caps it; at speed 1.0, acceleration 0.1 and
        // a cap of 3.0, the velocity is scaled by 1.1 without changing its direction.
        double nextSpeed = Math.min(config.maximumMissileSpeed, speed + acceleration);
        this.m_20256_(velocity.m_82490_(nextSpeed / speed));
    }

    /**
     * authoritative allows target changes that are synced; m_8119_ always passes true, and the
     * false branch only clears the local reference.
     */
    private void updateGuidance(boolean authoritative) {
        MissileProfile profile = this.profile();
        if (profile.coordinateGuided()) {
            this.coordinateGuidance(authoritative);
            return;
        }
        if (!profile.guided()) {
            this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
            return;
        }
        if (this.lifeTicks < CONFIG.ignitionDelayTicks) {
            this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.CAGED.ordinal());
            return;
        }
        // Decoys are considered before the category check so a decoy just accepted is exempt from
        // the check below.
        if (authoritative) this.considerCountermeasures(profile);
        Entity target = this.homingTarget;
        // Drops a real target that no longer fits the profile's category as seen from the
        // launching vehicle.
        if (authoritative && target != null && this.sourceVehicle != null && !(target instanceof CountermeasureEntity)
                && !HomingTargeting.isTargetCategoryValid(this.sourceVehicle, target, profile)) {
            this.setHomingTarget(null);
            target = null;
        }

        Vec3 velocity = this.m_20184_();
        double speed = velocity.m_82553_();
        // Below 0.05 the heading is too unreliable to steer from, so this update leaves direction
        // unchanged.
        if (speed < 0.05) return;
        Vec3 currentDirection = velocity.m_82541_();
        boolean observed = false;
        if (target != null && !target.m_213877_()) {
            Vec3 observedPoint = target.m_20191_().m_82399_();
            Vec3 toObservedTarget = observedPoint.m_82546_(this.m_20182_());
            // The seeker sees the target only when the target lies inside the gimbal cone around
            // the current heading and there is line of sight; with 30 gimbal degrees, the dot
            // product must be at least cos 30°, about 0.866.
            if (toObservedTarget.m_82556_() > 1.0E-4) {
                double seekerDot = currentDirection.m_82526_(toObservedTarget.m_82541_());
                double minimumGimbalDot = Math.cos(Math.toRadians(CONFIG.seekerGimbalDegrees));
                observed = seekerDot >= minimumGimbalDot && HomingTargeting.hasLineOfSight(this, target);
            }
            if (observed) {
                this.seekerLostTicks = 0;
                this.lastKnownTargetPosition = observedPoint;
                this.lastKnownTargetVelocity = target.m_20184_();
                this.f_19804_.m_135381_(DATA_SEEKER_STATE,
                        (byte)(target instanceof CountermeasureEntity ? SeekerState.DECOYED : SeekerState.TRACKING).ordinal());
            }
        }
        // Every update without a sighting counts toward the memory limit and shows MEMORY.
        if (!observed) {
            this.seekerLostTicks++;
            this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.MEMORY.ordinal());
        }

        // After a reload of an aircraft-only missile, the saved UUID exists but no track does; it
        // flies straight while resolveSyncedEntities looks for the target, until the lost count
        // passes the memory limit.
        if (profile.targetingProfile() == TargetingProfile.AIRCRAFT_ONLY
                && target == null && this.savedHomingTarget != null
                && this.lastKnownTargetPosition == null
                && this.seekerLostTicks <= CONFIG.seekerMemoryTicks) return;

        // With no track, or memory exhausted, all tracking state is cleared and the missile keeps
        // its current velocity.
        if (this.lastKnownTargetPosition == null || this.seekerLostTicks > CONFIG.seekerMemoryTicks) {
            if (authoritative) this.setHomingTarget(null);
            else this.homingTarget = null;
            this.lastKnownTargetPosition = null;
            this.lastKnownTargetVelocity = Vec3.f_82478_;
            this.smoothedGuidanceDirection = null;
            this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.LOST.ordinal());
            return;
        }

        // Unsighted targets are extrapolated: a last velocity of (0.5, 0, 0) and 5 lost updates
        // put the aim point 2.5 blocks ahead of the last sighting.
        Vec3 targetPoint = observed
                ? this.lastKnownTargetPosition
                : this.lastKnownTargetPosition.m_82549_(this.lastKnownTargetVelocity.m_82490_(this.seekerLostTicks));
        Vec3 targetVelocity = observed && target != null ? target.m_20184_() : this.lastKnownTargetVelocity;
        Vec3 relativePosition = targetPoint.m_82546_(this.m_20182_());
        double distance = relativePosition.m_82553_();
        if (distance < 0.01) return;
        Vec3 lineOfSight = relativePosition.m_82490_(1.0 / distance);
        Vec3 relativeVelocity = targetVelocity.m_82546_(velocity);
        // closingSpeed is computed and not used further here.
        double closingSpeed = Math.max(0.0, -relativeVelocity.m_82526_(lineOfSight));
        // Relative velocity across the line of sight; scaling it by proportionalNavigation and
        // dividing by the distance, floored at 1, steers harder against crossing motion when
        // close.
        Vec3 lateralVelocity = relativeVelocity.m_82546_(lineOfSight.m_82490_(relativeVelocity.m_82526_(lineOfSight)));
        Vec3 proportionalCorrection = lateralVelocity.m_82490_(CONFIG.proportionalNavigation / Math.max(distance, 1.0));
        // Leads the aim point by the solved intercept time times homingLeadFactor, then adds the
        // lateral correction to the pursuit direction.
        double interceptTime = solveInterceptTime(relativePosition, targetVelocity, speed);
        Vec3 leadPoint = targetPoint.m_82549_(targetVelocity.m_82490_(interceptTime * CONFIG.homingLeadFactor));
        Vec3 pursuit = leadPoint.m_82546_(this.m_20182_()).m_82541_();
        Vec3 desiredDirection = pursuit.m_82549_(proportionalCorrection).m_82541_();
        // Moves 38% from the previous desired direction toward the new one each update, which
        // damps sudden switches.
        if (this.smoothedGuidanceDirection != null && this.smoothedGuidanceDirection.m_82556_() > 1.0E-4) {
            desiredDirection = this.smoothedGuidanceDirection.m_165921_(desiredDirection, 0.38).m_82541_();
        }
        this.smoothedGuidanceDirection = desiredDirection;

        double turnDot = clamp(currentDirection.m_82526_(desiredDirection), -1.0, 1.0);
        double turnAngle = Math.acos(turnDot);
        if (turnAngle < 1.0E-4) {
            return;
        }
        // Turn rate scales with speed: speed 1.125 gives a factor of 0.5, clamped to the 0.32 to
        // 1.0 range, and BOOST raises it to at least 0.64.
        double energyFactor = clamp(speed / 2.25, 0.32, 1.0);
        if (this.motorPhase() == MotorPhase.BOOST) energyFactor = Math.max(energyFactor, 0.64);
        double maximumTurn = Math.toRadians(CONFIG.homingTurnRateDegrees) * energyFactor;
        // Limits the turn per update; a 20° demand against a 5° limit blends a quarter of the way,
        // and the vector blend is then normalised.
        double blend = Math.min(1.0, maximumTurn / turnAngle);
        Vec3 guidedDirection = currentDirection.m_165921_(desiredDirection, blend).m_82541_();
        // Speed loss grows with how far the demand exceeds the limit, up to 1.8%; the 20° against
        // 5° case keeps 0.982 of the speed.
        double turnLoss = 1.0 - 0.018 * clamp(turnAngle / Math.max(maximumTurn, 0.001), 0.0, 1.0);
        this.m_20256_(guidedDirection.m_82490_(speed * turnLoss));
    }

    private void considerCountermeasures(MissileProfile profile) {
        // Flares are matched if the profile accepts them, otherwise chaff, otherwise none, so the
        // missile reacts to one decoy kind at most.
        CountermeasureEntity.CountermeasureKind matchingKind =
                CountermeasureRules.accepts(profile.targetingProfile(), true)
                        ? CountermeasureEntity.CountermeasureKind.FLARE
                        : CountermeasureRules.accepts(profile.targetingProfile(), false)
                        ? CountermeasureEntity.CountermeasureKind.CHAFF : null;
        // Skips when already decoyed, when there is no target, or when
        // CountermeasureRules.checkDue says the interval since the last check has not passed.
        if (matchingKind == null || this.homingTarget instanceof CountermeasureEntity || this.homingTarget == null || !CountermeasureRules.checkDue(this.lifeTicks, this.lastDecoyCheckTick)) return;
        this.lastDecoyCheckTick = this.lifeTicks;

        double effectiveRange = CONFIG.countermeasureEffectiveRange;
        AABB search = this.m_20191_().m_82400_(effectiveRange);
        List<CountermeasureEntity> decoys = this.m_9236_().m_6443_(CountermeasureEntity.class, search,
                decoy -> !decoy.m_213877_() && decoy.kind() == matchingKind);
        if (decoys.isEmpty()) return;
        Vec3 direction = this.m_20184_().m_82541_();
        // Sorted nearest first; since a decoy must strictly beat bestChance, the nearer decoy wins
        // ties.
        decoys.sort(Comparator.comparingDouble(decoy -> decoy.m_20280_(this)));
        CountermeasureEntity bestDecoy = null;
        double bestChance = 0.0;
        // targetDistance is measured once before the loop and shared by every decoy's chance.
        double targetDistance = this.homingTarget == null ? effectiveRange : this.m_20270_(this.homingTarget);
        for (CountermeasureEntity decoy : decoys) {
            Vec3 toDecoy = decoy.m_20182_().m_82546_(this.m_20182_());
            double decoyDistance = toDecoy.m_82553_();
            if (decoyDistance < 0.1 || decoyDistance > effectiveRange || !HomingTargeting.hasLineOfSight(this, decoy)) continue;
            // Alignment rescales the heading dot product from 0.2–1.0 to 0–1: a dot of 0.6 gives
            // 0.5, and decoys at 0.2 or below are ignored.
            double alignment = clamp((direction.m_82526_(toDecoy.m_82490_(1.0 / decoyDistance)) - 0.20) / 0.80, 0.0, 1.0);
            if (alignment <= 0.0) continue;
            double strength = matchingKind == CountermeasureEntity.CountermeasureKind.FLARE
                    ? CONFIG.flareDecoyStrength : CONFIG.chaffDecoyStrength;
            double maneuver = this.targetManeuverFactor();
            double signature = this.homingTarget == null ? 0.65
                    : HomingTargeting.seekerSignature(this, this.homingTarget, profile);
            double chance = CountermeasureRules.diversionChance(
                    matchingKind == CountermeasureEntity.CountermeasureKind.FLARE, strength, decoy.f_19797_,
                    decoyDistance, effectiveRange, alignment, targetDistance, maneuver, signature);
            // One roll per decoy, kept for the missile's lifetime
            double roll = this.countermeasureRolls
                    .computeIfAbsent(decoy.m_19879_(), ignored -> this.f_19796_.m_188500_())
                    .doubleValue();
            // A decoy diverts the missile only when its stored roll is below its chance; among
            // those, the highest chance wins.
            if (roll < chance && chance > bestChance) {
                bestChance = chance;
                bestDecoy = decoy;
            }
        }
        // Switching to a decoy resets memory and smoothing so guidance turns toward it cleanly,
        // and sends decoy feedback code 2 once.
        if (bestDecoy != null) {
            this.setHomingTarget(bestDecoy);
            this.seekerLostTicks = 0;
            this.smoothedGuidanceDirection = null;
            this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.DECOYED.ordinal());
            this.reportFeedback(2, false);
        }
    }

    /**
     * Lateral relative speed of the target across the line of sight, divided by 1.5 and clamped:
     * 0.75 gives 0.5, and 1.5 or more gives 1.
     */
    private double targetManeuverFactor() {
        if (this.homingTarget == null) return 0.0;
        Vec3 line = this.homingTarget.m_20191_().m_82399_().m_82546_(this.m_20182_());
        if (line.m_82556_() < 1.0E-4) return 0.0;
        Vec3 lineDirection = line.m_82541_();
        Vec3 relativeVelocity = this.homingTarget.m_20184_().m_82546_(this.m_20184_());
        Vec3 lateral = relativeVelocity.m_82546_(lineDirection.m_82490_(relativeVelocity.m_82526_(lineDirection)));
        return clamp(lateral.m_82553_() / 1.5, 0.0, 1.0);
    }

    /**
     * Keeps tickets on the current chunk, the chunk reached after the look-ahead ticks at the
     * current velocity (at least 20 for coordinate missiles), and the target chunk within 512
     * blocks.
     */
    private void maintainChunkContinuity() {
        if (!CONFIG.missileChunkLoading || !(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        ChunkPos current = new ChunkPos(BlockPos.m_274446_(this.m_20182_()));
        Vec3 aheadPosition = this.m_20182_().m_82549_(this.m_20184_().m_82490_(
                this.profile().coordinateGuided()
                        ? Math.max(20, CONFIG.missileChunkLookAheadTicks)
                        : CONFIG.missileChunkLookAheadTicks));
        ChunkPos ahead = new ChunkPos(BlockPos.m_274446_(aheadPosition));
        // For coordinate missiles the committed ahead chunk is replaced only after it has been
        // ready for 20 ticks and the look-ahead has moved on, which keeps chunk loading steady.
        if (this.profile().coordinateGuided()) {
            if (this.committedAheadChunk == null) this.committedAheadChunk = ahead;
            boolean ready = serverLevel.m_143340_(new BlockPos(this.committedAheadChunk.m_151390_(), 0,
                    this.committedAheadChunk.m_151393_()));
            if (ready) {
                if (this.committedAheadReady == Long.MIN_VALUE) this.committedAheadReady = serverLevel.m_46467_();
            } else {
                this.committedAheadReady = Long.MIN_VALUE;
            }
            if (!ahead.equals(this.committedAheadChunk) && ready
                    && serverLevel.m_46467_() - this.committedAheadReady >= 20L) {
                this.committedAheadChunk = ahead;
                this.committedAheadReady = Long.MIN_VALUE;
            }
            ahead = this.committedAheadChunk;
        }
        // When the server check m_130010_ fails, every ticket is released and none is taken.
        if (!serverLevel.m_7654_().m_130010_()) {
            this.clearChunkTickets();
            return;
        }
        this.refreshCoordinateProbes(serverLevel);
        serverLevel.m_8886_();
        Set<ChunkPos> next = new HashSet<>();
        next.add(current);
        next.add(ahead);
        if (this.profile().coordinateGuided() && this.coordinateTarget() != null
                && this.m_20182_().m_82557_(this.coordinateTarget().m_252807_()) < 512.0 * 512.0) {
            next.add(new ChunkPos(this.coordinateTarget()));
        }
        // Releases tickets on chunks that left the set before re-adding the whole set, so
        // retainedChunks always mirrors the tickets held.
        for (ChunkPos old : this.retainedChunks) {
            if (!next.contains(old)) serverLevel.m_7726_().m_8438_(MISSILE_TICKET, old, 3, this.m_19879_());
        }
        for (ChunkPos chunk : next) serverLevel.m_7726_().m_8387_(MISSILE_TICKET, chunk, 3, this.m_19879_());
        this.retainedChunks.clear();
        this.retainedChunks.addAll(next);
    }

    /**
     * Solves |r + v·t| = s·t, the earliest time at which a missile at speed s meets a target
     * moving at v from offset r, as a quadratic in t; the result is clamped to 0–30 updates.
     */
    private static double solveInterceptTime(Vec3 relativePosition, Vec3 targetVelocity, double missileSpeed) {
        double a = targetVelocity.m_82556_() - missileSpeed * missileSpeed;
        double b = 2.0 * relativePosition.m_82526_(targetVelocity);
        double c = relativePosition.m_82556_();
        // Near-equal speeds make the equation linear; with a non-negative b the divisor becomes
        // -1.0E-6, so the time is huge and clamps to 30.
        if (Math.abs(a) < 1.0E-6) return clamp(-c / Math.min(-1.0E-6, b), 0.0, 30.0);
        double discriminant = b * b - 4.0 * a * c;
        // No real root means no intercept, so straight-line distance over speed is used, with the
        // speed floored at 0.25.
        if (discriminant < 0.0) {
            return clamp(Math.sqrt(c) / Math.max(0.25, missileSpeed), 0.0, 30.0);
        }
        double root = Math.sqrt(discriminant);
        double first = (-b - root) / (2.0 * a);
        double second = (-b + root) / (2.0 * a);
        // The smaller root is used when both are positive, otherwise the larger; for r = 100, v =
        // 0 and s = 2, the roots are 50 and -50, and 50 clamps to 30.
        double time = first > 0.0 && second > 0.0 ? Math.min(first, second) : Math.max(first, second);
        return clamp(time > 0.0 ? time : Math.sqrt(c) / Math.max(0.25, missileSpeed), 0.0, 30.0);
    }

    /**
     * Fuses only for a guided, armed missile with a target in line of sight.
     */
    private void checkProximityFuse() {
        if (!this.profile().guided() || this.homingTarget == null || !this.isArmed()
                || !HomingTargeting.hasLineOfSight(this, this.homingTarget)) return;
        // Radius is the configured fuse radius plus 35% of the target's larger box dimension.
        double radius = CONFIG.proximityFuseRadius
                + Math.max(this.homingTarget.m_20205_(), this.homingTarget.m_20206_()) * 0.35;
        Vec3 relativePosition = this.homingTarget.m_20191_().m_82399_().m_82546_(this.m_20182_());
        Vec3 relativeStep = this.homingTarget.m_20184_().m_82546_(this.m_20184_());
        double relativeSpeedSquared = relativeStep.m_82556_();
        // Closest approach within this update's step: a relative position of 3 and a relative step
        // of -4 along one axis give t = 0.75 and a miss distance of 0.
        double closestTime = relativeSpeedSquared < 1.0E-6 ? 0.0
                : clamp(-relativePosition.m_82526_(relativeStep) / relativeSpeedSquared, 0.0, 1.0);
        Vec3 closestApproach = relativePosition.m_82549_(relativeStep.m_82490_(closestTime));
        double radiusSquared = radius * radius;
        if (closestApproach.m_82556_() > radiusSquared) return;
        // A receding target still detonates the missile when it is already inside the radius.
        boolean closing = relativeStep.m_82526_(relativePosition) < 0.0;
        if (!closing && relativePosition.m_82556_() > radiusSquared) return;
        // Terminal code 2 is reported when the fused target is a decoy, and 1 otherwise.
        this.reportFeedback(this.homingTarget instanceof CountermeasureEntity ? 2 : 1, true);
        this.explodeRocket();
    }

    private void resolveSyncedEntities() {
        if (!(this.m_9236_() instanceof ServerLevel world)) return;
        // Drops references to removed entities or entities in another level but keeps the UUIDs,
        // so they can be found again later.
        if (this.homingTarget != null && (this.homingTarget.m_213877_() || this.homingTarget.m_9236_() != world)) {
            this.homingTarget = null;
            this.f_19804_.m_135381_(DATA_TARGET, -1);
        }
        if (this.sourceVehicle != null && (this.sourceVehicle.m_213877_() || this.sourceVehicle.m_9236_() != world)) {
            this.sourceVehicle = null;
            this.f_19804_.m_135381_(DATA_SOURCE_VEHICLE, -1);
        }
        // Re-looks up saved UUIDs each update until the entity is found; the vehicle is accepted
        // only if it is a VehicleEntity.
        if (this.homingTarget == null && this.savedHomingTarget != null) {
            Entity restored = world.m_8791_(this.savedHomingTarget);
            if (restored != null && !restored.m_213877_()) this.setHomingTarget(restored);
        }
        if (this.sourceVehicle == null && this.savedSourceVehicle != null) {
            Entity restored = world.m_8791_(this.savedSourceVehicle);
            if (restored instanceof VehicleEntity vehicle && !vehicle.m_213877_()) this.setSourceVehicle(vehicle);
        }
    }

    /**
     * Out of range: non-coordinate explosive missiles that are armed detonate, and everything else
     * is just removed.
     */
    private void expire() {
        this.reportFeedback(3, true);
        if (!this.m_9236_().f_46443_ && !this.profile().coordinateGuided()
                && this.profile().explosive() && this.isArmed()) this.explodeRocket();
        else this.m_146870_();
    }

    /**
     * When friendlyFire is on, nothing is protected; otherwise the owner, the vehicle, its
     * m_20197_ entities, and entities allied to the owner or the vehicle are spared.
     */
    public boolean protectsFromBlast(Entity entity) {
        if (CONFIG.friendlyFire) return false;
        Entity owner = this.m_19749_();
        return entity == owner
                || entity == this.sourceVehicle
                || (this.sourceVehicle != null && this.sourceVehicle.m_20197_().contains(entity))
                || (owner != null && owner.m_7307_(entity))
                || (this.sourceVehicle != null && this.sourceVehicle.m_7307_(entity));
    }

    private void explodeRocket() {
        if (this.m_213877_()) return;
        Level level = this.m_9236_();
        float power = this.explosionPower();
        if (!level.f_46443_) {
            // Impact within 8 blocks of the coordinate target counts as a coordinate hit for the
            // final report.
            this.coordinateImpact = this.coordinateTarget() != null
                    && this.m_20182_().m_82557_(this.coordinateTarget().m_252807_()) < 8.0 * 8.0;
            // The server broadcasts IMPACT_EVENT for client effects, then creates the explosion,
            // which breaks blocks only when terrainDamage is on.
            level.m_7605_(this, IMPACT_EVENT);
            this.reportFeedback(5, true);
            // Pitch is varied randomly between 0.96 and 1.04.
            this.m_5496_(AerialRocketsAddon.randomExplosionSound(), 1.0F, 0.96F + ThreadLocalRandom.current().nextFloat() * 0.08F);
            Level.ExplosionInteraction interaction = CONFIG.terrainDamage
                    ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
            level.m_255391_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), power, false, interaction);
        } else {
            this.spawnImpactEffects(power);
            ImpactFeedback.report(this.m_20185_(), this.m_20186_(), this.m_20189_(), power);
        }
        // Removal follows the blast on both sides, and the m_213877_ check at the top stops a
        // second blast.
        this.m_146870_();
    }

    /**
     * Codes are sent only to an owner that is a ServerPlayer; the guard flag is set before that
     * check, so a later code is not retried.
     */
    private void reportFeedback(int code, boolean terminal) {
        // Terminal and decoy feedback are each sent at most once
        if (this.m_9236_().f_46443_ || (terminal ? this.terminalFeedbackSent : this.decoyFeedbackSent)) return;
        if (terminal) this.terminalFeedbackSent = true;
        else this.decoyFeedbackSent = true;
        if (this.m_19749_() instanceof ServerPlayer player) AerialRocketsNetworking.sendCombatFeedback(player, code);
    }

    private boolean isArmed() {
        // Armed once the missile is at least armingDistance from the launch point, compared
        // squared; before the launch point is set it is never armed.
        return this.launchPositionSet && this.m_20182_().m_82557_(this.launchPosition) >= square(CONFIG.armingDistance);
    }

    /**
     * Standard rockets use standardExplosionPower and every other profile uses
     * guidedExplosionPower.
     */
    private float explosionPower() {
        return switch (this.profile()) {
            case STANDARD -> CONFIG.standardExplosionPower;
            case AIRCRAFT_ONLY, GENERAL_ENTITY, PLAYER_ONLY, COORDINATE -> CONFIG.guidedExplosionPower;
        };
    }

    private void spawnImpactEffects(float power) {
        this.m_9236_().m_7106_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
        this.m_9236_().m_7106_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // At least 12 debris particles, or four per unit of power: power 5 gives 20.
        int particles = Math.max(12, Math.round(power * 4.0F));
        for (int i = 0; i < particles; i++) {
            double vx = random.nextDouble(-0.35, 0.35);
            double vy = random.nextDouble(0.02, 0.42);
            double vz = random.nextDouble(-0.35, 0.35);
            // Every third particle uses one type and every fourth adds a faster one at 1.4 times
            // the velocity.
            this.m_9236_().m_7106_(i % 3 == 0 ? ParticleTypes.f_123744_ : ParticleTypes.f_123762_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), vx, vy, vz);
            if (i % 4 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        vx * 1.4, vy * 1.4, vz * 1.4);
            }
        }
    }

    /**
     * Trail points are spaced back along the heading, 0.46 blocks plus 0.30 per step, with jitter
     * growing by 0.015 each step.
     */
    private void spawnTrail() {
        Vec3 motion = this.m_20184_();
        if (motion.m_82556_() < 1.0E-3) return;
        Vec3 direction = motion.m_82541_();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        boolean motorBurning = this.motorPhase() == MotorPhase.BOOST
                || this.motorPhase() == MotorPhase.SUSTAIN;
        // A burning motor draws trailDensity points with flame; otherwise a single smoke point is
        // drawn.
        int density = motorBurning ? CONFIG.trailDensity : 1;
        for (int i = 0; i < density; i++) {
            double distance = 0.46 + i * 0.30;
            Vec3 trailPos = this.m_20182_().m_82546_(direction.m_82490_(distance));
            double spread = 0.025 + i * 0.015;
            double x = trailPos.f_82479_ + random.nextDouble(-spread, spread);
            double y = trailPos.f_82480_ + random.nextDouble(-spread, spread);
            double z = trailPos.f_82481_ + random.nextDouble(-spread, spread);
            if (motorBurning) {
                this.m_9236_().m_7106_(i == 0 ? ParticleTypes.f_123756_ : ParticleTypes.f_123744_, x, y, z, 0.0, 0.0, 0.0);
            }
            this.m_9236_().m_7106_(i % 3 == 0 ? ParticleTypes.f_123777_ : ParticleTypes.f_123762_, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Saves the profile, age, UUIDs, coordinate route and launch point; live references and the
     * last known target track are not written.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Profile", this.profile().serializedId());
        tag.m_128405_("LifeTicks", this.lifeTicks);
        // An aircraft-only missile waiting to recover its target saves how long it has waited, so
        // the memory limit still applies after the reload.
        if (this.profile().targetingProfile() == TargetingProfile.AIRCRAFT_ONLY
                && this.savedHomingTarget != null
                && this.lastKnownTargetPosition == null
                && this.seekerLostTicks > 0) {
            tag.m_128405_("AirRestoreWait", this.seekerLostTicks);
        }
        if (this.savedSourceVehicle != null) tag.m_128362_("SourceVehicle", this.savedSourceVehicle);
        if (this.savedHomingTarget != null) tag.m_128362_("HomingTarget", this.savedHomingTarget);
        BlockPos coordinate = this.coordinateTarget();
        if (coordinate != null) {
            tag.m_128356_("CoordinateTarget", coordinate.m_121878_());
            tag.m_128347_("CoordinateCruise", this.coordinateCruiseHeight);
            tag.m_128347_("CoordinateHeadingX", this.coordinateLaunchHeading.f_82479_);
            tag.m_128347_("CoordinateHeadingZ", this.coordinateLaunchHeading.f_82481_);
            tag.m_128405_("CoordinatePhase", this.coordinatePhase().ordinal());
        }
        // Falls back to the current position when no launch point was recorded yet.
        Vec3 origin = this.launchPositionSet ? this.launchPosition : this.m_20182_();
        tag.m_128347_("LaunchX", origin.f_82479_);
        tag.m_128347_("LaunchY", origin.f_82480_);
        tag.m_128347_("LaunchZ", origin.f_82481_);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Clearing first also clears the UUID copies, which are then read back from the tag;
        // reversing the order would wipe them.
        this.setHomingTarget(null);
        this.setSourceVehicle(null);
        this.f_19804_.m_135381_(DATA_COORDINATE, Optional.empty());
        this.setProfile(MissileProfile.byOrdinal(tag.m_128451_("Profile")));
        this.lifeTicks = Math.max(0, tag.m_128451_("LifeTicks"));
        // Restored wait is clamped to 0 through seekerMemoryTicks.
        this.seekerLostTicks = Math.max(0, Math.min(CONFIG.seekerMemoryTicks,
                tag.m_128451_("AirRestoreWait")));
        this.savedSourceVehicle = tag.m_128403_("SourceVehicle") ? tag.m_128342_("SourceVehicle") : null;
        this.savedHomingTarget = tag.m_128403_("HomingTarget") ? tag.m_128342_("HomingTarget") : null;
        if (tag.m_128441_("CoordinateTarget")) {
            this.f_19804_.m_135381_(DATA_COORDINATE,
                    Optional.of(BlockPos.m_122022_(tag.m_128454_("CoordinateTarget"))));
            this.coordinateCruiseHeight = tag.m_128459_("CoordinateCruise");
            this.coordinateLaunchHeading = new Vec3(tag.m_128459_("CoordinateHeadingX"), 0.0,
                    tag.m_128459_("CoordinateHeadingZ")).m_82541_();
            // Saved phase ordinal is clamped into the Phase range.
            this.f_19804_.m_135381_(DATA_COORDINATE_PHASE, (byte) Math.max(0,
                    Math.min(CoordinateFlight.Phase.values().length - 1,
                            tag.m_128451_("CoordinatePhase"))));
        }
        // 99 matches any numeric tag type
        Vec3 origin = new Vec3(
                tag.m_128425_("LaunchX", 99) ? tag.m_128459_("LaunchX") : Double.NaN,
                tag.m_128425_("LaunchY", 99) ? tag.m_128459_("LaunchY") : Double.NaN,
                tag.m_128425_("LaunchZ", 99) ? tag.m_128459_("LaunchZ") : Double.NaN);
        // Uses the current position when any launch coordinate is missing or not finite, or when
        // the age is 0 and the saved origin is exactly zero.
        this.launchPosition = Double.isFinite(origin.f_82479_) && Double.isFinite(origin.f_82480_)
                && Double.isFinite(origin.f_82481_) && (this.lifeTicks != 0 || origin.m_82556_() != 0.0)
                ? origin : this.m_20182_();
        this.launchPositionSet = true;
        // Decides now whether tickets should be resumed once the entity is placed in a level.
        this.resumeCoordinateTickets = this.validCoordinateResume();
    }

    /**
     * Stores the target, chooses a cruise height at least 48 above the current height or the
     * level's m_151558_ plus the clearance, and starts in CLIMB.
     */
    public void setCoordinateTarget(BlockPos target) {
        this.f_19804_.m_135381_(DATA_COORDINATE, Optional.of(target.m_7949_()));
        this.coordinateCruiseHeight = Math.max(this.m_20186_() + 48.0,
                this.m_9236_().m_151558_() + CONFIG.coordinateCruiseClearance);
        Vec3 direction = this.m_20184_().m_82541_();
        this.coordinateLaunchHeading = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        // With purely vertical velocity there is no horizontal heading, so +Z is used.
        if (this.coordinateLaunchHeading.m_82556_() < 0.01) {
            this.coordinateLaunchHeading = new Vec3(0.0, 0.0, 1.0);
        }
        this.f_19804_.m_135381_(DATA_COORDINATE_PHASE,
                (byte) CoordinateFlight.Phase.CLIMB.ordinal());
    }

    public BlockPos coordinateTarget() {
        return this.f_19804_.m_135370_(DATA_COORDINATE).orElse(null);
    }

    public CoordinateFlight.Phase coordinatePhase() {
        int n = this.f_19804_.m_135370_(DATA_COORDINATE_PHASE);
        // Clamped like motorPhase, but to the nearest valid phase rather than a fixed fallback.
        return CoordinateFlight.Phase.values()[Math.max(0,
                Math.min(CoordinateFlight.Phase.values().length - 1, n))];
    }

    public int retainedChunkTickets() {
        return this.retainedChunks.size();
    }

    // Cached surface heights per chunk, bounded to the most recent 256 chunks
    private final Map<ChunkPos, int[]> coordinateTerrain =
            new LinkedHashMap<>() {
                // Maps use insertion order by default, so the entry evicted is the chunk cached
                // earliest.
                @Override protected boolean removeEldestEntry(Map.Entry<ChunkPos, int[]> e) {
                    return size() > 256;
                }
            };
    /**
     * Per-level probe budget: slot 0 is the game time, slot 1 the probes started at that time;
     * weak keys let unloaded levels be collected.
     */
    private static final Map<ServerLevel, long[]> TERRAIN_BUDGET = new WeakHashMap<>();
    /**
     * Chunk to game time the probe started, and chunk to game time it was first seen loaded.
     */
    private final Map<ChunkPos, Long> coordinateProbes = new HashMap<>();
    private final Map<ChunkPos, Long> coordinateProbeReady = new HashMap<>();

    /**
     * Stores the height one above the MOTION_BLOCKING heightmap for all 256 columns, indexed x *
     * 16 + z.
     */
    private void cacheCoordinateSurface(ChunkPos key, ChunkAccess chunk) {
        int[] sample = new int[256];
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            sample[x * 16 + z] = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
        }
        this.coordinateTerrain.put(key, sample);
    }

    private void removeCoordinateProbe(ServerLevel world, ChunkPos key) {
        this.coordinateProbeReady.remove(key);
        // A ticket is released only if the chunk was still recorded as a probe.
        if (this.coordinateProbes.remove(key) != null) {
            world.m_7726_().m_8438_(TERRAIN_TICKET, key, 0, this.m_19879_());
        }
    }

    /**
     * Iterates over a copy because removeCoordinateProbe changes the map during the loop.
     */
    private void refreshCoordinateProbes(ServerLevel world) {
        for (ChunkPos key : List.copyOf(this.coordinateProbes.keySet())) {
            LevelChunk loaded = world.m_7726_().m_7131_(key.f_45578_, key.f_45579_);
            if (loaded != null) {
                long now = world.m_46467_();
                // A probe loaded for 20 ticks is resampled and released; until then it is sampled
                // on first sight or after eviction from the cache, and its ticket is renewed.
                Long ready = this.coordinateProbeReady.putIfAbsent(key, now);
                boolean release = ready != null && now - ready >= 20L;
                if (ready == null || release || !this.coordinateTerrain.containsKey(key)) {
                    this.cacheCoordinateSurface(key, loaded);
                }
                if (release) this.removeCoordinateProbe(world, key);
                else world.m_7726_().m_8387_(TERRAIN_TICKET, key, 0, this.m_19879_());
            } else if (world.m_46467_() - this.coordinateProbes.get(key) > 1200L) {
                this.removeCoordinateProbe(world, key);
            } else {
                world.m_7726_().m_8387_(TERRAIN_TICKET, key, 0, this.m_19879_());
            }
        }
    }

    public int terrainProbeTickets() {
        return this.coordinateProbes.size();
    }

    /**
     * Returns the height one above the top blocking block at the point, or Integer.MIN_VALUE when
     * unknown; probe allows caching and starting a ticketed probe.
     */
    private int coordinateSurface(BlockPos point, boolean probe) {
        if (!(this.m_9236_() instanceof ServerLevel world)) return Integer.MIN_VALUE;
        ChunkPos key = new ChunkPos(point);
        LevelChunk loaded = world.m_7726_().m_7131_(point.m_123341_() >> 4, point.m_123343_() >> 4);
        if (loaded != null) {
            // Caches the whole loaded chunk once so later reads still work after it unloads.
            if (probe && !this.coordinateTerrain.containsKey(key)) {
                int[] sample = new int[256];
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                    sample[x * 16 + z] = loaded.m_5885_(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                }
                this.coordinateTerrain.put(key, sample);
            }
            return loaded.m_5885_(Heightmap.Types.MOTION_BLOCKING,
                    point.m_123341_() & 15, point.m_123343_() & 15) + 1;
        }
        int[] heights = this.coordinateTerrain.get(key);
        if (heights == null && probe && world.m_7654_().m_130010_()) {
            // A probe already pending for this chunk answers unknown until it arrives.
            if (this.coordinateProbes.containsKey(key)) return Integer.MIN_VALUE;
            // At most two new probe chunks per level per tick, four per missile
            long[] budget = TERRAIN_BUDGET.computeIfAbsent(world, w -> new long[]{-1L, 0L});
            // The counter resets when the game time changes, which makes the budget per tick.
            if (budget[0] != world.m_46467_()) { budget[0] = world.m_46467_(); budget[1] = 0L; }
            if (budget[1] < 2L && this.coordinateProbes.size() < 4) {
                budget[1] += 1L;
                world.m_7726_().m_8387_(TERRAIN_TICKET, key, 0, this.m_19879_());
                this.coordinateProbes.put(key, world.m_46467_());
                // The chunk is fetched through m_6325_ and sampled immediately, so the caller gets
                // a height in the same update.
                LevelChunk generated = world.m_6325_(key.f_45578_, key.f_45579_);
                this.cacheCoordinateSurface(key, generated);
                this.coordinateProbeReady.put(key, world.m_46467_());
                return generated.m_5885_(Heightmap.Types.MOTION_BLOCKING,
                        point.m_123341_() & 15, point.m_123343_() & 15) + 1;
            }
            return Integer.MIN_VALUE;
        }
        return heights == null ? Integer.MIN_VALUE
                : heights[(point.m_123341_() & 15) * 16 + (point.m_123343_() & 15)];
    }

    /**
     * Steers toward the block target through CoordinateFlight.plan; with no target, the
     * authoritative path removes the missile.
     */
    private void coordinateGuidance(boolean authoritative) {
        BlockPos block = this.coordinateTarget();
        if (block == null) {
            if (authoritative) this.m_146870_();
            return;
        }
        this.f_19804_.m_135381_(DATA_SEEKER_STATE, (byte) SeekerState.TRACKING.ordinal());
        // Nothing is planned before ignition or on non-authoritative calls; the seeker just shows
        // TRACKING.
        if (!authoritative || this.lifeTicks < CONFIG.ignitionDelayTicks) return;
        if (this.coordinateCruiseHeight <= 0.0) {
            this.coordinateCruiseHeight = Math.max(this.launchPosition.f_82480_ + 48.0,
                    this.m_9236_().m_151558_() + CONFIG.coordinateCruiseClearance);
        }
        Vec3 target = block.m_252807_();
        Vec3 velocity = this.m_20184_();
        // Corridor check also pre-samples terrain near the target, so the probes start before the
        // dive needs them.
        boolean corridor = this.coordinateCorridorClear(target);
        this.coordinateRouteWaiting = !corridor && !this.coordinateProbes.isEmpty()
                && this.coordinatePhase() != CoordinateFlight.Phase.CLIMB;
        CoordinateFlight.Step step = CoordinateFlight.plan(
                this.m_20182_(), velocity, this.launchPosition,
                this.coordinateLaunchHeading, target, this.coordinateCruiseHeight,
                this.coordinatePhase(), this.coordinateTerrainPitch(), corridor);
        // A dive toward a block more than 2 below the surface, a buried target, sends status 73 to
        // the owning player and removes the missile without a blast.
        if (step.phase() == CoordinateFlight.Phase.DIVE
                && this.m_9236_() instanceof ServerLevel world) {
            int surface = this.coordinateSurface(block, true);
            if (surface != Integer.MIN_VALUE && block.m_123342_() < surface - 2) {
                if (this.m_19749_() instanceof ServerPlayer pilot) {
                    CombatStatus.send(pilot, 73);
                }
                this.m_146870_();
                return;
            }
        }
        this.f_19804_.m_135381_(DATA_COORDINATE_PHASE, (byte) step.phase().ordinal());
        // Takes the planned direction while keeping the current speed, with a floor of 0.6.
        this.m_20256_(step.direction().m_82490_(Math.max(0.6, velocity.m_82553_())));
        // Detonates in the dive within 2.5 blocks of the target centre (6.25 squared), if armed.
        if (step.phase() == CoordinateFlight.Phase.DIVE
                && this.m_20182_().m_82557_(target) < 6.25 && this.isArmed()) this.explodeRocket();
    }

    /**
     * Only while climbing: samples eight points 16 to 128 blocks along the launch heading and
     * returns the steepest pitch needed to clear ground above a 35° climb line lowered by 12.
     */
    private double coordinateTerrainPitch() {
        if (this.coordinatePhase() != CoordinateFlight.Phase.CLIMB
                || !(this.m_9236_() instanceof ServerLevel world)) return 0.0;
        double pitch = 0.0;
        Vec3 heading = this.coordinateLaunchHeading;
        for (int distance = 16; distance <= 128; distance += 16) {
            BlockPos point = BlockPos.m_274446_(this.m_20182_().m_82549_(heading.m_82490_(distance)));
            int surface = this.coordinateSurface(point, true);
            if (surface != Integer.MIN_VALUE && surface > this.m_20186_()
                    + distance * Math.tan(Math.toRadians(35.0)) - 12.0) {
                // Example: at height 70 and distance 32 the line is at about 80.4, so a surface of
                // 90 demands atan2(36, 32), about 48°.
                pitch = Math.max(pitch, Math.atan2(surface + 16 - this.m_20186_(), distance));
            }
        }
        return pitch;
    }

    /**
     * Clear only when every sample along the straight path is known and at least 12 blocks below
     * it; unknown terrain counts as blocked.
     */
    private boolean coordinateCorridorClear(Vec3 target) {
        if (!(this.m_9236_() instanceof ServerLevel world)) return false;
        Vec3 delta = target.m_82546_(this.m_20182_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // Approach length is at least 192: a cruise height of 200 over a target at 64 gives 136 ×
        // 2.1 + 64, about 350 blocks.
        double approach = Math.max(192.0, Math.max(0.0, this.coordinateCruiseHeight - target.f_82480_)
                * 2.1 + 64.0);
        if (horizontal > 0.01) {
            // Pre-sample terrain along the approach leading into the target
            Vec3 outward = new Vec3(-delta.f_82479_ / horizontal, 0.0, -delta.f_82481_ / horizontal);
            for (double distance = 0.0; distance <= approach; distance += 16.0) {
                this.coordinateSurface(BlockPos.m_274446_(target.m_82549_(outward.m_82490_(distance))), true);
            }
        }
        // Never clear while climbing or beyond max(512, height above target × 1.75 + 64)
        // horizontally.
        if (this.coordinatePhase() == CoordinateFlight.Phase.CLIMB) return false;
        if (horizontal > Math.max(512.0, Math.max(0.0, this.m_20186_() - target.f_82480_)
                * 1.75 + 64.0)) return false;
        if (this.coordinateSurface(BlockPos.m_274446_(target), true) == Integer.MIN_VALUE) return false;
        // Samples every 16 blocks by horizontal fraction along the 3D path, stopping 32 short of
        // the target; the height at each sample is interpolated along that path.
        for (double distance = 16.0; distance < horizontal - 32.0; distance += 16.0) {
            double fraction = distance / horizontal;
            Vec3 point = this.m_20182_().m_82549_(delta.m_82490_(fraction));
            BlockPos block = BlockPos.m_274446_(point);
            int surface = this.coordinateSurface(block, true);
            if (surface == Integer.MIN_VALUE) return false;
            if (surface + 12 > point.f_82480_) return false;
        }
        return true;
    }

    /**
     * Sends the pilot the phase, remaining seconds, waiting flag and outcome, only for coordinate
     * missiles owned by a ServerPlayer.
     */
    private void sendCoordinateStatus(boolean waiting, int outcome) {
        if (this.m_9236_().f_46443_ || !this.profile().coordinateGuided()
                || this.coordinateTarget() == null
                || !(this.m_19749_() instanceof ServerPlayer pilot)
                || !(this.m_9236_() instanceof ServerLevel world)
                || !world.m_7654_().m_130010_()) return;
        long now = world.m_46467_();
        // A non-zero outcome is final and sent once; progress reports are limited to one per 10
        // ticks.
        if (outcome != 0) {
            if (this.coordinateFinalSent) return;
            this.coordinateFinalSent = true;
        } else if (this.coordinateLastReport != Long.MIN_VALUE
                && now - this.coordinateLastReport < 10L) return;
        this.coordinateLastReport = now;
        // Re-estimates at most every 20 ticks and rounds up to whole seconds: 41 ticks gives 3.
        if (outcome == 0 && !waiting && (this.coordinateLastEstimate == Long.MIN_VALUE
                || now - this.coordinateLastEstimate >= 20L)) {
            this.coordinateLastEstimate = now;
            int ticks = CoordinateFlight.estimateTicks(
                    this.m_20182_(), this.m_20184_(), this.launchPosition,
                    this.coordinateLaunchHeading, this.coordinateTarget().m_252807_(),
                    this.coordinateCruiseHeight, this.coordinatePhase(), this.lifeTicks,
                    CONFIG);
            this.coordinateEstimate = ticks < 0 ? -1 : (ticks + 19) / 20;
        }
        // Counts down between estimates: an estimate of 3 seconds, 25 ticks later, shows 2; a
        // negative estimate stays -1.
        int seconds = this.coordinateEstimate < 0 ? -1 : Math.max(0,
                this.coordinateEstimate - (int)Math.max(0L,
                        (now - this.coordinateLastEstimate) / 20L));
        CoordinateNetworking.sendFlight(pilot, new CoordinateNetworking.FlightState(
                this.m_19879_(), this.sourceVehicleId(), this.coordinatePhase().ordinal(),
                seconds, waiting || this.coordinateRouteWaiting, outcome));
    }

    /**
     * Releases every ticket with the same level and id used to add it, then forgets all flight and
     * probe chunks.
     */
    private void clearChunkTickets() {
        if (this.m_9236_() instanceof ServerLevel world) {
            for (ChunkPos chunk : this.retainedChunks) {
                world.m_7726_().m_8438_(MISSILE_TICKET, chunk, 3, this.m_19879_());
            }
            for (ChunkPos chunk : this.coordinateProbes.keySet()) {
                world.m_7726_().m_8438_(TERRAIN_TICKET, chunk, 0, this.m_19879_());
            }
        }
        this.retainedChunks.clear();
        this.coordinateProbes.clear();
        this.coordinateProbeReady.clear();
        this.committedAheadChunk = null;
        this.committedAheadReady = Long.MIN_VALUE;
    }

    /**
     * Releases the tickets of every rocket entity in the level.
     */
    public static void releaseWorldTickets(ServerLevel world) {
        for (Entity entity : world.m_8583_()) {
            if (entity instanceof RocketEntity rocket) rocket.clearChunkTickets();
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removal with m_146965_ set reports the final outcome, hit or miss depending on
        // coordinateImpact, before tickets are released.
        if (reason.m_146965_()) this.sendCoordinateStatus(false, this.coordinateImpact ? 1 : 2);
        this.clearChunkTickets();
        super.m_142687_(reason);
    }

    @Override
    public void m_141960_(EntityInLevelCallback callback) {
        // Wraps the callback so that removal through the level path also reports and releases
        // tickets; coordinateFinalSent keeps the report from going out twice.
        super.m_141960_(new EntityInLevelCallback() {
            @Override public void m_142044_() { callback.m_142044_(); }
            @Override public void m_142472_(Entity.RemovalReason reason) {
                if (reason.m_146965_()) RocketEntity.this.sendCoordinateStatus(
                        false, RocketEntity.this.coordinateImpact ? 1 : 2);
                RocketEntity.this.clearChunkTickets();
                callback.m_142472_(reason);
            }
        });
        // Resumes tickets only once, when a real callback arrives after a load and the flight is
        // still valid.
        if (callback != EntityInLevelCallback.f_156799_ && this.resumeCoordinateTickets) {
            this.resumeCoordinateTickets = false;
            if (this.validCoordinateResume()) this.maintainChunkContinuity();
        }
    }

    /**
     * A resume needs a running server, the level Level.f_46428_, a coordinate profile with a
     * target within its lifetime, finite positions, coordinates within ±29,999,984, and a target
     * inside the level border.
     */
    private boolean validCoordinateResume() {
        BlockPos target = this.coordinateTarget();
        if (!(this.m_9236_() instanceof ServerLevel world)
                || !world.m_7654_().m_130010_()
                || world.m_46472_() != Level.f_46428_
                || !this.profile().coordinateGuided() || target == null
                || this.lifeTicks > CONFIG.coordinateLifetimeTicks) return false;
        if (!Double.isFinite(this.m_20185_()) || !Double.isFinite(this.m_20186_())
                || !Double.isFinite(this.m_20189_())
                || !Double.isFinite(this.launchPosition.f_82479_)
                || !Double.isFinite(this.launchPosition.f_82480_)
                || !Double.isFinite(this.launchPosition.f_82481_)
                || Math.abs(this.m_20185_()) > 29_999_984.0
                || Math.abs(this.m_20189_()) > 29_999_984.0
                || !world.m_6857_().m_61937_(target)) return false;
        // Current distance from launch must be within the in-flight range limit, and the target
        // within coordinateMaxRange plus 2 of the launch point.
        double limit = CONFIG.coordinateMaxRange * 1.5 + world.m_151558_();
        return this.m_20182_().m_82557_(this.launchPosition) <= limit * limit
                && target.m_252807_().m_82557_(this.launchPosition)
                        <= square(CONFIG.coordinateMaxRange + 2.0);
    }

    private static double square(double value) { return value * value; }
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
