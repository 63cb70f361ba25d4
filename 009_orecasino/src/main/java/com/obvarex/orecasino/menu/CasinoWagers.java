package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class CasinoWagers {
	/**
	 * The bet index picks one of these per round.
	 */
	public static final int[] AMOUNTS = {2, 4, 8, 16};

	private CasinoWagers() {
	}

	public static class_1792 item(int index) {
		return CasinoBalanceConfig.wagerItem(index);
	}

	public static int itemCount() {
		return CasinoBalanceConfig.wagerItemCount();
	}

	public static int amount(int index) {
		return AMOUNTS[Math.floorMod(index, AMOUNTS.length)];
	}

	public static boolean take(class_1661 inventory, class_1792 item, int amount) {
		// The total is checked first, so a short inventory is never partly drained. Slots are
		// emptied in index order.
		if (inventory.method_18861(item) < amount) {
			return false;
		}
		int remaining = amount;
		for (int slot = 0; slot < inventory.method_5439() && remaining > 0; slot++) {
			class_1799 stack = inventory.method_5438(slot);
			if (stack.method_31574(item)) {
				int removed = Math.min(stack.method_7947(), remaining);
				stack.method_7934(removed);
				remaining -= removed;
			}
		}
		inventory.method_5431();
		return remaining == 0;
	}

	public static int count(class_1661 inventory, class_1792 item) {
		return inventory.method_18861(item);
	}

	/**
	 * Unlike give, nothing is dropped: stacks go in only as far as the inventory has room, and the
	 * number that went in is returned. An amount of 0 or less gives nothing.
	 */
	public static int giveToInventory(class_1657 player, class_1792 item, int amount) {
		int given = 0;
		while (given < amount) {
			class_1799 stack = new class_1799(item);
			int count = Math.min(amount - given, stack.method_7914());
			stack.method_7939(count);
			player.method_31548().method_7394(stack);
			given += count - stack.method_7947();
			if (!stack.method_7960()) {
				break;
			}
		}
		player.method_31548().method_5431();
		return given;
	}

	/**
	 * The payout is split into stacks no larger than the item allows. Whatever part of a stack
	 * method_7394 does not take goes to method_7328.
	 */
	public static void give(class_1657 player, class_1792 item, int amount) {
		int remaining = amount;
		while (remaining > 0) {
			class_1799 stack = new class_1799(item);
			int count = Math.min(remaining, stack.method_7914());
			stack.method_7939(count);
			if (!player.method_31548().method_7394(stack) || !stack.method_7960()) {
				player.method_7328(stack, false);
			}
			remaining -= count;
		}
		player.method_31548().method_5431();
	}
}
