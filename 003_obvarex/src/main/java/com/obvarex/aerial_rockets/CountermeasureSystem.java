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

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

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
            Player pilot,
            CountermeasureEntity.CountermeasureKind kind
    ) {
        // Refuses when the vehicle's m_9236_().f_46443_ is set or the pilot may not control it.
        // Nothing is recorded, so a refused call never starts the cooldown.
        if (vehicle.m_9236_().f_46443_ || !AerialRocketsNetworking.canControl(pilot, vehicle)) {
            return false;
        }
        // With no recorded deploy, the default of -1 << 30 (-1073741824) makes the gap enormous.
        // At tick 100, for example, the gap is 1073741924 ticks, so a first deploy passes the
        // cooldown test.
        int previous = LAST_DEPLOY_TICK.getOrDefault(vehicle, -1 << 30);
        // Cooldown example: with the last deploy at tick 200 and a cooldown of 40, calls are
        // refused through tick 239 and accepted from tick 240.
        if (vehicle.f_19797_ - previous < AerialRocketsAddon.CONFIG.countermeasureCooldownTicks) {
            CombatStatus.send(pilot, 32);
            return false;
        }
        if (!contains(vehicle.getInventory(), AerialRocketsAddon.COUNTERMEASURE_DISPENSER.get())) {
            CombatStatus.send(pilot, 33);
            return false;
        }
        Item ammunition = kind == CountermeasureEntity.CountermeasureKind.FLARE
                ? AerialRocketsAddon.FLARE_CARTRIDGE.get() : AerialRocketsAddon.CHAFF_CARTRIDGE.get();
        // When pilot.m_150110_().f_35937_ is true, no cartridge is taken. Otherwise the vehicle
        // inventory is tried first and the pilot's m_150109_() only if that fails;
        // short-circuiting means at most one cartridge is removed.
        if (!pilot.m_150110_().f_35937_
                && !consume(vehicle.getInventory(), ammunition)
                && !consume(pilot.m_150109_(), ammunition)) {
            CombatStatus.send(pilot, 34);
            return false;
        }
        // The tick is recorded before spawning, so the cooldown starts even if some countermeasure
        // entities cannot be created.
        LAST_DEPLOY_TICK.put(vehicle, vehicle.f_19797_);
        spawnBurst(vehicle, kind);
        vehicle.m_5496_(AerialRocketsAddon.COUNTERMEASURE_DEPLOY.get(), 0.8F,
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
        Vec3 forward = new Vec3(forwardVector.x(), forwardVector.y(), forwardVector.z()).m_82541_();
        Vec3 right = new Vec3(rightVector.x(), rightVector.y(), rightVector.z()).m_82541_();
        Vec3 aircraftMotion = vehicle.m_20184_();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        for (int i = 0; i < AerialRocketsAddon.CONFIG.countermeasureBurstSize; i++) {
            CountermeasureEntity countermeasure = AerialRocketsAddon.COUNTERMEASURE.get()
                    .m_20615_(vehicle.m_9236_());
            // A null entity skips this index, so a burst can hold fewer pieces than configured.
            if (countermeasure == null) {
                continue;
            }

            // Even indices get a negative side and odd indices a positive one, with a magnitude
            // from 0.45 to 1.00, so pieces alternate across the right axis. For example, i = 2
            // with a draw of 0.3 gives side = -0.75.
            double side = (i % 2 == 0 ? -1.0D : 1.0D)
                    * (0.45D + random.nextDouble(0.00D, 0.55D));
            // The origin starts at the vehicle's m_20191_() centre and is shifted along forward by
            // a factor of 1.00 to 1.65 and along right by side.
            Vec3 origin = vehicle.m_20191_().m_82399_()
                    .m_82546_(forward.m_82490_(1.00D + random.nextDouble(0.00D, 0.65D)))
                    .m_82549_(right.m_82490_(side));
            // Scatter combines a sideways part of 0.16 × side, a forward part scaled between 0.28
            // and 0.50, and small per-axis random terms whose y term is always between 0.01 and
            // 0.16.
            Vec3 scatter = right.m_82490_(side * 0.16D)
                    .m_82546_(forward.m_82490_(0.28D + random.nextDouble(0.00D, 0.22D)))
                    .m_82520_(random.nextDouble(-0.05D, 0.05D),
                            random.nextDouble(0.01D, 0.16D),
                            random.nextDouble(-0.05D, 0.05D));

            countermeasure.setKind(kind);
            countermeasure.m_146884_(origin);
            // Each piece inherits 0.55 of the aircraft's m_20184_() plus its own scatter.
            countermeasure.m_20256_(aircraftMotion.m_82490_(0.55D).m_82549_(scatter));
            vehicle.m_9236_().m_7967_(countermeasure);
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
     * Counts the vehicle inventory plus, when m_6688_() is a Player, that player's m_150109_().
     * These are the same two sources deploy can take cartridges from.
     */
    public static int count(InventoryVehicleEntity vehicle, Item item) {
        int count = count(vehicle.getInventory(), item);
        if (vehicle.m_6688_() instanceof Player pilot) {
            count += count(pilot.m_150109_(), item);
        }
        return count;
    }

    private static boolean contains(Container inventory, Item item) {
        return count(inventory, item) > 0;
    }

    /**
     * Sums the stack sizes of every non-empty slot holding the same item instance, so split stacks
     * add together.
     */
    private static int count(Container inventory, Item item) {
        int total = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Takes one item from the first matching slot only and then calls m_6596_() on the container.
     * If no slot matches, it returns false and changes nothing.
     */
    private static boolean consume(Container inventory, Item item) {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                stack.m_41774_(1);
                inventory.m_6596_();
                return true;
            }
        }
        return false;
    }
}
