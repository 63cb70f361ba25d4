/*
 * Deploys flares or chaff from an aircraft for its pilot. deploy runs its checks in a fixed order:
 * the side and control check, a cooldown kept for each vehicle, the presence of a dispenser, and
 * then taking one cartridge. Only when every check passes does it record the tick, spawn a burst
 * and play the deploy sound. Cooldown ticks live in a weak map keyed by vehicle, so an entry drops
 * out once its vehicle is no longer referenced. The slot-scanning helpers match items by identity
 * and also back the public count and hasDispenser queries.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3414;
import net.minecraft.class_1263;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;

import org.joml.Vector3f;

public final class CountermeasureSystem {
    private static final Map<InventoryVehicleEntity, Integer> LAST_DEPLOY_TICK = new WeakHashMap<>();

    private CountermeasureSystem() {
    }

    /**
     * The method is synchronized because the WeakHashMap behind the cooldown is shared and is not
     * thread-safe by itself.
     */
    public static synchronized boolean deploy(
            InventoryVehicleEntity vehicle,
            class_1657 pilot,
            CountermeasureEntity.CountermeasureKind kind
    ) {
        // Refuses when the vehicle's method_37908().field_9236 is set or the pilot may not control it.
        // Nothing is recorded, so a refused call never starts the cooldown.
        if (vehicle.method_37908().field_9236 || !AerialRocketsNetworking.canControl(pilot, vehicle)) {
            return false;
        }
        // With no recorded deploy, the default of -1 << 30 (-1073741824) makes the gap enormous.
        // At tick 100, for example, the gap is 1073741924 ticks, so a first deploy passes the
        // cooldown test.
        int previous = LAST_DEPLOY_TICK.getOrDefault(vehicle, -1 << 30);
        // Cooldown example: with the last deploy at tick 200 and a cooldown of 40, calls are
        // refused through tick 239 and accepted from tick 240.
        if (vehicle.field_6012 - previous < AerialRocketsAddon.CONFIG.countermeasureCooldownTicks) {
            CombatStatus.send(pilot, 32);
            return false;
        }
        if (!contains(vehicle.getInventory(), AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get())) {
            CombatStatus.send(pilot, 33);
            return false;
        }
        class_1792 ammunition = kind == CountermeasureEntity.CountermeasureKind.FLARE
                ? AerialRocketsAddon.FLARE_CARTRIDGE.get() : AerialRocketsAddon.CHAFF_CARTRIDGE.get();
        // When pilot.method_31549().field_7477 is true, no cartridge is taken. Otherwise the vehicle
        // inventory is tried first and the pilot's method_31548() only if that fails;
        // short-circuiting means at most one cartridge is removed.
        if (!pilot.method_31549().field_7477
                && !consume(vehicle.getInventory(), ammunition)
                && !consume(pilot.method_31548(), ammunition)) {
            CombatStatus.send(pilot, 34);
            return false;
        }
        // The tick is recorded before spawning, so the cooldown starts even if some countermeasure
        // entities cannot be created.
        LAST_DEPLOY_TICK.put(vehicle, vehicle.field_6012);
        spawnBurst(vehicle, kind);
        vehicle.method_5783(AerialRocketsAddon.COUNTERMEASURE_DEPLOY.get(), 0.8F,
                kind == CountermeasureEntity.CountermeasureKind.FLARE ? 1.08F : 0.82F);
        return true;
    }

    /**
     * Spawns countermeasureBurstSize entities whose positions and velocities are derived from the
     * vehicle's forward and right directions plus random spread.
     */
    private static void spawnBurst(InventoryVehicleEntity vehicle, CountermeasureEntity.CountermeasureKind kind) {
        Vector3f forwardVector = vehicle.getForwardDirection();
        Vector3f rightVector = vehicle.getRightDirection();
        class_243 forward = new class_243(forwardVector.x(), forwardVector.y(), forwardVector.z()).method_1029();
        class_243 right = new class_243(rightVector.x(), rightVector.y(), rightVector.z()).method_1029();
        class_243 aircraftMotion = vehicle.method_18798();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < AerialRocketsAddon.CONFIG.countermeasureBurstSize; i++) {
            CountermeasureEntity countermeasure = AerialRocketsAddon.COUNTERMEASURE.get()
                    .method_5883(vehicle.method_37908());
            // A null entity skips this index, so a burst can hold fewer pieces than configured.
            if (countermeasure == null) {
                continue;
            }

            // Even indices get a negative side and odd indices a positive one, with a magnitude
            // from 0.45 to 1.00, so pieces alternate across the right axis. For example, i = 2
            // with a draw of 0.3 gives side = -0.75.
            double side = (i % 2 == 0 ? -1.0D : 1.0D)
                    * (0.45D + random.nextDouble(0.00D, 0.55D));
            // The origin starts at the vehicle's method_5829() centre and is shifted along forward by
            // a factor of 1.00 to 1.65 and along right by side.
            class_243 origin = vehicle.method_5829().method_1005()
                    .method_1020(forward.method_1021(1.00D + random.nextDouble(0.00D, 0.65D)))
                    .method_1019(right.method_1021(side));
            // Scatter combines a sideways part of 0.16 × side, a forward part scaled between 0.28
            // and 0.50, and small per-axis random terms whose y term is always between 0.01 and
            // 0.16.
            class_243 scatter = right.method_1021(side * 0.16D)
                    .method_1020(forward.method_1021(0.28D + random.nextDouble(0.00D, 0.22D)))
                    .method_1031(random.nextDouble(-0.05D, 0.05D),
                            random.nextDouble(0.01D, 0.16D),
                            random.nextDouble(-0.05D, 0.05D));

            countermeasure.setKind(kind);
            countermeasure.method_33574(origin);
            // Each piece inherits 0.55 of the aircraft's method_18798() plus its own scatter.
            countermeasure.method_18799(aircraftMotion.method_1021(0.55D).method_1019(scatter));
            vehicle.method_37908().method_8649(countermeasure);
        }
    }

    /**
     * Checks only the vehicle inventory, the same test deploy uses; a dispenser carried by the
     * pilot does not count.
     */
    public static boolean hasDispenser(InventoryVehicleEntity vehicle) {
        return contains(vehicle.getInventory(), AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get());
    }

    /**
     * Counts the vehicle inventory plus, when method_5642() is a Player, that player's method_31548().
     * These are the same two sources deploy can take cartridges from.
     */
    public static int count(InventoryVehicleEntity vehicle, class_1792 item) {
        int count = count(vehicle.getInventory(), item);
        if (vehicle.method_5642() instanceof class_1657 pilot) {
            count += count(pilot.method_31548(), item);
        }
        return count;
    }

    private static boolean contains(class_1263 inventory, class_1792 item) {
        return count(inventory, item) > 0;
    }

    /**
     * Sums the stack sizes of every non-empty slot holding the same item instance, so split stacks
     * add together.
     */
    private static int count(class_1263 inventory, class_1792 item) {
        int total = 0;
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && stack.method_7909() == item) {
                total += stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Takes one item from the first matching slot only and then calls method_5431() on the container.
     * If no slot matches, it returns false and changes nothing.
     */
    private static boolean consume(class_1263 inventory, class_1792 item) {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960() && stack.method_7909() == item) {
                stack.method_7934(1);
                inventory.method_5431();
                return true;
            }
        }
        return false;
    }
}
