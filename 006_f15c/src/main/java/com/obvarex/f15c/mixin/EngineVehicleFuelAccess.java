/*
 * Exposes the engine vehicle's unmapped "fuel" int array through a generated mixin accessor, so
 * other code can read it.
 */
package com.obvarex.f15c.mixin;

import immersive_aircraft.entity.EngineVehicle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = EngineVehicle.class, remap = false)
public interface EngineVehicleFuelAccess {
    @Accessor(value = "fuel", remap = false)
    int[] modernFighters$getNativeFuel();
}
