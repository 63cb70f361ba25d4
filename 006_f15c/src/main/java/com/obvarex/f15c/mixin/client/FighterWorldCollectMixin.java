/*
 * Hooks the head of LevelRenderer.submitEntities, so FighterLateWorld.beginWorldCollection always
 * runs before the first entity of each call is handled.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterLateWorld;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the late-world collection before entities are submitted.
 */
@Mixin(LevelRenderer.class)
public abstract class FighterWorldCollectMixin {
    @Inject(method = "submitEntities", at = @At("HEAD"))
    private void modernFighters$openLateWorldCollection(CallbackInfo ci) {
        FighterLateWorld.beginWorldCollection();
    }
}
