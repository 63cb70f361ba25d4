/*
 * Keeps fighter weapon slots in step between server and clients, acting only on the server. track
 * inspects each entity it receives: a projectile fired by the pilot of an InternalBayAircraft
 * pulses that aircraft's bay, and a FighterFleet aircraft is entered into LAST. tick runs on every
 * tenth server tick, finds each cached aircraft's last-synced weapon slot through missedSlot and
 * broadcasts that slot's stack to tracking players when it differs from the cached one. tracking
 * sends the same slot to a single player.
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

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Shared server-side weapon sync for the fighter fleet: pulses internal weapon
 * bays on rocket launch and periodically re-pushes the last synced weapon slot.
 */
public final class FighterWeaponSync
{
    /**
     * Maps each registered aircraft to the stack last broadcast for its weapon slot; the weak keys
     * drop an entry once nothing else references the aircraft.
     */
    private static final Map<InventoryVehicleEntity, class_1799> LAST = new WeakHashMap<>();

    private FighterWeaponSync() {}

    /**
     * Per-entity hook. Two jobs:
     * <ul>
     *   <li>Detect a server-side rocket fired by the controlling pilot of an
     *       InternalBayAircraft and pulse its bay animation.</li>
     *   <li>Register fleet aircraft in the LAST cache for the periodic
     *       weapon-slot re-sync.</li>
     * </ul>
     */
    public static void track(class_1297 entity)
    {
        // Client-side entities are ignored, so both jobs only ever run on the server.
        if (entity.method_37908().field_9236) return;

        // Projectile owned by the pilot controlling a bay-equipped fighter,
        // within 10 blocks (squared distance) of the aircraft.
        if (entity instanceof class_1676 missile
            && missile.method_24921() instanceof class_3222 owner
            && owner.method_5854() instanceof InternalBayAircraft fighter
            && owner.method_5854().method_5642() == owner
            && owner.method_5854().method_5858(missile) < 100.0)
        {
            // Only Aerial Rockets rockets open the bay.
            if (class_7923.field_41177.method_10221(missile.method_5864()).toString().equals("aerial_rockets:rocket"))
            {
                fighter.pulseBay();
            }
        }

        // Register fleet aircraft for the periodic weapon-slot re-sync.
        if (!FighterFleet.contains(entity)) return;
        if (!(entity instanceof InventoryVehicleEntity inv)) return;
        if (entity.method_37908().field_9236) return;
        // Each call resets the cached value to class_1799.field_8037, so tick compares against
        // that value again and can resend a slot it already sent.
        LAST.put(inv, class_1799.field_8037);
    }

    /** Index of the last synced inventory slot if it is a WEAPON slot, or -1. */
    private static int missedSlot(InventoryVehicleEntity inv)
    {
        int lastIdx = inv.getInventoryDescription().getLastSyncIndex();
        // A negative index, or one at or beyond the inventory's method_5439() count, yields -1, so
        // callers never read outside the inventory.
        if (lastIdx < 0 || lastIdx >= inv.getInventory().method_5439()) return -1;
        boolean isWeaponSlot = inv.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON)
            .stream().anyMatch(s -> s.index() == lastIdx);
        return isWeaponSlot ? lastIdx : -1;
    }

    public static void tracking(class_1297 entity, class_3222 receiver)
    {
        if (!FighterFleet.contains(entity)) return;
        if (!(entity instanceof InventoryVehicleEntity inv)) return;
        // Sends the current stack straight to the new receiver without checking or updating LAST.
        int lastIdx = missedSlot(inv);
        if (lastIdx >= 0)
        {
            var stack = inv.getInventory().method_5438(lastIdx);
            NetworkHandler.sendToPlayer(new InventoryUpdateMessage(inv.method_5628(), lastIdx, stack), receiver);
        }
    }

    public static void tick(MinecraftServer server)
    {
        // Work runs only when the server tick count is a multiple of 10: ticks 0, 10, 20 and so
        // on.
        if (server.method_3780() % 10 != 0) return;
        var iter = LAST.entrySet().iterator();
        while (iter.hasNext())
        {
            var entry = iter.next();
            var aircraft = entry.getKey();
            // Removed aircraft are dropped from the map during iteration through the iterator,
            // which avoids a concurrent-modification failure.
            if (aircraft.method_31481()) { iter.remove(); continue; }
            int slot = missedSlot(aircraft);
            if (slot < 0) continue;
            var stack = aircraft.getInventory().method_5438(slot);
            // An unchanged stack sends nothing; the result of method_7972 then becomes the new
            // baseline before the broadcast.
            if (class_1799.method_7973(stack, entry.getValue())) continue;
            entry.setValue(stack.method_7972());
            NetworkHandler.sendToTrackingPlayers(new InventoryUpdateMessage(aircraft.method_5628(), slot, stack), aircraft);
        }
    }
}
