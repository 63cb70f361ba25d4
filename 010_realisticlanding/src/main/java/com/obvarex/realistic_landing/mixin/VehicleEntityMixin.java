/*
 * Runs the controller's per-tick assisted-flight bookkeeping inside the vehicle tick. It hooks
 * right after the call to updateController, not at the start or end of method_5773. Only airplanes
 * that carry a landing controller are affected.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Assisted-flight accounting: right after the tick's call to {@code VehicleEntity.updateController()},
 * airplanes finish this tick's bookkeeping through {@code LandingController#finishControllerUpdate}.
 */
@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
    /**
     * Shift.AFTER places this after updateController returns, still within the same tick.
     */
    @Inject(method = "method_5773()V",
            at = @At(value = "INVOKE", target = "Limmersive_aircraft/entity/VehicleEntity;updateController()V",
                    shift = At.Shift.AFTER, remap = false))
    private void realisticLanding$finishAssistedFlight(CallbackInfo ci) {
        // Vehicles that are not airplanes, or lack LandingStateAccess, pass through unchanged.
        if ((Object) this instanceof AirplaneEntity plane && this instanceof LandingStateAccess access) {
            access.realisticLanding$getController().finishControllerUpdate(plane);
        }
    }
}
