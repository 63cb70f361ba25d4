/*
 * Keeps a coordinate strike target in the custom data of every coordinate missile pod in a
 * vehicle's weapon slots, and answers pilot requests about it. On the server, command throttles
 * and dispatches query, set, clear and launch-flow actions. It checks positions through
 * validateStored, validate and launchError and replies with a Result built by response. On the
 * client, acceptClient caches the target and range from those replies, so current can answer
 * without reading item data. The shared per-vehicle state lives in static weak maps, and the
 * synchronized entry points guard it with the class lock.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.slots.SlotDescription;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_9334;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_9279;
import net.minecraft.class_1937;

/** Server-authoritative coordinate-target storage with client query/response caching. */
public final class CoordinateTargets {
    /**
     * A stored target counts only while its dimension string equals the vehicle's current
     * dimension id.
     */
    public record Target(class_2338 block, String dimension) {}
    /**
     * Status is one of the codes that message translates; the six-argument constructor leaves
     * token and expiresIn at 0.
     */
    public record Result(int vehicle, int status, int x, int y, int z, int range, int token, int expiresIn) {
        public Result(int vehicle, int status, int x, int y, int z, int range) { this(vehicle, status, x, y, z, range, 0, 0); }
    }
    /**
     * Server entries are dropped by store and client entries are filled by acceptClient; current
     * removes a vehicle's entry whenever no pod is installed.
     */
    private static final SideScopedCache<InventoryVehicleEntity, Target> CACHE = new SideScopedCache<>();
    /**
     * Sentinel for "server reported no target", so it differs from "nothing cached yet"; current
     * turns it back into null without scanning items.
     */
    private static final Target EMPTY = new Target(class_2338.field_10980, "");
    /**
     * Weak keys let entries vanish once a vehicle is no longer referenced.
     */
    private static final Map<InventoryVehicleEntity, Integer> CLIENT_RANGE = new WeakHashMap<>();
    private static final Map<InventoryVehicleEntity, Integer> LAST_REQUEST = new WeakHashMap<>();
    private CoordinateTargets() {}

