/*
 * Aircraft item whose method_7836 override only delegates to AircraftItem, so using it behaves
 * exactly like its parent.
 */
package com.obvarex.f15c;

import immersive_aircraft.item.AircraftItem;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public final class RetiredEagleItem extends AircraftItem {
    public RetiredEagleItem(class_1792.class_1793 properties, AircraftConstructor constructor) {
        super(properties, constructor);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player,
            class_1268 hand) {
        return super.method_7836(level, player, hand);
    }
}
