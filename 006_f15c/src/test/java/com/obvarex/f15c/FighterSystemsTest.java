/*
 * Drives a booted client and its server through whole jet scenarios by key presses, clicks, direct
 * slot writes and commands, then checks the server entity, the client's copy and the logs. All
 * tests share one boot, made once after a stale config file is removed, and each starts with no
 * screen open and empty hands. Visual state is read from the client's copy through seen(), so
 * tests tick before reading it to let a sync carry changes across. Tests that count particles,
 * sounds or dropped stacks clear those logs first.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvarex.aerial_rockets.AerialRocketsAddon;
import com.obvarex.aerial_rockets.RocketEntity;
import com.obvarex.f15c.client.HandTankScreen;
import com.obvarex.f15c.entity.FighterDropTank;
import com.obvarex.f15c.entity.InternalBayAircraft;
import com.obvarex.f15c.entity.ManualGearAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.mixin.EngineVehicleFuelAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A player works the jets' gear, canopy, tanks, stores and tail marks, and spars with a second pilot. */
class FighterSystemsTest extends Cockpit {
	/**
	 * Key codes for key() and press(): in these tests pressing Z fires the mounted weapon, and
	 * SHIFT is held down to turn a click into a shift-click.
	 */
	static final int Z = 90, SHIFT = 340;

	@BeforeAll
	static void start() throws Exception {
		// Removed before boot() so a settings file from an earlier run cannot carry into this one.
		Files.deleteIfExists(Path.of("config", "f15c-immersive-aircraft.json"));
		boot();
	}

	@BeforeEach
	void emptyHands() {
		// A screen left open by a previous test would catch this test's keys and clicks.
		if (client.field_1755 != null) client.field_1755.method_25419();
		// Empties all 36 inventory slots and selects slot 0, which is where the hand tank and
		// banner tests put the item the main hand uses.
		for (int i = 0; i < 36; i++) player.method_31548().method_5447(i, class_1799.field_8037);
		player.method_31548().field_7545 = 0;
	}

	/**
	 * One tick down and one tick up, so a handler acting on the down edge sees exactly one press
	 * and the key is released before the next assertion.
	 */
	static void press(int code) {
		key(code, true);
		ticks(1);
		key(code, false);
		ticks(1);
	}

	/**
	 * Returns "" for an empty log instead of failing, so an assertion on a silent player shows as
	 * a plain mismatch.
	 */
	static String last(class_1657 who) {
		return who.messages.isEmpty() ? "" : who.messages.get(who.messages.size() - 1);
	}

	/**
	 * Finds the client's copy by the network id it shares with the server entity.
	 */
	static ReferenceFlightState seen(class_1297 server) {
		return (ReferenceFlightState) client.field_1687.method_8469(server.method_5628());
	}

	/**
	 * Turns the n-th slot of one type, counting from 0, into its index in the whole vehicle
	 * inventory.
	 */
	static int slot(AirplaneEntity jet, String type, int n) {
		return jet.getInventoryDescription().getSlots(type).get(n).index();
	}

	/**
	 * Counts every rocket in the world, not only this jet's, so the counts below equal shots fired
	 * only because no rockets are in flight beforehand.
	 */
	static long rockets() {
		List<class_1297> all = new ArrayList<>();
		player.method_37908().method_18112().forEach(all::add);
		return all.stream().filter(e -> e instanceof RocketEntity).count();
	}

	@Test
	void gearKeyIsRefusedOnTheGroundRetractsInTheAirAndIsSavedAndSynced() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		press(GEAR);
		assertEquals("Gear locked: weight on wheels", last(player));
		// Only after flying does the gear key raise the gear; the client's copy is still between
		// 0.5 and 0.95 ten ticks later and fully up 60 ticks after that.
		fly(300, 20);
		press(GEAR);
		assertEquals("Gear up", last(player));
		assertTrue(((ManualGearAircraft) jet).isGearRetracted());
		ticks(10);
		float moving = seen(jet).getLandingGearDeployment(1);
		assertTrue(moving > 0.5F && moving < 0.95F, "retracts over its hydraulic cycle: " + moving);
		ticks(60);
		assertEquals(0, seen(jet).getLandingGearDeployment(1));

