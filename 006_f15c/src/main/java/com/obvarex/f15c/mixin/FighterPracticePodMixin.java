/*
 * Hooks the rocket-pod weapon, which is a pseudo target, so the mixin applies only where that
 * class exists. Both hooks cancel at method start. Firing stops when FighterPractice.training
 * accepts the weapon. A round launch stops when FighterPractice.safe accepts the weapon's entity.
 */
package com.obvarex.f15c.mixin;

import com.obvarex.f15c.spar.FighterPractice;

import immersive_aircraft.entity.weapon.Weapon;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.obvarex.aerial_rockets.RocketPodWeapon", remap = false)
public abstract class FighterPracticePodMixin {
    @Inject(method = "fire(Lorg/joml/Vector3f;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void f15c$training(Vector3f direction, CallbackInfo ci) {
        // The mixin instance is cast through Object to Weapon to reach the target's weapon API.
        if (FighterPractice.training((Weapon)(Object)this)) ci.cancel();
    }

    @Inject(method = "launchRound(Lorg/joml/Vector3f;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void f15c$noLiveQueue(Vector3f direction, CallbackInfo ci) {
        // This check uses the weapon's entity, not the weapon, so it is separate from the training
        // check on fire.
        if (FighterPractice.safe(((Weapon)(Object)this).getEntity())) ci.cancel();
    }
}
