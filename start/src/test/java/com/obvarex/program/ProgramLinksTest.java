/*
 * Integration tests that boot all the mods together and check each link between them through
 * client ticks and simulated key and gamepad input. These links are fighter weapon pods, practice
 * duels, radar lock warnings, takeoff and landing on a fighter, the shared HUD and the gamepad
 * mapping. board() places a jet from its item and boards it. rival() joins a second pilot in a
 * Falcon and leave() removes them again. Client, player and world are static and shared, so
 * handsOff() closes menus and releases the three keys before each test, and tests that add a rival
 * remove it themselves.
 */
package com.obvarex.program;

import static com.obvarex.aerial_rockets.AerialRocketsAddon.*;
import static com.obvarex.f15c.F15CImmersiveAircraft.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.obvarex.aerial_rockets.CountermeasureEntity;
import com.obvarex.aerial_rockets.HomingLockManager;
import com.obvarex.aerial_rockets.MissileProfile;
import com.obvarex.aerial_rockets.RocketEntity;
import com.obvarex.aerial_rockets.WeaponSelection;
import com.obvarex.camera_zoom.CameraZoomClient;
import com.obvarex.f15c.entity.FighterCompanionCompat;
import com.obvarex.f15c.entity.InternalBayAircraft;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.immersive_controls.ControllerRuntime;
import com.obvarex.realistic_landing.LandingController;
import com.obvarex.realistic_landing.LandingStateAccess;
import com.obvarex.realistic_landing.LandingWarning;
import com.obvarex.realistic_landing.RealisticLanding;
import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffPhase;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.BiplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The program as the start loads it, every mod at once: each link between two mods, as players use it. */
class ProgramLinksTest {
	/**
	 * These key codes are passed to class_304.setKeyPressed; handsOff releases exactly these
	 * three.
	 */
	static final int THROTTLE = 32, GEAR = 72, Z = 90;
	static class_310 client;
	static class_3222 player;
	/**
	 * Looked up once; board() and rival() spawn into it and board() clears it.
	 */
	static class_3218 world;

	@BeforeAll
	static void boot() {
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
		world = player.method_5682().method_30002();
	}

	/** A failed test leaves no menu open nor key held for the next. */
	@BeforeEach
	void handsOff() {
		// Passing null closes any open screen, as the HUD test also does after its menu check.
		client.method_1507(null);
		for (int key : new int[] {THROTTLE, GEAR, Z}) class_304.setKeyPressed(key, false);
	}

	/** A jet placed from its item ahead of the player, fuelled, its weapon slots and the player's slot 8 filled, the player aboard. */
	@SafeVarargs
	static AirplaneEntity board(Supplier<class_1792> item, class_1799 ammo, Supplier<class_1792>... pods) {
		player.method_5848();
		// Every non-player entity is cleared so that rockets() and the jet search below see only
		// this test's entities.
		for (class_1297 e : world.method_18112()) if (!(e instanceof class_3222)) e.method_31472();
		client.tick();
		// Position and facing are set before the item is used, since the jet is placed ahead of
		// the player.
		player.method_5814(0.5, 0, 0.5);
		player.method_36456(0);
		player.method_36457(40);
		player.method_31548().method_5447(0, new class_1799(item.get()));
		player.method_31548().method_5447(8, ammo);
		player.method_5998(class_1268.field_5808).method_7909().method_7836(world, player, class_1268.field_5808);
		AirplaneEntity jet = null;
		// The last AirplaneEntity found is kept. If none was placed, jet stays null and the next
		// line throws NullPointerException.
		for (class_1297 e : world.method_18112()) if (e instanceof AirplaneEntity a) jet = a;
		jet.method_5447(0, new class_1799(class_1802.field_8713, 64));
		// pods[i] goes into the i-th weapon slot in description order.
		for (int i = 0; i < pods.length; i++) jet.method_5447(weapon(jet, i).index(), new class_1799(pods[i].get()));
		jet.method_5688(player, class_1268.field_5808);
		ticks(3);
		return jet;
	}

