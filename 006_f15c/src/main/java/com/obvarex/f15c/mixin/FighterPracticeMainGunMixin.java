/*
 * Cancels the handling of the incoming fire message at its start whenever FighterPractice.safe
 * accepts the sending player's current vehicle, so that firing request does nothing.
 */
package com.obvarex.f15c.mixin;

import com.obvarex.f15c.spar.FighterPractice;

import immersive_aircraft.network.c2s.FireMessage;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FireMessage.class, remap = false)
public abstract class FighterPracticeMainGunMixin {
    @Inject(method = "receive", at = @At("HEAD"), cancellable = true, remap = false)
    private void f15c$trainingMainGun(class_1657 player, CallbackInfo ci) {
        // A null player skips the check and leaves normal handling in place.
        if (player != null && FighterPractice.safe(player.method_5854())) ci.cancel();
    }
}
