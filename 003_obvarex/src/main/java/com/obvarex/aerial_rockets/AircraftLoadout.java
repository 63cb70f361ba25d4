/*
 * Works out what an aircraft is armed with by scanning its WEAPON slots for the pod item tied to
 * each MissileProfile. The matches become a LoadoutMasks bitmask, and the list queries build their
 * results from that mask. The class also counts items across any Container. The order of the
 * returned profiles is whatever LoadoutMasks.profiles yields, and primaryGuidedProfile simply
 * takes the first guided one.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;

import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class AircraftLoadout {
  private AircraftLoadout() {}

  public static MissileProfile primaryGuidedProfile(InventoryVehicleEntity vehicle) {
    List<MissileProfile> profiles = guidedProfiles(vehicle);
    // Returns null, not an exception, when no guided pod is installed.
    return profiles.isEmpty() ? null : profiles.get(0);
  }

  public static List<MissileProfile> guidedProfiles(InventoryVehicleEntity vehicle) {
    return LoadoutMasks.profiles(installedWeaponMask(vehicle) & LoadoutMasks.GUIDED);
  }

  public static List<MissileProfile> weaponProfiles(InventoryVehicleEntity vehicle) {
    return LoadoutMasks.profiles(installedWeaponMask(vehicle));
  }

  public static boolean hasAnyWeapon(InventoryVehicleEntity vehicle) {
    return installedWeaponMask(vehicle) != 0;
  }

  public static boolean hasUnguidedWeapon(InventoryVehicleEntity vehicle) {
    // Looks only for the STANDARD pod, by a direct slot search rather than through the mask.
    return contains(vehicle, podItem(MissileProfile.STANDARD));
  }

  private static int installedWeaponMask(InventoryVehicleEntity vehicle) {
    int mask = 0;
    // Each non-empty stack adds at most one bit: the break stops at the first profile in
    // ORDERED_PROFILES whose pod matches, and two pods of one kind set the same bit.
    for (class_1799 stack : vehicle.getSlots(VehicleInventoryDescription.WEAPON)) {
      if (stack.method_7960()) continue;
      for (MissileProfile profile : LoadoutMasks.ORDERED_PROFILES) {
        if (stack.method_31574(podItem(profile))) {
          mask |= LoadoutMasks.bit(profile);
          break;
        }
      }
    }
    return mask;
  }

  /**
   * Searches only the WEAPON slots, while count goes over the whole getInventory container.
   */
  public static boolean contains(InventoryVehicleEntity vehicle, class_1792 item) {
    for (class_1799 stack : vehicle.getSlots(VehicleInventoryDescription.WEAPON)) {
      if (stack.method_31574(item)) return true;
    }
    return false;
  }

  public static int count(InventoryVehicleEntity vehicle, class_1792 item) {
    return count(vehicle.getInventory(), item);
  }

  public static int count(class_1263 inventory, class_1792 item) {
    return countUpTo(inventory, item, Integer.MAX_VALUE);
  }

  /**
   * Returns limit as soon as it is reached, e.g. limit 10 with stacks of 4 and 8 returns 10 at the
   * second stack, and a limit of 0 or less returns 0 without scanning.
   */
  public static int countUpTo(class_1263 inventory, class_1792 item, int limit) {
    if (limit <= 0) return 0;
    int total = 0;
    for (int slot = 0; slot < inventory.method_5439(); slot++) {
      class_1799 stack = inventory.method_5438(slot);
      if (stack.method_7960() || !stack.method_31574(item)) continue;
      int count = stack.method_7947();
      // Comparing with limit - total instead of adding first keeps the sum from overflowing when
      // limit is Integer.MAX_VALUE.
      if (count >= limit - total) return limit;
      total += count;
    }
    return total;
  }

  public static class_1792 podItem(MissileProfile profile) {
    // This switch expression has no default, so it must name every MissileProfile constant to
    // compile.
    return switch (profile) {
      case STANDARD -> AerialRocketsAddon.ROCKET_PODS.get();
      case AIRCRAFT_ONLY -> AerialRocketsAddon.HOMING_ROCKET_PODS.get();
      case GENERAL_ENTITY -> AerialRocketsAddon.AIR_TO_GROUND_MISSILE_PODS.get();
      case PLAYER_ONLY -> AerialRocketsAddon.PLAYER_SEEKING_MISSILE_PODS.get();
      case COORDINATE -> AerialRocketsAddon.COORDINATE_MISSILE_PODS.get();
    };
  }
}
