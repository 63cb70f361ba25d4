/*
 * Makes the drop-tank item open the hand-tank menu when used, and shows its stored fuel both as an
 * item bar and as a tooltip percentage, each scaled against HandTankMenu.CAPACITY.
 */
package com.obvarex.f15c.item;

import com.obvarex.f15c.entity.FighterDropTank;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DropTankItem extends class_1792 {
    public DropTankItem(class_1792.class_1793 properties) { super(properties); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Only the server player opens the menu. On the client the method just returns the held
        // stack, so the menu reaches the client through the server's open call.
        if (player instanceof class_3222 serverPlayer) HandTankMenu.open(serverPlayer, hand);
        // The held stack is handed back unchanged, and the level's client-side flag is passed
        // along with it.
        return class_1271.method_29237(player.method_5998(hand), level.field_9236);
    }

    @Override
    public boolean method_31567(class_1799 stack) { return FighterDropTank.fuel(stack) > 0; }

    @Override
    public int method_31569(class_1799 stack) {
        // The bar is 13 units wide. For example, 2000 of 4000 fuel gives 13 × 0.5 = 6.5, which
        // rounds to 7.
        return Math.round(13F * FighterDropTank.fuel(stack) / HandTankMenu.CAPACITY);
    }

    @Override
    public int method_31571(class_1799 stack) { return 0x92B6BB; }

    @Override
    public void method_7851(class_1799 stack, class_1937 level, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("tooltip.modern_fighters.drop_tank").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("tooltip.modern_fighters.hand_tank").method_27692(class_124.field_1080));
        // The percentage rounds in the same way. For example, 1000 of 4000 fuel gives 25.
        tooltip.add(class_2561.method_43469("tooltip.modern_fighters.reserve_fuel",
                Math.round(100F * FighterDropTank.fuel(stack) / HandTankMenu.CAPACITY)).method_27692(class_124.field_1062));
    }
}
