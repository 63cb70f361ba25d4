/*
 * Exercises a player-owned ore hunt machine through the booted game. It covers the machine's
 * footprint and who may break it, and the owner screen's bank, currency, limits and claim. It also
 * covers the ore hunt round's stake, cash-out, TNT and capped return, winnings owed when the
 * inventory is full, history, the /blockjackpot command and client volume. `boot` sets a 10% house
 * edge, deletes the client config and joins a second player. `reset` closes any screen, refills
 * the player with 192 of the item that `emeralds()` counts, removes operator rights and moves the
 * player 10 blocks along x, so each test gets a fresh spot. Rounds repeat by seed: `learnBoard`
 * plays a seed once to read its TNT, and later rounds on the same seed reveal only safe tiles.
 */
package com.obvarex.orecasino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.obvarex.orecasino.client.CasinoHistoryScreen;
import com.obvarex.orecasino.client.CasinoOwnerScreen;
import com.obvarex.orecasino.client.OreHuntScreen;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_3965;
import net.minecraft.class_465;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A player places an owned ore hunt machine, runs it as its owner and plays it, as in the game. */
class OwnedMachineTest {
	/**
	 * The exact message the player receives when a machine command is refused.
	 */
	private static final String DENIED = "You can't do that with this machine";
	/**
	 * This file is deleted at boot, so volume starts at 100% and the first volume click writes 50.
	 */
	private static final Path CLIENT_CONFIG = Path.of("config", "block-jackpot-client.json");
	private static class_310 client;
	private static class_3222 player;
	private static class_3222 other;
	private static class_3218 world;
	private static int spots;

	@BeforeAll
	static void boot() throws Exception {
		Files.createDirectories(CLIENT_CONFIG.getParent());
		Files.deleteIfExists(CLIENT_CONFIG);
		// A 10% edge changes ore hunt returns. The rules text and every expected emerald count
		// below depend on it.
		Files.writeString(Path.of("config", "block-jackpot-casino-machines.json"), "{\"oreHuntHouseEdgePercent\": 10}");
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
		world = client.method_1576().method_30002();
		// A second player, used as someone who neither owns the machine nor is an operator.
		other = client.method_1576().join();
	}

	@BeforeEach
	void reset() {
		if (client.field_1755 != null) client.field_1755.method_25419();
		// Clears all 36 slots and then adds 3 stacks of 64, so each test starts with exactly 192.
		for (int slot = 0; slot < 36; slot++) player.method_31548().method_5447(slot, class_1799.field_8037);
		for (int i = 0; i < 3; i++) player.method_31548().method_7394(new class_1799(class_1802.field_8687, 64));
		player.permissionLevel = 0;
		// The counter advances before use. For the third test the player moves to x 30.5 and
		// `spot()` gives (30, 0, 3), directly in front of them.
		client.field_1724.method_5814(++spots * 10 + 0.5, 0, 0.5);
		client.tick();
	}

