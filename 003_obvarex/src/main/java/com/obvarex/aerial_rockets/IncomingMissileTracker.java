/*
 * Finds the most urgent guided missile locked onto a vehicle and turns it into warning data:
 * distance, bearing from the vehicle's heading, seconds to impact, closing speed, missile count
 * and a suggested countermeasure. findPriority returns a cached result while the vehicle's
 * tickCount is unchanged. Otherwise scan queries nearby rockets, assess measures each one, and
 * urgency ranks them. The cache is shared static state guarded by the class lock, which clear also
 * takes.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * Builds pilot-facing warning data from guided missiles targeting a vehicle.
 * This class is only a read-only range-bounded query cached once per vehicle
 * per entity tick.
 */
public final class IncomingMissileTracker
{
    private static final SideScopedCache<VehicleEntity, CachedThreat> CACHE = new SideScopedCache<>();

    private IncomingMissileTracker() {}

    public static synchronized Threat findPriority(VehicleEntity vehicle)
    {
        CachedThreat cached = CACHE.on(vehicle.method_37908().field_9236).get(vehicle);
        // A cached null threat is reused as well, because only the CachedThreat wrapper is
        // checked, so a tick with no missiles is scanned only once.
        if (cached != null && cached.vehicleTick() == vehicle.field_6012) {
            return cached.threat();
        }

        Threat threat = scan(vehicle);
        CACHE.on(vehicle.method_37908().field_9236).put(vehicle, new CachedThreat(vehicle.field_6012, threat));
        return threat;
    }

    private static Threat scan(VehicleEntity vehicle)
    {
        double range = AerialRocketsAddon.CONFIG.incomingWarningRange;
        // The vehicle box grows by the configured range on every axis, so the search volume is a
        // box rather than a sphere and its corners reach beyond range.
        class_238 search = vehicle.method_5829().method_1014(range);
        // Only live guided rockets whose target id equals this vehicle's id count, so unguided and
        // coordinate rockets never appear.
        List<RocketEntity> missiles = vehicle.method_37908().method_8390(
            RocketEntity.class,
            search,
            rocket -> !rocket.method_31481() && rocket.profile().guided() && rocket.targetEntityId() == vehicle.method_5628()
        );

        // The lowest urgency wins and ties go to the nearer missile; with no matches the result is
        // null.
        return missiles.stream()
            .map(missile -> assess(vehicle, missile, missiles.size()))
            .min(Comparator.comparingDouble(IncomingMissileTracker::urgency).thenComparingDouble(Threat::distance))
            .orElse(null);
    }

    private static Threat assess(VehicleEntity vehicle, RocketEntity missile, int threatCount)
    {
        class_243 toMissile = missile.method_19538().method_1020(vehicle.method_19538());
        double distance = toMissile.method_1033();

        Vector3f rawForward = vehicle.getForwardDirection();
        Vector3f rawRight = vehicle.getRightDirection();
        class_243 forward = new class_243(rawForward.x(), rawForward.y(), rawForward.z()).method_1029();
        class_243 right = new class_243(rawRight.x(), rawRight.y(), rawRight.z()).method_1029();
        class_243 direction = distance > 1.0e-3 ? toMissile.method_1021(1.0 / distance) : class_243.field_1353;
        // The bearing is 0 degrees dead ahead, positive toward the vehicle's right and ±180
        // behind, because atan2 takes the right component over the forward one.
        double bearing = Math.toDegrees(Math.atan2(direction.method_1026(right), direction.method_1026(forward)));

        class_243 relativeVelocity = missile.method_18798().method_1020(vehicle.method_18798());
        // Only approach counts: a receding missile gives zero rather than a negative speed.
        double closingPerTick = Math.max(0.0, -relativeVelocity.method_1026(direction));
        // Ticks to impact divided by 20 gives seconds; for example, 200 blocks closing at 2 blocks
        // per tick is 100 ticks, or 5 seconds. Below 0.01 blocks per tick the time is unbounded.
        double timeToImpact = closingPerTick > 1.0e-2
            ? (distance / closingPerTick) / 20.0
            : Double.POSITIVE_INFINITY;

        // scan passes only guided missiles, so the NONE branch is never reached from there.
        CountermeasureEntity.CountermeasureKind defense = switch (missile.profile().targetingProfile()) {
            case AIRCRAFT_ONLY -> CountermeasureEntity.CountermeasureKind.FLARE;
            case GENERAL_ENTITY, PLAYER_ONLY -> CountermeasureEntity.CountermeasureKind.CHAFF;
            case NONE -> null;
        };

        // Time to impact is capped at 99 seconds, which turns the infinite case into 99, and
        // closing speed is converted to blocks per second.
        return new Threat(
            missile,
            missile.profile(),
            distance,
            bearing,
            Math.min(99.0, timeToImpact),
            closingPerTick * 20.0,
            threatCount,
            defense
        );
    }

    /**
     * A missile with a time under 99 seconds ranks by that time. A capped missile scores above 100
     * by distance, so 300 blocks scores 115, and any closing missile outranks every non-closing
     * one.
     */
    private static double urgency(Threat threat)
    {
        if (!Double.isFinite(threat.timeToImpactSeconds()) || threat.timeToImpactSeconds() >= 99.0) {
            return 100.0 + threat.distance() / 20.0;
        }
        return threat.timeToImpactSeconds();
    }

    public static void clear(VehicleEntity vehicle)
    {
        // This locks the class object, the same monitor the static synchronized findPriority uses,
        // so a removal cannot interleave with a lookup.
        synchronized (IncomingMissileTracker.class) {
            CACHE.on(vehicle.method_37908().field_9236).remove(vehicle);
        }
    }

    public record Threat(
        RocketEntity missile,
        MissileProfile profile,
        double distance,
        double bearingDegrees,
        double timeToImpactSeconds,
        double closingSpeedBlocksPerSecond,
        int threatCount,
        CountermeasureEntity.CountermeasureKind recommendedCountermeasure
    )
    {
        public String seekerLabel()
        {
            return switch (profile.targetingProfile()) {
                case AIRCRAFT_ONLY -> "AIRCRAFT";
                case GENERAL_ENTITY -> "ENTITY";
                case PLAYER_ONLY -> "PLAYER";
                case NONE -> "UNKNOWN";
            };
        }
    }

    private record CachedThreat(int vehicleTick, Threat threat) {}
}
