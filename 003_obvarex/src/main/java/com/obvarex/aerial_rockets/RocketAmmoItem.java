package com.obvarex.aerial_rockets;

import immersive_aircraft.item.DescriptionItem;

import net.minecraft.class_1792;

/**
 * Pure ammunition item. Its description comes from Immersive Aircraft's shared
 * {@code DescriptionItem}.
 */
public final class RocketAmmoItem extends DescriptionItem {
    public RocketAmmoItem(class_1792.class_1793 properties) {
        super(properties);
    }
}
