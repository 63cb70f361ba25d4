/*
 * Puts fighter-specific paths in front of two rendering methods of the Blockbench model renderer.
 * Each hook runs first and asks its handler to render. When the handler returns true, the original
 * method is cancelled and nothing is drawn twice. When it returns false, the original rendering
 * goes ahead. FighterStaticBatch handles whole model objects, and FighterFastFaces handles face
 * containers.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterFastFaces;
import com.obvarex.f15c.client.FighterStaticBatch;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BBModelRenderer.class, remap = false)
public abstract class FighterMeshRenderMixin {
    @Inject(method = "renderObjectInner", at = @At("HEAD"), cancellable = true, remap = false)
    private static <T extends VehicleEntity> void modernFighters$staticBatch(
            BBModel model, BBObject object, class_4587 matrices, class_4597 vertexConsumers,
            int light, float deltaTicks, T entity, ModelPartRenderHandler<T> renderHandler,
            float r, float g, float b, float a, CallbackInfo ci) {
        // The batch handler gets the matrices, light, colour and render handler, but not
        // deltaTicks or the entity. It decides on the model and object alone.
        if (FighterStaticBatch.render(model, object, matrices, vertexConsumers, light, r, g, b, a, renderHandler))
            ci.cancel();
    }

    @Inject(method = "renderFaces", at = @At("HEAD"), cancellable = true, remap = false)
    private static void modernFighters$faces(BBFaceContainer object, class_4587 matrices,
            class_4597 vertexConsumers, int light, float r, float g, float b, float a,
            BBModelRenderer.VertexConsumerProvider vertexConsumerProvider, CallbackInfo ci) {
        // The face handler receives the renderer's vertex consumer provider, so it can write faces
        // through the same consumer the original would have chosen.
        if (FighterFastFaces.render(object, matrices, vertexConsumers, light, r, g, b, a,
                vertexConsumerProvider)) ci.cancel();
    }
}
