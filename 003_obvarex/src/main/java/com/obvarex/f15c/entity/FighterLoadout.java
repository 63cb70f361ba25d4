/*
 * Builds one integer load snapshot from an aircraft's inventories and turns it into per-stat
 * multipliers. sample counts drop tanks and their fuel, accepted weapon pods and clamped internal
 * boiler fuel, packs them through FighterLoadModel, ORs in the two config flag bits, then merges
 * store-ammo presence bits. factor unpacks that snapshot: without LOAD_ENABLED the load counts as
 * empty, and without FLIGHT_ENABLED sweep and turn are ignored. The stat then chooses which
 * load-model term applies.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.mixin.EngineVehicleFuelAccess;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

/** Pure factor composition for server-owned tanks and locally observable wing pods. */
public final class FighterLoadout {
    /** Trusted server flight affordances use spare bits of the existing load snapshot. */
    public static final int FLIGHT_ENABLED = 1 << 14;
    /** Mass, thrust, and pod-drag effects can be disabled without disabling trusted inputs. */
    public static final int LOAD_ENABLED = 1 << 15;

    private FighterLoadout() {}

    public record Frame(int load, int reserveFuelState) {}

    public static int snapshot(AircraftEntity aircraft) { return sample(aircraft).load(); }

    public static Frame sample(AircraftEntity aircraft) {
        // With no tanks the divisor uses max(1, tanks), so the reserve fraction is 0/4000 instead
        // of a division by zero; two tanks holding 4000 and 2000 give 6000/8000 = 0.75.
        int reserve = 0, reserveTanks = 0, reserveFirst = 0, pods = 0, internal = 0;
        for (var stack : aircraft.getSlots(VehicleInventoryDescription.UPGRADE))
            if (stack.m_150930_(F15CImmersiveAircraft.DROP_TANK_ITEM.get())) {
                int amount = FighterDropTank.fuel(stack);
                // All tanks add to the reserve total, but only the first tank's fuel feeds the
                // reserve fuel state in the Frame.
                if (reserveTanks++ == 0) reserveFirst = amount;
                reserve += amount;
            }
        for (var stack : aircraft.getSlots(VehicleInventoryDescription.WEAPON))
            if (!stack.m_41619_() && FighterWeaponSlots.accepts(stack)) pods++;
        // Each native fuel entry is clamped to 0..8000 before summing; aircraft without the
        // EngineVehicleFuelAccess mixin add no internal fuel.
        if (aircraft instanceof EngineVehicleFuelAccess access)
            for (int fire : access.modernFighters$getNativeFuel())
                internal += Math.max(0, Math.min(8000, fire));
        // Internal boiler fuel, each entry clamped, scaled into one load fraction.
        int load = FighterLoadModel.pack(reserveTanks, pods, internal / 3200f,
                (float) reserve / (FighterDropTank.CAPACITY * Math.max(1, reserveTanks)))
                | (F15CConfig.get().flightRefinementEnabled ? FLIGHT_ENABLED : 0)
                | (F15CConfig.get().loadEffectsEnabled ? LOAD_ENABLED : 0);
        // Presence bits are merged after the flag bits, so withPresence receives the already
        // flagged value.
        load = FighterStoreAmmo.withPresence(load, stores(aircraft));
        return new Frame(load, FighterLoadModel.fuelState(reserveFirst, 900));
    }

    private static int stores(AircraftEntity aircraft) {
        // Creative pilots get the full mask 31 without any inventory scan.
        if (aircraft.isPilotCreative()) return 31;
        // Scans the aircraft inventory and, when m_6688_ is a Player, that player's inventory,
        // passing the two masks to presence separately.
        return FighterStoreAmmo.presence(ammo(aircraft.getInventory()),
                aircraft.m_6688_() instanceof Player pilot
                        ? ammo(pilot.m_150109_()) : 0, false);
    }
    private static int ammo(Container inventory) {
        int mask = 0;
        // The scan stops early once bits 0 to 4 are all set, that is, once the mask reaches 31.
        for (int i = 0; i < inventory.m_6643_() && mask != 31; i++) {
            var stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                var id = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                mask |= FighterStoreAmmo.item(id.m_135827_(), id.m_135815_(), stack.m_41613_());
            }
        }
        return mask;
    }

    public static float factor(VehicleStat stat, int load, FighterProfile profile, float sweep, float turn,
            boolean grounded, double horizontalSpeedSquared, float gearDeployment) {
        boolean trusted = (load & FLIGHT_ENABLED) != 0;
        boolean loadEnabled = (load & LOAD_ENABLED) != 0;
        // Clearing the load removes the store contributions to mass, thrust, lift, control and
        // drag; the flag bits were already read above.
        if (!loadEnabled) load = 0;
        if (!trusted) { sweep = 0f; turn = 0f; }
        float mass = FighterLoadModel.mass(load, profile.airframeMass);
        if (stat == VehicleStat.MASS) return 1f + mass;
        if (stat == VehicleStat.ENGINE_SPEED) return FighterLoadModel.thrust(load, profile.airframeMass);
        // Ground handling stats are left unscaled.
        if (stat == VehicleStat.PUSH_SPEED || stat == VehicleStat.BRAKE_FACTOR || stat == VehicleStat.GROUND_FRICTION) return 1f;
        var axis = controlAxis(stat);
        if (axis != null) {
            // Control axes are left unscaled on the ground.
            if (grounded) return 1f;
            // Only TOMCAT loses authority with sweep: at full sweep 1, control scales by 0.84,
            // lift by 0.88 and drag by 0.90.
            float sweepControl = profile == FighterProfile.TOMCAT ? 1f - .16f * sweep : 1f;
            float response = FighterAirborneResponse.gain(profile, axis, trusted, grounded,
                    horizontalSpeedSquared, gearDeployment);
            // Roll uses the airborne response alone, without load or sweep scaling.
            if (axis == FighterAirborneResponse.Axis.ROLL) return response;
            return FighterLoadModel.control(load, profile.airframeMass) * sweepControl * response;
        }
        if (stat == VehicleStat.LIFT) {
            float sweepLift = profile == FighterProfile.TOMCAT ? 1f - .12f * sweep : 1f;
            return FighterLoadModel.lift(load, profile.airframeMass) * sweepLift;
        }
        if (stat == VehicleStat.FRICTION) {
            // Drag is unscaled on the ground; in the air, turnDrag 0.2 with turn 0.5 adds 0.05 to
            // 1 plus the load drag.
            if (grounded) return 1f;
            float sweepDrag = profile == FighterProfile.TOMCAT ? 1f - .10f * sweep : 1f;
            // Turn-induced drag grows with the square of the turn fraction.
            float modernDrag = 1f + FighterLoadModel.drag(load) + profile.turnDrag * turn * turn;
            return modernDrag * sweepDrag;
        }
        return 1f;
    }

    private static FighterAirborneResponse.Axis controlAxis(VehicleStat stat) {
        if (stat == VehicleStat.YAW_SPEED) return FighterAirborneResponse.Axis.YAW;
        if (stat == VehicleStat.PITCH_SPEED) return FighterAirborneResponse.Axis.PITCH;
        if (stat == VehicleStat.ROLL_FACTOR) return FighterAirborneResponse.Axis.ROLL;
        return null;
    }
}
