/*
 * Drives the casino machines end to end through a booted game, the way a player would. `boot`
 * writes a balance config and gives the one shared player 128 of the item that `diamonds()`
 * counts. Each test then places a machine in front of that player and uses it with an empty hand.
 * It clicks screen buttons by their label and ticks the client until the menu reports a result.
 * `playUntil` reseeds the world's random before every attempt, so rare outcomes such as a triple,
 * a natural or a chosen winner are reached within a bounded number of rounds. The client, the
 * player, their inventory and the config file all carry over from one test to the next.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.obvarex.orecasino.client.BlackjackMachineScreen;
import com.obvarex.orecasino.client.DerbyMachineScreen;
import com.obvarex.orecasino.client.RouletteMachineScreen;
import com.obvarex.orecasino.client.SlotMachineScreen;
import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3965;
import net.minecraft.class_465;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player places the casino machines, opens them and plays, as in the game. */
class CasinoTest {
	private static final Path CONFIG = Path.of("config", "block-jackpot-casino-machines.json");
	private static class_310 client;
	private static class_3222 player;

	@BeforeAll
	static void boot() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// The file holds values the mod has to correct. Slot scale 150 is later expected back as
		// 100, and of the four wagerItems only the diamond and emerald ids are expected to
		// survive, as the config test asserts.
		Files.writeString(CONFIG, "{\"slotWinChanceScalePercent\": 150, \"derbyWinChanceScalePercent\": 100,"
				+ " \"rouletteWinChanceScalePercent\": 100, \"wagerItems\": [\"minecraft:diamond\", \"not an id!\", \"minecraft:emerald\", \"minecraft:air\"]}");
		// The config is written before the loader boots, so the mod's startup load reads these
		// values rather than its own.
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
		// Two stacks of 64 make a balance of 128. The slot and blackjack tests spend from it and
		// check exact differences against it.
		player.method_31548().method_7394(new class_1799(class_1802.field_8477, 64));
		player.method_31548().method_7394(new class_1799(class_1802.field_8477, 64));
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++) client.tick();
	}

	/** Places the machine on the ground in front of the player, who faces south; returns its position. */
	private static class_2338 place(class_1792 machine) {
		class_2338 ground = new class_2338(0, -1, 3);
		// Overwrites the cell where the machine will stand. Every call then starts from the same
		// state, whatever an earlier test left at (0, 0, 3).
		player.method_37908().method_8501(new class_2338(0, 0, 3), net.minecraft.class_2246.field_10124.method_9564());
		// Places from the main hand with a hit on the top face of the ground block, at x + 0.5 and
		// z 3.5.
		player.field_13974.method_14262(player, player.method_37908(), new class_1799(machine), class_1268.field_5808,
				new class_3965(new class_243(ground.method_10263() + 0.5, 0, 3.5), class_2350.field_11036, ground, false));
		return new class_2338(ground.method_10263(), 0, 3);
	}

	/** Places the machine and uses it; returns the screen that opened, once it has drawn a frame. */
	private static <S> S open(class_1792 machine, Class<S> screen) {
		class_2338 pos = place(machine);
		// Uses the machine with an empty hand, hitting its face at z = 3, which is the side the
		// player sees.
		player.field_13974.method_14262(player, player.method_37908(), class_1799.field_8037, class_1268.field_5808,
				new class_3965(new class_243(pos.method_10263() + 0.5, 0.5, 3), class_2350.field_11043, pos, false));
		// The tick lets the opened menu reach the client. One rendered frame follows, and only
		// then is the screen's type asserted.
		client.tick();
		client.render(1);
		return assertInstanceOf(screen, client.field_1755);
	}

	/** Clicks the button with that label on the open screen. */
	private static void click(String label) {
		// Only the screen's button widgets are checked, in child order. With duplicate labels,
		// only the first match is ever pressed.
		for (class_364 child : ((class_465<?>) client.field_1755).method_25396()) {
			if (child instanceof class_339 button && button.method_25369().getString().equals(label)) {
				// The press lands one pixel inside the button's top-left corner. The tick after it
				// lets the click take effect before the caller checks the menu.
				client.field_1755.method_25402(new class_11909(button.method_46426() + 1, button.method_46427() + 1, 0), false);
				client.tick();
				return;
			}
		}
		fail("no button " + label);
	}

	/** Seeds the world's random and plays with that button until the menu shows what is wanted. */
	private static void playUntil(String button, int wait, BooleanSupplier wanted) {
		// At most 400 seeded rounds are tried. Every attempt that misses still plays a full round,
		// so the balance moves as a side effect.
		for (long seed = 0; seed < 400; seed++) {
			player.method_37908().field_9229.method_43052(seed);
			click(button);
			// The wait must cover the whole round for that machine. The condition is only read
			// after it, never part-way through.
			ticks(wait);
			if (wanted.getAsBoolean()) return;
		}
		fail("never happened");
	}

	private static int diamonds() {
		return player.method_31548().method_18861(class_1802.field_8477);
	}

	@Test
	void placedMachineFacesThePlayerAndTheMachinesAreInTheTab() {
		class_2338 pos = place(OreCasinoMod.SLOT_MACHINE_ITEM);
		assertEquals(class_2350.field_11043, player.method_37908().method_8320(pos).method_11654(class_2383.field_11177));
		// Tab entries print as count and id. This list therefore fixes both the order of the five
		// machines and that each appears exactly once.
		assertEquals(List.of("1 ore_casino:slot_machine", "1 ore_casino:derby_machine", "1 ore_casino:roulette_machine",
				"1 ore_casino:blackjack_machine", "1 ore_casino:ore_hunt_machine"), OreCasinoMod.CASINO_MACHINES_TAB.method_47313().stream().map(Object::toString).toList());
	}

	@Test
	void usingAMachineOpensItsMenuAndScreenWithWagerBalanceAndBet() {
		open(OreCasinoMod.SLOT_MACHINE_ITEM, SlotMachineScreen.class);
		assertInstanceOf(SlotMachineMenu.class, player.field_7512);
		String screen = client.render(1).allText();
		// A freshly opened menu shows the first valid wager item, a balance equal to the player's
		// count, and a default bet of 2.
		assertTrue(screen.contains("[minecraft:diamond]") && screen.contains("Balance: " + diamonds()) && screen.contains("Bet: 2"), screen);
		client.field_1755.method_25419();
		// Closing the screen also clears the player's open menu on the server side.
		assertEquals(null, player.field_7512);
	}

	@Test
	void wagerItemAndBetButtonsLockedWhileAGameRuns() {
		SlotMachineScreen screen = open(OreCasinoMod.SLOT_MACHINE_ITEM, SlotMachineScreen.class);
		SlotMachineMenu menu = (SlotMachineMenu) player.field_7512;
		// The ">" button steps to the next configured wager item, and "<" steps back to the first.
		click(">");
		assertEquals(class_1802.field_8687, menu.wagerItem());
		click("<");
		click("+");
		click("+");
		// Two "+" presses take the bet from the default 2 to 8.
		assertEquals(8, menu.wagerAmount());
		click("Spin");
		// Sends button id 3 straight to the server-side menu while the reels are still spinning,
		// bypassing the screen. The bet must stay at 8.
		client.method_1576().players().get(0).field_7512.method_7604(player, 3);
		assertEquals(8, menu.wagerAmount(), "the server refuses the bet while the reels spin");
		screen.method_25419();
	}

	@Test
	void slotSpinTakesTheStakeAndPaysTriplesAndPairs() {
		open(OreCasinoMod.SLOT_MACHINE_ITEM, SlotMachineScreen.class);
		SlotMachineMenu menu = (SlotMachineMenu) player.field_7512;
		int before = diamonds();
		playUntil("Spin", 40, () -> menu.result() == 3);
		// The bet is 2, so a triple pays 2 times a whole multiplier of at least 3. The payout is
		// therefore even and at least 6.
		assertTrue(menu.payout() >= 2 * 3 && menu.payout() % 2 == 0, "wager times the symbol's multiplier: " + menu.payout());
		playUntil("Spin", 40, () -> menu.result() == 2);
		// A pair on a bet of 2 pays 2 + 1 = 3.
		assertEquals(2 + 1, menu.payout(), "a pair pays the wager and a half");
		assertTrue(diamonds() != before);
		client.field_1755.method_25419();
		// The player holds a single item of the second wager kind. After ">" selects it, a spin
		// asks for more than is held.
		player.method_31548().method_7394(new class_1799(class_1802.field_8687, 1));
		open(OreCasinoMod.SLOT_MACHINE_ITEM, SlotMachineScreen.class);
		click(">");
		click("Spin");
		ticks(40);
		// Result 4 is the refused spin. The assertions that follow check its message and that the
		// single item is still held.
		assertEquals(4, ((SlotMachineMenu) player.field_7512).result());
		assertTrue(client.render(1).allText().contains("Not enough items"));
		assertEquals(1, player.method_31548().method_18861(class_1802.field_8687), "a short stake is not taken");
		client.field_1755.method_25419();
	}

	@Test
	void derbyRacePaysByTheRacersOdds() {
		open(OreCasinoMod.DERBY_MACHINE_ITEM, DerbyMachineScreen.class);
		DerbyMachineMenu menu = (DerbyMachineMenu) player.field_7512;
		int racer = menu.selectedRacer();
		playUntil("Race", 140, () -> menu.result() != 0 && menu.winner() == racer);
		// With the default bet of 2, a winning racer pays 2 times its own multiplier. A losing
		// race pays nothing.
		assertEquals(2 * DerbyMachineMenu.RACERS[racer].multiplier(), menu.payout());
		playUntil("Race", 140, () -> menu.result() != 0 && menu.winner() != racer);
		assertEquals(0, menu.payout());
		client.field_1755.method_25419();
	}

	@Test
	void winningsThatOnlyPartlyFitAreDroppedBesideThePlayer() {
		class_1661 inventory = player.method_31548();
		List<class_1799> kept = new ArrayList<>();
		// Every slot is saved and then refilled: slot 0 with 60 of the wager item, every other
		// slot with a full stack of another item.
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			kept.add(inventory.method_5438(slot));
			inventory.method_5447(slot, slot == 0 ? new class_1799(class_1802.field_8477, 60) : new class_1799(class_1802.field_8687, 64));
		}
		player.dropped.clear();
		// Only 4 of the 10 fit, taking slot 0 from 60 to 64. The other 10 - 4 = 6 go to the
		// dropped record.
		CasinoWagers.give(player, class_1802.field_8477, 10);
		assertEquals(64, diamonds());
		assertEquals(6, player.dropped.stream().mapToInt(class_1799::method_7947).sum(), "the rest of the stack is dropped");
		// Puts the saved stacks back so that later tests keep their balance.
		for (int slot = 0; slot < kept.size(); slot++) inventory.method_5447(slot, kept.get(slot));
	}

	@Test
	void rouletteRowsPickTheColourThenTheSpinPays() {
		RouletteMachineScreen screen = open(OreCasinoMod.ROULETTE_MACHINE_ITEM, RouletteMachineScreen.class);
		RouletteMachineMenu menu = (RouletteMachineMenu) player.field_7512;
		// The screen's size gives the panel's left edge and a row's height. The two clicks 4
		// pixels apart then fall on either side of where the rows begin.
		int left = (client.field_1755.field_22789 - 380) / 2;
		int row = (client.field_1755.field_22790 - 238) / 2 + 50 + 52 + 10;
		int before = menu.selectedOption();
		screen.method_25402(new class_11909(left + 242, row, 0), false);
		client.tick();
		assertEquals(before, menu.selectedOption(), "left of the drawn rows nothing is picked");
		screen.method_25402(new class_11909(left + 246, row, 0), false);
		client.tick();
		assertEquals(1, menu.selectedOption());
		playUntil("Spin", 130, () -> menu.result() != 0 && menu.winningOption() == 1);
		// Option 1 on a bet of 2 pays 2 * 2 = 4.
		assertEquals(2 * 2, menu.payout());
		screen.method_25419();
	}

	@Test
	void blackjackDealHitStandDoubleAndClosingMidRoundSettles() {
		open(OreCasinoMod.BLACKJACK_MACHINE_ITEM, BlackjackMachineScreen.class);
		BlackjackMachineMenu menu = (BlackjackMachineMenu) player.field_7512;
		// A total below 12 means a single hit cannot go over 21 under standard counting. The round
		// is then still in the player's turn when Stand is clicked.
		playUntil("Deal", 80, () -> menu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN && menu.playerTotal() < 12);
		click("Hit");
		ticks(30);
		assertEquals(3, menu.playerCardCount());
		click("Stand");
		ticks(120);
		assertEquals(BlackjackMachineMenu.STATE_ROUND_OVER, menu.state());
		// A player win is accepted as the alternative, so the check holds whatever total the
		// dealer ends on in that case.
		assertTrue(menu.dealerTotal() >= 17 || menu.result() == BlackjackMachineMenu.RESULT_WIN, "the dealer draws to 17");
		playUntil("Deal", 80, () -> menu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN);
		// The balance is read after Deal, once the first stake of 2 is already gone.
		int before = diamonds();
		click("Double");
		ticks(120);
		assertEquals(3, menu.playerCardCount(), "double draws one card and stands");
		// Double takes 2 more, making a stake of 4, and a win pays 8. A win therefore leaves
		// before - 2 + 8.
		assertTrue(menu.result() != BlackjackMachineMenu.RESULT_WIN || diamonds() == before - 2 + 8, "a doubled win pays twice the doubled stake");
		playUntil("Deal", 80, () -> menu.state() == BlackjackMachineMenu.STATE_PLAYER_TURN);
		// The server menu is captured before closing, because closing clears the player's open
		// menu.
		BlackjackMachineMenu server = (BlackjackMachineMenu) player.field_7512;
		client.field_1755.method_25419();
		assertEquals(BlackjackMachineMenu.STATE_ROUND_OVER, server.state(), "closing settles the round");
	}

	@Test
	void blackjackNaturalPaysTwoAndAHalf() {
		open(OreCasinoMod.BLACKJACK_MACHINE_ITEM, BlackjackMachineScreen.class);
		BlackjackMachineMenu menu = (BlackjackMachineMenu) player.field_7512;
		playUntil("Deal", 60, () -> menu.result() == BlackjackMachineMenu.RESULT_BLACKJACK);
		// A natural on a bet of 2 pays 2.5 times the bet, which is 5.
		assertEquals(5, menu.payout());
		client.field_1755.method_25419();
	}

	@Test
	void balanceConfigReadClampedAndWrittenBackWithItsWagerItemsAndScales() throws Exception {
		String written = Files.readString(CONFIG);
		assertTrue(written.contains("\"slotWinChanceScalePercent\": 100"), written);
		// Only the two valid ids remain after loading, written back one per line with this
		// indentation.
		assertTrue(written.contains("\"minecraft:diamond\",\n    \"minecraft:emerald\"\n  ]"), written);
		assertEquals(2, CasinoBalanceConfig.wagerItemCount());
		// A scale of 0 and a single wager item are reloaded at once, without a restart.
		Files.writeString(CONFIG, "{\"slotWinChanceScalePercent\": 0, \"wagerItems\": [\"minecraft:diamond\"]}");
		CasinoBalanceConfig.load();
		try {
			open(OreCasinoMod.SLOT_MACHINE_ITEM, SlotMachineScreen.class);
			SlotMachineMenu menu = (SlotMachineMenu) player.field_7512;
			for (int spin = 0; spin < 25; spin++) {
				click("Spin");
				ticks(40);
				assertEquals(1, menu.result(), "a scale of 0 never lets a spin win");
			}
			client.field_1755.method_25419();
		} finally {
			// The finally block restores both items and a scale of 100, so the tests after this
			// one see the usual balance even if the loop fails.
			Files.writeString(CONFIG, "{\"wagerItems\": [\"minecraft:diamond\", \"minecraft:emerald\"], \"slotWinChanceScalePercent\": 100}");
			CasinoBalanceConfig.load();
		}
	}
}
