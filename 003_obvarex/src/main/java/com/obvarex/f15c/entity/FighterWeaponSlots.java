/*
 * Limits aircraft weapon slots to a fixed set of pod items. accepts is the single whitelist used
 * everywhere. restrict derives, once per original description, a copy whose weapon slots enforce
 * that whitelist. ejectUnsupported removes installed items that fail it. The only shared state is
 * the cache, guarded by the synchronized restrict.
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class FighterWeaponSlots {
    /**
     * Weak keys let a cached entry be dropped once its original description is no longer
     * referenced. WeakHashMap is not thread-safe, which is why restrict is synchronized.
     */
    private static final Map<VehicleInventoryDescription, VehicleInventoryDescription> RESTRICTED =
            new WeakHashMap<>();

    private FighterWeaponSlots() {
    }

    /**
     * Both tests must pass: the item is a WeaponItem, and its registry id has namespace
     * "aerial_rockets" with one of five paths. For example, "aerial_rockets:rocket_pods" passes,
     * but the same path under another namespace fails.
     */
    public static boolean accepts(ItemStack stack) {
        if (!(stack.m_41720_() instanceof WeaponItem)) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (!id.m_135827_().equals("aerial_rockets")) {
            return false;
        }
        return switch (id.m_135815_()) {
            case "rocket_pods",
                 "homing_rocket_pods",
                 "air_to_ground_missile_pods",
                 "player_seeking_missile_pods",
                 "coordinate_missile_pods" -> true;
            default -> false;
        };
    }

    public static synchronized VehicleInventoryDescription restrict(VehicleInventoryDescription original) {
        // Repeated calls with the same original return the same restricted instance.
        return RESTRICTED.computeIfAbsent(original, source -> {
            VehicleInventoryDescription restricted = new VehicleInventoryDescription();
            for (SlotDescription descriptor : source.getSlots()) {
                // Non-weapon slots are copied unchanged.
                if (!descriptor.type().equals(VehicleInventoryDescription.WEAPON)) {
                    restricted.addSlot(descriptor);
                    continue;
                }
                // Weapon slots keep their type, index and position but get an empty config object.
                restricted.addSlot(new TypedSlotDescription(
                        descriptor.type(),
                        descriptor.index(),
                        descriptor.x(),
                        descriptor.y(),
                        new JsonObject(),
                        WeaponItem.class,
                        1
                ) {
                    @Override
                    public Slot getSlot(InventoryVehicleEntity vehicle, Container inventory) {
                        return new TypedSlot(WeaponItem.class, 1, inventory, index(), x(), y()) {
                            @Override
                            public boolean m_5857_(ItemStack candidate) {
                                return accepts(candidate);
                            }
                        };
                    }
                });
            }
            // Rectangles are copied so the restricted layout draws like the original.
            for (Rect2iCommon rectangle : source.getRectangles()) {
                restricted.addRectangle(rectangle.getX(), rectangle.getY(),
                        rectangle.getWidth(), rectangle.getHeight());
            }
            return restricted.build();
        });
    }

    public static void ejectUnsupported(InventoryVehicleEntity aircraft) {
        for (SlotDescription descriptor
                : aircraft.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON)) {
            ItemStack installed = aircraft.getInventory().m_8020_(descriptor.index());
            // Empty slots and whitelisted items are left in place.
            if (installed.m_41619_() || accepts(installed)) {
                continue;
            }
            aircraft.getInventory().m_6836_(descriptor.index(), ItemStack.f_41583_);
            // Boxing the index selects the object-removal overload if the collection also offers
            // removal by position.
            aircraft.getWeapons().remove(Integer.valueOf(descriptor.index()));
            // The removed stack is passed to m_19983_ only when f_46443_ is false; otherwise it is
            // just cleared.
            if (!aircraft.m_9236_().f_46443_) {
                aircraft.m_19983_(installed);
            }
        }
    }
}
