/*
 * Picks, ranks and keeps missile targets for a vehicle by modelling a seeker. The seeker combines
 * a profile check, a range window, an aim cone around the vehicle's forward direction, and rays
 * that stop at blocks. candidates gathers entities in a box around the vehicle, filters them
 * through isWithinSeekerEnvelope and hasLineOfSight, then scores and sorts them ascending, so
 * index 0 is the best; findTarget and cycleTarget both read that list. Once a lock exists,
 * guidance uses isTargetTrackable and trackingSignalQuality, whose gates are wider than
 * acquisition's. Signal quality multiplies distance, aim, signature and stability factors that
 * each lie in 0..1, and line-of-sight results are cached per level for a single tick value.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_7924;
import net.minecraft.class_6862;
import net.minecraft.class_8113;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_8150;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1530;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_3959;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;

import org.joml.Vector3f;

/** Intrinsic seeker physics shared by target selection and guidance. */
public final class HomingTargeting {
    /**
     * Keyed weakly by Level, so a level's cache is dropped once nothing else references that
     * level; every read and write synchronizes on this map.
     */
    private static final Map<class_1937, VisibilityCache> VISIBILITY = new WeakHashMap<>();

    /**
     * Entity types with this tag are rejected in isBaseInvalid, before any profile rule is
     * consulted.
     */
    public static final class_6862<class_1299<?>> TARGET_EXCLUSIONS = class_6862.method_40092(class_7924.field_41266,
            AerialRocketsAddon.id("missile_target_exclusions"));
    /**
     * This tag and the general one both set explicitlyIncluded in matchesTargetProfile; what that
     * flag permits is decided by TargetingProfileRules.
     */
    public static final class_6862<class_1299<?>> GROUND_TARGET_INCLUSIONS = class_6862.method_40092(class_7924.field_41266,
            AerialRocketsAddon.id("ground_missile_targets"));
    public static final class_6862<class_1299<?>> GENERAL_TARGET_INCLUSIONS = class_6862.method_40092(class_7924.field_41266,
            AerialRocketsAddon.id("general_entity_targets"));
    /**
     * Makes tagged entity types count as aircraft in isAircraft, and so also as a mount in
     * isRidingAircraft.
     */
    public static final class_6862<class_1299<?>> AIRCRAFT_TARGET_INCLUSIONS = class_6862.method_40092(class_7924.field_41266,
            AerialRocketsAddon.id("aircraft_targets"));

    private HomingTargeting() { }

    /**
     * Returns the lowest-scoring candidate, or null when no entity passes both the envelope and
     * line-of-sight filters.
     */
    public static class_1297 findTarget(VehicleEntity source, MissileProfile profile) {
        List<class_1297> targets = candidates(source, profile);
        return targets.isEmpty() ? null : targets.get(0);
    }

    /**
     * Rebuilds and rescores the list on every call, then steps one place through it: any negative
     * direction steps back, and zero or positive steps forward.
     */
    public static class_1297 cycleTarget(VehicleEntity source, MissileProfile profile, class_1297 current, int direction) {
        List<class_1297> targets = candidates(source, profile);
        if (targets.isEmpty()) return null;
        int currentIndex = targets.indexOf(current);
        // If the target left the seeker gate, restart from the most plausible candidate.
        if (currentIndex < 0) return targets.get(0);
        // floorMod wraps at both ends: with 3 targets, index 0 stepping back gives floorMod(-1, 3)
        // = 2, and index 2 stepping forward gives 0.
        return targets.get(Math.floorMod(currentIndex + (direction < 0 ? -1 : 1), targets.size()));
    }

