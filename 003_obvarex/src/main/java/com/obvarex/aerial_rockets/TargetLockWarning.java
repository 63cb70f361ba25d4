/*
 * Holds client-side lock warnings, one per pair of target and source vehicle ids, and reports the
 * most pressing warning for a vehicle. Every entry point first advances the store with the current
 * client level and its game time. That call clears everything when the level changes or is absent
 * and drops expired warnings. Updates come in through accept, and readers call current.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_310;

/** Display-only client state for warnings when inbound guidance acquires a vehicle. */
public final class TargetLockWarning {
    private static final Store WARNINGS = new Store();

    private TargetLockWarning() { }

    public static synchronized void accept(int targetVehicle, int sourceVehicle,
            MissileProfile profile, HomingLockManager.LockPhase phase, float signalStrength) {
        var level = class_310.method_1551().field_1687;
        // With no level, time 0 is used only for the clearing step, and the update is dropped.
        long now = level == null ? 0 : level.method_8510();
        WARNINGS.advance(level, now);
        if (level != null) WARNINGS.accept(targetVehicle, sourceVehicle, profile, phase, signalStrength, now);
    }

    public static synchronized Warning current(VehicleEntity vehicle) {
        var level = class_310.method_1551().field_1687;
        WARNINGS.advance(level, level == null ? 0 : level.method_8510());
        // A vehicle from a level other than the current client level gets null.
        return level == null || vehicle.method_37908() != level ? null : WARNINGS.current(vehicle.method_5628());
    }

    static synchronized void tick() {
        var level = class_310.method_1551().field_1687;
        WARNINGS.advance(level, level == null ? 0 : level.method_8510());
    }

    /** Level-scoped, expiring multi-warning state that can be checked without Minecraft. */
    static final class Store {
        private record Key(int target, int source) { }

        private final Map<Key, Warning> entries = new HashMap<>();
        /**
         * The level is held through a weak reference, so the store does not keep an old level
         * reachable.
         */
        private WeakReference<Object> world = new WeakReference<>(null);

        void advance(Object level, long now) {
            // A different level object, or no level, clears all warnings before the expiry pass.
            if (world.get() != level || level == null) {
                entries.clear();
                if (world.get() != level) world = new WeakReference<>(level);
            }
            // Expiry is inclusive: a warning with expiresAt 112 is removed at time 112.
            entries.values().removeIf(warning -> warning.expiresAt() <= now);
        }

        void accept(int target, int source, MissileProfile profile,
                HomingLockManager.LockPhase phase, float signalStrength, long now) {
            var key = new Key(target, source);
            // SEARCHING removes that pair's warning; any other phase replaces it with one that
            // lasts 12 ticks from now.
            if (phase == HomingLockManager.LockPhase.SEARCHING) entries.remove(key);
            else entries.put(key, new Warning(source, profile, phase, signalStrength, now + 12));
        }

        /**
         * Chooses among this target's warnings by the highest phase ordinal, then the latest
         * expiry, then the lowest source id, so the result does not depend on map order.
         */
        Warning current(int target) {
            Warning best = null;
            for (var entry : entries.entrySet()) {
                if (entry.getKey().target() != target) continue;
                var candidate = entry.getValue();
                if (best == null || candidate.phase().ordinal() > best.phase().ordinal()
                        || candidate.phase() == best.phase()
                        && (candidate.expiresAt() > best.expiresAt()
                           || candidate.expiresAt() == best.expiresAt() && candidate.sourceVehicleId() < best.sourceVehicleId()))
                    best = candidate;
            }
            return best;
        }
    }

    public record Warning(int sourceVehicleId, MissileProfile profile, HomingLockManager.LockPhase phase,
            float signalStrength, long expiresAt) { }
}
