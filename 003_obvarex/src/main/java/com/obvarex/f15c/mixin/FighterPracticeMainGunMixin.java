/*
 * Cancels the server's handling of a fire message before it runs whenever FighterPractice.safe
 * reports the sending player's vehicle as practice-safe.
 */
package com.obvarex.f15c.mixin;

import com.obvarex.f15c.spar.FighterPractice;

import immersive_aircraft.network.c2s.FireMessage;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drops a {@link FireMessage} when the sender's vehicle is practice-safe, whatever the client sent. */
@Mixin(value = FireMessage.class, remap = false)
public abstract class FighterPracticeMainGunMixin {
	@Inject(method = "receive", at = @At("HEAD"), cancellable = true, remap = false)
	private void f15c$trainingMainGun(Player player, CallbackInfo ci) {
		// A null player skips the check, and the message is handled normally.
		if (player != null && FighterPractice.safe(player.m_20202_())) {
			ci.cancel();
		}
	}
}
