package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingController;
import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives every airplane its own {@link LandingController} and calls its hooks from the airplane's
 * velocity update and pilot controls, on the side that moves the airplane.
 */
@Mixin(AirplaneEntity.class)
public abstract class AirplaneEntityMixin implements LandingStateAccess {
    @Unique
    private final LandingController realisticLanding$controller = new LandingController();

    @Override
    public LandingController realisticLanding$getController() {
        return realisticLanding$controller;
    }

    @Unique
    private AirplaneEntity realisticLanding$self() {
        return (AirplaneEntity) (Object) this;
    }

    // The controller ticks first, so the rest of the update sees this tick's phase.
    @Inject(method = "updateVelocity()V", at = @At("HEAD"), remap = false)
    private void realisticLanding$beginVelocityUpdate(CallbackInfo ci) {
        realisticLanding$controller.beginVelocityUpdate(realisticLanding$self());
    }

    @Inject(method = "updateVelocity()V", at = @At("TAIL"), remap = false)
    private void realisticLanding$applyLandingEnvelope(CallbackInfo ci) {
        realisticLanding$controller.applyLandingEnvelope(realisticLanding$self());
    }

    // TAIL follows the pitch and yaw inputs, so only this tick's change is limited.
    @Inject(method = "updateController()V", at = @At("TAIL"), remap = false)
    private void realisticLanding$limitFlightControls(CallbackInfo ci) {
        realisticLanding$controller.limitFlightControls(realisticLanding$self());
    }

    @Inject(method = "getBrakeFactor()F", at = @At("RETURN"), cancellable = true, remap = false)
    private void realisticLanding$brakeFactor(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(realisticLanding$controller.adjustBrakeFactor(cir.getReturnValue()));
    }

    // The ground push compares the throttle against its threshold; the landing model decides it.
    @Redirect(method = "updateController()V", at = @At(value = "INVOKE",
            target = "Limmersive_aircraft/entity/AirplaneEntity;getEngineTarget()F"), remap = false)
    private float realisticLanding$groundThrottle(AirplaneEntity aircraft) {
        return realisticLanding$controller.groundThrottleComparison(aircraft.getEngineTarget());
    }

    @Inject(method = "getFlightDirection()Lnet/minecraft/class_243;", at = @At("RETURN"), cancellable = true, remap = false)
    private void realisticLanding$flightDirection(CallbackInfoReturnable<class_243> cir) {
        cir.setReturnValue(realisticLanding$controller.assistedFlightDirection(cir.getReturnValue()));
    }
}
