/*
 * Runs a horse-race style betting menu in which the player stakes inventory items on one of four
 * weighted racers. Settings and results live in integer data slots that the public getters read.
 * The path is method_7604 → race → rollWinner, with an optional reroll, then payout. A race lock
 * refuses further input until the lock passes.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3913;
import net.minecraft.class_3914;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class DerbyMachineMenu extends class_1703 {
	public static final int BUTTON_PREVIOUS_CURRENCY = 0;
	public static final int BUTTON_NEXT_CURRENCY = 1;
	public static final int BUTTON_DECREASE_BET = 2;
	public static final int BUTTON_INCREASE_BET = 3;
	public static final int BUTTON_PREVIOUS_RACER = 4;
	public static final int BUTTON_NEXT_RACER = 5;
	public static final int BUTTON_RACE = 6;
	public static final int BUTTON_SELECT_RACER_BASE = 10;
	public static final int RESULT_IDLE = 0;
	public static final int RESULT_LOSS = 1;
	public static final int RESULT_WIN = 2;
	public static final int RESULT_INSUFFICIENT = 3;
	/**
	 * The weights sum to 102; a winning stake pays back its multiplier times the wager, stake
	 * included.
	 */
	public static final Racer[] RACERS = {
			new Racer(class_1802.field_8045, "gui.ore_casino.racer.minecart", 2, 45, 0xFFD8D8D8),
			new Racer(class_1802.field_8388, "gui.ore_casino.racer.chest", 3, 30, 0xFFE0A15A),
			new Racer(class_1802.field_8063, "gui.ore_casino.racer.furnace", 5, 18, 0xFFFFAA44),
			new Racer(class_1802.field_8069, "gui.ore_casino.racer.tnt", 10, 9, 0xFFFF5555)
	};

	/**
	 * Eleven scalar slots; the wager item id takes two of them, as in syncWagerItem.
	 */
	private static final int DATA_CURRENCY = 0;
	private static final int DATA_BET = 1;
	private static final int DATA_SELECTED_RACER = 2;
	private static final int DATA_WINNER = 3;
	private static final int DATA_RESULT = 4;
	private static final int DATA_PAYOUT = 5;
	private static final int DATA_RACE_SEQUENCE = 6;
	private static final int DATA_BALANCE = 7;
	private static final int DATA_ODDS_SCALE = 8;
	private static final int DATA_WAGER_ITEM_ID_LOW = 9;
	private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
	private static final int DATA_SIZE = 11;

	private final class_1661 playerInventory;
	private final class_3913 data;
	private final class_3914 access;
	/**
	 * Compared with the level's method_75260 value; while it has not passed, every button is
	 * refused.
	 */
	private long raceLockedUntil;

	public DerbyMachineMenu(int containerId, class_1661 inventory) {
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
	}

	public DerbyMachineMenu(int containerId, class_1661 inventory, class_1937 level, class_2338 pos) {
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
		// Only this constructor writes the odds-scale slot, from CasinoBalanceConfig.
		data.method_17391(DATA_ODDS_SCALE, CasinoBalanceConfig.derbyWinChanceScalePercent());
		syncWagerItem();
		updateBalance();
	}

	private DerbyMachineMenu(int containerId, class_1661 inventory, class_3913 data, class_3914 access) {
		super(OreCasinoMod.DERBY_MACHINE_MENU, containerId);
		method_17361(data, DATA_SIZE);
		this.playerInventory = inventory;
		this.data = data;
		this.access = access;
		this.method_17360(data);
	}

	@Override
	public boolean method_7604(class_1657 player, int id) {
		// Ids 10 to 13 select a racer directly; ids outside that range fall through to the switch.
		if (id >= BUTTON_SELECT_RACER_BASE && id < BUTTON_SELECT_RACER_BASE + RACERS.length) {
			if (player.method_73183().method_75260() < raceLockedUntil) {
				return false;
			}
			data.method_17391(DATA_SELECTED_RACER, id - BUTTON_SELECT_RACER_BASE);
			clearResult();
			method_7623();
			return true;
		}
		// The race button skips this check because race applies the same lock itself.
		if (id != BUTTON_RACE && player.method_73183().method_75260() < raceLockedUntil) {
			return false;
		}
		switch (id) {
			case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
			case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
			case BUTTON_DECREASE_BET -> changeBet(-1);
			case BUTTON_INCREASE_BET -> changeBet(1);
			case BUTTON_PREVIOUS_RACER -> changeRacer(-1);
			case BUTTON_NEXT_RACER -> changeRacer(1);
			case BUTTON_RACE -> race(player);
			default -> {
				return false;
			}
		}
		this.updateBalance();
		this.method_7623();
		return true;
	}

	private void changeCurrency(int amount) {
		data.method_17391(DATA_CURRENCY,
				Math.floorMod(data.method_17390(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
		this.syncWagerItem();
		clearResult();
	}

	private void syncWagerItem() {
		// The raw item id is split over two 16-bit data slots.
		int itemId = class_7923.field_41178.method_10206(CasinoWagers.item(data.method_17390(DATA_CURRENCY)));
		data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
		data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
	}

	private void changeBet(int amount) {
		data.method_17391(DATA_BET, Math.floorMod(data.method_17390(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
		clearResult();
	}

	private void changeRacer(int amount) {
		data.method_17391(DATA_SELECTED_RACER,
				Math.floorMod(data.method_17390(DATA_SELECTED_RACER) + amount, RACERS.length));
		clearResult();
	}

	private void clearResult() {
		data.method_17391(DATA_RESULT, RESULT_IDLE);
		data.method_17391(DATA_PAYOUT, 0);
	}

	private void race(class_1657 player) {
		// Does nothing when method_8608 is true or while a race is locked; method_7604 still
		// reports the click as accepted.
		if (player.method_73183().method_8608() || player.method_73183().method_75260() < raceLockedUntil) {
			return;
		}
		class_1792 wagerItem = wagerItem();
		int wager = wagerAmount();
		// On a shortfall nothing is taken and no race is run.
		if (!CasinoWagers.take(playerInventory, wagerItem, wager)) {
			data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
			data.method_17391(DATA_PAYOUT, 0);
			return;
		}
		// Locks every button for 132 steps, covering the race shown to the player.
		raceLockedUntil = player.method_73183().method_75260() + 132L;

		int winner = rollWinner(player);
		int selected = selectedRacer();
		// When the chosen racer wins but allowsWin refuses, the winner is redrawn among the other
		// racers, turning the race into a loss.
		if (winner == selected && !CasinoBalanceConfig.allowsWin(player.method_59922(),
				CasinoBalanceConfig.derbyWinChanceScalePercent())) {
			winner = rollWinnerExcluding(player, selected);
		}
		// Example: a bet of 8 on the furnace, multiplier 5, pays 40 after the 8 was taken.
		int payout = winner == selected ? wager * RACERS[selected].multiplier() : 0;
		if (payout > 0) {
			CasinoWagers.give(player, wagerItem, payout);
		}
		data.method_17391(DATA_WINNER, winner);
		data.method_17391(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
		data.method_17391(DATA_PAYOUT, payout);
		// Masked to stay non-negative, so the counter wraps to 0 after Integer.MAX_VALUE.
		data.method_17391(DATA_RACE_SEQUENCE, data.method_17390(DATA_RACE_SEQUENCE) + 1 & 0x7FFFFFFF);
		updateBalance();
	}

	private static int rollWinner(class_1657 player) {
		int totalWeight = 0;
		for (Racer racer : RACERS) {
			totalWeight += racer.weight();
		}
		// A roll v picks the first racer whose running weight sum exceeds it; with sums 45, 75, 93
		// and 102, v = 80 picks index 2.
		int value = player.method_59922().method_43048(totalWeight);
		for (int index = 0; index < RACERS.length; index++) {
			value -= RACERS[index].weight();
			if (value < 0) {
				return index;
			}
		}
		// Fallback when no running sum exceeds the roll.
		return 0;
	}

	private static int rollWinnerExcluding(class_1657 player, int excluded) {
		int totalWeight = 0;
		for (int index = 0; index < RACERS.length; index++) {
			if (index != excluded) {
				totalWeight += RACERS[index].weight();
			}
		}
		// Excluding racer 0 leaves a total of 57, with sums 30, 48 and 57 over racers 1 to 3.
		int value = player.method_59922().method_43048(totalWeight);
		for (int index = 0; index < RACERS.length; index++) {
			if (index != excluded) {
				value -= RACERS[index].weight();
				if (value < 0) {
					return index;
				}
			}
		}
		// Fallback returns the racer after the excluded one, wrapping to 0.
		return Math.floorMod(excluded + 1, RACERS.length);
	}

	private void updateBalance() {
		data.method_17391(DATA_BALANCE, playerInventory.method_18861(wagerItem()));
	}

	@Override
	public void method_7623() {
		this.updateBalance();
		super.method_7623();
	}

	@Override
	public boolean method_7597(class_1657 player) {
		return method_17695(access, player, OreCasinoMod.DERBY_MACHINE);
	}

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		return class_1799.field_8037;
	}

	public class_1792 wagerItem() {
		int itemId = (data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF)
				| (data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
		return class_7923.field_41178.method_10200(itemId);
	}

	public int wagerAmount() {
		return CasinoWagers.amount(data.method_17390(DATA_BET));
	}

	public int selectedRacer() {
		// floorMod keeps the index within the racer array.
		return Math.floorMod(data.method_17390(DATA_SELECTED_RACER), RACERS.length);
	}

	public int winner() {
		return Math.floorMod(data.method_17390(DATA_WINNER), RACERS.length);
	}

	public int result() {
		return data.method_17390(DATA_RESULT);
	}

	public int payout() {
		return data.method_17390(DATA_PAYOUT);
	}

	public int raceSequence() {
		return data.method_17390(DATA_RACE_SEQUENCE);
	}

	public int balance() {
		return data.method_17390(DATA_BALANCE);
	}

	public int winChanceScalePercent() {
		return data.method_17390(DATA_ODDS_SCALE);
	}

	public double racerChancePercent(int index) {
		int totalWeight = 0;
		for (Racer racer : RACERS) {
			totalWeight += racer.weight();
		}
		// Example: TNT with scale 100 gives 9 × 100 / 102 ≈ 8.82; with scale 50 it gives ≈ 4.41.
		return RACERS[Math.floorMod(index, RACERS.length)].weight() * 100.0d / totalWeight
				* winChanceScalePercent() / 100.0d;
	}

	/**
	 * The translationKey is passed to class_2561.method_43471 to build the racer's name.
	 */
	public record Racer(class_1792 item, String translationKey, int multiplier, int weight, int color) {
		public class_2561 name() {
			return class_2561.method_43471(translationKey);
		}
	}
}
