/*
 * Renders countermeasure entities with one fixed texture for every instance; all other drawing
 * behaviour comes from the base entity renderer.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_897;
import net.minecraft.class_5617;
import net.minecraft.class_2960;

public final class CountermeasureRenderer extends class_897<CountermeasureEntity> {

    /**
     * Shared by every countermeasure, so flares and chaff look the same here.
     */
    private static final class_2960 TEXTURE =
            AerialRocketsAddon.id("textures/entity/countermeasure.png");

    public CountermeasureRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(CountermeasureEntity entity) {
        return TEXTURE;
    }
}
