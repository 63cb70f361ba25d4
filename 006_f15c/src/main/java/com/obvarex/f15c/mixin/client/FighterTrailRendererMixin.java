/*
 * Replaces the buffer source passed to the trail renderer with whatever
 * FighterCanopyPass.trailBuffers returns, before the render method uses it.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterCanopyPass;

import immersive_aircraft.client.render.entity.renderer.TrailRenderer;

import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TrailRenderer.class, remap = false)
public abstract class FighterTrailRendererMixin {
    /**
     * argsOnly with ordinal 0 picks the first buffer-source parameter. Returning the original
     * unchanged leaves trail rendering as it was.
     */
    @ModifyVariable(
            method = "render(Limmersive_aircraft/entity/misc/Trail;Lnet/minecraft/class_4597;Lnet/minecraft/class_4587$class_4665;)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
    private static class_4597 modernFighters$trailBuffer(class_4597 original) {
        return FighterCanopyPass.trailBuffers(original);
    }
}