    public static List<class_1297> candidates(VehicleEntity source, MissileProfile profile) {
        double range = lockRange(profile);
        // The box is the vehicle's box grown by the lock range on every side; the predicate then
        // does the exact spherical range and cone checks, and isBaseInvalid inside it also rejects
        // the source itself.
        List<class_1297> nearby = source.method_37908().method_8333(source,
                source.method_5829().method_1014(range),
                candidate -> isWithinSeekerEnvelope(source, candidate, profile));
        List<TargetCandidate> scored = new ArrayList<>(nearby.size());
        for (class_1297 target : nearby) {
            // Rays are cast only here, after the cheaper envelope predicate, so only entities
            // already inside range and cone cost a trace.
            if (!hasLineOfSight(source, target)) continue;
            double quality = visibleSignalQuality(source, target, profile);
            double aim = aimQuality(source, target, profile);
            double distance = Math.sqrt(source.method_5858(target));
            // Aim dominates, signal quality breaks ties, and distance
            // remains a minor final term rather than a leading score.
            double score = (1.0 - aim) * 1_800.0
                    + (1.0 - quality) * 420.0
                    + distance / lockRange(profile) * 60.0;
            // Example: aim 0.9, quality 0.5 and a distance of half the lock range score 0.1*1800 +
            // 0.5*420 + 0.5*60 = 180 + 210 + 30 = 420. A tenth of lost aim therefore outweighs any
            // distance difference, and quality itself already includes the aim factor.
            scored.add(new TargetCandidate(target, score));
        }
        // Ascending order puts the best target first; List.sort is stable, so equal scores keep
        // the order the level query returned.
        scored.sort(Comparator.comparingDouble(TargetCandidate::score));
        // Stream.toList gives an unmodifiable list, so callers must copy it before changing it.
        return scored.stream().map(TargetCandidate::target).toList();
    }

    /**
     * Acquisition gate: profile match, at least 4 units away, within lock range and inside the
     * acquisition cone, plus an unobstructed ray.
     */
    public static boolean isTargetEligible(VehicleEntity source, class_1297 target, MissileProfile profile) {
        return isWithinSeekerEnvelope(source, target, profile) && hasLineOfSight(source, target);
    }

    /**
     * Checks only the profile rules, with no range, angle or sight test.
     */
    public static boolean isTargetCategoryValid(VehicleEntity source, class_1297 target, MissileProfile profile) {
        return matchesTargetProfile(source, target, profile);
    }

    public static boolean isTargetTrackable(VehicleEntity source, class_1297 target, MissileProfile profile) {
        // Guidance retains a slightly larger field of view than acquisition so an
        // established lock is not dropped by small rotational jitter.
        return isTargetRetainable(source, target, profile)
                && trackingAimQuality(source, target, profile) > 0.0
                && hasLineOfSight(source, target);
    }

    public static boolean isWithinSeekerEnvelope(VehicleEntity source, class_1297 target, MissileProfile profile) {
        // The range, azimuth/elevation gimbal, and profile category together
        // define what this simulated seeker can see; intrinsic numeric detail is
        // reserved for the continuous tone model below.
        if (!matchesTargetProfile(source, target, profile)) return false;
        double distanceSquared = source.method_5858(target);
        double range = lockRange(profile);
        // The comparisons stay in squared units: 16.0 is a 4-unit minimum, so very close entities
        // are never acquired, and the upper bound is the lock range squared.
        return distanceSquared >= 16.0
                && distanceSquared <= range * range
                && aimQuality(source, target, profile) > 0.0;
    }

    public static boolean isTargetRetainable(VehicleEntity source, class_1297 target, MissileProfile profile) {
        // A wider retention window (slightly extended range, whole forward
        // hemisphere) keeps a saved track during maneuvers. A target behind the
        // aircraft's forward hemisphere still drops.
        if (!matchesTargetProfile(source, target, profile)) return false;
        // An 8% margin: a lock range of 100 keeps an existing track out to 108.
        double retainedRange = lockRange(profile) * 1.08;
        return source.method_5858(target) <= retainedRange * retainedRange
                && isInForwardHemisphere(source, target);
    }

    public static double signalQuality(VehicleEntity source, class_1297 target, MissileProfile profile) {
        // visibleSignalQuality skips the sight test, so this wrapper adds it by returning 0 for
        // any entity that fails eligibility.
        return isTargetEligible(source, target, profile) ? visibleSignalQuality(source, target, profile) : 0.0;
    }

