/*
 * Finds, on the client, the youngest guided rocket whose source vehicle id matches a given
 * vehicle. It condenses that rocket into a Snapshot of profile, motor phase, seeker state, target
 * distance and estimated seconds to target. Results, including a miss, are kept per vehicle and
 * reused while the vehicle's field_6012 counter has advanced by fewer than 3, so repeated calls
 * skip the world search.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_310;

/**
 * Client-side telemetry for the newest guided missile launched by a vehicle. Results are cached per
 * vehicle for a few ticks.
 */
public final class MissileTelemetry {
    /**
     * Weak keys let an entry disappear once its vehicle is no longer strongly referenced, and the
     * synchronized latest guards all access.
     */
    private static final Map<InventoryVehicleEntity, CachedSnapshot> CACHE = new WeakHashMap<>();

    private MissileTelemetry() {
    }

    public static synchronized Snapshot latest(InventoryVehicleEntity source) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            // With no client world there is nothing to search, and this return is not cached.
            return null;
        }
        CachedSnapshot cached = CACHE.get(source);
        // An entry stored at counter 100 is reused at 101 and 102 and refreshed at 103.
        if (cached != null && source.field_6012 - cached.vehicleTick() < 3) {
            return cached.snapshot();
        }
        // Searches a box around the vehicle grown by the configured max range plus 32. It keeps
        // guided rockets with a matching source id for which method_31481 is false, and the
        // smallest ageTicks wins.
        RocketEntity rocket = client.field_1687.method_8390(RocketEntity.class,
                        source.method_5829().method_1014(AerialRocketsAddon.CONFIG.maxRange + 32.0),
                        candidate -> candidate.sourceVehicleId() == source.method_5628() && candidate.profile().guided()
                                && !candidate.method_31481()
                )
                .stream()
                .min(Comparator.comparingInt(RocketEntity::ageTicks))
                .orElse(null);
        if (rocket == null) {
            // The miss is cached too, so a vehicle with no missile is searched at most once per 3
            // counter steps.
            CACHE.put(source, new CachedSnapshot(source.field_6012, null));
            return null;
        }
        class_1297 target = rocket.targetEntityId() < 0 ? null : client.field_1687.method_8469(rocket.targetEntityId());
        // -1 marks an unknown target, whether the rocket's target id is negative or the id
        // resolves to no entity.
        double distance = target == null ? -1.0 : rocket.method_5739(target);
        double speed = rocket.method_18798().method_1033();
        // Distance over speed counts ticks, and dividing by 20 turns ticks into seconds: 60 at 3
        // per tick is 20 ticks, or 1.0 second. The result stays -1 with no target or a speed under
        // 0.01, which avoids dividing by nearly zero.
        double seconds = distance < 0.0 || speed < 0.01 ? -1.0 : (distance / speed) / 20.0;
        Snapshot snapshot = new Snapshot(rocket.profile(), rocket.motorPhase(), rocket.seekerState(), distance, seconds);
        CACHE.put(source, new CachedSnapshot(source.field_6012, snapshot));
        return snapshot;
    }

    private record CachedSnapshot(int vehicleTick, Snapshot snapshot) {
    }

    /**
     * @param distance negative when no target is known.
     */
    public record Snapshot(MissileProfile profile, RocketEntity.MotorPhase motorPhase,
                           RocketEntity.SeekerState seekerState, double distance,
                           double timeToTargetSeconds) {
    }
}
