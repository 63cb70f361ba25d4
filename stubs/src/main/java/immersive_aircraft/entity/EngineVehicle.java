// Stand-in for Immersive Aircraft's EngineVehicle: an engine whose power follows the target the pilot
// sets; the target is tracked data, which the pilot's client also hands to the server. A vehicle
// whose data has boiler slots burns fuel: each boiler slot takes one fuel item at a time into its
// burn time (fuel), the running engine burns getFuelConsumption() of it a tick on the server, and
// with nothing left to burn the engine dies down. How much burns and how full the boiler is are
// tracked, so the client reads them too. When the engine starts, its start sound plays on the
// pilot's client.
package immersive_aircraft.entity;

import immersive_aircraft.config.Config;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.util.Utils;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_310;
import net.minecraft.class_3414;

public abstract class EngineVehicle extends InventoryVehicleEntity {
    private static final class_2940<Float> ENGINE = class_2945.method_12791(EngineVehicle.class, class_2943.field_13320);
    private static final class_2940<Float> UTILIZATION = class_2945.method_12791(EngineVehicle.class, class_2943.field_13320);
    private static final class_2940<Float> FUEL_LEFT = class_2945.method_12791(EngineVehicle.class, class_2943.field_13320);
    private static final class_3414 ENGINE_START = new class_3414(class_2960.method_60655("immersive_aircraft", "engine_start"));
    private static final class_3414 ENGINE_SOUND = new class_3414(class_2960.method_60655("immersive_aircraft", "engine"));
    /** Below this many ticks of fuel left, fuel is low. */
    private static final int LOW_FUEL_TICKS = 600;
    private float enginePower;
    /** The burn time left in each boiler slot's fuel, in ticks. */
    protected int[] fuel;
    private float pendingFuel;

    protected EngineVehicle(class_1299<? extends EngineVehicle> type, class_1937 world) {
        super(type, world);
        fuel = new int[getVehicleData().getInventoryDescription().getSlots(VehicleInventoryDescription.BOILER).size()];
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ENGINE, 0.0F);
        builder.method_56912(UTILIZATION, 1.0F);
        builder.method_56912(FUEL_LEFT, (float) LOW_FUEL_TICKS);
    }

    public float getEngineTarget() {
        return field_6011.method_12789(ENGINE);
    }

    public void setEngineTarget(float engineTarget) {
        float target = Math.max(0.0F, Math.min(1.0F, engineTarget));
        field_6011.method_12778(ENGINE, target);
        // The pilot's client tells the server, as the host's engine message does.
        if (method_37908().field_9236 && class_310.method_1551().method_1576().method_30002().method_8469(method_5628()) instanceof EngineVehicle server) {
            server.field_6011.method_12778(ENGINE, target);
        }
    }

    /** The engine's output, from 0 to 1, following the target. */
    public float getEnginePower() {
        return enginePower;
    }

    /** Whether the engine needs fuel at all: it has a boiler, and the pilot is not exempt. */
    private boolean burnsFuel() {
        return fuel.length > 0 && (Config.getInstance().burnFuelInCreative || !isPilotCreative());
    }

    /** Fuel burnt a tick at the present power, in ticks of burn time. */
    public float getFuelConsumption() {
        return getEnginePower();
    }

    /** Burns fuel from the boiler; returns the demand there was no fuel for. */
    public float consumeFuel(float consumption) {
        if (!Float.isFinite(consumption) || consumption <= 0.0F) return 0.0F;
        pendingFuel += consumption;
        for (int slot = 0; slot < fuel.length && pendingFuel >= 1.0F; slot++) {
            int burnt = Math.min(fuel[slot], (int) pendingFuel);
            fuel[slot] -= burnt;
            pendingFuel -= burnt;
        }
        if (pendingFuel < 1.0F) return 0.0F;
        float unmet = pendingFuel;
        pendingFuel = 0.0F;
        return unmet;
    }

    /** The share of boiler slots burning, 1 for an engine that needs no fuel. */
    public float getFuelUtilization() {
        return field_6011.method_12789(UTILIZATION);
    }

    /** Whether less than 30 seconds of fuel is left, counting the fuel items waiting in the boiler. */
    public boolean isFuelLow() {
        return field_6011.method_12789(FUEL_LEFT) < LOW_FUEL_TICKS;
    }

    /** The sound the engine makes as it starts. */
    protected class_3414 getEngineStartSound() {
        return ENGINE_START;
    }

    /** The running engine's sound, its volume and pitch, and how many ticks its power takes to follow the target. */
    protected class_3414 getEngineSound() {
        return ENGINE_SOUND;
    }

    protected float getEngineVolume() {
        return 1.0F;
    }

    protected float getEnginePitch() {
        return 1.0F;
    }

    protected float getEngineReactionSpeed() {
        return 10.0F;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        float before = enginePower;
        boolean running = getFuelUtilization() > 0.0F || !burnsFuel();
        float target = running ? getEngineTarget() : 0.0F;
        enginePower += (target - enginePower) / Math.max(1.0F, getEngineReactionSpeed());
        if (method_37908().field_9236 && before < 0.01F && enginePower >= 0.01F && target > 0.0F) {
            method_5783(getEngineStartSound(), 1.0F, 1.0F);
        }
        if (!method_37908().field_9236) burnFuel();
    }

    /** Server side: boiler slots take fuel items as they burn out, the engine burns, the gauges update. */
    private void burnFuel() {
        List<SlotDescription> boiler = getInventoryDescription().getSlots(VehicleInventoryDescription.BOILER);
        int left = 0;
        int burning = 0;
        for (int slot = 0; slot < fuel.length && slot < boiler.size(); slot++) {
            class_1799 stack = getInventory().method_5438(boiler.get(slot).index());
            if (fuel[slot] <= 0 && burnsFuel() && getEngineTarget() > 0.0F && Utils.getFuelTime(stack) > 0) {
                fuel[slot] += Utils.getFuelTime(stack);
                stack.method_7934(1);
            }
            if (fuel[slot] > 0) burning++;
            left += fuel[slot] + Utils.getFuelTime(stack) * stack.method_7947();
        }
        if (burnsFuel() && getEngineTarget() > 0.0F) consumeFuel(getFuelConsumption());
        field_6011.method_12778(UTILIZATION, fuel.length == 0 ? 1.0F : (float) burning / fuel.length);
        field_6011.method_12778(FUEL_LEFT, fuel.length == 0 ? (float) LOW_FUEL_TICKS : (float) left);
    }
}