	/**
	 * Throws IndexOutOfBoundsException when the jet has fewer than n + 1 weapon slots.
	 */
	static SlotDescription weapon(AirplaneEntity jet, int n) {
		return jet.getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON).get(n);
	}

	static AirplaneEntity flown() {
		return (AirplaneEntity) client.field_1724.method_5854();
	}

	/** A second pilot, joined, flying a Falcon at the given z, facing south. */
	static class_3222 rival(double z, Supplier<class_1792> pods) {
		// The joined player stays in players() until leave() is called, so callers must call it
		// even on failure.
		class_3222 rival = client.method_1576().join();
		AirplaneEntity jet = F16_ENTITY.get().method_5883(world);
		jet.method_5814(0.5, 0, z);
		world.method_8649(jet);
		// With null pods the weapon slot stays empty; slot 8 still gets four homing rockets.
		if (pods != null) jet.method_5447(weapon(jet, 0).index(), new class_1799(pods.get()));
		rival.method_31548().method_5447(8, new class_1799(HOMING_ROCKET.get(), 4));
		jet.method_5688(rival, class_1268.field_5808);
		ticks(2);
		return rival;
	}

	static void leave(class_3222 rival) {
		rival.method_5848();
		client.method_1576().players().remove(rival);
		rival.method_31472();
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++) client.tick();
	}

	/**
	 * The key is held for one tick, then released with one more tick, so its release is seen
	 * before the next step.
	 */
	static void press(int key) {
		class_304.setKeyPressed(key, true);
		ticks(1);
		class_304.setKeyPressed(key, false);
		ticks(1);
	}

	static String hud() {
		return client.render(1).allText();
	}

	/**
	 * The limit of -1 keeps trailing empty pieces, so a match at the very end still counts. For
	 * "xSTD  0" the pieces are "x" and "", giving 1; without -1 the result would be 0.
	 * Pattern.quote treats part as plain text.
	 */
	static long count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	static long rockets() {
		List<class_1297> all = new ArrayList<>();
		world.method_18112().forEach(all::add);
		return all.stream().filter(e -> e instanceof RocketEntity).count();
	}

	static void run(class_3222 who, String command) {
		client.method_1576().method_3734().method_44252(who.method_64396(), command);
	}

	/**
	 * Returns an empty string when the player has no messages.
	 */
	static String last(class_3222 who) {
		return who.messages.isEmpty() ? "" : who.messages.get(who.messages.size() - 1);
	}

	@Test
	void fightersTakeTheFivePodsShowTheStoresAndTheBayOpensForTheRocket() {
		AirplaneEntity jet = board(F35_ITEM, new class_1799(STANDARD_ROCKET.get(), 4), () -> ROCKET_PODS.get());
		// Weapon slot 1 must accept each of the five pod items and, below, refuse the fuel item.
		for (Supplier<class_1792> pod : List.<Supplier<class_1792>>of(() -> ROCKET_PODS.get(), () -> HOMING_ROCKET_PODS.get(),
				() -> AIR_TO_GROUND_MISSILE_PODS.get(), () -> PLAYER_SEEKING_MISSILE_PODS.get(), () -> COORDINATE_MISSILE_PODS.get()))
			assertTrue(weapon(jet, 1).getSlot(jet, jet.getInventory()).method_7680(new class_1799(pod.get())));
		assertFalse(weapon(jet, 1).getSlot(jet, jet.getInventory()).method_7680(new class_1799(class_1802.field_8713)));
		ticks(8);
		assertTrue(((ReferenceFlightState) flown()).hasVisualStoreAmmo("standard_rocket"), "loaded stores on the pylons");
		assertEquals(0, ((InternalBayAircraft) flown()).bayOpening(1));
		// One press of Z must create exactly one RocketEntity, after which bayOpening(1) rises
		// above 0.3 within four ticks.
		press(Z);
		assertEquals(1, rockets());
		ticks(4);
		assertTrue(((InternalBayAircraft) flown()).bayOpening(1) > 0.3F, "the bay doors open");
	}

	@Test
	void practiceDuelWithAGuidedPodScoresTheLockAndFiresNothing() {
		AirplaneEntity jet = board(F15C_ITEM, new class_1799(HOMING_ROCKET.get(), 4), () -> HOMING_ROCKET_PODS.get());
		// The rival sits 40 blocks further along z, ahead of the player's jet.
		class_3222 rival = rival(jet.method_23321() + 40, null);
		String me = player.method_5477().getString(), them = rival.method_5477().getString();
		try {
			run(player, "/spar challenge " + them);
			run(rival, "/spar accept " + me);
			// Lock is polled for up to 120 ticks. If it never comes, Z is still pressed and the
			// assertions below fail.
			for (int i = 0; i < 120 && !HomingLockManager.update(flown(), MissileProfile.AIRCRAFT_ONLY).locked(); i++) ticks(1);
			press(Z);
			assertEquals(0, rockets(), "no live round in a spar");
			// Slot 8 still holds four rounds, so the spar neither spawned nor spent ammunition.
			assertEquals(4, player.method_31548().method_5438(8).method_7947(), "nor a round spent");
			assertEquals(me + " scores: 1 to 0", last(rival));
		} finally {
			// Runs even on failure, so no spar or extra player is left for later tests.
			run(rival, "/spar leave");
			leave(rival);
		}
	}

	@Test
	void theScopeShowsTheRivalsLockWarnings() {
		AirplaneEntity jet = board(F15C_ITEM, class_1799.field_8037);
		// The rival is 50 blocks behind, facing south toward the player's jet, with homing pods
		// loaded.
		class_3222 rival = rival(jet.method_23321() - 50, () -> HOMING_ROCKET_PODS.get());
		List<String> seen = new ArrayList<>();
		// The loop stops once LOCKED is seen. seen keeps the order of first sightings, so TRACKED
		// must show before LOCKED.
		for (int i = 0; i < 120 && !seen.contains("LOCKED"); i++) {
			ticks(1);
			// A warning counts only as its own line directly under "RADAR".
			for (String warning : List.of("TRACKED", "LOCKED"))
				if (hud().contains("RADAR\n" + warning + "\n") && !seen.contains(warning)) seen.add(warning);
		}
		// The rival leaves before the assertion, so a failure does not leave it joined.
		leave(rival);
		assertEquals(List.of("TRACKED", "LOCKED"), seen, "aerial_rockets' lock warning on the jet's scope");
	}

	@Test
	void takeoffOwnsTheRunAndLandingSeesTheFightersGear() {
		board(F15C_ITEM, class_1799.field_8037);
		TakeoffController takeoff = ((TakeoffStateAccess) flown()).realisticTakeoff$getController();
		class_304.setKeyPressed(THROTTLE, true);
		// THROTTLE is held for up to 200 ticks until the takeoff controller reaches ROLL.
		for (int i = 0; i < 200 && takeoff.phase() != TakeoffPhase.ROLL; i++) ticks(1);
		class_304.setKeyPressed(THROTTLE, false);
		// FighterCompanionCompat must report takeoff active, with the same ground-thrust and
		// thrust-pitch factors the controller computes.
		assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, takeoff.groundThrustFactor(), takeoff.thrustPitchFactor()),
				FighterCompanionCompat.sample(flown()));
		assertTrue(takeoff.thrustPitchFactor() < 1, "upward thrust scaled on the run");

		LandingController landing = ((LandingStateAccess) flown()).realisticLanding$getController();
		// The jet is put at height 24, sinking at 0.1 and moving forward, so the landing
		// controller sees it airborne.
		flown().method_5814(flown().method_23317(), 24, flown().method_23321());
		flown().method_18799(new class_243(0, -0.1, 1.0));
		ticks(1);
		press(GEAR);
		assertEquals("Gear up", last(player));
		flown().setEngineTarget(0.4F);
		// At throttle 0.4 the landing controller gets up to 100 ticks to raise the GEAR_UP
		// warning.
		for (int i = 0; i < 100 && landing.warning() != LandingWarning.GEAR_UP; i++) ticks(1);
		assertTrue(landing.gearUp());
		assertTrue(hud().contains("GEAR UP"), hud());
	}

	@Test
	void oneSharedHudHostDrawsTheRowsOnceAndLandingHidesTheTakeoffPanelInMenus() {
		// Only aerial_rockets' SharedFlightHud is host; the landing and takeoff copies must not
		// be.
		assertTrue(com.obvarex.aerial_rockets.SharedFlightHud.isHost());
		assertFalse(com.obvarex.realistic_landing.SharedFlightHud.isHost());
		assertFalse(com.obvarex.realistic_takeoff.SharedFlightHud.isHost());
		board(F15C_ITEM, class_1799.field_8037, () -> ROCKET_PODS.get());
		TakeoffController takeoff = ((TakeoffStateAccess) flown()).realisticTakeoff$getController();
		class_304.setKeyPressed(THROTTLE, true);
		for (int i = 0; i < 200 && takeoff.phase() != TakeoffPhase.ROLL; i++) ticks(1);
		class_304.setKeyPressed(THROTTLE, false);
		var frame = client.render(1);
		// Each of aerial_rockets' rows appears once in the frame, so the rows are not drawn twice.
		assertEquals(1, count(frame.allText(), "STD  0"), frame.allText());
		assertEquals(1, count(frame.allText(), "NO AMMUNITION"), "aerial_rockets' two rows, once");
		// Exactly one fill may carry this value at index 4.
		assertEquals(1, frame.fills.stream().filter(f -> f[4] == 0x9A10161B).count(), "one shared panel");
		assertTrue(frame.allText().contains("Takeoff roll"), frame.allText());
		// Any open screen, here an anonymous one titled "Menu", must hide the takeoff panel; it is
		// closed again afterwards.
		client.method_1507(new class_437(class_2561.method_43470("Menu")) { });
		assertFalse(hud().contains("Takeoff roll"), "hidden in a menu");
		client.method_1507(null);
	}

	@Test
	void gamepadPressesAerialRocketsAndCameraZoomKeysByNameAndLatchesLandingsIdleStop() {
		player.method_5848();
		ticks(1);
		BiplaneEntity plane = Entities.BIPLANE.method_5883(world);
		plane.method_5814(0.5, 0, 0.5);
		world.method_8649(plane);
		List<Supplier<class_1792>> slots = List.of(() -> ROCKET_PODS.get(), () -> HOMING_ROCKET_PODS.get(),
				() -> COUNTERMEASURE_DISPENSER.get(), () -> FLARE_CARTRIDGE.get());
		// The plane is spawned directly rather than from an item. Its first four inventory slots
		// get the pods, dispenser and flares that the gamepad actions below use.
		for (int i = 0; i < slots.size(); i++) plane.method_5447(i, new class_1799(slots.get(i).get()));
		player.method_5804(plane);
		// padName, padPresent, padButtons and padAxes come from the wildcard static imports;
		// padPresent is reset in finally.
		padName = "Xbox Controller";
		padPresent = true;
		try {
			ticks(2);
			assertEquals(MissileProfile.STANDARD, WeaponSelection.current(plane));
			tapPad(GLFW_GAMEPAD_BUTTON_X);
			assertEquals(MissileProfile.AIRCRAFT_ONLY, WeaponSelection.current(plane), "X: the seeker key");
			tapPad(GLFW_GAMEPAD_BUTTON_DPAD_LEFT);
			assertFalse(world.method_8390(CountermeasureEntity.class, plane.method_5829().method_1014(8), d -> true).isEmpty(), "d-pad left: flares");
			double zoom = CameraZoomClient.getManualOffset();
			tapPad(GLFW_GAMEPAD_BUTTON_DPAD_UP);
			assertEquals(zoom + 0.5, CameraZoomClient.getManualOffset(), 1e-9, "d-pad up: zoom out");
			// GLFW trigger axes run from -1 at rest to 1 fully pulled. RT is held for 5 ticks and
			// LT for 10, then both are released.
			padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = 1;
			ticks(5);
			padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = -1;
			padAxes[GLFW_GAMEPAD_AXIS_LEFT_TRIGGER] = 1;
			ticks(10);
			padAxes[GLFW_GAMEPAD_AXIS_LEFT_TRIGGER] = -1;
			ticks(1);
			assertEquals(RealisticLanding.CONFIG.idleThrottle, ((AirplaneEntity) client.field_1724.method_5854()).getEngineTarget());
			// Both the engine target and the throttle ControllerRuntime displays must stop at the
			// landing mod's idleThrottle, not zero.
			assertEquals(RealisticLanding.CONFIG.idleThrottle, ControllerRuntime.displayedThrottle(), 1e-6, "LT: the latch stops at idle");
		} finally {
			padPresent = false;
			// One tick after unplugging lets the runtime see that the pad is gone.
			ticks(1);
		}
	}

	/**
	 * The button is held for one tick, then released for two.
	 */
	static void tapPad(int button) {
		padButtons[button] = true;
		ticks(1);
		padButtons[button] = false;
		ticks(2);
	}
}
