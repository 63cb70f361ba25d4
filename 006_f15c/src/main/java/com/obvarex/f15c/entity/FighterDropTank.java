/*
 * Keeps a reserve fuel count in the tag of a drop-tank stack that sits in a fleet aircraft's
 * upgrade slots, and clamps it to 0..CAPACITY on every read and write. installed finds that stack,
 * and the other methods build on it. refill moves one boiler fuel item into the count when the
 * whole item fits. consume drains whole units and uses a random draw for the fractional rest, then
 * returns the demand it could not cover. Both mutators call method_5431 on the inventory after
 * they change the tag.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;
import immersive_aircraft.config.Config;
import immersive_aircraft.entity.EngineVehicle;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.util.Utils;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_5819;

/** Upgrade-slot tank sharing engine boiler fuel bounds. */
public final class FighterDropTank {
    /**
     * Upper clamp for both fuel and setFuel, and the headroom limit refill checks against.
     */
    public static final int CAPACITY = 4000;
    private static final String FUEL = "ModernFightersReserveFuel";
    private FighterDropTank() {}

    /**
     * Returns class_1799.field_8037 for aircraft outside FighterFleet or with no tank; otherwise
     * the first matching upgrade stack wins and later tanks are ignored.
     */
    public static class_1799 installed(EngineVehicle aircraft) {
        if (!FighterFleet.contains(aircraft)) return class_1799.field_8037;
        for (class_1799 stack : aircraft.getSlots(VehicleInventoryDescription.UPGRADE)) {
            if (stack.method_31574(F15CImmersiveAircraft.DROP_TANK_ITEM.get())) return stack;
        }
        return class_1799.field_8037;
    }

    /**
     * Clamps on read too, so a tag value outside 0..4000 still reads inside that range; an empty
     * stack reads as 0 without touching its tag.
     */
    public static int fuel(class_1799 tank) {
        return tank.method_7960() ? 0
            : Math.max(0, Math.min(CAPACITY, tank.method_7948().method_10550(FUEL)));
    }

    public static int synchronizedFuelState(EngineVehicle aircraft) {
        return FighterLoadModel.fuelState(fuel(installed(aircraft)), 900);
    }

    /**
     * Writes the clamped value, e.g. 4500 is stored as 4000 and -5 as 0.
     */
    public static void setFuel(class_1799 tank, int amount) {
        class_2487 tag = tank.method_7948();
        tag.method_10569(FUEL, Math.max(0, Math.min(CAPACITY, amount)));
        tank.method_7980(tag);
    }

    public static void refill(EngineVehicle aircraft) {
        // Because && binds tighter than ||, the creative test only skips refilling when
        // burnFuelInCreative is off and the pilot is creative.
        if (aircraft.method_37908().field_9236 || !aircraft.method_5782()
                || !Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative()) return;
        class_1799 tank = installed(aircraft);
        if (tank.method_7960()) return;
        int stored = fuel(tank);
        for (SlotDescription slot : aircraft.getInventoryDescription().getSlots(VehicleInventoryDescription.BOILER)) {
            class_1799 stack = aircraft.getInventory().method_5438(slot.index());
            int time = Utils.getFuelTime(stack);
            // Only items whose whole fuel time fits are taken, e.g. with 3500 stored, a 1600 item
            // is skipped (1600 > 500) and a later slot may still fit.
            if (time <= 0 || time > CAPACITY - stored) continue;
            // The remainder is looked up before method_7934 shrinks the stack, and it only
            // replaces the slot once the stack is empty.
            class_1799 remainder = CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(stack);
            stack.method_7934(1);
            if (stack.method_7960()) aircraft.getInventory().method_5447(slot.index(), remainder);
            setFuel(tank, stored + time);
            aircraft.getInventory().method_5431();
            // At most one item is moved per call.
            return;
        }
    }

    /** Drains whole units from the tank; a fractional rest drains one more unit by chance. */
    public static float consume(EngineVehicle aircraft, float consumption, class_5819 random) {
        // Non-finite, zero or negative demand returns 0 and leaves the tank as it is.
        if (aircraft.method_37908().field_9236 || !Float.isFinite(consumption) || consumption <= 0)
            return 0f;
        if (!Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative()) return 0f;
        // With no tank, fuel reads 0, nothing is drained and the full demand is returned to the
        // caller.
        class_1799 tank = installed(aircraft);
        int stored = fuel(tank); int before = stored;
        // Example: with 10 stored and demand 2.3, the loop takes 2 units (8 left, 0.3 pending).
        // With 1 stored, the loop leaves 0 stored and returns 1.3 as unmet demand.
        while (stored > 0 && consumption >= 1f) { stored--; consumption -= 1f; }
        // The fraction is only drawn while fuel remains, and it counts as paid whether or not the
        // draw removed a unit, so it is never carried into the return value.
        if (stored > 0 && consumption > 0f) {
            if (random.method_43057() < consumption) stored--;
            consumption = 0f;
        }
        // The tag is rewritten only when the count changed, so an empty tank's stack is never
        // written to.
        if (stored != before) { setFuel(tank, stored); aircraft.getInventory().method_5431(); }
        return consumption;
    }
}
