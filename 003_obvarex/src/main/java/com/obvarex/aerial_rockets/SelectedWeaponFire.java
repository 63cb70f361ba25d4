/*
 * Handles a player's request to fire a rocket profile by its serialized id; coordinate-guided
 * profiles and unknown ids are ignored. The sender must ride and control an inventory vehicle
 * carrying that profile's pod item, and the request also makes that profile the vehicle's
 * selection. Each RocketPodWeapon of the profile whose slot still holds the pod item then fires
 * along its barrel axis, throttled to once per 20 ticks per mount through NEXT_FIRE.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_3222;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/** Server-side fire of the selected rocket profile from every matching mounted pod. */
public final class SelectedWeaponFire {
    /**
     * Identifies one weapon by its inventory slot key and its position in that slot's weapon list.
     */
    private record Mount(int slot, int index) { }
    private static final SideScopedCache.Entries<InventoryVehicleEntity, Map<Mount, Integer>> NEXT_FIRE = new SideScopedCache.Entries<>();

    private SelectedWeaponFire() { }

    public static synchronized void receive(class_3222 player, int selectedProfile) {
        MissileProfile profile = null;
        for (var candidate : MissileProfile.values()) {
            if (candidate.serializedId() == selectedProfile) profile = candidate;
        }
        if (profile == null || profile.coordinateGuided()) return;
        if (!(player.method_5854() instanceof InventoryVehicleEntity vehicle)
                || !AerialRocketsNetworking.canControl(player, vehicle)
                || !AircraftLoadout.contains(vehicle, AircraftLoadout.podItem(profile))) return;
        WeaponSelection.set(vehicle, profile);
        var cooldowns = NEXT_FIRE.get(vehicle);
        // The per-vehicle throttle map is created on first use.
        if (cooldowns == null) NEXT_FIRE.put(vehicle, cooldowns = new HashMap<>());
        for (var group : vehicle.getWeapons().entrySet())
            for (int index = 0; index < group.getValue().size(); ++index) {
                // Weapons of another profile, or whose slot no longer holds this profile's pod
                // item, are skipped.
                if (!(group.getValue().get(index) instanceof RocketPodWeapon weapon)
                        || weapon.profile() != profile
                        || !vehicle.getInventory().method_5438(group.getKey()).method_31574(AircraftLoadout.podItem(profile)))
                    continue;
                var mount = new Mount(group.getKey(), index);
                // A missing entry defaults to Integer.MIN_VALUE, so a mount's first shot is never
                // blocked; afterwards it may fire again 20 ticks later.
                if (vehicle.field_6012 < cooldowns.getOrDefault(mount, Integer.MIN_VALUE)) continue;
                cooldowns.put(mount, vehicle.field_6012 + 20);
                var direction = new Vector3f(0, 0, 1);
                direction.mul(new Matrix3f(weapon.getMount().transform()));
                direction.mul(vehicle.getVehicleNormalTransform());
                weapon.fire(direction);
            }
    }
}
