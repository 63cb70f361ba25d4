/*
 * Reads an aircraft's drop tanks, weapon-slot stores, native fuel and ammunition into a packed
 * load int and a fuel state for the first drop tank. factor then turns that int into per-stat
 * multipliers. The config switches are stored in bits 14 and 15 when sampling, so factor follows
 * the flags captured at that moment and never reads the config itself.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.mixin.EngineVehicleFuelAccess;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Host-side authoritative load, fuel, and creative-state snapshot. */
public final class FighterLoadout {
    /**
     * reserveFuelState comes from the first drop tank only, with 900 as the low threshold.
     */
    public record Frame(int load, int reserveFuelState) {}

    /** Set when flight refinement is enabled in the config. */
    public static final int FLIGHT_ENABLED = 1 << 14;

    /** Set when load effects are enabled in the config. */
    public static final int LOAD_ENABLED = 1 << 15;

    private FighterLoadout() {}

    public static int snapshot(AircraftEntity aircraft) {
        return sample(aircraft).load();
    }

    public static Frame sample(AircraftEntity aircraft) {
        int tanks = 0, reserve = 0, pods = 0, fuel = 0, first = 0;
        for (class_1799 stack : aircraft.getSlots(VehicleInventoryDescription.UPGRADE)) {
            if (!stack.method_31574(F15CImmersiveAircraft.DROP_TANK_ITEM.get())) continue;
            final int value = FighterDropTank.fuel(stack);
            if (tanks == 0) first = value;
            tanks++;
            reserve += value;
        }
        for (class_1799 stack : aircraft.getSlots(VehicleInventoryDescription.WEAPON)) {
            if (!stack.method_7960() && FighterWeaponSlots.accepts(stack)) pods++;
        }
        if (aircraft instanceof EngineVehicleFuelAccess access) {
            for (int value : access.modernFighters$getNativeFuel()) {
                // Each native fuel value is clamped to 0..8000 before summing.
                fuel += Math.max(0, Math.min(8000, value));
            }
        }
        // Fuel is normalized by 3200 and reserve by 4000 per tank, and pack clamps both to 0..1,
        // e.g. two tanks holding 3000 each give .75. max(1, tanks) avoids division by zero when
        // there are no tanks.
        int state = FighterLoadModel.pack(tanks, pods, fuel / 3200F,
                reserve / (4000F * Math.max(1, tanks)));
        if (F15CConfig.get().flightRefinementEnabled) state |= FLIGHT_ENABLED;
        if (F15CConfig.get().loadEffectsEnabled) state |= LOAD_ENABLED;
        state = FighterStoreAmmo.withPresence(state, stores(aircraft));
        return new Frame(state, FighterLoadModel.fuelState(first, 900));
    }

    private static int stores(AircraftEntity aircraft) {
        final boolean creative = aircraft.isPilotCreative();
        // A creative pilot gets the full mask 31 without any inventory scan.
        if (creative) return FighterStoreAmmo.ALL;
        final int vehicle = ammo(aircraft.getInventory());
        // Ammo carried by a player controller is counted alongside the vehicle's inventory.
        final int pilot = aircraft.method_5642() instanceof class_1657 player
                ? ammo(player.method_31548()) : 0;
        return FighterStoreAmmo.presence(vehicle, pilot, creative);
    }

    private static int ammo(class_1263 inventory) {
        int mask = 0;
        // Scanning stops once all five low bits are set.
        for (int i = 0; i < inventory.method_5439() && mask != FighterStoreAmmo.ALL; i++) {
            final class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            final class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
            // Each non-empty stack's key parts and count go to FighterStoreAmmo.item, and the
            // returned bits are OR-ed into the mask.
            mask |= FighterStoreAmmo.item(key.method_12836(), key.method_12832(), stack.method_7947());
        }
        return mask;
    }

    public static float factor(
            VehicleStat stat,
            int state,
            FighterProfile profile,
            float sweep,
            float turn,
            boolean onGround,
            double authorityVelocitySquared,
            float gearDeployment
    ) {
        final boolean enabled = (state & LOAD_ENABLED) != 0;
        final boolean flightEnabled = (state & FLIGHT_ENABLED) != 0;
        // With load effects off, state is zeroed so mass is 0 and the thrust, control and lift
        // factors are 1.
        if (!enabled) state = 0;
        if (!flightEnabled) {
            // With flight refinement off, sweep and turn are ignored.
            sweep = 0F;
            turn = 0F;
        }
        final float mass = FighterLoadModel.mass(state, profile.airframeMass);
        // mass .1 gives a mass factor of 1.1.
        if (stat == VehicleStat.MASS) return 1F + mass;
        if (stat == VehicleStat.ENGINE_SPEED) return FighterLoadModel.thrust(state, profile.airframeMass);
        if (stat == VehicleStat.PUSH_SPEED || stat == VehicleStat.BRAKE_FACTOR) {
            return 1F;
        }
        if (stat == VehicleStat.GROUND_FRICTION) {
            return 1F;
        }
        final FighterAirborneResponse.Axis axis = controlAxis(stat);
        if (axis != null) {
            // Control axes are not scaled while on the ground.
            if (onGround) return 1F;
            // TOMCAT pitch and yaw drop by .16 per unit of sweep.
            final float sweepControl = profile == FighterProfile.TOMCAT ? 1F - .16F * sweep : 1F;
            final float response = FighterAirborneResponse.gain(profile, axis, flightEnabled, onGround,
                    authorityVelocitySquared, gearDeployment);
            // Roll uses only the airborne gain, without load or sweep scaling.
            return axis == FighterAirborneResponse.Axis.ROLL
                    ? response : FighterLoadModel.control(state, profile.airframeMass) * sweepControl * response;
        }
        if (stat == VehicleStat.LIFT) {
            // TOMCAT lift drops by .12 per unit of sweep.
            final float sweepLift = profile == FighterProfile.TOMCAT ? 1F - .12F * sweep : 1F;
            return FighterLoadModel.lift(state, profile.airframeMass) * sweepLift;
        }
        if (stat == VehicleStat.FRICTION) {
            if (onGround) return 1F;
            final float sweepDrag = profile == FighterProfile.TOMCAT ? 1F - .10F * sweep : 1F;
            // Turn drag grows with the square of turn, e.g. turn .5 adds a quarter of turnDrag.
            return (1F + FighterLoadModel.drag(state) + profile.turnDrag * turn * turn) * sweepDrag;
        }
        // Stats not handled above stay unscaled.
        return 1F;
    }

    /**
     * A null return sends factor on to the non-control stats.
     */
    private static FighterAirborneResponse.Axis controlAxis(VehicleStat stat) {
        if (stat == VehicleStat.YAW_SPEED) return FighterAirborneResponse.Axis.YAW;
        if (stat == VehicleStat.PITCH_SPEED) return FighterAirborneResponse.Axis.PITCH;
        if (stat == VehicleStat.ROLL_FACTOR) return FighterAirborneResponse.Axis.ROLL;
        return null;
    }

}
