/*
 * Drop-tank item that keeps its fuel on the stack and reads it through FighterDropTank.fuel. Using
 * it on the server opens HandTankMenu for the hand holding it, and fuel is added from there. The
 * stored amount, measured against HandTankMenu.CAPACITY, drives m_142522_, m_142158_ and the
 * tooltip percentage.
 */
package com.obvarex.f15c.item;

import com.obvarex.f15c.entity.FighterDropTank;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Fuel-only external tank. Using it opens the hand-tank menu; the fuel is stored on the stack.
 */
public final class DropTankItem extends Item {

	public DropTankItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// Only the server instance opens the menu; on the client the call just returns the held
		// stack.
		if (player instanceof ServerPlayer server) {
			HandTankMenu.open(server, hand);
		}
		return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
	}

	@Override
	public boolean m_142522_(ItemStack stack) {
		return FighterDropTank.fuel(stack) > 0;
	}

	@Override
	public int m_142158_(ItemStack stack) {
		// Scales fuel to 0–13 with rounding, so 2,000 of 4,000 gives 6.5, which rounds to 7.
		return Math.round(13.0f * FighterDropTank.fuel(stack) / (float) HandTankMenu.CAPACITY);
	}

	@Override
	public int m_142159_(ItemStack stack) {
		return 0x92B6BB;
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.modern_fighters.drop_tank").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237115_("tooltip.modern_fighters.hand_tank").m_130940_(ChatFormatting.GRAY));
		// Percentage of capacity, rounded, so 1,000 of 4,000 shows 25.
		tooltip.add(Component.m_237110_(
				"tooltip.modern_fighters.reserve_fuel",
				Math.round(100.0f * FighterDropTank.fuel(stack) / (float) HandTankMenu.CAPACITY))
				.m_130940_(ChatFormatting.DARK_AQUA));
	}
}
