/*
 * Hooks the end of LevelRenderer.submitEntities and passes that frame's pose stack and node
 * collector to HomingTargetRenderer.submit. Homing target markers are therefore submitted every
 * frame, after all entities have been queued.
 */
package com.obvarex.aerial_rockets.mixin;

import com.obvarex.aerial_rockets.HomingTargetRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class WorldTargetMixin {
    @Inject(method = "submitEntities", at = @At("TAIL"))
    private void homing$submitTarget(
            PoseStack poseStack, LevelRenderState levelState, SubmitNodeCollector collector, CallbackInfo callbackInfo) {
        HomingTargetRenderer.submit(poseStack, collector);
    }
}
