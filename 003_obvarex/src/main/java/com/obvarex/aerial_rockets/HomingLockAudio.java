/*
 * Plays audio cues for a vehicle: seeker beeps while a guided lock builds, a repeating missile
 * warning while a threat is reported, and a tracking warning driven by TargetLockWarning. All
 * timing is static state bound to one active vehicle, held weakly. Every public update first calls
 * activate, which wipes the timers when the vehicle changes, so one aircraft's cadence never
 * delays another's. Cues repeat on tick intervals measured from the vehicle's field_6012 counter,
 * with Long.MIN_VALUE as the "never played" sentinel. Every sound goes through play, which scales
 * it by the cue volume preference.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.lang.ref.WeakReference;

import net.minecraft.class_310;
import net.minecraft.class_1109;
import net.minecraft.class_3414;

public final class HomingLockAudio {
    private static WeakReference<VehicleEntity> activeVehicle = new WeakReference<>(null);
    private static final SeekerCadence SEEKER = new SeekerCadence();
    private static long lastWarningTick = Long.MIN_VALUE;
    private static long lastTrackingWarningTick = Long.MIN_VALUE;
    private static HomingLockManager.LockPhase previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;

    private HomingLockAudio() {
    }

    public static void update(VehicleEntity vehicle, HomingLockManager.LockSnapshot lock) {
        activate(vehicle);
        // No target, or a SEARCHING phase, silences the seeker and resets its cadence, so the next
        // acquisition beeps at once.
        if (lock.target() == null || lock.phase() == HomingLockManager.LockPhase.SEARCHING) {
            clearSeeker();
            return;
        }

        // The interval is in ticks: ACQUIRING repeats every 18 and LOCKED every 32. TRACKING
        // speeds up with progress; for example, progress 0.5 gives 15 - round(3.5) = 11, and full
        // progress reaches the floor of 8.
        int interval = switch (lock.phase()) {
            case ACQUIRING -> 18;
            case TRACKING -> Math.max(8, 15 - Math.round(lock.progress() * 7.0F));
            case LOCKED -> 32;
            default -> Integer.MAX_VALUE;
        };
        if (SEEKER.shouldPlay(
                lock.profile(),
                lock.target().method_5628(),
                lock.phase(),
                vehicle.field_6012,
                interval
        )) {
            // LOCKED plays the lock tone. Other phases beep with a pitch rising from 0.78 at zero
            // progress to 1.12 at full, for example 0.95 at progress 0.5.
            if (lock.phase() == HomingLockManager.LockPhase.LOCKED) {
                play(AerialRocketsAddon.LOCK_TONE.get(), 0.34F, 1.12F);
            } else {
                float pitch = 0.78F + lock.progress() * 0.34F;
                play(AerialRocketsAddon.LOCK_BEEP.get(), 0.44F, pitch);
            }
        }
    }

    public static void updateWarning(VehicleEntity vehicle, IncomingMissileTracker.Threat threat) {
        activate(vehicle);
        // Resetting on a null threat makes the next threat sound immediately instead of waiting
        // out the old interval.
        if (threat == null) {
            lastWarningTick = Long.MIN_VALUE;
            return;
        }
        long tick = vehicle.field_6012;
        // Under two seconds to impact, the warning repeats every 7 ticks instead of 14 and plays
        // at a higher pitch.
        boolean urgent = threat.timeToImpactSeconds() < 2.0D;
        int interval = urgent ? 7 : 14;
        // The sentinel is tested first because subtracting Long.MIN_VALUE from a tick would
        // overflow.
        if (lastWarningTick == Long.MIN_VALUE || tick - lastWarningTick >= interval) {
            play(AerialRocketsAddon.MISSILE_WARNING.get(), 0.68F, urgent ? 1.24F : 0.90F);
            lastWarningTick = tick;
        }
    }

    public static void updateTrackingWarning(
            VehicleEntity vehicle,
            TargetLockWarning.Warning warning
    ) {
        activate(vehicle);
        // Forgetting the phase makes the next warning whose phase is not SEARCHING count as
        // changed, so it sounds immediately.
        if (warning == null) {
            previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;
            return;
        }

        long tick = vehicle.field_6012;
        // A phase change sounds at once regardless of the interval. Otherwise the cue repeats
        // every 18 ticks when LOCKED and every 34 ticks in other phases.
        boolean changed = warning.phase() != previousTrackingPhase;
        int interval = warning.phase() == HomingLockManager.LockPhase.LOCKED ? 18 : 34;
        if (changed || lastTrackingWarningTick == Long.MIN_VALUE
                || tick - lastTrackingWarningTick >= interval) {
            float pitch = warning.phase() == HomingLockManager.LockPhase.LOCKED ? 1.18F : 0.82F;
            play(AerialRocketsAddon.TRACKING_WARNING.get(), 0.54F, pitch);
            lastTrackingWarningTick = tick;
        }
        // The phase is stored after the check, so the change test always compares against the
        // previous call.
        previousTrackingPhase = warning.phase();
    }

    /**
     * Delegates to activate with null, which resets the timers only if some vehicle is still
     * referenced.
     */
    static void clear() {
        activate(null);
    }

    static void clearSeeker() {
        SEEKER.clear();
    }

    private static void activate(VehicleEntity vehicle) {
        // The test compares identity: the same vehicle keeps its timers, and any other vehicle, or
        // null, starts fresh.
        if (activeVehicle.get() == vehicle) {
            return;
        }
        activeVehicle = new WeakReference<>(vehicle);
        clearSeeker();
        lastWarningTick = Long.MIN_VALUE;
        lastTrackingWarningTick = Long.MIN_VALUE;
        previousTrackingPhase = HomingLockManager.LockPhase.SEARCHING;
    }

    /**
     * Decides whether a seeker sound is due, remembering the profile, target id and phase from its
     * previous call.
     */
    static final class SeekerCadence {
        private MissileProfile profile;
        private int targetId;
        private HomingLockManager.LockPhase phase;
        private long lastTick = Long.MIN_VALUE;

        boolean shouldPlay(
                MissileProfile nextProfile,
                int nextTargetId,
                HomingLockManager.LockPhase nextPhase,
                long tick,
                int interval
        ) {
            // A sound is due on any change of profile, target id or phase, on the first call, when
            // the tick runs backwards, or once interval ticks have passed since the last sound.
            boolean due = profile != nextProfile
                    || targetId != nextTargetId
                    || phase != nextPhase
                    || lastTick == Long.MIN_VALUE
                    || tick < lastTick
                    || tick - lastTick >= interval;
            // Identity is always updated, but lastTick moves only when a sound plays, so the
            // interval counts from the last beep rather than the last call.
            profile = nextProfile;
            targetId = nextTargetId;
            phase = nextPhase;
            if (due) {
                lastTick = tick;
            }
            return due;
        }

        /**
         * Nulling profile and restoring the lastTick sentinel make the next shouldPlay call due;
         * targetId is left unchanged.
         */
        void clear() {
            profile = null;
            phase = HomingLockManager.LockPhase.SEARCHING;
            lastTick = Long.MIN_VALUE;
        }
    }

    private static void play(class_3414 sound, float volume, float pitch) {
        // Final gain is volume times cueVolume; for example, 0.44 at a cue volume of 0.5 gives
        // 0.22. A gain of zero or less skips playback entirely.
        float gain = volume * HomingClientPreferences.get().cueVolume;
        if (gain <= 0.0F) {
            return;
        }
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(sound, pitch, gain)
        );
    }
}
