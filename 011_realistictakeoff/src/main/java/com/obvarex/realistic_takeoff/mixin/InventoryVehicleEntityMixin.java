/*
 * Hooks the end of applyFriction on every inventory vehicle and, for airplanes only, lets that
 * airplane's own takeoff controller apply its extra air-drag adjustment after the base friction
 * step.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(InventoryVehicleEntity.class)
public abstract class InventoryVehicleEntityMixin {
  /** Adds continuous air drag at the end of the friction step. */
  @Inject(method = "applyFriction()V", at = @At("TAIL"), remap = false)
  private void realisticTakeoff$continuousAirDrag(CallbackInfo callback) {
    // Both checks must hold; other vehicles, or airplanes without TakeoffStateAccess, keep the
    // unmodified friction.
    if (((Object) this) instanceof AirplaneEntity airplane
        && this instanceof TakeoffStateAccess access) {
      access.realisticTakeoff$getController().adjustStandaloneAirFriction(airplane);
    }
  }
}