    public static double visibleSignalQuality(VehicleEntity source, class_1297 target, MissileProfile profile) {
        if (!isWithinSeekerEnvelope(source, target, profile)) return 0.0;
        double distanceFactor = distanceFactor(source, target, profile);
        double angleFactor = aimQuality(source, target, profile);
        double stability = trackingStability(source, target);
        double signature = seekerSignature(source, target, profile);
        // Stability only scales the result between 0.72 and 1.0. Example: distance 0.6, aim 0.5,
        // signature 0.8 and stability 0 give 0.6*0.5*0.8*0.72 = 0.1728.
        return clamp(distanceFactor * angleFactor * signature * (0.72 + stability * 0.28), 0.0, 1.0);
    }

    /** Signal quality using the wider tracking gate, for keeping an established lock active. */
    public static double trackingSignalQuality(VehicleEntity source, class_1297 target, MissileProfile profile) {
        if (!isTargetTrackable(source, target, profile)) return 0.0;
        double distanceFactor = distanceFactor(source, target, profile);
        // Uses the widened tracking cone, so this factor stays above zero after the target drifts
        // past the acquisition cone.
        double angleFactor = trackingAimQuality(source, target, profile);
        double stability = trackingStability(source, target);
        double signature = seekerSignature(source, target, profile);
        return clamp(distanceFactor * angleFactor * signature * (0.72 + stability * 0.28), 0.0, 1.0);
    }

    private static double distanceFactor(VehicleEntity source, class_1297 target, MissileProfile profile) {
        double distance = Math.sqrt(source.method_5858(target));
        double factor = clamp(1.0 - distance / lockRange(profile), 0.0, 1.0);
        // The square-root curve keeps the signal high for most of the range and never below 0.2.
        // At half range: sqrt(0.5) ≈ 0.707, giving 0.2 + 0.566 ≈ 0.77; at or beyond range it is
        // 0.2.
        return 0.20 + 0.80 * Math.sqrt(factor);
    }

    /** Line-of-sight check, cached per level and source/target pair for the current game tick. */
    public static boolean hasLineOfSight(class_1297 source, class_1297 target) {
        // Entities in different levels never see each other, and this check returns before
        // touching any cache.
        if (source.method_37908() != target.method_37908()) return false;
        long tick = source.method_37908().method_8510();
        // The source id fills the upper 32 bits and the target id the lower 32. The mask stops a
        // negative target id from sign-extending over the source bits, and (A, B) and (B, A) get
        // different keys.
        long key = ((long) source.method_5628() << 32) ^ (target.method_5628() & 0xffffffffL);
        synchronized (VISIBILITY) {
            VisibilityCache cache = VISIBILITY.computeIfAbsent(source.method_37908(), ignored -> new VisibilityCache());
            // The cache only ever holds results for one tick value; any other value empties it, so
            // no result outlives its tick.
            if (cache.tick != tick) {
                cache.tick = tick;
                cache.results.clear();
            }
            Boolean cached = cache.results.get(key);
            if (cached != null) return cached;

            // The trace runs while the lock is held, so concurrent callers for any level wait for
            // it.
            boolean visible = traceLineOfSight(source, target);
            cache.results.put(key, visible);
            return visible;
        }
    }

