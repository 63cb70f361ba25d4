/*
 * Hooks AircraftEntity so that ControllerRuntime.applyIndependentRoll is handed the aircraft
 * whenever the injected method reaches its call to the EngineVehicle method of the same name.
 */
package com.obvarex.immersive_controls.mixin;

import com.obvarex.immersive_controls.ControllerRuntime;

import immersive_aircraft.entity.AircraftEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AircraftEntity.class)
public abstract class AircraftEntityMixin {
	/**
	 * A Mixin INVOKE point runs this hook just before the targeted call, so the roll step happens
	 * ahead of the inherited EngineVehicle logic.
	 */
	@Inject(method = "method_5773", at = @At(value = "INVOKE", target = "Limmersive_aircraft/entity/EngineVehicle;method_5773()V"))
	private void immersiveControls$applyIndependentRoll(CallbackInfo callback) {
		// The cast through Object lets the mixin pass itself as the AircraftEntity it is merged
		// into.
		ControllerRuntime.applyIndependentRoll((AircraftEntity) (Object) this);
	}
}
