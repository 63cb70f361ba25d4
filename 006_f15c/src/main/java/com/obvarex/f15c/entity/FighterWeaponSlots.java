/*
 * Limits a vehicle's weapon slots to five launcher items from the aerial_rockets namespace.
 * restrict builds, once per original description, a copy whose weapon slots test stacks with
 * accepts. ejectUnsupported removes any disallowed stack that is already sitting in a weapon slot.
 */
package com.obvarex.f15c.entity;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.entity.inventory.slots.TypedSlotDescription;
import immersive_aircraft.item.WeaponItem;
import immersive_aircraft.screen.slot.TypedSlot;
import immersive_aircraft.util.Rect2iCommon;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1263;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/** Weapon slots that accept only the supported Aerial Rockets launchers. */
public final class FighterWeaponSlots {
    /**
     * Keyed by the original description and read and written only inside the synchronized
     * restrict, so the WeakHashMap is never shared unguarded.
     */
    private static final Map<VehicleInventoryDescription, VehicleInventoryDescription> RESTRICTED =
            new WeakHashMap<>();

    private FighterWeaponSlots() {}

    public static boolean accepts(class_1799 stack) {
        // A stack must be a WeaponItem, have a registry id in the aerial_rockets namespace and
        // have one of the paths below.
        if (!(stack.method_7909() instanceof WeaponItem)) return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        if (!id.method_12836().equals("aerial_rockets")) return false;
        return switch (id.method_12832()) {
            case "rocket_pods", "homing_rocket_pods",
                    "air_to_ground_missile_pods",
                    "player_seeking_missile_pods",
                    "coordinate_missile_pods" -> true;
            default -> false;
        };
    }

    /** Cached copy of a description whose weapon slots only take supported launchers. */
    public static synchronized VehicleInventoryDescription restrict(
            VehicleInventoryDescription original) {
        return RESTRICTED.computeIfAbsent(original, source -> {
            VehicleInventoryDescription result = new VehicleInventoryDescription();
            for (SlotDescription slot : source.getSlots()) {
                // Non-weapon slots are reused unchanged.
                if (!slot.type().equals(VehicleInventoryDescription.WEAPON)) {
                    result.addSlot(slot);
                    continue;
                }
                // A weapon slot becomes a one-item WeaponItem slot at the same index and position,
                // with an empty JsonObject config and a screen slot whose method_7680 defers to
                // accepts.
                result.addSlot(new TypedSlotDescription(slot.type(), slot.index(),
                        slot.x(), slot.y(), new JsonObject(), WeaponItem.class, 1) {
                    @Override
                    public class_1735 getSlot(InventoryVehicleEntity entity, class_1263 inventory) {
                        return new TypedSlot(WeaponItem.class, 1, inventory, index(), x(), y()) {
                            @Override
                            public boolean method_7680(class_1799 stack) {
                                return FighterWeaponSlots.accepts(stack);
                            }
                        };
                    }
                });
            }
            // Rectangles are copied by their coordinates so the copied layout matches the
            // original.
            for (Rect2iCommon rectangle : source.getRectangles()) {
                result.addRectangle(rectangle.getX(), rectangle.getY(),
                        rectangle.getWidth(), rectangle.getHeight());
            }
            // The built description is what the cache stores and returns.
            return result.build();
        });
    }

    /** Drops unsupported weapons out of the weapon slots, keeping the stack intact. */
    public static void ejectUnsupported(InventoryVehicleEntity vehicle) {
        for (SlotDescription slot : vehicle.getInventoryDescription()
                .getSlots(VehicleInventoryDescription.WEAPON)) {
            class_1799 stack = vehicle.getInventory().method_5438(slot.index());
            // Empty stacks and accepted launchers stay where they are.
            if (stack.method_7960() || accepts(stack)) continue;
            vehicle.getInventory().method_5447(slot.index(), class_1799.field_8037);
            // The slot index is also removed from getWeapons.
            vehicle.getWeapons().remove(Integer.valueOf(slot.index()));
            // The whole stack is dropped only on a class_3218 level; elsewhere it is only cleared
            // from the slot.
            if (vehicle.method_73183() instanceof class_3218 level) {
                vehicle.method_5775(level, stack);
            }
        }
    }
}
