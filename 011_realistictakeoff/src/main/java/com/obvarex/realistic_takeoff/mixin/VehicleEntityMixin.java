/*
 * Runs each airplane's takeoff controller once per tick, inside method_5773, after the controller
 * update.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Finishes the takeoff propulsion step right after Immersive Aircraft has run
 * its controller update for the tick.
 */
@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
  /**
   * Injects right after the updateController call in method_5773; remap is off on the target
   * because that name belongs to the aircraft library, not the game mappings.
   */
  @Inject(
      method = "method_5773()V",
      at = @At(
          value = "INVOKE",
          target = "Limmersive_aircraft/entity/VehicleEntity;updateController()V",
          shift = At.Shift.AFTER,
          remap = false))
  private void realisticTakeoff$finishAllAircraftPropulsion(CallbackInfo callback) {
    // Non-airplane vehicles, and any instance lacking TakeoffStateAccess, pass through untouched.
    if (((Object) this) instanceof AirplaneEntity airplane
        && this instanceof TakeoffStateAccess access) {
      access.realisticTakeoff$getController().finishControllerUpdate(airplane);
    }
  }
}
