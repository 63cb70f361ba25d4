/*
 * Runs the server side of a two-step coordinate launch. prepare validates control, weapon
 * selection, ammunition and cooldown, then stores a Pending per player with a random token, the
 * current target, the installed pod stack and the issue tick. confirm consumes that Pending,
 * rechecks everything and fires through the RocketPodWeapon holding the same pod stack. cancel,
 * invalidate and sweep discard pendings. Replies are CoordinateTargets.Result status codes, and
 * all methods synchronize on the class because they share both maps.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.entity.weapon.Weapon;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class CoordinateLaunch {
    private record Pending(UUID vehicle, CoordinateTargets.Target target,
                           class_1799 pod, int issued, int token) {}

    /**
     * Weak keys let the map entry go away once the player object is no longer referenced
     * elsewhere.
     */
    private static final Map<class_3222, Pending> PENDING = new WeakHashMap<>();
    /**
     * Records the vehicle tick of its last successful coordinate launch, which drives the 40-tick
     * cooldown.
     */
    private static final Map<InventoryVehicleEntity, Integer> LAST_LAUNCH = new WeakHashMap<>();
    private CoordinateLaunch() {}

    public static synchronized CoordinateTargets.Result prepare(
            class_3222 player, InventoryVehicleEntity vehicle) {
        // Any earlier pending is discarded, so a player has at most one token, even when this call
        // fails.
        PENDING.remove(player);
        if (!AerialRocketsNetworking.canControl(player, vehicle)) {
            return CoordinateTargets.response(vehicle, 8);

        }
        int error = CoordinateTargets.launchError(vehicle);
        if (error != 0) {
            return CoordinateTargets.response(vehicle, error);
        }
        if (WeaponSelection.current(vehicle) != MissileProfile.COORDINATE) {
            return CoordinateTargets.response(vehicle, 8);
        }
        // Ammunition in the vehicle's inventory and in the player's inventory both count; creative
        // pilots skip the check.
        if (!vehicle.isPilotCreative()
                && AircraftLoadout.count(vehicle.getInventory(),
                    MissileProfile.COORDINATE.ammunitionItem())
                    + AircraftLoadout.count(player.method_31548(),
                        MissileProfile.COORDINATE.ammunitionItem()) < 1) {
            return CoordinateTargets.response(vehicle, 13);

        }
        // The large negative default makes the difference huge for a vehicle that has never
        // launched, so it passes the cooldown.
        if (vehicle.field_6012
                - LAST_LAUNCH.getOrDefault(vehicle, -1073741824) < 40) {
            return CoordinateTargets.response(vehicle, 15);

        }

        class_1799 installed = null;
        for (SlotDescription slot : vehicle.getInventoryDescription()
                .getSlots("weapon")) {
            if (vehicle.method_5438(slot.index()).method_31574(
                    AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) {
                installed = vehicle.method_5438(slot.index());
                break;
            }
        }
        // The bounded draw plus one keeps the token nonzero, since 0 means "no token" to confirm
        // and the client.
        int token = player.method_6051().method_43048(Integer.MAX_VALUE - 1) + 1;
        PENDING.put(player, new Pending(vehicle.method_5667(),
                CoordinateTargets.current(vehicle), installed, vehicle.field_6012, token));
        CoordinateTargets.Result r = CoordinateTargets.response(vehicle, 11);
        // Status 11 carries the token and a 400-tick lifetime, matching the window confirm
        // accepts.
        return new CoordinateTargets.Result(r.vehicle(), r.status(),
                r.x(), r.y(), r.z(), r.range(), token, 400);
    }

    public static synchronized CoordinateTargets.Result confirm(
            class_3222 player, InventoryVehicleEntity vehicle, int token) {
        // The pending is removed before any check, so each token can be used only once, even if
        // confirmation fails.
        Pending pending = PENDING.remove(player);
        if (!AerialRocketsNetworking.canControl(player, vehicle)) {
            return CoordinateTargets.response(vehicle, 8);
        }
        // Confirmation must come 10 to 400 ticks after prepare, for the same vehicle and with the
        // exact token.
        if (pending == null || token == 0 || token != pending.token()
                || !vehicle.method_5667().equals(pending.vehicle())
                || vehicle.field_6012 - pending.issued() < 10
                || vehicle.field_6012 - pending.issued() > 400) {
            return CoordinateTargets.response(vehicle, 12);
        }
        // A changed weapon selection or target since prepare invalidates the launch with status
        // 16.
        if (WeaponSelection.current(vehicle) != MissileProfile.COORDINATE
                || !pending.target().equals(CoordinateTargets.current(vehicle))) {
            return CoordinateTargets.response(vehicle, 16);
        }

        boolean samePod = false;
        for (SlotDescription slot : vehicle.getInventoryDescription()
                .getSlots("weapon")) {
            // Reference comparison: the very stack seen at prepare must still sit in a weapon
            // slot, not just an equal pod.
            if (vehicle.method_5438(slot.index()) == pending.pod()
                    && vehicle.method_5438(slot.index()).method_31574(
                        AerialRocketsAddon.COORDINATE_MISSILE_PODS.get())) {
                samePod = true;
            }
        }
        if (!samePod) return CoordinateTargets.response(vehicle, 16);
        int error = CoordinateTargets.launchError(vehicle);
        if (error != 0) return CoordinateTargets.response(vehicle, error);
        if (vehicle.field_6012
                - LAST_LAUNCH.getOrDefault(vehicle, -1073741824) < 40) {
            return CoordinateTargets.response(vehicle, 15);

        }
        // The weapon is matched by the same stack identity. The cooldown is recorded only after
        // launchCoordinateConfirmed succeeds.
        for (List<Weapon> group : vehicle.getWeapons().values()) {
            for (Weapon weapon : group) {
                if (weapon instanceof RocketPodWeapon pod
                        && pod.profile() == MissileProfile.COORDINATE
                        && pod.getStack() == pending.pod()) {
                    if (!pod.launchCoordinateConfirmed(player)) {
                        return CoordinateTargets.response(vehicle, 13);
                    }
                    LAST_LAUNCH.put(vehicle, vehicle.field_6012);
                    return CoordinateTargets.response(vehicle, 14);

                }
            }
        }
        // Reached when no coordinate RocketPodWeapon holds the pending pod stack.
        return CoordinateTargets.response(vehicle, 8);
    }

    public static synchronized void cancel(class_3222 player, int token) {
        Pending pending = PENDING.get(player);
        // A cancel carrying a stale token leaves a newer pending in place.
        if (pending != null && pending.token() == token) PENDING.remove(player);
    }

    public static synchronized void invalidate(InventoryVehicleEntity vehicle) {
        PENDING.entrySet().removeIf(entry -> entry.getValue().vehicle()
                .equals(vehicle.method_5667()));

    }

    /**
     * Drops pendings whose player dismounted, died or lost control, or whose vehicle changed,
     * whose 400-tick window passed, or whose weapon selection or target changed.
     */
    public static synchronized void sweep() {
        PENDING.entrySet().removeIf(entry -> {
            class_3222 player = entry.getKey();
            Pending pending = entry.getValue();
            class_1297 ridden = player.method_5854();
            return !(ridden instanceof InventoryVehicleEntity vehicle)
                    || !player.method_5805()
                    || !AerialRocketsNetworking.canControl(player, vehicle)
                    || !vehicle.method_5667().equals(pending.vehicle())
                    || vehicle.field_6012 - pending.issued() > 400
                    || WeaponSelection.current(vehicle) != MissileProfile.COORDINATE
                    || !pending.target().equals(CoordinateTargets.current(vehicle));
        });
    }
}