    /**
     * Rays stop at block collision shapes and ignore fluids. The first ray that reaches its end
     * point makes the target visible; false only after every start and sample pair is blocked.
     */
    private static boolean traceLineOfSight(class_1297 source, class_1297 target) {
        class_238 sourceBox = source.method_5829();
        class_238 targetBox = target.method_5829();
        class_243 start = sourceBox.method_1005();
        class_243 center = targetBox.method_1005();
        // Living entities and countermeasures use samples bounded by their hitbox,
        // so an arbitrary upper sample cannot make a visibly exposed target
        // unlockable. Other entities use samples with minimum offsets.
        boolean boundedSamples = target instanceof class_1309 || target instanceof CountermeasureEntity;
        // Example: a bounded target with a vertical size of 2 gets samples 0.5 and 0.9 above its
        // centre. An unbounded one with a vertical size of 0.5 gets max(0.4, 0.275) = 0.4 and
        // max(0.8, 0.45) = 0.8, which can lie above its box.
        double verticalSample = boundedSamples
                ? targetBox.method_17940() * 0.25
                : Math.max(0.4, targetBox.method_17940() * 0.55);
        double modelTopSample = boundedSamples
                ? targetBox.method_17940() * 0.45
                : Math.max(0.8, targetBox.method_17940() * 0.9);
        double lateralSample = boundedSamples
                ? Math.min(targetBox.method_17939(), targetBox.method_17941()) * 0.35
                : Math.max(0.35, targetBox.method_17939() * 0.65);
        // Flattening to the horizontal plane makes the side offset perpendicular to the bearing,
        // not to a possibly steep line of sight.
        class_243 horizontal = center.method_1020(start).method_18805(1.0, 0.0, 1.0);
        // (-z, 0, x) is the horizontal bearing turned 90 degrees. When the target is almost
        // straight above or below, that vector is near zero, so the x axis is used instead.
        class_243 lateral = horizontal.method_1027() < 0.0001
                ? new class_243(lateralSample, 0.0, 0.0)
                : new class_243(-horizontal.field_1350, 0.0, horizontal.field_1352).method_1029().method_1021(lateralSample);
        // Five end points: the centre, two points above it, and two side points slightly raised.
        class_243[] samples = new class_243[] {
                center,
                center.method_1031(0.0, verticalSample, 0.0),
                center.method_1031(0.0, modelTopSample, 0.0),
                center.method_1019(lateral).method_1031(0.0, verticalSample * 0.55, 0.0),
                center.method_1020(lateral).method_1031(0.0, verticalSample * 0.55, 0.0)
        };
        // Non-rocket sources also cast from a lifted position so terrain their
        // box rests against cannot block every ray.
        class_243 elevatedStart = start.method_1031(0.0, Math.max(0.35, sourceBox.method_17940() * 0.28), 0.0);
        // Rockets cast only from their centre, for up to 5 rays; every other source adds the
        // lifted start, for up to 10.
        class_243[] rayStarts = source instanceof RocketEntity ? new class_243[] { start } : new class_243[] { start, elevatedStart };
        for (class_243 rayStart : rayStarts) {
            for (class_243 end : samples) {
                class_3959 context = new class_3959(rayStart, end,
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, source);
                class_239 hit = source.method_37908().method_17742(context);
                if (hit.method_17783() == class_239.class_240.field_1333) return true;
            }
        }
        return false;
    }

    /**
     * The switch expression must cover every TargetingProfile constant, so adding one without a
     * case here fails to compile.
     */
    public static double lockRange(MissileProfile profile) {
        return switch (profile.targetingProfile()) {
            case GENERAL_ENTITY, PLAYER_ONLY -> AerialRocketsAddon.CONFIG.entityLockRange();
            case AIRCRAFT_ONLY, NONE -> AerialRocketsAddon.CONFIG.infraredLockRange;
        };
    }

    private static double aimQuality(VehicleEntity source, class_1297 target, MissileProfile profile) {
        double fullAngle = profile.targetingProfile() == TargetingProfile.GENERAL_ENTITY
                || profile.targetingProfile() == TargetingProfile.PLAYER_ONLY
                ? AerialRocketsAddon.CONFIG.entityFieldOfViewDegrees()
                : AerialRocketsAddon.CONFIG.homingFieldOfViewDegrees;
        // The configured field of view is a full cone angle, so it is halved before use.
        return aimQuality(source, target, fullAngle * 0.5);
    }

    /** Hysteresis used for saved-lock retention; acquisition still uses the selector's tighter gate. */
    public static boolean isInForwardHemisphere(VehicleEntity source, class_1297 target) {
        // A positive dot means the target is within 90 degrees of the vehicle's forward direction,
        // whatever the configured field of view.
        return vehicleAimDot(source, target) > 0.0;
    }

    private static double trackingAimQuality(VehicleEntity source, class_1297 target, MissileProfile profile) {
        double fullAngle = profile.targetingProfile() == TargetingProfile.GENERAL_ENTITY
                || profile.targetingProfile() == TargetingProfile.PLAYER_ONLY
                ? AerialRocketsAddon.CONFIG.entityFieldOfViewDegrees()
                : AerialRocketsAddon.CONFIG.homingFieldOfViewDegrees;
        // Example: a 60-degree field of view widens from 30 to 50 degrees; 150 degrees would give
        // 95, which is capped at 86.
        return aimQuality(source, target, Math.min(86.0, fullAngle * 0.5 + 20.0));
    }