		// Saved, and loaded on the ground: the client's copy starts with the gear up, and no wheel carries it.
		class_2487 saved = jet.method_5647(new class_2487());
		// The pilot leaves and the jet is removed, so only the reloaded copy remains in the world.
		player.method_5848();
		jet.method_31472();
		ticks(2);
		AirplaneEntity loaded = F15CImmersiveAircraft.F15C_ENTITY.get().method_5883(player.method_37908());
		loaded.method_5651(saved);
		// Placed on the ground with no velocity, where lowered gear would carry the jet on its
		// wheels.
		loaded.method_5814(0.5, 0, 30.5);
		loaded.method_18799(class_243.field_1353);
		player.method_37908().method_8649(loaded);
		ticks(1);
		// Retraction takes tens of ticks, so 0 after a single tick shows the first sync sets the
		// gear position outright.
		assertEquals(0, seen(loaded).getLandingGearDeployment(0), "snaps at the first sync");
		ticks(10);
		assertEquals(0, seen(loaded).getVisualGroundCompression(1), "gear up: no wheel takes the weight");
	}

	@Test
	void gearKeyHintIsShownOncePerLaunch() {
		board(F15CImmersiveAircraft.F15C_ITEM);
		board(F15CImmersiveAircraft.F16_ITEM);
		// The count covers the whole client log for this launch, so only one hint may appear
		// across both boardings and any earlier tests.
		assertEquals(1, client.field_1724.messages.stream().filter("Press H to raise or lower the landing gear"::equals).count(),
				client.field_1724.messages.toString());
	}

	@Test
	void hardTouchdownPuffsAndChirpsAndTheRollSpraysSnow() {
		board(F15CImmersiveAircraft.F15C_ITEM);
		class_1937.PARTICLES_ADDED.clear();
		class_1297.SOUNDS_PLAYED.clear();
		// Height 3, falling 0.2 and moving 0.4 a tick: the jet lands within 30 ticks, giving one
		// chirp and one cloud puff per main wheel, 2 in all.
		flown().method_5814(flown().method_23317(), 3, flown().method_23321());
		flown().method_18799(new class_243(0, -0.2, 0.4));
		ticks(30);
		assertEquals(1, class_1297.SOUNDS_PLAYED.stream().filter(s -> s.startsWith("f15c_immersive_aircraft:tyre_chirp ")).count());
		assertEquals(2, class_1937.PARTICLES_ADDED.stream().filter(p -> p.startsWith("minecraft:cloud ")).count(), "a puff at each main wheel");

		// Relays the layer at y -1 over x -10..10 and z -20..160, 21 by 181 blocks, so the whole
		// 100-tick throttle roll runs on the surface the snow check needs.
		for (int x = -10; x <= 10; x++) for (int z = -20; z <= 160; z++) player.method_37908().method_8501(new class_2338(x, -1, z), class_2246.field_10491.method_9564());
		key(THROTTLE, true);
		ticks(100);
		key(THROTTLE, false);
		assertTrue(class_1937.PARTICLES_ADDED.stream().filter(p -> p.startsWith("minecraft:snowflake ")).count() >= 3, "snow wake");
		// Puts the other block back over the same area so later tests roll on the usual ground.
		for (int x = -10; x <= 10; x++) for (int z = -20; z <= 160; z++) player.method_37908().method_8501(new class_2338(x, -1, z), class_2246.field_10340.method_9564());
	}

	@Test
	void canopyOpensOnceParkedAndClosesWhenTheJetMoves() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		// Closed 10 ticks after boarding, fully open by 90 ticks while parked, and shut again
		// within 45 ticks once the throttle moves the jet.
		ticks(10);
		assertEquals(0, seen(jet).getVisualCanopyOpening(1));
		ticks(80);
		assertEquals(1, seen(jet).getVisualCanopyOpening(1), 1e-4);
		key(THROTTLE, true);
		ticks(45);
		key(THROTTLE, false);
		assertEquals(0, seen(jet).getVisualCanopyOpening(1));
	}

	@Test
	void handTankTakesFuelItemsByClickAndShiftClickAndShowsItsReserve() {
		// The hand tank is used on foot, so a pilot left seated by a previous test gets off first.
		player.method_5848();
		ticks(1);
		player.method_31548().method_5447(0, new class_1799(F15CImmersiveAircraft.DROP_TANK_ITEM.get()));
		int[] items = {9, 10, 11};
		player.method_31548().method_5447(items[0], new class_1799(class_1802.field_8713, 64));
		player.method_31548().method_5447(items[1], new class_1799(class_1802.field_8894, 5));
		player.method_31548().method_5447(items[2], new class_1799(class_1802.field_8279, 5));
		player.method_5998(class_1268.field_5808).method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
		ticks(1);
		HandTankScreen screen = (HandTankScreen) client.field_1755;
		// The 176 by 158 panel is centred, so clicks are given from its top-left corner; the three
		// target slots sit 18 pixels apart at x 16, 34 and 52 on row y 82.
		int left = (screen.field_22789 - 176) / 2, top = (screen.field_22790 - 158) / 2;
		// Inventory slots 9-11 are the first three of the top row.
		key(SHIFT, true);
		// The shift-click moves as many coal as fit: at 1600 each, two make 3200 of 4000 and a
		// third would need 4800, so 62 stay.
		screen.method_25402(new class_11909(left + 16, top + 82, 0), false);
		key(SHIFT, false);
		ticks(1);
		assertEquals(62, player.method_31548().method_5438(items[0]).method_7947(), "two coal at once, the third has no room");
		screen.method_25402(new class_11909(left + 34, top + 82, 0), false);
		ticks(1);
		String shown = client.render(1).allText();
		assertTrue(shown.contains("Reserve fuel: 3200 / 4000") && shown.contains("Not enough room in the tank"), shown);
		screen.method_25402(new class_11909(left + 52, top + 82, 0), false);
		ticks(1);
		assertTrue(client.render(1).allText().contains("That does not burn"));
		screen.method_25419();

		class_1799 tank = player.method_5998(class_1268.field_5808);
		assertTrue(tank.method_7909().method_31567(tank));
		// 13 x 3200 / 4000 = 10.4, truncated to 10.
		assertEquals(10, tank.method_7909().method_31569(tank), "the bar: 13 x 3200 / 4000");
		List<class_2561> tooltip = new ArrayList<>();
		tank.method_7909().method_7851(tank, player.method_37908(), tooltip, null);
		assertEquals("Reserve fuel: 80%", tooltip.get(2).getString());
	}

	@Test
	void installedDropTankFillsFromTheBoilerFeedsTheEngineFirstAndAddsMass() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F16_ITEM);
		float mass = jet.getProperties().get(VehicleStat.MASS);
		int boiler = slot(jet, VehicleInventoryDescription.BOILER, 0), upgrade = slot(jet, VehicleInventoryDescription.UPGRADE, 0);
		// Within 3 ticks the tank draws both boiler coal, 2 x 1600 = 3200, leaving the boiler
		// empty.
		jet.method_5447(boiler, new class_1799(class_1802.field_8713, 2));
		jet.method_5447(upgrade, new class_1799(F15CImmersiveAircraft.DROP_TANK_ITEM.get()));
		ticks(3);
		class_1799 tank = jet.method_5438(upgrade);
		assertEquals(3200, FighterDropTank.fuel(tank), "two coal poured from the boiler");
		assertTrue(jet.method_5438(boiler).method_7960());
		key(THROTTLE, true);
		ticks(100);
		key(THROTTLE, false);
		assertTrue(flown().getEnginePower() > 0.5F, "the engine runs on the tank");
		// Below 3180 means more than 20 units have gone to the engine after 100 throttle ticks,
		// while the boiler stays empty.
		assertTrue(FighterDropTank.fuel(tank) < 3180, "drained: " + FighterDropTank.fuel(tank));
		assertEquals(0, IntStream.of(((EngineVehicleFuelAccess) jet).modernFighters$getNativeFuel()).sum(), "the boiler is not touched");
		assertFalse(flown().isFuelLow(), "no low-fuel warning with the tank above 900");
		assertTrue(jet.getProperties().get(VehicleStat.MASS) > mass);
	}

	@Test
	void weaponSlotsTakeOnlyAerialRocketsPodsAndThePylonsShowTheStores() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		int pods = slot(jet, VehicleInventoryDescription.WEAPON, 0), other = slot(jet, VehicleInventoryDescription.WEAPON, 1);
		SlotDescription otherSlot = jet.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON).get(1);
		// The second weapon slot's filter refuses coal and accepts homing rocket pods.
		assertFalse(otherSlot.getSlot(jet, jet.getInventory()).method_7680(new class_1799(class_1802.field_8713)));
		assertTrue(otherSlot.getSlot(jet, jet.getInventory()).method_7680(new class_1799(AerialRocketsAddon.HOMING_ROCKET_PODS.get())));
		class_1297.STACKS_DROPPED.clear();
		// Direct writes skip the filter; within 2 ticks the jet keeps the pods, empties the second
		// slot and drops its 5 coal as one stack.
		jet.method_5447(pods, new class_1799(AerialRocketsAddon.ROCKET_PODS.get()));
		jet.method_5447(other, new class_1799(class_1802.field_8713, 5));
		ticks(2);
		assertEquals(AerialRocketsAddon.ROCKET_PODS.get(), jet.method_5438(pods).method_7909());
		assertTrue(jet.method_5438(other).method_7960());
		assertEquals(1, class_1297.STACKS_DROPPED.stream().filter(s -> s.method_7909() == class_1802.field_8713 && s.method_7947() == 5).count());
		assertFalse(seen(jet).hasVisualStoreAmmo("standard_rocket"));
		// Pylon stores show only once the pilot carries matching ammo, so homing stores stay
		// hidden with only standard rockets held.
		player.method_31548().method_5447(8, new class_1799(AerialRocketsAddon.STANDARD_ROCKET.get(), 4));
		ticks(2);
		assertTrue(seen(jet).hasVisualStoreAmmo("standard_rocket"));
		assertFalse(seen(jet).hasVisualStoreAmmo("homing_rocket"));
	}

	@Test
	void aRocketFromAnInternalBayOpensItAndTheWeaponSlotsReachTheClients() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F35_ITEM);
		// Pods in the highest synced index show that the sync range reaches the weapon slots.
		int last = jet.getInventoryDescription().getLastSyncIndex();
		jet.method_5447(last, new class_1799(AerialRocketsAddon.ROCKET_PODS.get()));
		player.method_31548().method_5447(8, new class_1799(AerialRocketsAddon.STANDARD_ROCKET.get(), 4));
		ticks(10);
		assertEquals(AerialRocketsAddon.ROCKET_PODS.get(), flown().method_5438(last).method_7909(), "the pilot's client sees the pods");
		assertEquals(0, ((InternalBayAircraft) flown()).bayOpening(1));
		// The bay starts shut, yet one press fires one rocket, and the doors open past 0.3 within
		// 4 ticks.
		press(Z);
		assertEquals(1, rockets());
		ticks(4);
		assertTrue(((InternalBayAircraft) flown()).bayOpening(1) > 0.3F, "the bay doors open");
	}

	@Test
	void aBannerPaintsTheTailOfAParkedEmptyJet() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		class_1799 banner = new class_1799(class_1802.field_8539);
		class_2499 patterns = new class_2499();
		for (String[] layer : new String[][] {{"mc", "14"}, {"bs", "11"}}) {
			class_2487 pattern = new class_2487();
			pattern.method_10582("Pattern", layer[0]);
			pattern.method_10569("Color", Integer.parseInt(layer[1]));
			patterns.add(pattern);
		}
		class_2487 tag = new class_2487(), blockEntity = new class_2487();
		blockEntity.method_10566("Patterns", patterns);
		tag.method_10566("BlockEntityTag", blockEntity);
		banner.method_7980(tag);
		player.method_31548().method_5447(player.method_31548().field_7545, banner);
		// Used while the player still sits in the jet, the banner leaves no mark.
		jet.method_5688(player, class_1268.field_5808);
		assertEquals("", seen(jet).squadronMark(), "not while someone sits in it");
		player.method_5848();
		ticks(2);
		jet.method_5688(player, class_1268.field_5808);
		ticks(1);
		// After dismounting, the same use marks the empty jet; one tick carries the mark to the
		// client, and the save tag holds it under SquadronTail.
		assertEquals("0:ecircle:bstripe_bottom", seen(jet).squadronMark());
		assertEquals("0:ecircle:bstripe_bottom", jet.method_5647(new class_2487()).method_10558("SquadronTail"));
	}

	@Test
	void sparDuelsBetweenTwoPilotsBlockLiveFireUntilTheCooldownEnds() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		jet.method_5447(slot(jet, VehicleInventoryDescription.WEAPON, 0), new class_1799(AerialRocketsAddon.ROCKET_PODS.get()));
		player.method_31548().method_5447(8, new class_1799(AerialRocketsAddon.STANDARD_ROCKET.get(), 8));
		// A second server player joins and boards another jet 20 blocks away, so the spar has two
		// seated pilots.
		class_3222 rival = client.method_1576().join();
		AirplaneEntity second = F15CImmersiveAircraft.F16_ENTITY.get().method_5883(player.method_37908());
		second.method_5814(20.5, 0, 0.5);
		player.method_37908().method_8649(second);
		second.method_5688(rival, class_1268.field_5808);
		ticks(2);
		String me = player.method_5477().getString(), them = rival.method_5477().getString();

		run(player, "/spar");
		assertTrue(last(player).startsWith("/spar challenge <pilot>"));
		run(player, "/spar challenge " + them);
		assertEquals("Spar challenge sent to " + them, last(player));
		assertEquals(me + " challenges you to a spar: /spar accept " + me, last(rival));
		// 601 ticks outlast the invitation, so the accept that follows finds nothing.
		ticks(601);
		run(rival, "/spar accept " + me);
		assertEquals("No spar challenge from that pilot", last(rival), "the invitation expired");
		run(player, "/spar challenge " + them);
		run(rival, "/spar accept " + me);
		assertEquals("Spar begins: weapons are safe, lock your rival to score", last(player));
		assertEquals(last(player), last(rival));
		press(Z);
		assertEquals(0, rockets(), "no live fire in a match");
		// One pilot leaving ends the match for both and reports the score; the cooldown then
		// refuses a new challenge and still blocks live fire.
		run(rival, "/spar leave");
		assertEquals("Spar over: 0 to 0", last(player));
		run(player, "/spar challenge " + them);
		assertEquals("That pilot is already in a spar", last(player), "cooling down");
		press(Z);
		assertEquals(0, rockets(), "nor while cooling down");
		// The cooldown is over within these 40 ticks, so the next press fires one rocket.
		ticks(40);
		press(Z);
		assertEquals(1, rockets());
		// Removes the rival's jet so later tests find no second pilot or aircraft.
		rival.method_5848();
		second.method_31472();
	}

	static void run(class_3222 who, String command) {
		// Runs the command as the given player through the server's command dispatcher; replies
		// land in that player's message log, read by last().
		client.method_1576().method_3734().method_44252(who.method_64396(), command);
	}
}