    /**
     * Scans every weapon slot on each call; true as soon as one slot holds a coordinate missile
     * pod.
     */
    public static boolean installed(InventoryVehicleEntity v) {
        for (SlotDescription slot : v.getInventoryDescription().getSlots("weapon"))
            if (v.method_5438(slot.index()).method_31574(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) return true;
        return false;
    }
    public static synchronized Target current(InventoryVehicleEntity v) {
        if (!installed(v)) { CACHE.on(v.method_37908().method_8608()).remove(v); return null; }
        // Only client lookups use the cache; the server always reads item data and so stays
        // authoritative.
        Target cached = v.method_37908().method_8608() ? CACHE.on(true).get(v) : null;
        if (cached != null) return cached == EMPTY ? null : cached;
        // The first pod whose stored dimension matches wins; pods without a tag or from another
        // dimension are skipped, giving null when none match.
        for (SlotDescription slot : v.getInventoryDescription().getSlots("weapon")) {
            class_1799 stack = v.method_5438(slot.index());
            if (!stack.method_31574(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue;
            class_2487 data = readTag(stack);
            if (data.method_10545("HomingCoordinate")) {
                class_2487 t = data.method_10562("HomingCoordinate");
                // Missing fields default to 0 and "", so a partial tag gives an empty dimension
                // that fails the check below.
                Target target = new Target(new class_2338(t.method_10550("X"), t.method_10550("Y"), t.method_10550("Z")), t.method_10558("Dimension"));
                if (target.dimension().equals(v.method_37908().method_27983().method_29177().toString())) return target;
            }
        }
        return null;
    }
    // Actions: 0 query, 1 set, 2 clear, 3 prepare, 4 confirm, 5 cancel
    public static synchronized Result command(class_3222 p, int action, int x, int y, int z) {
        if (action == 5) CoordinateLaunch.cancel(p, x);
        // Without a known vehicle the reply carries vehicle id -1 and status 8.
        if (!(p.method_5854() instanceof InventoryVehicleEntity v) || !AerialRocketsNetworking.canControl(p, v) || !installed(v)) return new Result(-1, 8, 0,0,0, (int)AerialRocketsAddon.CONFIG.coordinateMaxRange);
        if (action == 4) return CoordinateLaunch.confirm(p, v, x);
        if (action == 5) { CoordinateLaunch.cancel(p, x); return response(v, current(v) == null ? 1 : 0); }
        // Default lies far in the past so the first request is never throttled
        int before = LAST_REQUEST.getOrDefault(v, -1073741824);
        // Example: last accepted at tick 100, a request at tick 104 gives 4 < 5 and status 7, with
        // no new timestamp stored; a request at tick 105 passes.
        if (v.field_6012 - before < 5) return response(v, 7);
        LAST_REQUEST.put(v, v.field_6012);
        if (action == 3) return CoordinateLaunch.prepare(p, v);
        // A query answers 0 with the stored coordinates, or 1 with zero coordinates.
        if (action == 0) return response(v, current(v) == null ? 1 : 0);
        if (action == 2) { store(v, null); return response(v, 1); }
        if (action != 1) return response(v, 8);
        class_2338 pos = new class_2338(x, y, z);
        // Setting checks only dimension and bounds, not range, so a distant target can be saved
        // and launched later once in range.
        int error = validateStored(v, pos);
        if (error != 0) return response(v, error);
        store(v, new Target(pos, v.method_37908().method_27983().method_29177().toString()));
        return response(v, 0);
    }
    public static int validateStored(InventoryVehicleEntity v, class_2338 pos) {
        if (!v.method_37908().method_27983().equals(class_1937.field_25179)) return 4;
        // Casting to long before abs keeps Integer.MIN_VALUE from staying negative and slipping
        // past; e.g. X = 29,999,990 exceeds 29,999,984 and returns 3.
        if (Math.abs((long)pos.method_10263()) > 30_000_000L - 16L || Math.abs((long)pos.method_10260()) > 30_000_000L - 16L
                || v.method_37908().method_31606(pos) || !v.method_37908().method_8621().method_11952(pos))
            return 3;
        return 0;
    }
    /**
     * Adds launch-time rules to the storage checks: chunk loading must be enabled (5), and the
     * distance from the vehicle to the block centre must lie between the minimum (6) and maximum
     * (2) range.
     */
    public static int validate(InventoryVehicleEntity v, class_2338 pos) {
        int bounds = validateStored(v, pos);
        if (bounds != 0) return bounds;
        if (!AerialRocketsAddon.CONFIG.missileChunkLoading) return 5;
        double distance = v.method_19538().method_1022(pos.method_46558());
        if (distance > AerialRocketsAddon.CONFIG.coordinateMaxRange) return 2;
        if (distance < AerialRocketsAddon.CONFIG.coordinateMinimumRange) return 6;
        return 0;
    }
    /**
     * Returns the first failing code in order: no target, wrong dimension, grounded (17), range
     * rules, then active-missile limits; off the server it returns 8.
     */
    public static int launchError(InventoryVehicleEntity v) {
        Target target = current(v);
        if (target == null) return 1;
        if (!target.dimension().equals(v.method_37908().method_27983().method_29177().toString())) return 4;
        if (v.method_24828()) return 17;
        int error = validate(v, target.block());
        if (error != 0) return error;
        if (v.method_37908() instanceof class_3218 world) {
            int count = 0, pilotCount = 0;
            class_1309 pilot = v.method_5642();
            // Walks every entity in the level, counting live coordinate rockets overall and those
            // owned by the current controlling passenger.
            for (class_1297 entity : world.method_27909()) if (entity instanceof RocketEntity r && r.profile() == MissileProfile.COORDINATE && !r.method_31481()) { count++; if (r.method_24921() == pilot) pilotCount++; }
            if (count >= AerialRocketsAddon.CONFIG.coordinateMaxActive || pilotCount >= AerialRocketsAddon.CONFIG.coordinateMaxPerPilot) return 10;
            return 0;
        }
        return 8;
    }
    /**
     * Statuses 0, 11 and 14 carry the target coordinates, so they are cached with the client's
     * dimension; status 1 caches EMPTY; other statuses leave the cache untouched.
     */
    public static synchronized void acceptClient(InventoryVehicleEntity v, Result r) {
        CLIENT_RANGE.put(v, r.range());
        if (r.status() == 0 || r.status() == 11 || r.status() == 14) CACHE.on(true).put(v, new Target(new class_2338(r.x(), r.y(), r.z()), v.method_37908().method_27983().method_29177().toString()));
        else if (r.status() == 1) CACHE.on(true).put(v, EMPTY);
    }
    /**
     * Until the first server reply arrives, the configured maximum range is used.
     */
    public static int clientRange(InventoryVehicleEntity v) { return CLIENT_RANGE.getOrDefault(v, (int)AerialRocketsAddon.CONFIG.coordinateMaxRange); }
    /**
     * Reads current at reply time, so the coordinates reflect the state after the action ran.
     */
    static Result response(InventoryVehicleEntity v, int status) { Target t = current(v); class_2338 p = t == null ? class_2338.field_10980 : t.block(); return new Result(v.method_5628(), status, p.method_10263(), p.method_10264(), p.method_10260(), (int)AerialRocketsAddon.CONFIG.coordinateMaxRange); }
    /**
     * Invalidates any pending launch and the server cache first, then rewrites HomingCoordinate on
     * every installed pod so all pods agree, and finally flags the inventory as changed.
     */
    private static void store(InventoryVehicleEntity v, Target target) { CoordinateLaunch.invalidate(v); CACHE.on(false).remove(v); for (SlotDescription slot : v.getInventoryDescription().getSlots("weapon")) { class_1799 stack = v.method_5438(slot.index()); if (!stack.method_31574(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue; class_2487 data = readTag(stack); data.method_10551("HomingCoordinate"); if (target != null) { class_2487 t = new class_2487(); t.method_10569("X", target.block().method_10263()); t.method_10569("Y", target.block().method_10264()); t.method_10569("Z", target.block().method_10260()); t.method_10582("Dimension", target.dimension()); data.method_10566("HomingCoordinate", t);} writeTag(stack, data);} v.getInventory().method_5431(); }
    /**
     * Returns a copy, so edits reach the stack only after writeTag stores them back.
     */
    private static class_2487 readTag(class_1799 s) { return s.method_58695(class_9334.field_49628, class_9279.field_49302).method_57461(); }
    private static void writeTag(class_1799 s, class_2487 t) { s.method_57379(class_9334.field_49628, class_9279.method_57456(t)); }
    /**
     * Maps each status code to the text shown to the pilot; unknown codes get a generic message.
     */
    public static String message(int code) { return switch(code){case 0->"Target saved — fly into range to launch";case 1->"No coordinate target set";case 2->"Target is outside launch range";case 3->"Coordinates are outside world bounds";case 4->"Coordinate strikes are Overworld only";case 5->"Server missile chunk loading is disabled";case 6->"Target is too close for the flight profile";case 7->"Wait a moment before another request";case 8->"Only the pilot with an installed pod can launch";case 9->"Target is beneath an obstruction";case 10->"Active coordinate missile limit reached";case 11->"Ready. Confirm to launch one missile.";case 12->"Confirmation expired or was already used";case 13->"No coordinate missile ammunition available";case 14->"Missile launched";case 15->"Launcher cooling down";case 16->"Target or pod changed. Confirm again.";case 17->"Take off before launching a coordinate missile";default->"Invalid coordinate request";}; }
}
