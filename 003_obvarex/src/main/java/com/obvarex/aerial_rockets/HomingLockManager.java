/*
 * Maintains guided-missile target locks per vehicle and missile profile, keeping one LockState per
 * vehicle on each side of a SideScopedCache. update does its work at most once per field_6012 value.
 * It keeps or replaces the target through HomingTargeting, grows lock quality while the target is
 * visible and holds it through short losses. It then turns the result into an immutable
 * LockSnapshot whose phase drives canLaunch and the audio cues. selectTarget swaps in an explicit
 * choice, and acceptServerSnapshot installs external values that update returns unchanged for up
 * to 10 ticks. Every public method is synchronized because they all share the cache.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.lang.ref.WeakReference;
import java.util.EnumMap;

import net.minecraft.class_1297;

public final class HomingLockManager {
    private static final SideScopedCache<VehicleEntity, LockState> LOCKS = new SideScopedCache<>();
    /**
     * Holds one SEARCHING snapshot per profile, filled for every enum value in the static block.
     * It is returned instead of allocating a new snapshot whenever there is no state or no target.
     */
    private static final EnumMap<MissileProfile, LockSnapshot> EMPTY =
            new EnumMap<>(MissileProfile.class);

    static {
        for (MissileProfile profile : MissileProfile.values()) {
            EMPTY.put(profile, new LockSnapshot(
                    null, 0.0F, 0.0F, 0.0F, LockPhase.SEARCHING, profile));
        }
    }

    private HomingLockManager() {
    }

    public static synchronized LockSnapshot update(VehicleEntity source, MissileProfile profile) {
        // A null state means there is no usable controller or the profile is unguided.
        LockState state = state(source, profile);
        if (state == null) {
            return EMPTY.get(profile);
        }
        int sourceAge = source.field_6012;
        // When field_9236 is set and an accepted snapshot is held, that snapshot wins for 10 ticks.
        // For example, one accepted at tick 200 is returned through tick 210; at tick 211 it is
        // dropped and local computation resumes.
        if (source.method_37908().field_9236 && state.authoritativeAge != Integer.MIN_VALUE) {
            if (sourceAge - state.authoritativeAge <= 10) {
                return authoritativeSnapshot(state, profile);
            }
            state.authoritativeAge = Integer.MIN_VALUE;
        }
        // A second call within the same tick returns the cached result, so gain and decay are
        // applied at most once per tick.
        if (state.lastSourceAge == sourceAge) {
            return snapshot(state, profile);
        }
        state.lastSourceAge = sourceAge;

        class_1297 previousTarget = state.target();
        class_1297 candidate = previousTarget;
        // The current target is kept while it is retainable; otherwise a fresh search runs.
        if (candidate != null && !HomingTargeting.isTargetRetainable(source, candidate, profile)) {
            candidate = null;
        }
        if (candidate == null) {
            candidate = HomingTargeting.findTarget(source, profile);
        }
        // A kept target must pass the trackable test, while a newly found target must pass the
        // stricter-looking eligible test.
        boolean continuingTrack = candidate != null && candidate == previousTarget;
        boolean visible = candidate != null && (continuingTrack
                ? HomingTargeting.isTargetTrackable(source, candidate, profile)
                : HomingTargeting.isTargetEligible(source, candidate, profile));
        if (visible) {
            // Reacquiring after a gap restores part of the last visible quality. For example, 0.8
            // with a retention of 0.5 lifts quality to at least 0.4.
            if (state.invisibleTicks > 0) {
                state.quality = Math.max(state.quality, state.lastVisibleQuality
                        * (float) AerialRocketsAddon.CONFIG.lockReacquireRetention);
            }
            state.invisibleTicks = 0;
        } else if (candidate != null) {
            // Past the grace window a new search runs. Whatever it finds is treated as visible for
            // this tick, and the hidden counter restarts.
            state.invisibleTicks++;
            if (state.invisibleTicks > AerialRocketsAddon.CONFIG.lockVisibilityGraceTicks) {
                candidate = HomingTargeting.findTarget(source, profile);
                continuingTrack = candidate != null && candidate == previousTarget;
                visible = candidate != null;
                state.invisibleTicks = 0;
            }
        } else {
            state.invisibleTicks = 0;
        }

        // Any switch of target, including to null, zeroes quality, signal and the hold flags
        // through resetTrack.
        if (candidate != previousTarget) {
            resetTrack(state, candidate);
        }
        // With nothing to track, quality decays by lockDecayPerTick, floored at zero, and the
        // empty snapshot is returned.
        if (candidate == null) {
            state.signal = 0.0F;
            state.quality = Math.max(0.0F,
                    state.quality - (float) AerialRocketsAddon.CONFIG.lockDecayPerTick);
            return EMPTY.get(profile);
        }
        // Hold-on-slip keeps an AIRCRAFT_ONLY lock on a VehicleEntity through a brief loss. It
        // requires the same target, already at launch quality with signal or an earlier hold,
        // hidden for 1 to min(5, grace) ticks, and still in line of sight.
        state.heldOnSlip = !visible && continuingTrack
                && aircraftGameTarget(candidate, profile)
                && (state.signal > 0.0F || state.heldOnSlip)
                && state.quality >= AerialRocketsAddon.CONFIG.minimumLaunchQuality
                && state.invisibleTicks > 0
                && state.invisibleTicks <= Math.min(5,
                        AerialRocketsAddon.CONFIG.lockVisibilityGraceTicks)
                && HomingTargeting.hasLineOfSight(source, candidate);
        // Signal comes from the tracking measure for a kept target and the visible measure for a
        // new one, and it is zero while the target is hidden.
        state.signal = visible
                ? (float) (continuingTrack
                ? HomingTargeting.trackingSignalQuality(source, candidate, profile)
                : HomingTargeting.visibleSignalQuality(source, candidate, profile))
                : 0.0F;
        if (!visible) {
            // While invisibleTicks stays within the grace window the factor is 0, so a hidden
            // target's quality is held rather than decayed.
            float decayFactor = state.invisibleTicks > AerialRocketsAddon.CONFIG.lockVisibilityGraceTicks
                    ? 0.35F
                    : 0.0F;
            state.quality = Math.max(0.0F,
                    state.quality - (float) AerialRocketsAddon.CONFIG.lockDecayPerTick * decayFactor);
        } else {
            double baseGain = switch (profile.targetingProfile()) {
                case GENERAL_ENTITY, PLAYER_ONLY -> AerialRocketsAddon.CONFIG.entityLockGainPerTick();
                case AIRCRAFT_ONLY, NONE -> AerialRocketsAddon.CONFIG.lockGainPerTick;
            };
            // Gain scales from 45% of the base at zero signal to 100% at full signal. It is then
            // multiplied by 1.12 from quality 0.30 and by 1.08 from 72% of minimumLaunchQuality.
            // For example, base 0.02, signal 0.6, quality 0.5 and a minimum of 0.6 give 0.0156 ×
            // 1.12 × 1.08 ≈ 0.0189.
            double signalGain = baseGain
                    * (0.45D + state.signal * 0.55D);
            if (state.quality >= 0.30F) {
                signalGain *= 1.12D;
            }
            if (state.quality >= AerialRocketsAddon.CONFIG.minimumLaunchQuality * 0.72D) {
                signalGain *= 1.08D;
            }
            state.quality = Math.min(1.0F, state.quality + (float) signalGain);
            // Remembered so that a later reacquisition can restore part of it.
            state.lastVisibleQuality = state.quality;
        }

        return snapshot(state, profile);
    }

    /**
     * Replaces the automatic target with an explicit choice; an absent or ineligible target clears
     * the track instead.
     */
    public static synchronized void selectTarget(VehicleEntity source, MissileProfile profile, class_1297 target) {
        if (!profile.guided()) {
            return;
        }
        LockState state = state(source, profile);
        if (state == null) {
            return;
        }
        class_1297 acceptedTarget = present(source, target)
                && HomingTargeting.isTargetEligible(source, target, profile)
                ? target
                : null;
        // Drops any accepted-snapshot override, so the next update computes from this choice.
        state.authoritativeAge = Integer.MIN_VALUE;
        if (acceptedTarget != state.target()) {
            resetTrack(state, acceptedTarget);
        }
        // Gives a one-time head start for aircraft targets by raising quality to at least 30% of
        // minimumLaunchQuality (0.24 at 0.8). selectionCredit blocks a repeat until resetTrack
        // clears it.
        if (aircraftGameTarget(acceptedTarget, profile) && !state.selectionCredit) {
            state.selectionCredit = true;
            state.quality = Math.max(state.quality,
                    (float) (0.30D * AerialRocketsAddon.CONFIG.minimumLaunchQuality));
        }
    }

    private static boolean aircraftGameTarget(class_1297 target, MissileProfile profile) {
        return target instanceof VehicleEntity
                && profile.targetingProfile() == TargetingProfile.AIRCRAFT_ONLY;
    }

    /**
     * A locked snapshot may fire if its target is still trackable. Failing that, it may fire if
     * the live state is holding the same target on slip and that target is still retainable and in
     * line of sight.
     */
    static synchronized boolean canLaunch(
            VehicleEntity source,
            MissileProfile profile,
            LockSnapshot lock
    ) {
        if (!lock.locked()) {
            return false;
        }
        if (HomingTargeting.isTargetTrackable(source, lock.target(), profile)) {
            return true;
        }
        LockState current = state(source, profile);
        return current != null
                && current.heldOnSlip
                && current.target() == lock.target()
                && HomingTargeting.isTargetRetainable(source, lock.target(), profile)
                && HomingTargeting.hasLineOfSight(source, lock.target());
    }

    /**
     * Clears every track-specific value; the target is held through a WeakReference, so the lock
     * does not keep it reachable.
     */
    private static void resetTrack(LockState state, class_1297 target) {
        state.heldOnSlip = false;
        state.selectionCredit = false;
        state.reference = target == null ? null : new WeakReference<>(target);
        state.quality = 0.0F;
        state.lastVisibleQuality = 0.0F;
        state.signal = 0.0F;
        state.invisibleTicks = 0;
    }

    public static synchronized class_1297 selectedTarget(VehicleEntity source, MissileProfile profile) {
        LockState state = state(source, profile);
        return state == null ? null : state.target();
    }

    /**
     * Applies values only when source.method_37908().field_9236 is set; otherwise the call does nothing.
     */
    public static synchronized void acceptServerSnapshot(
            VehicleEntity source,
            MissileProfile profile,
            class_1297 target,
            float quality,
            float signal,
            float progress,
            LockPhase phase
    ) {
        if (!source.method_37908().field_9236) {
            return;
        }
        LockState state = state(source, profile);
        if (state == null) {
            return;
        }
        // The target is checked again locally; if it is absent or not retainable, the incoming
        // values are replaced by an empty SEARCHING snapshot.
        if (!present(source, target)
                || !HomingTargeting.isTargetRetainable(source, target, profile)) {
            target = null;
            quality = 0.0F;
            signal = 0.0F;
            progress = 0.0F;
            phase = LockPhase.SEARCHING;
        }
        if (target != state.target()) {
            resetTrack(state, target);
        }
        state.quality = quality;
        state.signal = signal;
        // A positive signal counts as a sighting, refreshing the reacquire baseline and clearing
        // the hidden counter.
        if (signal > 0.0F) {
            state.lastVisibleQuality = quality;
            state.invisibleTicks = 0;
        }
        state.authoritativeProgress = progress;
        state.authoritativePhase = phase;
        // Stamping both ages starts the 10-tick override window in update and marks this tick as
        // already computed.
        state.authoritativeAge = source.field_6012;
        state.lastSourceAge = source.field_6012;
    }

    public static synchronized void clear(VehicleEntity source) {
        LOCKS.on(source.method_37908().field_9236).remove(source);
    }

    /**
     * Looks up or rebuilds the vehicle's state. A missing or absent controller, or a source that
     * is method_31481(), deletes the entry; an unguided profile returns null but leaves the entry in
     * place.
     */
    private static LockState state(VehicleEntity source, MissileProfile profile) {
        SideScopedCache.Entries<VehicleEntity, LockState> side =
                LOCKS.on(source.method_37908().field_9236);
        class_1297 controller = source.method_5642();
        if (controller == null || source.method_31481() || !present(source, controller)) {
            side.remove(source);
            return null;
        }
        if (!profile.guided()) {
            return null;
        }

        LockState state = side.get(source);
        // State survives only if it was looked up on this tick or the previous one, with the same
        // profile, controller and method_37908(). For example, a last access at 100 and a current tick
        // of 102 give an elapsed value of 2 and a fresh state, as does a counter that went
        // backwards.
        long elapsed = state == null ? 0L : (long) source.field_6012 - state.lastAccess;
        if (state == null || state.profile != profile
                || state.controller.get() != controller
                || state.level.get() != source.method_37908()
                || elapsed < 0L || elapsed > 1L) {
            state = new LockState(controller, profile);
            side.put(source, state);
        } else if (state.reference != null && !present(source, state.target())) {
            resetTrack(state, null);
            state.authoritativeAge = Integer.MIN_VALUE;
        }
        state.lastAccess = source.field_6012;
        return state;
    }

    private static boolean present(VehicleEntity source, class_1297 entity) {
        return entity != null && !entity.method_31481() && entity.method_5805()
                && entity.method_37908() == source.method_37908();
    }

    private static LockSnapshot snapshot(LockState state, MissileProfile profile) {
        float launchThreshold = (float) AerialRocketsAddon.CONFIG.minimumLaunchQuality;
        class_1297 target = state.target();
        if (target == null) {
            return EMPTY.get(profile);
        }
        // LOCKED needs launch quality plus either live signal or a hold on slip. Otherwise quality
        // under 0.30 is ACQUIRING, and anything higher is TRACKING, even above the threshold when
        // there is no signal.
        LockPhase phase = state.quality >= launchThreshold && (state.signal > 0.0F
                || state.heldOnSlip)
                ? LockPhase.LOCKED
                : state.quality < 0.30F ? LockPhase.ACQUIRING : LockPhase.TRACKING;
        // Progress is quality relative to the launch threshold, capped at 1; for example, 0.4
        // against a threshold of 0.8 gives 0.5.
        float progress = Math.min(1.0F, state.quality / launchThreshold);
        return new LockSnapshot(target, state.quality, state.signal, progress, phase, profile);
    }

    /**
     * Reports the accepted phase and progress, while quality and signal were already copied into
     * the state by acceptServerSnapshot.
     */
    private static LockSnapshot authoritativeSnapshot(LockState state, MissileProfile profile) {
        class_1297 target = state.target();
        return target == null ? EMPTY.get(profile) : new LockSnapshot(
                target,
                state.quality,
                state.signal,
                state.authoritativeProgress,
                state.authoritativePhase,
                profile);
    }

    public enum LockPhase {
        SEARCHING,
        ACQUIRING,
        TRACKING,
        LOCKED
    }

    public record LockSnapshot(
            class_1297 target,
            float quality,
            float signal,
            float progress,
            LockPhase phase,
            MissileProfile profile
    ) {
        /**
         * Also requires a target, so a LOCKED phase alone is not enough.
         */
        public boolean locked() {
            return phase == LockPhase.LOCKED && target != null;
        }
    }

    private static final class LockState {
        final WeakReference<class_1297> controller;
        /**
         * Held weakly and compared by identity in state() to notice a change of controller or of
         * its method_37908().
         */
        final WeakReference<Object> level;
        final MissileProfile profile;
        private WeakReference<class_1297> reference;
        /**
         * The field_6012 value of the last state() lookup; a gap of more than one tick discards the
         * state.
         */
        int lastAccess;
        private float quality;
        private boolean heldOnSlip;
        private boolean selectionCredit;
        private float signal;
        /**
         * Integer.MIN_VALUE means update has not run yet for this state.
         */
        private int lastSourceAge = Integer.MIN_VALUE;

        private float authoritativeProgress;
        private LockPhase authoritativePhase = LockPhase.SEARCHING;
        /**
         * Integer.MIN_VALUE means no accepted-snapshot override is active.
         */
        private int authoritativeAge = Integer.MIN_VALUE;

        /**
         * Counts consecutive updates in which the target was present but not visible.
         */
        private int invisibleTicks;
        private float lastVisibleQuality;

        LockState(class_1297 controller, MissileProfile profile) {
            this.controller = new WeakReference<>(controller);
            this.level = new WeakReference<>(controller.method_37908());
            this.profile = profile;
        }

        class_1297 target() {
            return reference == null ? null : reference.get();
        }
    }
}