    private static double aimQuality(VehicleEntity source, class_1297 target, double halfAngleDegrees) {
        // Azimuth and elevation share the same seeker gimbal: measure one
        // spherical offset from the aircraft attitude, falling off linearly
        // to zero at the edge of the cone.
        double dot = vehicleAimDot(source, target);
        double minimumDot = Math.cos(Math.toRadians(halfAngleDegrees));
        // Example: a 30-degree half-angle gives minimumDot ≈ 0.866; dead ahead (dot 1) scores 1,
        // and dot 0.933 scores about 0.5. The 0.001 floor stops division by zero when the
        // half-angle is near 0.
        return clamp((dot - minimumDot) / Math.max(0.001, 1.0 - minimumDot), 0.0, 1.0);
    }

    /**
     * Cosine between the normalized vehicle forward vector and the direction from the vehicle's
     * box centre to the target's, in -1..1.
     */
    private static double vehicleAimDot(VehicleEntity source, class_1297 target) {
        Vector3f rawForward = source.getForwardDirection();
        class_243 vehicleForward = new class_243(rawForward.x(), rawForward.y(), rawForward.z()).method_1029();
        class_243 toTarget = target.method_5829().method_1005().method_1020(source.method_5829().method_1005());
        if (toTarget.method_1027() < 0.0001) return -1.0; // overlapping centers count as out of view
        return vehicleForward.method_1026(toTarget.method_1029());
    }

    public static double seekerSignature(class_1297 source, class_1297 target, MissileProfile profile) {
        return switch (profile.targetingProfile()) {
            case AIRCRAFT_ONLY -> aircraftSignature(source, target);
            case PLAYER_ONLY -> playerSignature(target);
            case GENERAL_ENTITY -> generalEntitySignature(target);
            // A zero signature makes every signal quality for this profile 0.
            case NONE -> 0.0;
        };
    }

    private static boolean matchesTargetProfile(VehicleEntity source, class_1297 target, MissileProfile profile) {
        // Gathers the facts about the target and lets the profile rules decide
        // whether this seeker may lock it.
        boolean player = target instanceof class_1657;
        boolean explicitlyIncluded = target.method_5864().method_20210(GENERAL_TARGET_INCLUSIONS)
                || target.method_5864().method_20210(GROUND_TARGET_INCLUSIONS);
        // The constructor is positional, so the arguments must follow TargetFacts' component
        // order. The player && guards stop the Player casts from running on other entities.
        TargetingProfileRules.TargetFacts facts = new TargetingProfileRules.TargetFacts(
                player,
                isAircraft(target),
                target instanceof class_1309,
                target instanceof class_1531 || target instanceof class_1530
                        || target instanceof class_8113 || target instanceof class_8150,
                explicitlyIncluded,
                isRidingAircraft(target),
                player && ((class_1657) target).method_7325(),
                player && ((class_1657) target).method_7337(),
                isBaseInvalid(source, target),
                target.method_5668() == source || source.method_5685().contains(target),
                isFriendly(source, target),
                AerialRocketsAddon.CONFIG.friendlyFire);
        return TargetingProfileRules.accepts(profile.targetingProfile(), facts);
    }

    private static boolean isAircraft(class_1297 target) {
        // The tag lets explicitly recognized non-vehicle entities count as aircraft.
        return target instanceof VehicleEntity || target.method_5864().method_20210(AIRCRAFT_TARGET_INCLUSIONS);
    }

    private static boolean isRidingAircraft(class_1297 target) {
        // Walks the whole chain of mounts upward, so a target riding something that itself rides
        // an aircraft still counts.
        for (class_1297 vehicle = target.method_5854(); vehicle != null; vehicle = vehicle.method_5854()) {
            if (isAircraft(vehicle)) return true;
        }
        return false;
    }