	private static class_2338 spot() {
		return new class_2338(spots * 10, 0, 3);
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++) client.tick();
	}

	/** Places the machine in front of the player, who faces south. */
	private static class_2338 place(class_2338 pos) {
		class_2338 ground = pos.method_10069(0, -1, 0);
		player.field_13974.method_14262(player, world, new class_1799(OreCasinoMod.ORE_HUNT_MACHINE_ITEM), class_1268.field_5808,
				new class_3965(new class_243(pos.method_10263() + 0.5, 0, 3.5), class_2350.field_11036, ground, false));
		return pos;
	}

	/** Uses the block with an empty hand; returns the screen that opened. */
	private static <S> S use(class_2338 pos, boolean sneak, Class<S> screen) {
		// Sneaking while using opens the owner screen, while a plain use opens the game. Sneaking
		// is switched off again so the next use is not affected.
		player.method_5660(sneak);
		player.field_13974.method_14262(player, world, class_1799.field_8037, class_1268.field_5808,
				new class_3965(pos.method_46558(), class_2350.field_11043, pos, false));
		player.method_5660(false);
		client.tick();
		return assertInstanceOf(screen, client.field_1755);
	}

	private static List<class_339> buttons() {
		// Every child is treated as a button, in screen order. `tile()` relies on that order to
		// find tiles by index.
		return ((class_465<?>) client.field_1755).method_25396().stream().map(class_339.class::cast).toList();
	}

	private static void press(class_339 button) {
		client.field_1755.method_25402(new class_11909(button.method_46426() + 1, button.method_46427() + 1, 0), false);
		client.tick();
	}

	/** Clicks the nth button with that label. */
	private static void click(String label, int nth) {
		// Picks the nth match among buttons sharing a label, as with the owner screen's repeated
		// "+" and "-".
		List<class_339> found = buttons().stream().filter(b -> b.method_25369().getString().equals(label)).toList();
		if (found.size() <= nth) fail("no button " + label);
		press(found.get(nth));
	}

	private static void click(String label) {
		click(label, 0);
	}

	/** Ore hunt tiles come after the five buttons of the top row. */
	private static void tile(int i) {
		// Child 5 + i is tile i, the same index as bit 1 << i in an `OreHuntRules` board mask.
		press(buttons().get(5 + i));
	}

	private static String text() {
		return client.render(1).allText();
	}

	private static CasinoMachineBlockEntity machine(class_2338 pos) {
		return (CasinoMachineBlockEntity) world.method_8321(pos);
	}

	private static int emeralds() {
		return player.method_31548().method_18861(class_1802.field_8687);
	}

	/** Places a machine, deposits 128 emeralds into its bank and opens it; returns its position. */
	private static class_2338 openMachine() {
		class_2338 pos = place(spot());
		// Two 64 deposits put 128 into the bank and leave the player 64. "Open" then lets players
		// bet before the screen closes.
		use(pos, true, CasinoOwnerScreen.class);
		click("Deposit 64");
		click("Deposit 64");
		click("Open");
		client.field_1755.method_25419();
		return pos;
	}

	private static OreHuntMenu game(class_2338 pos) {
		use(pos, false, OreHuntScreen.class);
		// Picks 5 TNT, the highest risk, for every round these tests play.
		click("5 TNT");
		return (OreHuntMenu) player.field_7512;
	}

	private static void start(long seed) {
		ticks(12);
		// The seed is set just before Start, so each round on the same seed is given the same
		// board.
		world.field_9229.method_43052(seed);
		click("Start");
	}

	/** Plays the seed's board, tiles in order, until it ends; returns its TNT. */
	private static int learnBoard(OreHuntMenu menu, long seed) {
		start(seed);
		// Clicks tiles in order while the round is active. It stops at the first TNT or when the
		// round ends by itself.
		for (int i = 0; i < 16 && menu.state() == OreHuntMenu.ACTIVE; i++) tile(i);
		int board = 0;
		// An ended round labels every TNT tile "X", and those tiles become the set bits of the
		// returned mask.
		for (int i = 0; i < 16; i++) if (buttons().get(5 + i).method_25369().getString().equals("X")) board |= 1 << i;
		assertEquals(5, Integer.bitCount(board), "the ended round shows its TNT");
		return board;
	}

	private static void reveal(int board, int count) {
		// Clicks the first count tiles whose bit is clear, in order. The count must not exceed the
		// 11 safe tiles, or the loop runs past the board.
		for (int i = 0; count > 0; i++) if ((board & 1 << i) == 0) {
			tile(i);
			count--;
		}
	}

	private static String command(String line) {
		// Runs the line as the player's command and returns the last message that player received.
		client.method_1576().method_3734().method_44252(player.method_64396(), line);
		return player.messages.get(player.messages.size() - 1);
	}

	@Test
	void placedMachineOwnsItsFootprintOfPartsThatStandInForIt() {
		class_2338 pos = place(spot());
		// With room to spare the machine is placed full size and owned by the player who placed
		// it.
		assertTrue(world.method_8320(pos).method_11654(CasinoFurniture.FULL_SIZE));
		assertEquals(player.method_5667(), machine(pos).owner());
		class_2338 top = pos.method_10069(1, 1, 0);
		for (class_2338 cell : List.of(pos.method_10069(1, 0, 0), pos.method_10069(0, 1, 0), top))
			assertTrue(world.method_8320(cell).method_27852(OreCasinoMod.FURNITURE_PART), "part at " + cell);
		world.method_8650(top, false);
		// Within 21 ticks the removed top part is put back.
		ticks(21);
		assertTrue(world.method_8320(top).method_27852(OreCasinoMod.FURNITURE_PART), "a missing part comes back");
		assertEquals(1.0, world.method_8320(top).method_26220(world, top).method_1090().stream().mapToDouble(b -> b.field_1325).max()
				.orElse(0), "the top of the machine");
		assertEquals(OreCasinoMod.ORE_HUNT_MACHINE_ITEM,
				world.method_8320(top).method_26204().method_9574(world, top, world.method_8320(top)).method_7909());
		use(top, false, OreHuntScreen.class);
		client.field_1755.method_25419();
		// A part placed 3 blocks away, with no machine behind it, has no collision shape and is
		// removed within 21 ticks.
		class_2338 stale = pos.method_10069(-3, 0, 0);
		world.method_8501(stale, OreCasinoMod.FURNITURE_PART.method_9564());
		assertTrue(world.method_8320(stale).method_26220(world, stale).method_1110(), "a part of no machine blocks nothing");
		ticks(21);
		assertTrue(world.method_8320(stale).method_26215(), "and goes");
		// Mining any part breaks the whole machine, clearing all four cells.
		player.field_13974.mine(top);
		for (class_2338 cell : List.of(pos, pos.method_10069(1, 0, 0), pos.method_10069(0, 1, 0), top))
			assertTrue(world.method_8320(cell).method_26215(), "mining a part breaks the machine: " + cell);
		// A block above the machine's cell blocks the footprint, so the placement falls back to a
		// compact machine with no parts.
		world.method_8501(pos.method_10069(0, 1, 0), class_2246.field_10340.method_9564());
		place(pos);
		assertFalse(world.method_8320(pos).method_11654(CasinoFurniture.FULL_SIZE), "a blocked footprint gives a compact machine");
		assertTrue(world.method_8320(pos.method_10069(1, 0, 0)).method_26215());
	}

	@Test
	void onlyTheOwnerOrAnOperatorBreaksAnEmptyMachine() {
		class_2338 pos = place(spot());
		use(pos, true, CasinoOwnerScreen.class);
		click("Deposit 16");
		// While the bank holds 16, even the owner cannot break the machine.
		assertFalse(player.field_13974.mine(pos), "a machine with a bank stands");
		click("Withdraw All");
		client.field_1755.method_25419();
		// Once the bank is empty, another player still cannot break it, but the same player at
		// permission level 2 can.
		assertFalse(other.field_13974.mine(pos), "another player cannot break it");
		other.permissionLevel = 2;
		assertTrue(other.field_13974.mine(pos), "an operator can");
		other.permissionLevel = 0;
		assertTrue(world.method_8320(pos.method_10069(1, 1, 0)).method_26215());
	}

	@Test
	void oreHuntStakesRevealsCashesOutLosesToTntAndCashesOutWhenLeft() {
		OreHuntMenu menu = game(openMachine());
		click("Rules");
		assertTrue(text().contains("The house keeps 10% of"), text());
		click("Game");
		// The house edge appears in the rules text. Seed 7 is played once first to learn where its
		// TNT is.
		int board = learnBoard(menu, 7);
		int before = emeralds();
		start(7);
		// A stake of 2 leaves the inventory and goes into the bank.
		assertEquals(before - 2, emeralds(), "the stake goes into the bank");
		reveal(board, 2);
		ticks(5);
		// Two safe tiles give `OreHuntRules.payout(2, 5, 2, 10)`. The fair multiplier is 240 /
		// 110, the win is 2 * 130 * 90 / 11000 = 2, rounded down, so the return is 4.
		assertTrue(text().contains("Return: 4"), text());
		click("Cash Out");
		assertEquals(before + 2, emeralds());
		assertTrue(text().contains("Collected!\nNet: +2"), text());
		start(7);
		// Seven safe tiles give a fair multiplier of 57657600 / 1663200, about 34.7. That is above
		// the cap, so the round collects itself at 32 for a net of +30.
		reveal(board, 7);
		assertEquals(OreHuntMenu.COLLECTED, menu.state(), "paid out at 16 times the bet");
		assertEquals(before + 2 + 30, emeralds());
		start(7);
		// The lowest set bit is the first TNT tile, so this click ends the round at once with the
		// stake lost.
		tile(Integer.numberOfTrailingZeros(board));
		assertTrue(text().contains("TNT! The stake is lost.\nNet: -2"), text());
		assertEquals(before + 30, emeralds());
		start(7);
		reveal(board, 3);
		client.field_1755.method_25419();
		// Three safe tiles: 2 * 2370 * 90 / 99000 rounds down to 4, for a return of 6. Closing the
		// screen cashes that out for a net of +4.
		assertEquals(before + 30 + 4, emeralds(), "leaving cashes out: 6");
	}

	@Test
	void ownerScreenDepositsWithdrawsOpensSetsCurrencyAndLimitsAndClaims() {
		class_2338 pos = place(spot());
		use(pos, true, CasinoOwnerScreen.class);
		click("Deposit 64");
		// The bank shows 64 and the balance shows the 128 left from 192.
		assertTrue(text().contains("Bank: 64") && text().contains("Balance: 128"), text());
		click("Withdraw 16");
		assertEquals(48, machine(pos).bank());
		click(">");
		// The currency cannot change while the bank holds anything. It can only change after
		// "Withdraw All".
		assertEquals(class_1802.field_8687, machine(pos).currency(), "not with a bank");
		click("Withdraw All");
		click(">");
		assertEquals(class_1802.field_22020, machine(pos).currency());
		click("<");
		click("+", 0);
		// The first "+" raises the minimum and the second "-" lowers the maximum. The result is
		// Min 4 and Max 8.
		click("-", 1);
		assertTrue(text().contains("Min 4") && text().contains("Max 8"), text());
		click("Open");
		assertTrue(machine(pos).isOpen());
		client.field_1755.method_25419();
		use(pos, false, OreHuntScreen.class);
		click("Manage");
		assertTrue(text().contains("Open: players can bet here"), "managed from the game: " + text());
		class_2338 unowned = pos.method_10069(-3, 0, 0);
		// A machine set directly into the world has no owner. An operator can claim it from the
		// sneak-use screen.
		world.method_8501(unowned, OreCasinoMod.ORE_HUNT_MACHINE.method_9564());
		player.permissionLevel = 2;
		use(unowned, true, CasinoOwnerScreen.class);
		click("Claim");
		assertEquals(player.method_5667(), machine(unowned).owner());
	}

	@Test
	void winningsGoIntoTheInventoryAsFarAsItHasRoomAndTheRestStaysOwed() {
		class_2338 pos = openMachine();
		OreHuntMenu menu = game(pos);
		int board = learnBoard(menu, 3);
		// Slot 0 gets 62 of the currency and every other slot a full stack of another item. After
		// the stake of 2, only 4 more fit.
		for (int slot = 1; slot < 36; slot++) player.method_31548().method_5447(slot, new class_1799(class_1802.field_8477, 64));
		player.method_31548().method_5447(0, new class_1799(class_1802.field_8687, 62));
		start(3);
		reveal(board, 7);
		assertEquals(64, emeralds(), "4 of the 32 fit");
		// The capped return of 32 pays 4 into the inventory. The other 28 stay owed by the
		// machine.
		assertTrue(text().contains("Owed: 28"), text());
		// Freeing one slot gives room, and the owed 28 are paid when the game is opened again.
		player.method_31548().method_5447(1, class_1799.field_8037);
		client.field_1755.method_25419();
		game(pos);
		assertEquals(64 + 28, emeralds(), "the rest comes when used again");
		assertEquals(0, machine(pos).owed(player));
	}

	@Test
	void historyShowsThePlayersLastRoundsNewestFirst() {
		OreHuntMenu menu = game(openMachine());
		// Two rounds are played: seed 5's learning round, then a cash-out before any tile is
		// revealed. Cashing out at that point returns the stake of 2.
		learnBoard(menu, 5);
		start(5);
		click("Cash Out");
		click("History");
		assertInstanceOf(CasinoHistoryScreen.class, client.field_1755);
		String rows = text();
		// The cash-out round comes first. Only the two rounds played on this fresh machine are
		// listed.
		assertTrue(rows.contains("1.\n2\n2\n0\n2.\n2\n") && !rows.contains("3."), "the cash-out round first: " + rows);
		click("Done");
		assertNull(client.field_1755);
	}

	@Test
	void blockjackpotClaimTransferAndUnclaimWithTheirRefusals() {
		class_2338 pos = openMachine();
		String at = " " + pos.method_10263() + " 0 3";
		// Without operator rights the claim subcommand is not recognised at all.
		assertTrue(command("/blockjackpot claim" + at).startsWith("Unknown or incomplete command"), "claim needs an operator");
		// Unclaiming is refused while the machine is open for bets.
		assertEquals(DENIED, command("/blockjackpot unclaim" + at), "not while open");
		use(pos, true, CasinoOwnerScreen.class);
		click("Close");
		click("Withdraw All");
		client.field_1755.method_25419();
		// Once the machine is closed and its bank emptied, the owner can unclaim it and it has no
		// owner.
		assertEquals("Machine unclaimed", command("/blockjackpot unclaim" + at));
		assertNull(machine(pos).owner());
		player.permissionLevel = 2;
		assertEquals("Machine claimed", command("/blockjackpot claim" + at));
		String name = other.method_5477().getString();
		assertEquals("The machine now belongs to " + name, command("/blockjackpot transfer" + at + " " + name));
		assertEquals(other.method_5667(), machine(pos).owner());
		player.permissionLevel = 0;
		// After the transfer and without operator rights, the player is no longer the owner, so
		// transferring back is refused.
		assertEquals(DENIED, command("/blockjackpot transfer" + at + " " + player.method_5477().getString()));
		// Three blocks away there is no machine of theirs, so unclaiming there is refused with the
		// same message.
		assertEquals(DENIED, command("/blockjackpot unclaim " + (pos.method_10263() - 3) + " 0 3"));
	}

	@Test
	void volumeCyclesAndIsSavedAndTheClientKnowsWhenTheMachineIsLocked() throws Exception {
		class_2338 pos = place(spot());
		use(pos, true, CasinoOwnerScreen.class);
		// Read on the client, this per-player block value is positive while the bank is empty. It
		// drops to 0, one tick after a deposit, once the machine is locked.
		assertTrue(world.method_8320(pos).method_26165(client.field_1724, client.field_1687, pos) > 0);
		click("Deposit 16");
		ticks(1);
		assertEquals(0.0F, world.method_8320(pos).method_26165(client.field_1724, client.field_1687, pos), "locked on the client");
		click("Withdraw All");
		ticks(1);
		assertTrue(world.method_8320(pos).method_26165(client.field_1724, client.field_1687, pos) > 0, "unlocked");
		client.field_1755.method_25419();
		use(pos, false, OreHuntScreen.class);
		// Volume cycles 100%, 50%, 0% and back to 100%. Each step is saved to the client config.
		click("Volume: 100%");
		assertTrue(Files.readString(CLIENT_CONFIG).contains("\"machineVolume\": 50"));
		class_1297.SOUNDS_PLAYED.clear();
		click("3 TNT");
		// At 50%, picking a risk plays one sound at volume 0.5.
		assertEquals(List.of("minecraft:sound_15026 0.5 1.0"), class_1297.SOUNDS_PLAYED);
		click("Volume: 50%");
		click("5 TNT");
		// At 0%, picking a risk adds no sound.
		assertEquals(1, class_1297.SOUNDS_PLAYED.size(), "muted");
		click("Volume: 0%");
		assertTrue(text().contains("Volume: 100%"));
	}

	@Test
	void aRoundLeftByWalkingAwayIsCashedOutByTheMachine() {
		class_2338 pos = openMachine();
		OreHuntMenu menu = game(pos);
		int board = learnBoard(menu, 9);
		int before = emeralds();
		start(9);
		reveal(board, 3);
		// Moving the player 20 blocks away ends the round within 2 ticks. The machine cashes it
		// out as 6 owed rather than paying it into the inventory.
		client.field_1724.method_5814(pos.method_10263() + 20.5, 0, 0.5);
		ticks(2);
		assertNull(machine(pos).activeRound());
		assertEquals(6, machine(pos).owed(player));
		client.field_1724.method_5814(pos.method_10263() + 0.5, 0, 0.5);
		ticks(1);
		game(pos);
		// On the next use the owed 6 are paid. After the stake of 2, that is a net of +4.
		assertEquals(before + 4, emeralds());
	}
}
