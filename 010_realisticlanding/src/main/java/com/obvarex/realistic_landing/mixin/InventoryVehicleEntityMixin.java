package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Continuous air drag: at the end of {@code InventoryVehicleEntity.applyFriction()}, airplanes let their
 * landing controller adjust the friction that was just applied. Other vehicles are left untouched.
 */
@Mixin(InventoryVehicleEntity.class)
public abstract class InventoryVehicleEntityMixin {
    /**
     * TAIL runs after the stock friction has been applied, so the controller adjusts that result
     * instead of it being applied over the change.
     */
    @Inject(method = "applyFriction()V", at = @At("TAIL"), remap = false)
    private void realisticLanding$continuousAirDrag(CallbackInfo ci) {
        // Non-airplane vehicles keep stock friction, and only instances carrying
        // LandingStateAccess have a controller to call.
        if ((Object) this instanceof AirplaneEntity plane && this instanceof LandingStateAccess access) {
            access.realisticLanding$getController().adjustAirFriction(plane);
        }
    }
}
