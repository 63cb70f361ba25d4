/*
 * Keeps a reserve fuel count in a custom tag on a drop-tank item in a fleet aircraft's upgrade
 * slots, apart from the boiler slots. installed finds the first such stack, and fuel and setFuel
 * read and write its count clamped to 0..CAPACITY. refill moves one boiler item's burn time into
 * the tank, and consume draws fractional consumption from it. Both return early when the level's
 * f_46443_ flag is set.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;
import immersive_aircraft.config.Config;
import immersive_aircraft.entity.EngineVehicle;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.util.Utils;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Server-authoritative expendable fuel held outside the boiler slots. */
public final class FighterDropTank {
    public static final int CAPACITY = 4000;
    private static final String FUEL = "ModernFightersReserveFuel";

    private FighterDropTank() {}

    public static ItemStack installed(EngineVehicle aircraft) {
        // Aircraft outside FighterFleet never report a tank, so every caller sees fuel 0 for them.
        if (!FighterFleet.contains(aircraft)) return ItemStack.f_41583_;
        for (var stack : aircraft.getSlots(VehicleInventoryDescription.UPGRADE))
            if (stack.m_150930_(F15CImmersiveAircraft.DROP_TANK_ITEM.get())) return stack;
        return ItemStack.f_41583_;
    }

    public static int fuel(ItemStack tank) {
        // Clamping on read keeps tag values outside the range from reaching the load model: 5000
        // reads as 4000, -5 as 0.
        return tank.m_41619_() ? 0 : Math.max(0, Math.min(CAPACITY, tank.m_41784_().m_128451_(FUEL)));
    }

    public static int synchronizedFuelState(EngineVehicle aircraft) {
        return FighterLoadModel.fuelState(fuel(installed(aircraft)), 900);
    }

    public static void setFuel(ItemStack tank, int amount) {
        var tag = tank.m_41784_();
        tag.m_128405_(FUEL, Math.max(0, Math.min(CAPACITY, amount)));
        tank.m_41751_(tag);
    }

    /** Reuses Cobalt's fuel acceptance and remainder handling like a boiler. */
    public static void refill(EngineVehicle aircraft) {
        // Also skips aircraft for which m_20160_ is false, and creative pilots when the config
        // does not burn fuel in creative.
        if (aircraft.m_9236_().f_46443_ || !aircraft.m_20160_()
                || (!Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative())) return;
        var tank = installed(aircraft);
        if (tank.m_41619_()) return;
        int stored = fuel(tank);
        for (var slot : aircraft.getInventoryDescription().getSlots(VehicleInventoryDescription.BOILER)) {
            var stack = aircraft.getInventory().m_8020_(slot.index());
            int time = Utils.getFuelTime(stack);
            // Only whole items are taken: an item whose burn time would overflow the space left is
            // skipped, so with 3500 stored an item worth 1600 is passed over for a later slot.
            if (time <= 0 || time > CAPACITY - stored) continue;
            var remainder = CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(stack);
            stack.m_41774_(1);
            // The remainder replaces the slot only after the stack runs out, so a partial stack
            // keeps its own item.
            if (stack.m_41619_()) aircraft.getInventory().m_6836_(slot.index(), remainder);
            if (time > 0) { setFuel(tank, stored + time); aircraft.getInventory().m_6596_(); }
            // At most one item moves per call, so filling the tank takes repeated calls.
            return;
        }
    }

    /** Applies Cobalt's fractional fuel rule to the dedicated reserve; returns the unmet consumption. */
    public static float consume(EngineVehicle aircraft, float consumption, RandomSource random) {
        if (aircraft.m_9236_().f_46443_ || !Float.isFinite(consumption) || consumption <= 0f) return 0f;
        if (!Config.getInstance().burnFuelInCreative && aircraft.isPilotCreative()) return 0f;
        var tank = installed(aircraft);
        int stored = fuel(tank);
        int before = stored;
        // Each whole unit of consumption removes one stored unit: consumption 2.3 with 10 stored
        // leaves 8 stored and 0.3 pending.
        for (; stored > 0 && consumption >= 1f; stored--, consumption -= 1f) {}
        if (stored > 0 && consumption > 0f) {
            // The fractional rest removes one more unit with that probability and then counts as
            // met, so only what remains when the tank runs dry is returned.
            if (random.m_188501_() < consumption) stored--;
            consumption = 0f;
        }
        if (stored != before) { setFuel(tank, stored); aircraft.getInventory().m_6596_(); }
        // With no tank or an empty one the full consumption comes back unchanged, for the caller
        // to meet elsewhere.
        return consumption;
    }
}
