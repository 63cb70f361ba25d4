/*
 * Simulates a launched missile: the server runs a staged motor and steers either by seeking an
 * entity, with a limited gimbal, target memory and decoy susceptibility, or by flying a planned
 * route to a block coordinate. It detonates on contact, by proximity, or at range and time limits.
 * Each update in method_5773 first holds the missile while the block one step ahead is not ready, then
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

import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_5569;
import net.minecraft.class_2902;
import net.minecraft.class_238;
import net.minecraft.class_3966;
import net.minecraft.class_239;
import net.minecraft.class_243;

public final class RocketEntity extends BulletEntity {
    /**
     * Ticket type for the chunks around the missile, its look-ahead chunk and, when near, its
     * coordinate target; maintainChunkContinuity adds and removes these tickets under this
     * entity's id.
     */
    private static final class_3230<Integer> MISSILE_TICKET = class_3230.method_14291("homing_missile", Integer::compare, 40);
    /**
     * Separate ticket type for the terrain-probe chunks that coordinateSurface requests, so probes
     * can be released without touching the flight tickets.
     */
    private static final class_3230<Integer> TERRAIN_TICKET = class_3230.method_14291(
            "homing_terrain_probe",
            Integer::compare,
            40
    );
    /**
     * Entity event id that explodeRocket broadcasts and method_5711 matches to play the impact effects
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
    private static final class_2940<Integer> DATA_PROFILE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_TARGET =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> DATA_SOURCE_VEHICLE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13327);
    private static final class_2940<Byte> DATA_MOTOR_PHASE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13319);
    private static final class_2940<Byte> DATA_SEEKER_STATE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13319);
    private static final class_2940<Optional<class_2338>> DATA_COORDINATE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13315);
    private static final class_2940<Byte> DATA_COORDINATE_PHASE =
            class_2945.method_12791(RocketEntity.class, class_2943.field_13319);

    /**
     * Altitude the coordinate route cruises at; a value of zero or below makes coordinateGuidance
     * recompute it from the launch height.
     */
    private double coordinateCruiseHeight;
    /**
     * Unit horizontal heading captured at launch, used by the route planner and by
     * coordinateTerrainPitch to look for rising ground ahead.
     */
    private class_243 coordinateLaunchHeading = new class_243(0.0, 0.0, 1.0);
    /**
     * Chunks that currently hold a MISSILE_TICKET under this entity's id; clearChunkTickets relies
     * on it to release every one of them.
     */
    private final Set<class_1923> retainedChunks = new HashSet<>();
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
    private class_1923 committedAheadChunk;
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
    private class_243 launchPosition = class_243.field_1353;
    /**
     * Live target and vehicle references; the UUID copies survive saving and reloading, while the
     * live references are rebuilt by resolveSyncedEntities.
     */
    private class_1297 homingTarget;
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
    private class_243 lastKnownTargetPosition;
    private class_243 lastKnownTargetVelocity = class_243.field_1353;
    /**
     * Previous desired direction, blended with each new one to damp steering jitter; null restarts
     * the smoothing.
     */
    private class_243 smoothedGuidanceDirection;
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

    public RocketEntity(class_1299<? extends BulletEntity> type, class_1937 level) {
        super(type, level);
        // Zeroes the inherited damage value; this class does its harm through explodeRocket.
        this.setDamage(0.0F);
    }

    @Override
    protected void method_5693() {
        // Registers every synced field with its default: standard profile, no target, no
        // coordinate, no source vehicle, EJECTION motor and NONE seeker.
        super.method_5693();
        this.field_6011.method_12784(DATA_PROFILE, MissileProfile.STANDARD.serializedId());
        this.field_6011.method_12784(DATA_TARGET, -1);
        this.field_6011.method_12784(DATA_COORDINATE, Optional.empty());
        this.field_6011.method_12784(DATA_COORDINATE_PHASE, (byte) 0);
        this.field_6011.method_12784(DATA_SOURCE_VEHICLE, -1);
        this.field_6011.method_12784(DATA_MOTOR_PHASE, (byte) MotorPhase.EJECTION.ordinal());
        this.field_6011.method_12784(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
    }

    @Override
    public float getScale() { return 0.48F; }

    @Override
    public boolean method_5640(double distance) { return distance < 262144.0; }

    public MissileProfile profile() {
        // Decodes the synced profile id through MissileProfile.byOrdinal.
        return MissileProfile.byOrdinal(this.field_6011.method_12789(DATA_PROFILE));
    }

    public void setProfile(MissileProfile profile) {
        this.field_6011.method_12778(DATA_PROFILE, profile.serializedId());
    }

    public MotorPhase motorPhase() {
        int ordinal = this.field_6011.method_12789(DATA_MOTOR_PHASE);
        MotorPhase[] phases = MotorPhase.values();
        // Out-of-range bytes fall back to COAST here and to LOST in seekerState, so a bad synced
        // value never throws.
        return ordinal >= 0 && ordinal < phases.length ? phases[ordinal] : MotorPhase.COAST;
    }

    public SeekerState seekerState() {
        int ordinal = this.field_6011.method_12789(DATA_SEEKER_STATE);
        SeekerState[] states = SeekerState.values();
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : SeekerState.LOST;
    }

    public int ageTicks() { return this.lifeTicks; }
    public int targetEntityId() { return this.field_6011.method_12789(DATA_TARGET); }
    public int sourceVehicleId() { return this.field_6011.method_12789(DATA_SOURCE_VEHICLE); }

    /**
     * Keeps the live reference, its UUID and the synced id in step, and seeds the memory point
     * from the target's box centre so guidance has a track at once; null clears the reference,
     * UUID and id but leaves the last known position.
     */
    public void setHomingTarget(class_1297 target) {
        this.homingTarget = target;
        this.savedHomingTarget = target == null ? null : target.method_5667();
        this.field_6011.method_12778(DATA_TARGET, target == null ? -1 : target.method_5628());
        if (target != null) {
            this.lastKnownTargetPosition = target.method_5829().method_1005();
            this.lastKnownTargetVelocity = target.method_18798();
        }
    }

    /**
     * Same three-way update as setHomingTarget, for the launching vehicle.
     */
    public void setSourceVehicle(VehicleEntity vehicle) {
        this.sourceVehicle = vehicle;
        this.savedSourceVehicle = vehicle == null ? null : vehicle.method_5667();
        this.field_6011.method_12778(DATA_SOURCE_VEHICLE, vehicle == null ? -1 : vehicle.method_5628());
    }

    @Override protected float method_7466() { return 1.0F; }
    @Override public boolean method_5753() { return true; }
    @Override public boolean method_7468() { return false; }

    @Override
    public void method_5773() {
        // On the client branch (field_9236 set) only the inherited update, the age count and the
        // trail run; all steering, fusing and ticket work stays on the server.
        this.method_5646();
        if (this.method_37908().field_9236) {
            super.method_5773();
            this.lifeTicks++;
            if (!this.method_31481()) this.spawnTrail();
            return;
        }
        // The launch point is taken on the first server update, or restored by a load, and arming
        // and range are measured from it.
        if (!this.launchPositionSet) {
            this.launchPositionSet = true;
            this.launchPosition = this.method_19538();
        }
        // When the block one step ahead fails the method_37118 check, the missile skips motor,
        // guidance and movement for this update, so it waits in place; after more than 1200 such
        // updates for coordinate missiles, or 200 for others, it is discarded.
        if (!this.method_37908().field_9236 && CONFIG.missileChunkLoading
                && this.method_37908() instanceof class_3218 world) {
            this.maintainChunkContinuity();
            if (!world.method_37118(class_2338.method_49638(this.method_19538().method_1019(this.method_18798())))) {
                this.sendCoordinateStatus(true, 0);
                if (++this.chunkWaitTicks > (this.profile().coordinateGuided() ? 1200 : 200)) this.method_31472();
                return;
            }
            this.chunkWaitTicks = 0;
        }
        // Order matters: entities are re-resolved before guidance uses them, and the motor sets
        // the speed that guidance then redirects.
        this.resolveSyncedEntities();
        this.updateMotor();
        this.updateGuidance(true);
        if (this.method_31481()) return;
        if (!this.method_37908().field_9236) {
            // Checked again because guidance may have changed the velocity and thus the next
            // position.
            this.maintainChunkContinuity();
            if (CONFIG.missileChunkLoading && this.method_37908() instanceof class_3218 world
                    && !world.method_37118(class_2338.method_49638(this.method_19538().method_1019(this.method_18798())))) {
                this.sendCoordinateStatus(true, 0);
                if (++this.chunkWaitTicks > (this.profile().coordinateGuided() ? 1200 : 200)) this.method_31472();
                return;
            }
            // The fuse runs before the inherited movement, so a near pass inside this step
            // detonates before it can overshoot.
            this.checkProximityFuse();
            if (this.method_31481()) return;
        }
        super.method_5773();
        this.lifeTicks++;
        // Flight status is sent only while the missile still exists after moving, since removal
        // sends its own final outcome.
        if (!this.method_37908().field_9236 && !this.method_31481()) this.sendCoordinateStatus(false, 0);
        if (this.method_31481()) return;
        // Range is compared as squared distance from the launch point; coordinate missiles get 1.5
        // times coordinateMaxRange plus method_31600, and other profiles get CONFIG.maxRange.
        if (!this.method_37908().field_9236
                && this.method_19538().method_1025(this.launchPosition) >= square(this.profile().coordinateGuided()
                ? CONFIG.coordinateMaxRange * 1.5 + this.method_37908().method_31600() : CONFIG.maxRange)) {
            this.expire();
            return;
        }
        // Coordinate missiles live for CONFIG.coordinateLifetimeTicks and others for 240 updates;
        // a timeout is reported with terminal code 3 and the missile is removed without a blast.
        if (!this.method_37908().field_9236
                && this.lifeTicks > (this.profile().coordinateGuided() ? CONFIG.coordinateLifetimeTicks : 240)) {
            this.reportFeedback(3, true);
            this.method_31472();
        }
    }

    @Override
    protected void method_7488(class_239 hitResult) {
        if (this.method_37908().field_9236) return;
        // An unarmed missile, still within armingDistance of launch, is removed on contact without
        // exploding.
        if (!this.isArmed()) { this.method_31472(); return; }
        // Entity hits report code 0 and other hits code 5; the terminal guard means the code 5
        // sent by explodeRocket is dropped.
        this.reportFeedback(hitResult instanceof class_3966 ? 0 : 5, true);
        this.explodeRocket();
    }

    @Override
    public void method_5711(byte event) {
        // Client side of IMPACT_EVENT: the effects are rebuilt from the locally synced profile, so
        // no extra packet data is needed.
        if (event == IMPACT_EVENT && this.method_37908().field_9236) {
            float power = this.explosionPower();
            this.spawnImpactEffects(power);
            ImpactFeedback.report(this.method_23317(), this.method_23318(), this.method_23321(), power);
        } else super.method_5711(event);
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        class_1297 owner = this.method_24921();
        // Ignores the launching vehicle by reference or by synced id, so the check still holds on
        // the client, where only the id is known.
        if (entity == this.sourceVehicle || entity.method_5628() == this.sourceVehicleId()) return false;
        if (owner != null && (entity == owner || entity.method_5626(owner))) return false;
        // Entities shielded from the blast are also excluded as direct hit targets.
        if (this.protectsFromBlast(entity)) return false;
        return super.method_26958(entity);
    }

    @Override public boolean method_5643(class_1282 source, float amount) { return false; }
    @Override public boolean method_5659() { return true; }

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
        this.field_6011.method_12778(DATA_MOTOR_PHASE, (byte) phase.ordinal());
        class_243 velocity = this.method_18798();
        double speed = velocity.method_1033();
        // Below 0.001 the velocity direction is not defined, so the speed is not scaled.
        if (speed < 0.001) return;
        // Coordinate-guided missiles keep their motor burning instead of coasting
        if (this.profile().coordinateGuided() && phase == MotorPhase.COAST) {
            phase = MotorPhase.SUSTAIN;
            this.field_6011.method_12778(DATA_MOTOR_PHASE, (byte) phase.ordinal());
            acceleration = config.sustainAcceleration;
        }
        if (phase == MotorPhase.COAST) {
            // Coasting multiplies velocity by coastDrag each update, so the speed decays
            // geometrically.
            this.method_18799(velocity.method_1021(config.coastDrag));
            return;
        }
        // Adds acceleration to the speed magnitude and caps it; at speed 1.0, acceleration 0.1 and
        // a cap of 3.0, the velocity is scaled by 1.1 without changing its direction.
        double nextSpeed = Math.min(config.maximumMissileSpeed, speed + acceleration);
        this.method_18799(velocity.method_1021(nextSpeed / speed));
    }

    /**
     * authoritative allows target changes that are synced; method_5773 always passes true, and the
     * false branch only clears the local reference.
     */
    private void updateGuidance(boolean authoritative) {
        MissileProfile profile = this.profile();
        if (profile.coordinateGuided()) {
            this.coordinateGuidance(authoritative);
            return;
        }
        if (!profile.guided()) {
            this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.NONE.ordinal());
            return;
        }
        if (this.lifeTicks < CONFIG.ignitionDelayTicks) {
            this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.CAGED.ordinal());
            return;
        }
        // Decoys are considered before the category check so a decoy just accepted is exempt from
        // the check below.
        if (authoritative) this.considerCountermeasures(profile);
        class_1297 target = this.homingTarget;
        // Drops a real target that no longer fits the profile's category as seen from the
        // launching vehicle.
        if (authoritative && target != null && this.sourceVehicle != null && !(target instanceof CountermeasureEntity)
                && !HomingTargeting.isTargetCategoryValid(this.sourceVehicle, target, profile)) {
            this.setHomingTarget(null);
            target = null;
        }

        class_243 velocity = this.method_18798();
        double speed = velocity.method_1033();
        // Below 0.05 the heading is too unreliable to steer from, so this update leaves direction
        // unchanged.
        if (speed < 0.05) return;
        class_243 currentDirection = velocity.method_1029();
        boolean observed = false;
        if (target != null && !target.method_31481()) {
            class_243 observedPoint = target.method_5829().method_1005();
            class_243 toObservedTarget = observedPoint.method_1020(this.method_19538());
            // The seeker sees the target only when the target lies inside the gimbal cone around
            // the current heading and there is line of sight; with 30 gimbal degrees, the dot
            // product must be at least cos 30°, about 0.866.
            if (toObservedTarget.method_1027() > 1.0E-4) {
                double seekerDot = currentDirection.method_1026(toObservedTarget.method_1029());
                double minimumGimbalDot = Math.cos(Math.toRadians(CONFIG.seekerGimbalDegrees));
                observed = seekerDot >= minimumGimbalDot && HomingTargeting.hasLineOfSight(this, target);
            }
            if (observed) {
                this.seekerLostTicks = 0;
                this.lastKnownTargetPosition = observedPoint;
                this.lastKnownTargetVelocity = target.method_18798();
                this.field_6011.method_12778(DATA_SEEKER_STATE,
                        (byte)(target instanceof CountermeasureEntity ? SeekerState.DECOYED : SeekerState.TRACKING).ordinal());
            }
        }
        // Every update without a sighting counts toward the memory limit and shows MEMORY.
        if (!observed) {
            this.seekerLostTicks++;
            this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.MEMORY.ordinal());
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
            this.lastKnownTargetVelocity = class_243.field_1353;
            this.smoothedGuidanceDirection = null;
            this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.LOST.ordinal());
            return;
        }

        // Unsighted targets are extrapolated: a last velocity of (0.5, 0, 0) and 5 lost updates
        // put the aim point 2.5 blocks ahead of the last sighting.
        class_243 targetPoint = observed
                ? this.lastKnownTargetPosition
                : this.lastKnownTargetPosition.method_1019(this.lastKnownTargetVelocity.method_1021(this.seekerLostTicks));
        class_243 targetVelocity = observed && target != null ? target.method_18798() : this.lastKnownTargetVelocity;
        class_243 relativePosition = targetPoint.method_1020(this.method_19538());
        double distance = relativePosition.method_1033();
        if (distance < 0.01) return;
        class_243 lineOfSight = relativePosition.method_1021(1.0 / distance);
        class_243 relativeVelocity = targetVelocity.method_1020(velocity);
        // closingSpeed is computed and not used further here.
        double closingSpeed = Math.max(0.0, -relativeVelocity.method_1026(lineOfSight));
        // Relative velocity across the line of sight; scaling it by proportionalNavigation and
        // dividing by the distance, floored at 1, steers harder against crossing motion when
        // close.
        class_243 lateralVelocity = relativeVelocity.method_1020(lineOfSight.method_1021(relativeVelocity.method_1026(lineOfSight)));
        class_243 proportionalCorrection = lateralVelocity.method_1021(CONFIG.proportionalNavigation / Math.max(distance, 1.0));
        // Leads the aim point by the solved intercept time times homingLeadFactor, then adds the
        // lateral correction to the pursuit direction.
        double interceptTime = solveInterceptTime(relativePosition, targetVelocity, speed);
        class_243 leadPoint = targetPoint.method_1019(targetVelocity.method_1021(interceptTime * CONFIG.homingLeadFactor));
        class_243 pursuit = leadPoint.method_1020(this.method_19538()).method_1029();
        class_243 desiredDirection = pursuit.method_1019(proportionalCorrection).method_1029();
        // Moves 38% from the previous desired direction toward the new one each update, which
        // damps sudden switches.
        if (this.smoothedGuidanceDirection != null && this.smoothedGuidanceDirection.method_1027() > 1.0E-4) {
            desiredDirection = this.smoothedGuidanceDirection.method_35590(desiredDirection, 0.38).method_1029();
        }
        this.smoothedGuidanceDirection = desiredDirection;

        double turnDot = clamp(currentDirection.method_1026(desiredDirection), -1.0, 1.0);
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
        class_243 guidedDirection = currentDirection.method_35590(desiredDirection, blend).method_1029();
        // Speed loss grows with how far the demand exceeds the limit, up to 1.8%; the 20° against
        // 5° case keeps 0.982 of the speed.
        double turnLoss = 1.0 - 0.018 * clamp(turnAngle / Math.max(maximumTurn, 0.001), 0.0, 1.0);
        this.method_18799(guidedDirection.method_1021(speed * turnLoss));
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
        class_238 search = this.method_5829().method_1014(effectiveRange);
        List<CountermeasureEntity> decoys = this.method_37908().method_8390(CountermeasureEntity.class, search,
                decoy -> !decoy.method_31481() && decoy.kind() == matchingKind);
        if (decoys.isEmpty()) return;
        class_243 direction = this.method_18798().method_1029();
        // Sorted nearest first; since a decoy must strictly beat bestChance, the nearer decoy wins
        // ties.
        decoys.sort(Comparator.comparingDouble(decoy -> decoy.method_5858(this)));
        CountermeasureEntity bestDecoy = null;
        double bestChance = 0.0;
        // targetDistance is measured once before the loop and shared by every decoy's chance.
        double targetDistance = this.homingTarget == null ? effectiveRange : this.method_5739(this.homingTarget);
        for (CountermeasureEntity decoy : decoys) {
            class_243 toDecoy = decoy.method_19538().method_1020(this.method_19538());
            double decoyDistance = toDecoy.method_1033();
            if (decoyDistance < 0.1 || decoyDistance > effectiveRange || !HomingTargeting.hasLineOfSight(this, decoy)) continue;
            // Alignment rescales the heading dot product from 0.2–1.0 to 0–1: a dot of 0.6 gives
            // 0.5, and decoys at 0.2 or below are ignored.
            double alignment = clamp((direction.method_1026(toDecoy.method_1021(1.0 / decoyDistance)) - 0.20) / 0.80, 0.0, 1.0);
            if (alignment <= 0.0) continue;
            double strength = matchingKind == CountermeasureEntity.CountermeasureKind.FLARE
                    ? CONFIG.flareDecoyStrength : CONFIG.chaffDecoyStrength;
            double maneuver = this.targetManeuverFactor();
            double signature = this.homingTarget == null ? 0.65
                    : HomingTargeting.seekerSignature(this, this.homingTarget, profile);
            double chance = CountermeasureRules.diversionChance(
                    matchingKind == CountermeasureEntity.CountermeasureKind.FLARE, strength, decoy.field_6012,
                    decoyDistance, effectiveRange, alignment, targetDistance, maneuver, signature);
            // One roll per decoy, kept for the missile's lifetime
            double roll = this.countermeasureRolls
                    .computeIfAbsent(decoy.method_5628(), ignored -> this.field_5974.method_43058())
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
            this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.DECOYED.ordinal());
            this.reportFeedback(2, false);
        }
    }

    /**
     * Lateral relative speed of the target across the line of sight, divided by 1.5 and clamped:
     * 0.75 gives 0.5, and 1.5 or more gives 1.
     */
    private double targetManeuverFactor() {
        if (this.homingTarget == null) return 0.0;
        class_243 line = this.homingTarget.method_5829().method_1005().method_1020(this.method_19538());
        if (line.method_1027() < 1.0E-4) return 0.0;
        class_243 lineDirection = line.method_1029();
        class_243 relativeVelocity = this.homingTarget.method_18798().method_1020(this.method_18798());
        class_243 lateral = relativeVelocity.method_1020(lineDirection.method_1021(relativeVelocity.method_1026(lineDirection)));
        return clamp(lateral.method_1033() / 1.5, 0.0, 1.0);
    }

    /**
     * Keeps tickets on the current chunk, the chunk reached after the look-ahead ticks at the
     * current velocity (at least 20 for coordinate missiles), and the target chunk within 512
     * blocks.
     */
    private void maintainChunkContinuity() {
        if (!CONFIG.missileChunkLoading || !(this.method_37908() instanceof class_3218 serverLevel)) return;
        class_1923 current = new class_1923(class_2338.method_49638(this.method_19538()));
        class_243 aheadPosition = this.method_19538().method_1019(this.method_18798().method_1021(
                this.profile().coordinateGuided()
                        ? Math.max(20, CONFIG.missileChunkLookAheadTicks)
                        : CONFIG.missileChunkLookAheadTicks));
        class_1923 ahead = new class_1923(class_2338.method_49638(aheadPosition));
        // For coordinate missiles the committed ahead chunk is replaced only after it has been
        // ready for 20 ticks and the look-ahead has moved on, which keeps chunk loading steady.
        if (this.profile().coordinateGuided()) {
            if (this.committedAheadChunk == null) this.committedAheadChunk = ahead;
            boolean ready = serverLevel.method_37118(new class_2338(this.committedAheadChunk.method_8326(), 0,
                    this.committedAheadChunk.method_8328()));
            if (ready) {
                if (this.committedAheadReady == Long.MIN_VALUE) this.committedAheadReady = serverLevel.method_8510();
            } else {
                this.committedAheadReady = Long.MIN_VALUE;
            }
            if (!ahead.equals(this.committedAheadChunk) && ready
                    && serverLevel.method_8510() - this.committedAheadReady >= 20L) {
                this.committedAheadChunk = ahead;
                this.committedAheadReady = Long.MIN_VALUE;
            }
            ahead = this.committedAheadChunk;
        }
        // When the server check method_3806 fails, every ticket is released and none is taken.
        if (!serverLevel.method_8503().method_3806()) {
            this.clearChunkTickets();
            return;
        }
        this.refreshCoordinateProbes(serverLevel);
        serverLevel.method_14197();
        Set<class_1923> next = new HashSet<>();
        next.add(current);
        next.add(ahead);
        if (this.profile().coordinateGuided() && this.coordinateTarget() != null
                && this.method_19538().method_1025(this.coordinateTarget().method_46558()) < 512.0 * 512.0) {
            next.add(new class_1923(this.coordinateTarget()));
        }
        // Releases tickets on chunks that left the set before re-adding the whole set, so
        // retainedChunks always mirrors the tickets held.
        for (class_1923 old : this.retainedChunks) {
            if (!next.contains(old)) serverLevel.method_14178().method_17300(MISSILE_TICKET, old, 3, this.method_5628());
        }
        for (class_1923 chunk : next) serverLevel.method_14178().method_17297(MISSILE_TICKET, chunk, 3, this.method_5628());
        this.retainedChunks.clear();
        this.retainedChunks.addAll(next);
    }

    /**
     * Solves |r + v·t| = s·t, the earliest time at which a missile at speed s meets a target
     * moving at v from offset r, as a quadratic in t; the result is clamped to 0–30 updates.
     */
    private static double solveInterceptTime(class_243 relativePosition, class_243 targetVelocity, double missileSpeed) {
        double a = targetVelocity.method_1027() - missileSpeed * missileSpeed;
        double b = 2.0 * relativePosition.method_1026(targetVelocity);
        double c = relativePosition.method_1027();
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
                + Math.max(this.homingTarget.method_17681(), this.homingTarget.method_17682()) * 0.35;
        class_243 relativePosition = this.homingTarget.method_5829().method_1005().method_1020(this.method_19538());
        class_243 relativeStep = this.homingTarget.method_18798().method_1020(this.method_18798());
        double relativeSpeedSquared = relativeStep.method_1027();
        // Closest approach within this update's step: a relative position of 3 and a relative step
        // of -4 along one axis give t = 0.75 and a miss distance of 0.
        double closestTime = relativeSpeedSquared < 1.0E-6 ? 0.0
                : clamp(-relativePosition.method_1026(relativeStep) / relativeSpeedSquared, 0.0, 1.0);
        class_243 closestApproach = relativePosition.method_1019(relativeStep.method_1021(closestTime));
        double radiusSquared = radius * radius;
        if (closestApproach.method_1027() > radiusSquared) return;
        // A receding target still detonates the missile when it is already inside the radius.
        boolean closing = relativeStep.method_1026(relativePosition) < 0.0;
        if (!closing && relativePosition.method_1027() > radiusSquared) return;
        // Terminal code 2 is reported when the fused target is a decoy, and 1 otherwise.
        this.reportFeedback(this.homingTarget instanceof CountermeasureEntity ? 2 : 1, true);
        this.explodeRocket();
    }

    private void resolveSyncedEntities() {
        if (!(this.method_37908() instanceof class_3218 world)) return;
        // Drops references to removed entities or entities in another level but keeps the UUIDs,
        // so they can be found again later.
        if (this.homingTarget != null && (this.homingTarget.method_31481() || this.homingTarget.method_37908() != world)) {
            this.homingTarget = null;
            this.field_6011.method_12778(DATA_TARGET, -1);
        }
        if (this.sourceVehicle != null && (this.sourceVehicle.method_31481() || this.sourceVehicle.method_37908() != world)) {
            this.sourceVehicle = null;
            this.field_6011.method_12778(DATA_SOURCE_VEHICLE, -1);
        }
        // Re-looks up saved UUIDs each update until the entity is found; the vehicle is accepted
        // only if it is a VehicleEntity.
        if (this.homingTarget == null && this.savedHomingTarget != null) {
            class_1297 restored = world.method_14190(this.savedHomingTarget);
            if (restored != null && !restored.method_31481()) this.setHomingTarget(restored);
        }
        if (this.sourceVehicle == null && this.savedSourceVehicle != null) {
            class_1297 restored = world.method_14190(this.savedSourceVehicle);
            if (restored instanceof VehicleEntity vehicle && !vehicle.method_31481()) this.setSourceVehicle(vehicle);
        }
    }

    /**
     * Out of range: non-coordinate explosive missiles that are armed detonate, and everything else
     * is just removed.
     */
    private void expire() {
        this.reportFeedback(3, true);
        if (!this.method_37908().field_9236 && !this.profile().coordinateGuided()
                && this.profile().explosive() && this.isArmed()) this.explodeRocket();
        else this.method_31472();
    }

    /**
     * When friendlyFire is on, nothing is protected; otherwise the owner, the vehicle, its
     * method_5685 entities, and entities allied to the owner or the vehicle are spared.
     */
    public boolean protectsFromBlast(class_1297 entity) {
        if (CONFIG.friendlyFire) return false;
        class_1297 owner = this.method_24921();
        return entity == owner
                || entity == this.sourceVehicle
                || (this.sourceVehicle != null && this.sourceVehicle.method_5685().contains(entity))
                || (owner != null && owner.method_5722(entity))
                || (this.sourceVehicle != null && this.sourceVehicle.method_5722(entity));
    }

    private void explodeRocket() {
        if (this.method_31481()) return;
        class_1937 level = this.method_37908();
        float power = this.explosionPower();
        if (!level.field_9236) {
            // Impact within 8 blocks of the coordinate target counts as a coordinate hit for the
            // final report.
            this.coordinateImpact = this.coordinateTarget() != null
                    && this.method_19538().method_1025(this.coordinateTarget().method_46558()) < 8.0 * 8.0;
            // The server broadcasts IMPACT_EVENT for client effects, then creates the explosion,
            // which breaks blocks only when terrainDamage is on.
            level.method_8421(this, IMPACT_EVENT);
            this.reportFeedback(5, true);
            // Pitch is varied randomly between 0.96 and 1.04.
            this.method_5783(AerialRocketsAddon.randomExplosionSound(), 1.0F, 0.96F + ThreadLocalRandom.current().nextFloat() * 0.08F);
            class_1937.class_7867 interaction = CONFIG.terrainDamage
                    ? class_1937.class_7867.field_40891 : class_1937.class_7867.field_40888;
            level.method_8437(this, this.method_23317(), this.method_23318(), this.method_23321(), power, false, interaction);
        } else {
            this.spawnImpactEffects(power);
            ImpactFeedback.report(this.method_23317(), this.method_23318(), this.method_23321(), power);
        }
        // Removal follows the blast on both sides, and the method_31481 check at the top stops a
        // second blast.
        this.method_31472();
    }

    /**
     * Codes are sent only to an owner that is a ServerPlayer; the guard flag is set before that
     * check, so a later code is not retried.
     */
    private void reportFeedback(int code, boolean terminal) {
        // Terminal and decoy feedback are each sent at most once
        if (this.method_37908().field_9236 || (terminal ? this.terminalFeedbackSent : this.decoyFeedbackSent)) return;
        if (terminal) this.terminalFeedbackSent = true;
        else this.decoyFeedbackSent = true;
        if (this.method_24921() instanceof class_3222 player) AerialRocketsNetworking.sendCombatFeedback(player, code);
    }

    private boolean isArmed() {
        // Armed once the missile is at least armingDistance from the launch point, compared
        // squared; before the launch point is set it is never armed.
        return this.launchPositionSet && this.method_19538().method_1025(this.launchPosition) >= square(CONFIG.armingDistance);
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
        this.method_37908().method_8406(class_2398.field_11236, this.method_23317(), this.method_23318(), this.method_23321(), 0.0, 0.0, 0.0);
        this.method_37908().method_8406(class_2398.field_17909, this.method_23317(), this.method_23318(), this.method_23321(), 0.0, 0.0, 0.0);
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // At least 12 debris particles, or four per unit of power: power 5 gives 20.
        int particles = Math.max(12, Math.round(power * 4.0F));
        for (int i = 0; i < particles; i++) {
            double vx = random.nextDouble(-0.35, 0.35);
            double vy = random.nextDouble(0.02, 0.42);
            double vz = random.nextDouble(-0.35, 0.35);
            // Every third particle uses one type and every fourth adds a faster one at 1.4 times
            // the velocity.
            this.method_37908().method_8406(i % 3 == 0 ? class_2398.field_11240 : class_2398.field_11251,
                    this.method_23317(), this.method_23318(), this.method_23321(), vx, vy, vz);
            if (i % 4 == 0) {
                this.method_37908().method_8406(class_2398.field_11239, this.method_23317(), this.method_23318(), this.method_23321(),
                        vx * 1.4, vy * 1.4, vz * 1.4);
            }
        }
    }

    /**
     * Trail points are spaced back along the heading, 0.46 blocks plus 0.30 per step, with jitter
     * growing by 0.015 each step.
     */
    private void spawnTrail() {
        class_243 motion = this.method_18798();
        if (motion.method_1027() < 1.0E-3) return;
        class_243 direction = motion.method_1029();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        boolean motorBurning = this.motorPhase() == MotorPhase.BOOST
                || this.motorPhase() == MotorPhase.SUSTAIN;
        // A burning motor draws trailDensity points with flame; otherwise a single smoke point is
        // drawn.
        int density = motorBurning ? CONFIG.trailDensity : 1;
        for (int i = 0; i < density; i++) {
            double distance = 0.46 + i * 0.30;
            class_243 trailPos = this.method_19538().method_1020(direction.method_1021(distance));
            double spread = 0.025 + i * 0.015;
            double x = trailPos.field_1352 + random.nextDouble(-spread, spread);
            double y = trailPos.field_1351 + random.nextDouble(-spread, spread);
            double z = trailPos.field_1350 + random.nextDouble(-spread, spread);
            if (motorBurning) {
                this.method_37908().method_8406(i == 0 ? class_2398.field_11239 : class_2398.field_11240, x, y, z, 0.0, 0.0, 0.0);
            }
            this.method_37908().method_8406(i % 3 == 0 ? class_2398.field_17431 : class_2398.field_11251, x, y, z, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Saves the profile, age, UUIDs, coordinate route and launch point; live references and the
     * last known target track are not written.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        tag.method_10569("Profile", this.profile().serializedId());
        tag.method_10569("LifeTicks", this.lifeTicks);
        // An aircraft-only missile waiting to recover its target saves how long it has waited, so
        // the memory limit still applies after the reload.
        if (this.profile().targetingProfile() == TargetingProfile.AIRCRAFT_ONLY
                && this.savedHomingTarget != null
                && this.lastKnownTargetPosition == null
                && this.seekerLostTicks > 0) {
            tag.method_10569("AirRestoreWait", this.seekerLostTicks);
        }
        if (this.savedSourceVehicle != null) tag.method_25927("SourceVehicle", this.savedSourceVehicle);
        if (this.savedHomingTarget != null) tag.method_25927("HomingTarget", this.savedHomingTarget);
        class_2338 coordinate = this.coordinateTarget();
        if (coordinate != null) {
            tag.method_10544("CoordinateTarget", coordinate.method_10063());
            tag.method_10549("CoordinateCruise", this.coordinateCruiseHeight);
            tag.method_10549("CoordinateHeadingX", this.coordinateLaunchHeading.field_1352);
            tag.method_10549("CoordinateHeadingZ", this.coordinateLaunchHeading.field_1350);
            tag.method_10569("CoordinatePhase", this.coordinatePhase().ordinal());
        }
        // Falls back to the current position when no launch point was recorded yet.
        class_243 origin = this.launchPositionSet ? this.launchPosition : this.method_19538();
        tag.method_10549("LaunchX", origin.field_1352);
        tag.method_10549("LaunchY", origin.field_1351);
        tag.method_10549("LaunchZ", origin.field_1350);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Clearing first also clears the UUID copies, which are then read back from the tag;
        // reversing the order would wipe them.
        this.setHomingTarget(null);
        this.setSourceVehicle(null);
        this.field_6011.method_12778(DATA_COORDINATE, Optional.empty());
        this.setProfile(MissileProfile.byOrdinal(tag.method_10550("Profile")));
        this.lifeTicks = Math.max(0, tag.method_10550("LifeTicks"));
        // Restored wait is clamped to 0 through seekerMemoryTicks.
        this.seekerLostTicks = Math.max(0, Math.min(CONFIG.seekerMemoryTicks,
                tag.method_10550("AirRestoreWait")));
        this.savedSourceVehicle = tag.method_25928("SourceVehicle") ? tag.method_25926("SourceVehicle") : null;
        this.savedHomingTarget = tag.method_25928("HomingTarget") ? tag.method_25926("HomingTarget") : null;
        if (tag.method_10545("CoordinateTarget")) {
            this.field_6011.method_12778(DATA_COORDINATE,
                    Optional.of(class_2338.method_10092(tag.method_10537("CoordinateTarget"))));
            this.coordinateCruiseHeight = tag.method_10574("CoordinateCruise");
            this.coordinateLaunchHeading = new class_243(tag.method_10574("CoordinateHeadingX"), 0.0,
                    tag.method_10574("CoordinateHeadingZ")).method_1029();
            // Saved phase ordinal is clamped into the Phase range.
            this.field_6011.method_12778(DATA_COORDINATE_PHASE, (byte) Math.max(0,
                    Math.min(CoordinateFlight.Phase.values().length - 1,
                            tag.method_10550("CoordinatePhase"))));
        }
        // 99 matches any numeric tag type
        class_243 origin = new class_243(
                tag.method_10573("LaunchX", 99) ? tag.method_10574("LaunchX") : Double.NaN,
                tag.method_10573("LaunchY", 99) ? tag.method_10574("LaunchY") : Double.NaN,
                tag.method_10573("LaunchZ", 99) ? tag.method_10574("LaunchZ") : Double.NaN);
        // Uses the current position when any launch coordinate is missing or not finite, or when
        // the age is 0 and the saved origin is exactly zero.
        this.launchPosition = Double.isFinite(origin.field_1352) && Double.isFinite(origin.field_1351)
                && Double.isFinite(origin.field_1350) && (this.lifeTicks != 0 || origin.method_1027() != 0.0)
                ? origin : this.method_19538();
        this.launchPositionSet = true;
        // Decides now whether tickets should be resumed once the entity is placed in a level.
        this.resumeCoordinateTickets = this.validCoordinateResume();
    }

    /**
     * Stores the target, chooses a cruise height at least 48 above the current height or the
     * level's method_31600 plus the clearance, and starts in CLIMB.
     */
    public void setCoordinateTarget(class_2338 target) {
        this.field_6011.method_12778(DATA_COORDINATE, Optional.of(target.method_10062()));
        this.coordinateCruiseHeight = Math.max(this.method_23318() + 48.0,
                this.method_37908().method_31600() + CONFIG.coordinateCruiseClearance);
        class_243 direction = this.method_18798().method_1029();
        this.coordinateLaunchHeading = new class_243(direction.field_1352, 0.0, direction.field_1350).method_1029();
        // With purely vertical velocity there is no horizontal heading, so +Z is used.
        if (this.coordinateLaunchHeading.method_1027() < 0.01) {
            this.coordinateLaunchHeading = new class_243(0.0, 0.0, 1.0);
        }
        this.field_6011.method_12778(DATA_COORDINATE_PHASE,
                (byte) CoordinateFlight.Phase.CLIMB.ordinal());
    }

    public class_2338 coordinateTarget() {
        return this.field_6011.method_12789(DATA_COORDINATE).orElse(null);
    }

    public CoordinateFlight.Phase coordinatePhase() {
        int n = this.field_6011.method_12789(DATA_COORDINATE_PHASE);
        // Clamped like motorPhase, but to the nearest valid phase rather than a fixed fallback.
        return CoordinateFlight.Phase.values()[Math.max(0,
                Math.min(CoordinateFlight.Phase.values().length - 1, n))];
    }

    public int retainedChunkTickets() {
        return this.retainedChunks.size();
    }

    // Cached surface heights per chunk, bounded to the most recent 256 chunks
    private final Map<class_1923, int[]> coordinateTerrain =
            new LinkedHashMap<>() {
                // Maps use insertion order by default, so the entry evicted is the chunk cached
                // earliest.
                @Override protected boolean removeEldestEntry(Map.Entry<class_1923, int[]> e) {
                    return size() > 256;
                }
            };
    /**
     * Per-level probe budget: slot 0 is the game time, slot 1 the probes started at that time;
     * weak keys let unloaded levels be collected.
     */
    private static final Map<class_3218, long[]> TERRAIN_BUDGET = new WeakHashMap<>();
    /**
     * Chunk to game time the probe started, and chunk to game time it was first seen loaded.
     */
    private final Map<class_1923, Long> coordinateProbes = new HashMap<>();
    private final Map<class_1923, Long> coordinateProbeReady = new HashMap<>();

    /**
     * Stores the height one above the MOTION_BLOCKING heightmap for all 256 columns, indexed x *
     * 16 + z.
     */
    private void cacheCoordinateSurface(class_1923 key, class_2791 chunk) {
        int[] sample = new int[256];
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
            sample[x * 16 + z] = chunk.method_12005(class_2902.class_2903.field_13197, x, z) + 1;
        }
        this.coordinateTerrain.put(key, sample);
    }

    private void removeCoordinateProbe(class_3218 world, class_1923 key) {
        this.coordinateProbeReady.remove(key);
        // A ticket is released only if the chunk was still recorded as a probe.
        if (this.coordinateProbes.remove(key) != null) {
            world.method_14178().method_17300(TERRAIN_TICKET, key, 0, this.method_5628());
        }
    }

    /**
     * Iterates over a copy because removeCoordinateProbe changes the map during the loop.
     */
    private void refreshCoordinateProbes(class_3218 world) {
        for (class_1923 key : List.copyOf(this.coordinateProbes.keySet())) {
            class_2818 loaded = world.method_14178().method_21730(key.field_9181, key.field_9180);
            if (loaded != null) {
                long now = world.method_8510();
                // A probe loaded for 20 ticks is resampled and released; until then it is sampled
                // on first sight or after eviction from the cache, and its ticket is renewed.
                Long ready = this.coordinateProbeReady.putIfAbsent(key, now);
                boolean release = ready != null && now - ready >= 20L;
                if (ready == null || release || !this.coordinateTerrain.containsKey(key)) {
                    this.cacheCoordinateSurface(key, loaded);
                }
                if (release) this.removeCoordinateProbe(world, key);
                else world.method_14178().method_17297(TERRAIN_TICKET, key, 0, this.method_5628());
            } else if (world.method_8510() - this.coordinateProbes.get(key) > 1200L) {
                this.removeCoordinateProbe(world, key);
            } else {
                world.method_14178().method_17297(TERRAIN_TICKET, key, 0, this.method_5628());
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
    private int coordinateSurface(class_2338 point, boolean probe) {
        if (!(this.method_37908() instanceof class_3218 world)) return Integer.MIN_VALUE;
        class_1923 key = new class_1923(point);
        class_2818 loaded = world.method_14178().method_21730(point.method_10263() >> 4, point.method_10260() >> 4);
        if (loaded != null) {
            // Caches the whole loaded chunk once so later reads still work after it unloads.
            if (probe && !this.coordinateTerrain.containsKey(key)) {
                int[] sample = new int[256];
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                    sample[x * 16 + z] = loaded.method_12005(class_2902.class_2903.field_13197, x, z) + 1;
                }
                this.coordinateTerrain.put(key, sample);
            }
            return loaded.method_12005(class_2902.class_2903.field_13197,
                    point.method_10263() & 15, point.method_10260() & 15) + 1;
        }
        int[] heights = this.coordinateTerrain.get(key);
        if (heights == null && probe && world.method_8503().method_3806()) {
            // A probe already pending for this chunk answers unknown until it arrives.
            if (this.coordinateProbes.containsKey(key)) return Integer.MIN_VALUE;
            // At most two new probe chunks per level per tick, four per missile
            long[] budget = TERRAIN_BUDGET.computeIfAbsent(world, w -> new long[]{-1L, 0L});
            // The counter resets when the game time changes, which makes the budget per tick.
            if (budget[0] != world.method_8510()) { budget[0] = world.method_8510(); budget[1] = 0L; }
            if (budget[1] < 2L && this.coordinateProbes.size() < 4) {
                budget[1] += 1L;
                world.method_14178().method_17297(TERRAIN_TICKET, key, 0, this.method_5628());
                this.coordinateProbes.put(key, world.method_8510());
                // The chunk is fetched through method_8497 and sampled immediately, so the caller gets
                // a height in the same update.
                class_2818 generated = world.method_8497(key.field_9181, key.field_9180);
                this.cacheCoordinateSurface(key, generated);
                this.coordinateProbeReady.put(key, world.method_8510());
                return generated.method_12005(class_2902.class_2903.field_13197,
                        point.method_10263() & 15, point.method_10260() & 15) + 1;
            }
            return Integer.MIN_VALUE;
        }
        return heights == null ? Integer.MIN_VALUE
                : heights[(point.method_10263() & 15) * 16 + (point.method_10260() & 15)];
    }

    /**
     * Steers toward the block target through CoordinateFlight.plan; with no target, the
     * authoritative path removes the missile.
     */
    private void coordinateGuidance(boolean authoritative) {
        class_2338 block = this.coordinateTarget();
        if (block == null) {
            if (authoritative) this.method_31472();
            return;
        }
        this.field_6011.method_12778(DATA_SEEKER_STATE, (byte) SeekerState.TRACKING.ordinal());
        // Nothing is planned before ignition or on non-authoritative calls; the seeker just shows
        // TRACKING.
        if (!authoritative || this.lifeTicks < CONFIG.ignitionDelayTicks) return;
        if (this.coordinateCruiseHeight <= 0.0) {
            this.coordinateCruiseHeight = Math.max(this.launchPosition.field_1351 + 48.0,
                    this.method_37908().method_31600() + CONFIG.coordinateCruiseClearance);
        }
        class_243 target = block.method_46558();
        class_243 velocity = this.method_18798();
        // Corridor check also pre-samples terrain near the target, so the probes start before the
        // dive needs them.
        boolean corridor = this.coordinateCorridorClear(target);
        this.coordinateRouteWaiting = !corridor && !this.coordinateProbes.isEmpty()
                && this.coordinatePhase() != CoordinateFlight.Phase.CLIMB;
        CoordinateFlight.Step step = CoordinateFlight.plan(
                this.method_19538(), velocity, this.launchPosition,
                this.coordinateLaunchHeading, target, this.coordinateCruiseHeight,
                this.coordinatePhase(), this.coordinateTerrainPitch(), corridor);
        // A dive toward a block more than 2 below the surface, a buried target, sends status 73 to
        // the owning player and removes the missile without a blast.
        if (step.phase() == CoordinateFlight.Phase.DIVE
                && this.method_37908() instanceof class_3218 world) {
            int surface = this.coordinateSurface(block, true);
            if (surface != Integer.MIN_VALUE && block.method_10264() < surface - 2) {
                if (this.method_24921() instanceof class_3222 pilot) {
                    CombatStatus.send(pilot, 73);
                }
                this.method_31472();
                return;
            }
        }
        this.field_6011.method_12778(DATA_COORDINATE_PHASE, (byte) step.phase().ordinal());
        // Takes the planned direction while keeping the current speed, with a floor of 0.6.
        this.method_18799(step.direction().method_1021(Math.max(0.6, velocity.method_1033())));
        // Detonates in the dive within 2.5 blocks of the target centre (6.25 squared), if armed.
        if (step.phase() == CoordinateFlight.Phase.DIVE
                && this.method_19538().method_1025(target) < 6.25 && this.isArmed()) this.explodeRocket();
    }

    /**
     * Only while climbing: samples eight points 16 to 128 blocks along the launch heading and
     * returns the steepest pitch needed to clear ground above a 35° climb line lowered by 12.
     */
    private double coordinateTerrainPitch() {
        if (this.coordinatePhase() != CoordinateFlight.Phase.CLIMB
                || !(this.method_37908() instanceof class_3218 world)) return 0.0;
        double pitch = 0.0;
        class_243 heading = this.coordinateLaunchHeading;
        for (int distance = 16; distance <= 128; distance += 16) {
            class_2338 point = class_2338.method_49638(this.method_19538().method_1019(heading.method_1021(distance)));
            int surface = this.coordinateSurface(point, true);
            if (surface != Integer.MIN_VALUE && surface > this.method_23318()
                    + distance * Math.tan(Math.toRadians(35.0)) - 12.0) {
                // Example: at height 70 and distance 32 the line is at about 80.4, so a surface of
                // 90 demands atan2(36, 32), about 48°.
                pitch = Math.max(pitch, Math.atan2(surface + 16 - this.method_23318(), distance));
            }
        }
        return pitch;
    }

    /**
     * Clear only when every sample along the straight path is known and at least 12 blocks below
     * it; unknown terrain counts as blocked.
     */
    private boolean coordinateCorridorClear(class_243 target) {
        if (!(this.method_37908() instanceof class_3218 world)) return false;
        class_243 delta = target.method_1020(this.method_19538());
        double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        // Approach length is at least 192: a cruise height of 200 over a target at 64 gives 136 ×
        // 2.1 + 64, about 350 blocks.
        double approach = Math.max(192.0, Math.max(0.0, this.coordinateCruiseHeight - target.field_1351)
                * 2.1 + 64.0);
        if (horizontal > 0.01) {
            // Pre-sample terrain along the approach leading into the target
            class_243 outward = new class_243(-delta.field_1352 / horizontal, 0.0, -delta.field_1350 / horizontal);
            for (double distance = 0.0; distance <= approach; distance += 16.0) {
                this.coordinateSurface(class_2338.method_49638(target.method_1019(outward.method_1021(distance))), true);
            }
        }
        // Never clear while climbing or beyond max(512, height above target × 1.75 + 64)
        // horizontally.
        if (this.coordinatePhase() == CoordinateFlight.Phase.CLIMB) return false;
        if (horizontal > Math.max(512.0, Math.max(0.0, this.method_23318() - target.field_1351)
                * 1.75 + 64.0)) return false;
        if (this.coordinateSurface(class_2338.method_49638(target), true) == Integer.MIN_VALUE) return false;
        // Samples every 16 blocks by horizontal fraction along the 3D path, stopping 32 short of
        // the target; the height at each sample is interpolated along that path.
        for (double distance = 16.0; distance < horizontal - 32.0; distance += 16.0) {
            double fraction = distance / horizontal;
            class_243 point = this.method_19538().method_1019(delta.method_1021(fraction));
            class_2338 block = class_2338.method_49638(point);
            int surface = this.coordinateSurface(block, true);
            if (surface == Integer.MIN_VALUE) return false;
            if (surface + 12 > point.field_1351) return false;
        }
        return true;
    }

    /**
     * Sends the pilot the phase, remaining seconds, waiting flag and outcome, only for coordinate
     * missiles owned by a ServerPlayer.
     */
    private void sendCoordinateStatus(boolean waiting, int outcome) {
        if (this.method_37908().field_9236 || !this.profile().coordinateGuided()
                || this.coordinateTarget() == null
                || !(this.method_24921() instanceof class_3222 pilot)
                || !(this.method_37908() instanceof class_3218 world)
                || !world.method_8503().method_3806()) return;
        long now = world.method_8510();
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
                    this.method_19538(), this.method_18798(), this.launchPosition,
                    this.coordinateLaunchHeading, this.coordinateTarget().method_46558(),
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
                this.method_5628(), this.sourceVehicleId(), this.coordinatePhase().ordinal(),
                seconds, waiting || this.coordinateRouteWaiting, outcome));
    }

    /**
     * Releases every ticket with the same level and id used to add it, then forgets all flight and
     * probe chunks.
     */
    private void clearChunkTickets() {
        if (this.method_37908() instanceof class_3218 world) {
            for (class_1923 chunk : this.retainedChunks) {
                world.method_14178().method_17300(MISSILE_TICKET, chunk, 3, this.method_5628());
            }
            for (class_1923 chunk : this.coordinateProbes.keySet()) {
                world.method_14178().method_17300(TERRAIN_TICKET, chunk, 0, this.method_5628());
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
    public static void releaseWorldTickets(class_3218 world) {
        for (class_1297 entity : world.method_27909()) {
            if (entity instanceof RocketEntity rocket) rocket.clearChunkTickets();
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Removal with method_31486 set reports the final outcome, hit or miss depending on
        // coordinateImpact, before tickets are released.
        if (reason.method_31486()) this.sendCoordinateStatus(false, this.coordinateImpact ? 1 : 2);
        this.clearChunkTickets();
        super.method_5650(reason);
    }

    @Override
    public void method_31471(class_5569 callback) {
        // Wraps the callback so that removal through the level path also reports and releases
        // tickets; coordinateFinalSent keeps the report from going out twice.
        super.method_31471(new class_5569() {
            @Override public void method_31487() { callback.method_31487(); }
            @Override public void method_31488(class_1297.class_5529 reason) {
                if (reason.method_31486()) RocketEntity.this.sendCoordinateStatus(
                        false, RocketEntity.this.coordinateImpact ? 1 : 2);
                RocketEntity.this.clearChunkTickets();
                callback.method_31488(reason);
            }
        });
        // Resumes tickets only once, when a real callback arrives after a load and the flight is
        // still valid.
        if (callback != class_5569.field_27243 && this.resumeCoordinateTickets) {
            this.resumeCoordinateTickets = false;
            if (this.validCoordinateResume()) this.maintainChunkContinuity();
        }
    }

    /**
     * A resume needs a running server, the level Level.field_25179, a coordinate profile with a
     * target within its lifetime, finite positions, coordinates within ±29,999,984, and a target
     * inside the level border.
     */
    private boolean validCoordinateResume() {
        class_2338 target = this.coordinateTarget();
        if (!(this.method_37908() instanceof class_3218 world)
                || !world.method_8503().method_3806()
                || world.method_27983() != class_1937.field_25179
                || !this.profile().coordinateGuided() || target == null
                || this.lifeTicks > CONFIG.coordinateLifetimeTicks) return false;
        if (!Double.isFinite(this.method_23317()) || !Double.isFinite(this.method_23318())
                || !Double.isFinite(this.method_23321())
                || !Double.isFinite(this.launchPosition.field_1352)
                || !Double.isFinite(this.launchPosition.field_1351)
                || !Double.isFinite(this.launchPosition.field_1350)
                || Math.abs(this.method_23317()) > 29_999_984.0
                || Math.abs(this.method_23321()) > 29_999_984.0
                || !world.method_8621().method_11952(target)) return false;
        // Current distance from launch must be within the in-flight range limit, and the target
        // within coordinateMaxRange plus 2 of the launch point.
        double limit = CONFIG.coordinateMaxRange * 1.5 + world.method_31600();
        return this.method_19538().method_1025(this.launchPosition) <= limit * limit
                && target.method_46558().method_1025(this.launchPosition)
                        <= square(CONFIG.coordinateMaxRange + 2.0);
    }

    private static double square(double value) { return value * value; }
    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
