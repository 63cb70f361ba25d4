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

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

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
    for (ItemStack stack : vehicle.getSlots(VehicleInventoryDescription.WEAPON)) {
      if (stack.m_41619_()) continue;
      for (MissileProfile profile : LoadoutMasks.ORDERED_PROFILES) {
        if (stack.m_150930_(podItem(profile))) {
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
  public static boolean contains(InventoryVehicleEntity vehicle, Item item) {
    for (ItemStack stack : vehicle.getSlots(VehicleInventoryDescription.WEAPON)) {
      if (stack.m_150930_(item)) return true;
    }
    return false;
  }

  public static int count(InventoryVehicleEntity vehicle, Item item) {
    return count(vehicle.getInventory(), item);
  }

  public static int count(Container inventory, Item item) {
    return countUpTo(inventory, item, Integer.MAX_VALUE);
  }

  /**
   * Returns limit as soon as it is reached, e.g. limit 10 with stacks of 4 and 8 returns 10 at the
   * second stack, and a limit of 0 or less returns 0 without scanning.
   */
  public static int countUpTo(Container inventory, Item item, int limit) {
    if (limit <= 0) return 0;
    int total = 0;
    for (int slot = 0; slot < inventory.m_6643_(); slot++) {
      ItemStack stack = inventory.m_8020_(slot);
      if (stack.m_41619_() || !stack.m_150930_(item)) continue;
      int count = stack.m_41613_();
      // Comparing with limit - total instead of adding first keeps the sum from overflowing when
      // limit is Integer.MAX_VALUE.
      if (count >= limit - total) return limit;
      total += count;
    }
    return total;
  }

  public static Item podItem(MissileProfile profile) {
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
