package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingEngineControl;

import immersive_aircraft.entity.EngineVehicle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Idle detent for engine-driven vehicles: every requested engine target on an {@link EngineVehicle} is
 * passed through {@link LandingEngineControl#filter} before {@code setEngineTarget} uses it.
 */
@Mixin(EngineVehicle.class)
public abstract class EngineIdleMixin {
    // @ModifyVariable(argsOnly = true) rewrites the requested throttle parameter before the body runs.
    @ModifyVariable(method = "setEngineTarget(F)V", at = @At("HEAD"), argsOnly = true, remap = false)
    private float realisticLanding$idleDetent(float requested) {
        // The double cast through Object is required because the mixin class is not an
        // EngineVehicle at compile time; at runtime this is the target instance.
        return LandingEngineControl.filter((EngineVehicle) (Object) this, requested);
    }
}
