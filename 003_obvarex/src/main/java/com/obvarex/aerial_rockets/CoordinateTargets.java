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

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/** Server-authoritative coordinate-target storage with client query/response caching. */
public final class CoordinateTargets {
    /**
     * A stored target counts only while its dimension string equals the vehicle's current
     * dimension id.
     */
    public record Target(BlockPos block, String dimension) {}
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
    private static final Target EMPTY = new Target(BlockPos.ZERO, "");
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
            if (v.getItem(slot.index()).is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) return true;
        return false;
    }
    public static synchronized Target current(InventoryVehicleEntity v) {
        if (!installed(v)) { CACHE.on(v.level().isClientSide()).remove(v); return null; }
        // Only client lookups use the cache; the server always reads item data and so stays
        // authoritative.
        Target cached = v.level().isClientSide() ? CACHE.on(true).get(v) : null;
        if (cached != null) return cached == EMPTY ? null : cached;
        // The first pod whose stored dimension matches wins; pods without a tag or from another
        // dimension are skipped, giving null when none match.
        for (SlotDescription slot : v.getInventoryDescription().getSlots("weapon")) {
            ItemStack stack = v.getItem(slot.index());
            if (!stack.is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue;
            CompoundTag data = readTag(stack);
            if (data.contains("HomingCoordinate")) {
                CompoundTag t = data.getCompoundOrEmpty("HomingCoordinate");
                // Missing fields default to 0 and "", so a partial tag gives an empty dimension
                // that fails the check below.
                Target target = new Target(new BlockPos(t.getIntOr("X",0), t.getIntOr("Y",0), t.getIntOr("Z",0)), t.getStringOr("Dimension",""));
                if (target.dimension().equals(v.level().dimension().identifier().toString())) return target;
            }
        }
        return null;
    }
    // Actions: 0 query, 1 set, 2 clear, 3 prepare, 4 confirm, 5 cancel
    public static synchronized Result command(ServerPlayer p, int action, int x, int y, int z) {
        if (action == 5) CoordinateLaunch.cancel(p, x);
        // Without a known vehicle the reply carries vehicle id -1 and status 8.
        if (!(p.getVehicle() instanceof InventoryVehicleEntity v) || !AerialRocketsNetworking.canControl(p, v) || !installed(v)) return new Result(-1, 8, 0,0,0, (int)AerialRocketsAddon.CONFIG.coordinateMaxRange);
        if (action == 4) return CoordinateLaunch.confirm(p, v, x);
        if (action == 5) { CoordinateLaunch.cancel(p, x); return response(v, current(v) == null ? 1 : 0); }
        // Default lies far in the past so the first request is never throttled
        int before = LAST_REQUEST.getOrDefault(v, -1073741824);
        // Example: last accepted at tick 100, a request at tick 104 gives 4 < 5 and status 7, with
        // no new timestamp stored; a request at tick 105 passes.
        if (v.tickCount - before < 5) return response(v, 7);
        LAST_REQUEST.put(v, v.tickCount);
        if (action == 3) return CoordinateLaunch.prepare(p, v);
        // A query answers 0 with the stored coordinates, or 1 with zero coordinates.
        if (action == 0) return response(v, current(v) == null ? 1 : 0);
        if (action == 2) { store(v, null); return response(v, 1); }
        if (action != 1) return response(v, 8);
        BlockPos pos = new BlockPos(x, y, z);
        // Setting checks only dimension and bounds, not range, so a distant target can be saved
        // and launched later once in range.
        int error = validateStored(v, pos);
        if (error != 0) return response(v, error);
        store(v, new Target(pos, v.level().dimension().identifier().toString()));
        return response(v, 0);
    }
    public static int validateStored(InventoryVehicleEntity v, BlockPos pos) {
        if (!v.level().dimension().equals(Level.OVERWORLD)) return 4;
        // Casting to long before abs keeps Integer.MIN_VALUE from staying negative and slipping
        // past; e.g. X = 29,999,990 exceeds 29,999,984 and returns 3.
        if (Math.abs((long)pos.getX()) > 30_000_000L - 16L || Math.abs((long)pos.getZ()) > 30_000_000L - 16L
                || v.level().isOutsideBuildHeight(pos) || !v.level().getWorldBorder().isWithinBounds(pos))
            return 3;
        return 0;
    }
    /**
     * Adds launch-time rules to the storage checks: chunk loading must be enabled (5), and the
     * distance from the vehicle to the block centre must lie between the minimum (6) and maximum
     * (2) range.
     */
    public static int validate(InventoryVehicleEntity v, BlockPos pos) {
        int bounds = validateStored(v, pos);
        if (bounds != 0) return bounds;
        if (!AerialRocketsAddon.CONFIG.missileChunkLoading) return 5;
        double distance = v.position().distanceTo(pos.getCenter());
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
        if (!target.dimension().equals(v.level().dimension().identifier().toString())) return 4;
        if (v.onGround()) return 17;
        int error = validate(v, target.block());
        if (error != 0) return error;
        if (v.level() instanceof ServerLevel world) {
            int count = 0, pilotCount = 0;
            LivingEntity pilot = v.getControllingPassenger();
            // Walks every entity in the level, counting live coordinate rockets overall and those
            // owned by the current controlling passenger.
            for (Entity entity : world.getAllEntities()) if (entity instanceof RocketEntity r && r.profile() == MissileProfile.COORDINATE && !r.isRemoved()) { count++; if (r.getOwner() == pilot) pilotCount++; }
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
        if (r.status() == 0 || r.status() == 11 || r.status() == 14) CACHE.on(true).put(v, new Target(new BlockPos(r.x(), r.y(), r.z()), v.level().dimension().identifier().toString()));
        else if (r.status() == 1) CACHE.on(true).put(v, EMPTY);
    }
    /**
     * Until the first server reply arrives, the configured maximum range is used.
     */
    public static int clientRange(InventoryVehicleEntity v) { return CLIENT_RANGE.getOrDefault(v, (int)AerialRocketsAddon.CONFIG.coordinateMaxRange); }
    /**
     * Reads current at reply time, so the coordinates reflect the state after the action ran.
     */
    static Result response(InventoryVehicleEntity v, int status) { Target t = current(v); BlockPos p = t == null ? BlockPos.ZERO : t.block(); return new Result(v.getId(), status, p.getX(), p.getY(), p.getZ(), (int)AerialRocketsAddon.CONFIG.coordinateMaxRange); }
    /**
     * Invalidates any pending launch and the server cache first, then rewrites HomingCoordinate on
     * every installed pod so all pods agree, and finally flags the inventory as changed.
     */
    private static void store(InventoryVehicleEntity v, Target target) { CoordinateLaunch.invalidate(v); CACHE.on(false).remove(v); for (SlotDescription slot : v.getInventoryDescription().getSlots("weapon")) { ItemStack stack = v.getItem(slot.index()); if (!stack.is(AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) continue; CompoundTag data = readTag(stack); data.remove("HomingCoordinate"); if (target != null) { CompoundTag t = new CompoundTag(); t.putInt("X", target.block().getX()); t.putInt("Y", target.block().getY()); t.putInt("Z", target.block().getZ()); t.putString("Dimension", target.dimension()); data.put("HomingCoordinate", t);} writeTag(stack, data);} v.getInventory().setChanged(); }
    /**
     * Returns a copy, so edits reach the stack only after writeTag stores them back.
     */
    private static CompoundTag readTag(ItemStack s) { return s.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag(); }
    private static void writeTag(ItemStack s, CompoundTag t) { s.set(DataComponents.CUSTOM_DATA, CustomData.of(t)); }
    /**
     * Maps each status code to the text shown to the pilot; unknown codes get a generic message.
     */
    public static String message(int code) { return switch(code){case 0->"Target saved — fly into range to launch";case 1->"No coordinate target set";case 2->"Target is outside launch range";case 3->"Coordinates are outside world bounds";case 4->"Coordinate strikes are Overworld only";case 5->"Server missile chunk loading is disabled";case 6->"Target is too close for the flight profile";case 7->"Wait a moment before another request";case 8->"Only the pilot with an installed pod can launch";case 9->"Target is beneath an obstruction";case 10->"Active coordinate missile limit reached";case 11->"Ready. Confirm to launch one missile.";case 12->"Confirmation expired or was already used";case 13->"No coordinate missile ammunition available";case 14->"Missile launched";case 15->"Launcher cooling down";case 16->"Target or pod changed. Confirm again.";case 17->"Take off before launching a coordinate missile";default->"Invalid coordinate request";}; }
}
