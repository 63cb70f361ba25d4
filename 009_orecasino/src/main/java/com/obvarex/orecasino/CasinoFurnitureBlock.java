/*
 * Base for the mod's casino machine blocks: each one faces horizontally, has a full-size flag and
 * carries a CasinoMachineBlockEntity. Placement picks the full-size variant only when
 * CasinoFurniture.canPlayerPlaceFull agrees. onPlaced then assigns the placing player to the
 * machine entity and hands off to CasinoFurniture.afterPlacement. Use, breaking speed, shapes,
 * removal cleanup and the server tick all delegate to CasinoFurniture, so this class mainly routes
 * block callbacks into that helper and the block entity.
 */
package com.obvarex.orecasino;

import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public abstract class CasinoFurnitureBlock extends class_2248 implements class_2343 {
    /**
     * Reuses the horizontal-facing property, so FACING only takes the four horizontal directions.
     */
    public static final class_2753 FACING = class_2383.field_11177;

    protected CasinoFurnitureBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces north in the small variant; placement replaces both values.
        method_9590(field_10647.method_11664()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(CasinoFurniture.FULL_SIZE, false));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Facing is the opposite of the player's horizontal facing, so a player looking north
        // places a machine whose front faces south, toward them.
        class_2680 full = method_9564()
                .method_11657(FACING, context.method_8042().method_10153())
                .method_11657(CasinoFurniture.FULL_SIZE, true);
        // Only place the full-size variant when the surrounding space allows it
        boolean available = CasinoFurniture.canPlayerPlaceFull(
                context.method_8045(), context.method_8037(), full, context.method_8036());
        // When the check fails, the same facing is kept and only FULL_SIZE flips back to false.
        return full.method_11657(CasinoFurniture.FULL_SIZE, available);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        return CasinoFurniture.open(level, pos, player);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CasinoMachineBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // No ticker is returned on the client or for any other block entity type, so the machine
        // logic runs only on the server.
        if (level.field_9236 || type != OreCasinoMod.MACHINE_ENTITY) return null;
        return (world, pos, current, entity) -> {
            CasinoFurniture.tick(world, pos, current);
            // Re-reads the state from the world instead of reusing current, so the machine tick
            // sees whatever state is there after CasinoFurniture.tick.
            CasinoMachineBlockEntity.tick(world, pos, world.method_8320(pos), (CasinoMachineBlockEntity) entity);
        };
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // The placer is recorded only when it is a player and the block entity exists.
        // afterPlacement still runs in every case, receiving null for a non-player placer.
        if (placer instanceof class_1657 player && level.method_8321(pos) instanceof CasinoMachineBlockEntity machine) {
            machine.assignPlacer(player);
        }
        CasinoFurniture.afterPlacement(level, pos, state, placer instanceof class_1657 player ? player : null);
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 next, boolean moved) {
        // Cleanup runs only when the block itself changes. A state swap within this block, such as
        // a rotation or a FULL_SIZE toggle, keeps the parts.
        if (!state.method_27852(next.method_26204())) CasinoFurniture.cleanupParts(level, pos, state);
        super.method_9536(state, level, pos, next, moved);
    }

    @Override
    protected float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        // Returning 0 means the player makes no mining progress, so a player refused by
        // canPlayerBreak cannot break the machine.
        return CasinoFurniture.canPlayerBreak(level, pos, player)
                ? super.method_9594(state, player, level, pos)
                : 0.0F;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The anchor is its own reference point, so the offset passed is the origin; parts pass
        // their position relative to the anchor instead.
        return CasinoFurniture.shape(state, class_2338.field_10980, false);
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return CasinoFurniture.shape(state, class_2338.field_10980, true);
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only FACING is rotated; FULL_SIZE is kept as it is.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // Mirroring is applied as the rotation that the mirror maps the current facing to.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{FACING, CasinoFurniture.FULL_SIZE});
    }

}
