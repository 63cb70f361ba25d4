/*
 * Concrete casino machine block with no behavior beyond CasinoFurnitureBlock; it only supplies a
 * codec that builds it from block properties.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

public final class OreHuntBlock extends CasinoFurnitureBlock {
    public static final MapCodec<OreHuntBlock> CODEC = method_54094(OreHuntBlock::new);

    public OreHuntBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }
}
