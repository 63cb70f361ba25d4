/*
 * Keeps clients' copy of each fighter's watched weapon slot in step with the server. track()
 * registers server-side fleet vehicles in a weak map with a starting stack. tick() checks them
 * every tenth server tick and broadcasts the slot whenever its stack differs from the last one
 * sent, while tracking() sends the slot to a single player who starts watching the vehicle.
 * track() also calls pulseBay() when an aerial_rockets:rocket fired by a piloting player appears
 * near that player's aircraft.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.InternalBayAircraft;

import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.network.s2c.InventoryUpdateMessage;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class FighterWeaponSync {
    /**
     * Weak keys let an entry disappear once its vehicle is no longer referenced; each value is the
     * last stack broadcast for that vehicle.
     */
    private static final Map<InventoryVehicleEntity, ItemStack> LAST = new WeakHashMap<>();
    private FighterWeaponSync() {}

    public static void track(Entity entity) {
        if (!entity.m_9236_().f_46443_ && entity instanceof net.minecraft.world.entity.projectile.Projectile projectile
                && projectile.m_19749_() instanceof net.minecraft.server.level.ServerPlayer pilot
                && pilot.m_20202_() instanceof InternalBayAircraft bay && pilot.m_20202_().m_6688_() == pilot
                && pilot.m_20202_().m_20280_(projectile) < 100.0
                && net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(projectile.m_6095_()).toString().equals("aerial_rockets:rocket")) {
            bay.pulseBay();
        }
        // Starting from ItemStack.f_41583_ means the first check that finds any other stack sends
        // an update.
        if (!FighterFleet.contains(entity) || !(entity instanceof InventoryVehicleEntity iv) || entity.m_9236_().f_46443_) return;
        LAST.put(iv, ItemStack.f_41583_);
    }

    /**
     * Returns the last sync index only when it lies inside the inventory and belongs to a WEAPON
     * slot, otherwise -1; with weapon slots 2 and 3, index 3 is returned and index 5 gives -1.
     */
    private static int missedSlot(InventoryVehicleEntity iv) {
        int idx = iv.getInventoryDescription().getLastSyncIndex();
        if (idx < 0 || idx >= iv.getInventory().m_6643_()) return -1;
        return iv.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON).stream()
                .anyMatch(slot -> slot.index() == idx) ? idx : -1;
    }

    public static void tracking(Entity entity, net.minecraft.server.level.ServerPlayer player) {
        if (!FighterFleet.contains(entity) || !(entity instanceof InventoryVehicleEntity iv)) return;
        int idx = missedSlot(iv);
        if (idx >= 0) NetworkHandler.sendToPlayer(new InventoryUpdateMessage(iv.m_19879_(), idx,
                iv.getInventory().m_8020_(idx)), player);
    }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        // Runs only when m_129921_() is a multiple of 10, such as 0, 10 or 20.
        if (server.m_129921_() % 10 != 0) return;
        var iterator = LAST.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            InventoryVehicleEntity iv = entry.getKey();
            // Removing through the iterator avoids a ConcurrentModificationException while the map
            // is walked.
            if (iv.m_213877_()) { iterator.remove(); continue; }
            int index = missedSlot(iv);
            if (index < 0) continue;
            ItemStack current = iv.getInventory().m_8020_(index);
            if (ItemStack.m_41728_(current, entry.getValue())) continue;
            // Storing a new baseline stops the same stack being resent every ten ticks.
            entry.setValue(current.m_41777_());
            NetworkHandler.sendToTrackingPlayers(new InventoryUpdateMessage(iv.m_19879_(), index, current), iv);
        }
    }
}
