package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every airplane its own {@link TakeoffController}, ticked once per tick at the start of the
 * airplane's velocity update, on the side that moves the airplane.
 */
@Mixin(AirplaneEntity.class)
public abstract class AirplaneEntityMixin implements TakeoffStateAccess {
  @Unique
  private final TakeoffController realisticTakeoff$controller = new TakeoffController();

  @Override
  public TakeoffController realisticTakeoff$getController() {
    return realisticTakeoff$controller;
  }

  @Inject(method = "updateVelocity()V", at = @At("HEAD"), remap = false)
  private void realisticTakeoff$tick(CallbackInfo callback) {
    realisticTakeoff$controller.tick((AirplaneEntity) (Object) this);
  }
}
