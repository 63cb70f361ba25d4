/*
 * Rewrites the float argument at the start of EngineVehicle.setEngineTarget, so every caller's
 * request passes through TakeoffEngineControl.filter before the original body uses it.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffEngineControl;

import immersive_aircraft.entity.EngineVehicle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(EngineVehicle.class)
public abstract class EngineIdleMixin {
  /** Applies the configurable fine detent only when Realistic Landing is absent. */
  @ModifyVariable(method = "setEngineTarget(F)V", at = @At("HEAD"),
      argsOnly = true, remap = false)
  private float realisticTakeoff$idleDetent(float requested) {
    // The double cast lets the mixin class pass its runtime instance as an EngineVehicle.
    return TakeoffEngineControl.filter((EngineVehicle) (Object) this, requested);
  }
}