    private static boolean isBaseInvalid(VehicleEntity source, class_1297 target) {
        // The general rejections: the source itself, another level, items, experience orbs,
        // projectiles, the exclusion tag, and the listed entity-state checks.
        return target == source || source.method_37908() != target.method_37908()
                || target.method_31481() || !target.method_5805() || target.method_5767()
                || target instanceof class_1542 || target instanceof class_1303 || target instanceof class_1676
                || target.method_5864().method_20210(TARGET_EXCLUSIONS);
    }

    private static boolean isFriendly(VehicleEntity source, class_1297 target) {
        // Allied with the vehicle, or the vehicle's pilot is the target or allied with it; a
        // missing pilot leaves only the vehicle's check.
        if (source.method_5722(target)) return true;
        class_1297 pilot = source.method_5642();
        return pilot != null && (pilot == target || pilot.method_5722(target));
    }

    private static double trackingStability(VehicleEntity source, class_1297 target) {
        class_243 relativePosition = target.method_5829().method_1005().method_1020(source.method_5829().method_1005());
        if (relativePosition.method_1027() < 0.0001) return 1.0;
        // Adds one tick of relative velocity to predict the next relative position, then measures
        // how far the bearing turns.
        class_243 nextRelative = relativePosition.method_1019(target.method_18798().method_1020(source.method_18798()));
        if (nextRelative.method_1027() < 0.0001) return 0.0;
        // Example: a 2.25-degree bearing change gives 1 - 2.25/4.5 = 0.5.
        double directionChange = Math.acos(clamp(relativePosition.method_1029().method_1026(nextRelative.method_1029()), -1.0, 1.0));
        // Stability falls to zero at 4.5 degrees of relative-bearing change per tick.
        return clamp(1.0 - directionChange / Math.toRadians(4.5), 0.0, 1.0);
    }

    private static double aircraftSignature(class_1297 source, class_1297 target) {
        double size = Math.max(target.method_17681(), target.method_17682());
        // Size saturates at 3.5 and speed at 1.4 per tick. Vehicles score 0.48..1.0; other
        // aircraft score 0.64..1.0 with no aspect term.
        double sizeFactor = clamp(size / 3.5, 0.0, 1.0);
        double motionFactor = clamp(target.method_18798().method_1033() / 1.4, 0.0, 1.0);
        if (target instanceof VehicleEntity vehicle) {
            Vector3f forward = vehicle.getForwardDirection();
            class_243 targetForward = new class_243(forward.x(), forward.y(), forward.z()).method_1029();
            class_243 targetToSource = source.method_19538().method_1020(target.method_19538()).method_1029();
            // Seen from straight behind, the dot is -1 and rearAspect is 1; head-on, the dot is 1
            // and rearAspect is 0, which removes up to 0.22.
            double rearAspect = clamp((1.0 - targetForward.method_1026(targetToSource)) * 0.5, 0.0, 1.0);
            // The rear aspect is strongest, but other aspects stay seekable.
            return 0.48 + sizeFactor * 0.16 + motionFactor * 0.14 + rearAspect * 0.22;
        }
        return 0.64 + sizeFactor * 0.22 + motionFactor * 0.14;
    }

    private static double generalEntitySignature(class_1297 target) {
        double size = Math.max(target.method_17681(), target.method_17682());
        // Ranges from 0.72 to 0.94, with size saturating at 2.5.
        return 0.72 + clamp(size / 2.5, 0.0, 1.0) * 0.22;
    }

    private static double playerSignature(class_1297 target) {
        // Horizontally moving players give a stronger signature.
        double movement = clamp(target.method_18798().method_37267() / 0.32, 0.0, 1.0);
        // Ranges from 0.78 to 0.94. Example: horizontal speed 0.16 gives movement 0.5 and a
        // signature of 0.86.
        return 0.78 + movement * 0.16;
    }

    private static double clamp(double value, double minimum, double maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Pairs an entity with its score so the list can be sorted once and then mapped back to
     * entities.
     */
    private record TargetCandidate(class_1297 target, double score) { }

    private static final class VisibilityCache {
        /**
         * Starting at Long.MIN_VALUE means the first lookup for a level clears the cache and
         * stamps it with the current tick.
         */
        private long tick = Long.MIN_VALUE;
        private final Map<Long, Boolean> results = new HashMap<>();
    }
}
