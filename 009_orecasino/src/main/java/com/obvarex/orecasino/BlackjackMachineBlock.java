/*
 * Defines an oriented casino block whose use opens the blackjack machine menu. Its one block-state
 * property, FACING, starts at north, is set at placement to face the placing player, and is kept
 * consistent by the rotate and mirror overrides. On the logical server, using the block builds a
 * BlackjackMachineMenu tied to this world and position, wraps it in a titled provider and asks the
 * player to open it.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3908;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_747;

public final class BlackjackMachineBlock extends class_2248 {

    /**
     * The codec rebuilds the block from its settings through the constructor and is what
     * method_53969 returns.
     */
    public static final MapCodec<BlackjackMachineBlock> CODEC = BlackjackMachineBlock.method_54094(BlackjackMachineBlock::new);
    public static final class_2754<class_2350> FACING = class_2383.field_11177;

    public BlackjackMachineBlock(final class_4970.class_2251 properties) {
        super(properties);
        // FACING needs a value in the default state because every other override reads or writes
        // it; north holds until placement chooses a side.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    public class_2680 method_9605(final class_1750 context) {
        // Taking the opposite of the player's horizontal facing turns the front toward the placer:
        // a player looking east gets a block facing west.
        return this.method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected class_1269 method_55766(
        final class_2680 state,
        final class_1937 level,
        final class_2338 pos,
        final class_1657 player,
        final class_3965 hitResult
    ) {
        // Only the server side creates the menu; the client skips it and waits for the server to
        // open the screen.
        if (!level.method_8608()) {
            final class_3908 provider = new class_747(
                (containerId, inventory, openingPlayer) -> new BlackjackMachineMenu(containerId, inventory, level, pos),
                class_2561.method_43471("menu.ore_casino.blackjack_machine")
            );
            player.method_17355(provider);
        }

        // Each side returns a different success result, so the client marks the use as handled
        // without opening anything itself.
        return level.method_8608() ? class_1269.field_5812 : class_1269.field_52422;
    }

    @Override
    protected class_2680 method_9598(final class_2680 state, final class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2680 method_9569(final class_2680 state, final class_2415 mirror) {
        // The mirror is converted into the rotation it implies for the current facing, then
        // applied to the whole state.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected void method_9515(final class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }
}
