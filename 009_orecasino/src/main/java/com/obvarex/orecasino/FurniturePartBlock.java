/*
 * Invisible filler block that extends a casino machine into neighboring spaces, linked to its
 * anchor machine through a FurniturePartBlockEntity. Its shape is the machine's shape offset by
 * the part's position relative to the anchor. Use, break speed, breaking and pick-block are all
 * resolved through CasinoFurniture.resolveMachine, so the part acts on behalf of the machine. A
 * server-side ticker lets the block entity remove parts whose machine is gone.
 */
package com.obvarex.orecasino;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public final class FurniturePartBlock extends class_2248 implements class_2343 {
    public static final MapCodec<FurniturePartBlock> CODEC = method_54094(FurniturePartBlock::new);

    public FurniturePartBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Nothing is drawn for the part itself.
        return class_2464.field_11455;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new FurniturePartBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Ticks only on the server and only for the part block entity type.
        if (level.field_9236 || type != OreCasinoMod.FURNITURE_PART_ENTITY) return null;
        return (world, pos, current, entity) -> FurniturePartBlockEntity.tick(world, pos, current, (FurniturePartBlockEntity) entity);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return partShape(level, pos, false);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return partShape(level, pos, true);
    }

    // Uses the linked machine's shape, offset by this part's position relative to the anchor
    private class_265 partShape(class_1922 level, class_2338 pos, boolean collision) {
        // A part whose link fails the distance rule, or whose kind yields no machine state, gets
        // an empty shape.
        if (level.method_8321(pos) instanceof FurniturePartBlockEntity link && link.validDistance()) {
            class_2680 machine = link.furnitureState();
            if (machine != null) {
                // Example: an anchor at (10,64,10) and a part at (11,65,10) give the offset
                // (1,1,0), so the machine's shape is taken for that cell. The machine state is
                // built from the link's stored kind and facing, not read from the world.
                return CasinoFurniture.shape(machine, pos.method_10059(link.anchor()), collision);
            }
        }
        return class_259.method_1073();
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
        // Break progress is refused when no machine resolves or its canBreak says no. Otherwise
        // the machine's own state and position set the speed, so mining a part takes as long as
        // mining the machine.
        return machine == null || !machine.canBreak(player)
                ? 0.0F
                : machine.method_11010().method_26165(player, level, machine.method_11016());
    }

    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Runs only on the server and only for a server player, since the anchor is broken through
        // that player's interaction manager.
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
            // Breaking a part breaks the whole machine
            if (machine != null && machine.canBreak(player)) serverPlayer.field_13974.method_14266(machine.method_11016());
        }
        // The part itself still goes through the default break path after the anchor break is
        // attempted.
        return super.method_9576(level, pos, state, player);
    }

    @Override
    public class_1799 method_9574(class_4538 level, class_2338 pos, class_2680 state) {
        CasinoMachineBlockEntity machine = CasinoFurniture.resolveMachine(level, pos);
        // Picking a part gives the machine's block item; with no machine it gives the empty stack.
        return machine == null ? class_1799.field_8037 : new class_1799(machine.method_11010().method_26204());
    }
}
