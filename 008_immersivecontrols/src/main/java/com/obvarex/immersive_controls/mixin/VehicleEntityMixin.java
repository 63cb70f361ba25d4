package com.obvarex.immersive_controls.mixin;

import com.obvarex.immersive_controls.ControllerRuntime;

import immersive_aircraft.entity.VehicleEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VehicleEntity.class)
public abstract class VehicleEntityMixin {
	/**
	 * Runs after Immersive Aircraft hands the keyboard's inputs to the vehicle, so while the gamepad
	 * flies, its axes replace them; applyFlightInput leaves them alone otherwise.
	 */
	@Inject(method = "applyKeyboardInputs", at = @At("TAIL"), remap = false)
	private void immersiveControls$applyFlightInput(float keyboardX, float keyboardY, float keyboardZ, CallbackInfo callback) {
		ControllerRuntime.applyFlightInput((VehicleEntity) (Object) this, keyboardX, keyboardY, keyboardZ);
	}
}
