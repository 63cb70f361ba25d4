/*
 * Renders countermeasure entities with one fixed texture for every instance; all other drawing
 * behaviour comes from the base entity renderer.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class CountermeasureRenderer extends EntityRenderer<CountermeasureEntity> {

    /**
     * Shared by every countermeasure, so flares and chaff look the same here.
     */
    private static final ResourceLocation TEXTURE =
            AerialRocketsAddon.id("textures/entity/countermeasure.png");

    public CountermeasureRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(CountermeasureEntity entity) {
        return TEXTURE;
    }
}
