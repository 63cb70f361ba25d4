/*
 * Drives the client through whole frames and checks what the fighter jets put on screen, into
 * sound, into dynamic light and onto the HUD and the tank screen. frame() clears the shared DRAWN
 * record, renders once and copies the result; drawn() and box() then pick the draws whose layer
 * name contains a given text, summing their vertices or taking the first one's bounds. Tests
 * compare those numbers across key presses, ticks, seat changes and camera positions from the
 * Cockpit helpers. Sound checks read SOUNDS_PLAYED and the currently playing loops, light checks
 * ask LambDynLights at points ahead of and behind the jet, and HUD checks filter fills by colour.
 * The config file is deleted before boot so the jets start on defaults, and every test begins in
 * the same perspective.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvarex.aerial_rockets.AerialRocketsAddon;
import com.obvarex.aerial_rockets.MissileProfile;
import com.obvarex.aerial_rockets.RocketEntity;
import com.obvarex.f15c.client.FighterStaticBatch;
import com.obvarex.f15c.client.HandTankScreen;
import com.obvarex.f15c.entity.ReferenceFlightState;

import dev.lambdaurora.lambdynlights.LambDynLights;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1007;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_332;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_4597;
import net.minecraft.class_5498;
import net.minecraft.class_572;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What a pilot sees and hears of the jets: their models, the cockpit, sounds, lights, scope, tank screen and seat. */
class FighterClientTest extends Cockpit {
	/**
	 * Key code that holdScope presses and releases through key(), alongside the THROTTLE, LEFT and
	 * other keys used here.
	 */
	static final int SCOPE = 75;

	@BeforeAll
	static void start() throws Exception {
		// Without this, a config file left in place would change the defaults that the vertex
		// counts and thresholds below are tuned to.
		Files.deleteIfExists(Path.of("config", "f15c-immersive-aircraft.json"));
		boot();
	}

	@BeforeEach
	void behind() {
		// standBehind and the seat test switch the perspective to field_26664, so each test is put
		// back to field_26665 first and does not depend on the order the tests run in.
		client.field_1690.method_31043(class_5498.field_26665);
	}

	/** One frame; what it drew, layer by layer. */
	static List<class_4597.class_4598.Draw> frame() {
		// DRAWN is static and shared, so it must be cleared before rendering or the last frame's
		// draws would add in; the copy keeps this frame's list fixed when the next frame clears it
		// again.
		class_4597.class_4598.DRAWN.clear();
		client.render(1);
		return List.copyOf(class_4597.class_4598.DRAWN);
	}

	static int drawn(List<class_4597.class_4598.Draw> frame, String layer) {
		// Matches on a substring of the layer's text, so "white_concrete" counts every layer
		// naming that texture, lit or translucent alike; no match sums to 0.
		return frame.stream().filter(d -> d.layer().toString().contains(layer)).mapToInt(class_4597.class_4598.Draw::vertices).sum();
	}

	static class_238 box(List<class_4597.class_4598.Draw> frame, String layer) {
		// Takes only the first matching draw and returns null when none matches, so a later call
		// on the result throws instead of failing an assertion.
		return frame.stream().filter(d -> d.layer().toString().contains(layer)).findFirst().map(class_4597.class_4598.Draw::bounds).orElse(null);
	}

	static int slot(AirplaneEntity jet, String kind) {
		// Uses the first slot of the given kind; get(0) throws if the jet's inventory has no slot
		// of that kind.
		return jet.getInventoryDescription().getSlots(kind).get(0).index();
	}

	@Test
	void eachJetIsDrawnFromItsModelAndRigWithItsMovingPartsLightsBurnerMarksStoresAndTank() {
		// Each id is looked up in the item registry and boarded in turn; every airframe must give
		// 12 skin vertices and 4 canopy vertices in this view.
		for (String id : List.of("f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35", "typhoon", "su35", "f22", "mig35", "su57", "rafale")) {
			board(() -> class_7923.field_41178.method_10223(F15CImmersiveAircraft.id(id)));
			var frame = frame();
			assertEquals(12, drawn(frame, id + "_fleet_skin"), id);
			assertEquals(4, drawn(frame, "fighter_canopy"), id);
		}
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		var frame = frame();
		// At neutral stick the aileron web measures 2/16 = 0.125 by method_17940; with the stick
		// held left it must exceed 0.15.
		assertEquals(2 / 16.0, box(frame, "detail_0").method_17940() , 1e-4, "the aileron web keeps its thickness at neutral stick");
		// dark, stab and gear come from this parked, unpowered frame and are compared with
		// powered, deflected and gear-up frames later on.
		int dark = drawn(frame, "white_concrete");
		class_238 stab = box(frame, "detail_2");
		int gear = drawn(frame, "detail_3");
		// With nothing loaded, the banner, stores and drop-tank layers add up to zero vertices.
		assertEquals(0, drawn(frame, "banner") + drawn(frame, "fighter_stores") + drawn(frame, "detail_4"));
		// Parked and empty, a banner paints the tail; pods on a pylon, a drop tank under the belly.
		player.method_5848();
		ticks(2);
		class_1799 banner = new class_1799(class_1802.field_8539);
		// The banner is put in the selected hotbar slot so the main-hand method_5688 call that
		// follows uses it.
		player.method_31548().method_5447(player.method_31548().field_7545, banner);
		jet.method_5688(player, class_1268.field_5808);
		jet.method_5447(slot(jet, VehicleInventoryDescription.WEAPON), new class_1799(AerialRocketsAddon.ROCKET_PODS.get()));
		jet.method_5447(slot(jet, VehicleInventoryDescription.UPGRADE), new class_1799(F15CImmersiveAircraft.DROP_TANK_ITEM.get()));
		player.method_31548().method_5447(player.method_31548().field_7545, class_1799.field_8037);
		player.method_31548().method_5447(8, new class_1799(AerialRocketsAddon.STANDARD_ROCKET.get(), 4));
		jet.method_5688(player, class_1268.field_5808);
		ticks(3);
		frame = frame();
		// The tail mark is looked for in the translucent white_concrete layer, not the lit one
		// that the lamps use.
		assertTrue(drawn(frame, "entity_translucent minecraft:textures/block/white_concrete") > 0, "the tail mark");
		// The drop tank is detail_4 and must be exactly 4 vertices, while the stores only need
		// some.
		assertTrue(drawn(frame, "fighter_stores") > 0 && drawn(frame, "detail_4") == 4, "the stores and the tank");
		// Power lights the lamps and the cockpit pages; the burner draws its plume and glows inside.
		key(THROTTLE, true);
		// Waits at most 300 ticks for the burner, stopping early once it lights, then 10 more so
		// the plume and the inner glow have built up.
		for (int i = 0; i < 300 && !((ReferenceFlightState) flown()).isAfterburnerActive(); i++) ticks(1);
		ticks(10);
		frame = frame();
		// Lamps and cockpit pages share the white_concrete layers, so the powered frame must beat
		// the parked count by over 1000 vertices.
		assertTrue(drawn(frame, "white_concrete") > dark + 1000, "lit: " + drawn(frame, "white_concrete") + ", dark: " + dark);
		assertTrue(drawn(frame, "fighter_soft_plume") > 100 && drawn(frame, "fighter_burner_interior") == 8);
		// The stick moves the aileron (a wing web) and the stabilators.
		key(LEFT, true);
		ticks(10);
		// A new frame is rendered here; the frame variable still holds the draws from before the
		// stick moved.
		assertTrue(box(frame(), "detail_0").method_17940() > 0.15);
		key(LEFT, false);
		key(PUSH, true);
		ticks(10);
		assertTrue(box(frame(), "detail_2").method_17940() > 0.1);
		key(PUSH, false);
		// stab was measured in the parked frame, so this checks the stabilators measured 0 at
		// rest, while pushed they exceed 0.1.
		assertEquals(0, stab.method_17940(), 1e-4);
		// Gear up in the air: legs, wheels and doors fold away.
		assertEquals(32, gear, "three legs with their wheels, a door and a brace");
		fly(260, 25);
		// GEAR is held for one tick only, and 80 ticks then let the fold finish before detail_3
		// must draw nothing.
		key(GEAR, true);
		ticks(1);
		key(GEAR, false);
		ticks(80);
		assertEquals(0, drawn(frame(), "detail_3"));
	}

	/** The player steps off and stands this far behind the jet's tail, facing it, or facing away. */
	static void standBehind(AirplaneEntity jet, double distance, boolean facing) {
		// Switches to the field_26664 perspective, then places the player at the jet's x, at y 0,
		// with z reduced by distance; yaw 0 or 180 chooses facing the jet or facing away.
		client.field_1690.method_31043(class_5498.field_26664);
		player.method_5848();
		ticks(2);
		client.field_1724.method_5814(jet.method_23317(), 0, jet.method_23321() - distance);
		client.field_1724.method_36456(facing ? 0 : 180);
		client.field_1724.method_36457(0);
	}

	@Test
	void glassGoesLateFarJetsMergeFacesStaticPartsBatchAndUnseenOrFarDetailIsSkipped() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		standBehind(jet, 9, true);
		var frame = frame();
		// The canopy must be the last draw and the only canopy draw, so every piece of glass goes
		// through one late pass.
		assertEquals("fighter_canopy", frame.get(frame.size() - 1).layer().toString(), "the glass is drawn after the world's entities");
		assertEquals(1, frame.stream().filter(d -> d.layer().toString().equals("fighter_canopy")).count());
		// The white_concrete count at 9 blocks is the baseline for the 20-block frame.
		int close = drawn(frame, "white_concrete");
		standBehind(jet, 20, true);
		frame = frame();
		assertEquals(12, drawn(frame, "f15c_fleet_skin"));
		// 9 and 20 blocks lie on either side of the 12-block cutoff, and exactly 8 white_concrete
		// vertices drop out between them.
		assertEquals(close - 8, drawn(frame, "white_concrete"), "no cockpit pages beyond 12 blocks");
		standBehind(jet, 60, true);
		// At 60 blocks, past 48, the skin falls from 12 to 8 vertices.
		assertEquals(8, drawn(frame(), "f15c_fleet_skin"), "beyond 48 blocks two faces of the fuselage merge");
		standBehind(jet, 60, false);
		// Facing away at the same distance, no layer containing "f15c" is drawn at all.
		assertEquals(0, drawn(frame(), "f15c"), "behind the camera");

		board(F15CImmersiveAircraft.TYPHOON_ITEM);
		// renderedBatches is a running total, so it is read before the frame and must rise by
		// exactly one.
		long batches = FighterStaticBatch.renderedBatches();
		assertEquals(12, drawn(frame(), "typhoon_fleet_skin"));
		assertEquals(batches + 1, FighterStaticBatch.renderedBatches(), "the airframe's two meshes in one batch");
		// With optimizations off the skin still draws its 12 vertices, but the batch total stays
		// at batches + 1; the flag is set back before that assertion, so a failure does not leave
		// it off.
		F15CConfig.get().performanceOptimizationsEnabled = false;
		assertEquals(12, drawn(frame(), "typhoon_fleet_skin"));
		F15CConfig.get().performanceOptimizationsEnabled = true;
		assertEquals(batches + 1, FighterStaticBatch.renderedBatches());
	}

	static long heard(String sound) {
		// Entries start with the sound id and a space, so the trailing space keeps a name from
		// also matching longer ids that begin with it.
		return class_1297.SOUNDS_PLAYED.stream().filter(s -> s.startsWith("f15c_immersive_aircraft:" + sound + " ")).count();
	}

	static List<String> loops() {
		// Sorted, so the list compares equal with the expected one whatever order the loops
		// started in.
		return client.method_1483().playing().stream().map(s -> s.method_4775().toString()).filter(s -> s.startsWith("f15c")).sorted().toList();
	}

	@Test
	void enginesLoopByTypeAndTheCanopyAndShutdownSound() {
		// SOUNDS_PLAYED is static and keeps what earlier tests played, so it is cleared before
		// counting.
		class_1297.SOUNDS_PLAYED.clear();
		board(F15CImmersiveAircraft.F15C_ITEM);
		ticks(100);
		// After 100 parked ticks the canopy has sounded once and no f15c loop is playing.
		assertEquals(1, heard("canopy_mechanism"), "the canopy opens once parked");
		assertEquals(List.of(), loops());
		key(THROTTLE, true);
		ticks(60);
		key(THROTTLE, false);
		// After 60 ticks of throttle the F-15 plays the three eagle loops.
		assertEquals(List.of("f15c_immersive_aircraft:eagle_afterburner", "f15c_immersive_aircraft:eagle_rumble",
				"f15c_immersive_aircraft:eagle_turbine"), loops());
		assertEquals(2, heard("canopy_mechanism"), "and closes when the jet rolls");
		// With the engine target at 0, 200 ticks bring one jet_shutdown and an empty loop list.
		flown().setEngineTarget(0);
		ticks(200);
		assertEquals(1, heard("jet_shutdown"));
		assertEquals(List.of(), loops(), "the loops end once the engine is still");
		board(F15CImmersiveAircraft.F14_ITEM);
		key(THROTTLE, true);
		ticks(40);
		key(THROTTLE, false);
		// The F-14 must play three loops, all of them tomcat_ sounds.
		assertTrue(loops().size() == 3 && loops().stream().allMatch(s -> s.contains(":tomcat_")), loops().toString());
	}

	static double light(AirplaneEntity jet, double forward) {
		// Light level at the block at y 0, offset along z from the jet by forward; -7 is behind it
		// and 5 ahead.
		return LambDynLights.get().getDynamicLightLevel(class_2338.method_49637(jet.method_23317(), 0, jet.method_23321() + forward));
	}

	@Test
	void burnersAndTheLandingLightLightTheGround() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		// Parked with no throttle, both points read 0.
		assertEquals(0, light(jet, -7) + light(jet, 5));
		key(THROTTLE, true);
		ticks(20);
		assertEquals(0, light(jet, -7), "dry engines light nothing");
		assertTrue(light(jet, 5) > 8, "the landing light, ahead: " + light(jet, 5));
		for (int i = 0; i < 300 && !((ReferenceFlightState) flown()).isAfterburnerActive(); i++) ticks(1);
		ticks(20);
		assertTrue(light(jet, -7) > 8, "the burners, behind: " + light(jet, -7));
		key(THROTTLE, false);
		flown().setEngineTarget(0);
		ticks(20);
		assertEquals(0, light(jet, -7), "the burners out");
		// 300 more ticks let the engine run down before the landing light must read 0.
		ticks(300);
		assertEquals(0, light(jet, 5), "the landing light out once the engine has run down");
	}

	static void holdScope(int ticks) {
		// A 1-tick hold counts as a tap and a 14-tick hold as a long press, as the scope test
		// asserts; the 2 ticks after release let the release take effect before the HUD is
		// rendered.
		key(SCOPE, true);
		ticks(ticks);
		key(SCOPE, false);
		ticks(2);
	}

	static long brackets(class_332 hud) {
		// Counts HUD fills whose colour, index 4 of each fill, equals one constant; a single
		// bracketed contact gives 2 of them.
		return hud.fills.stream().filter(f -> f[4] == 0xFFEEE9D9).count();
	}

	@Test
	void scopeShowsContactsTogglesOnItsKeyAndWarnsOfAnIncomingMissile() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		// A second jet from F16_ENTITY is spawned 40 blocks along z from the first so the radar
		// has one contact.
		AirplaneEntity other = F15CImmersiveAircraft.F16_ENTITY.get().method_5883(player.method_37908());
		other.method_5814(0.5, 0, jet.method_23321() + 40);
		player.method_37908().method_8649(other);
		ticks(12);
		class_332 hud = client.render(1);
		assertTrue(hud.allText().contains("RADAR\n1 contacts"), hud.allText());
		assertEquals(0, brackets(hud));
		holdScope(1);
		assertEquals(2, brackets(client.render(1)), "a tap brackets the contact");
		// The first 14-tick hold turns the radar off and the second turns it back on before the
		// missile is spawned.
		holdScope(14);
		assertTrue(client.render(1).allText().contains("RADAR OFF\n0 contacts"), "a held key turns it off");
		holdScope(14);
		RocketEntity missile = AerialRocketsAddon.ROCKET.get().method_5883(player.method_37908());
		// A missile with the AIRCRAFT_ONLY profile, homing on the boarded jet, is spawned 60
		// blocks along z and 10 up, and within 5 ticks the HUD must show MISSILE.
		missile.setProfile(MissileProfile.AIRCRAFT_ONLY);
		missile.setHomingTarget(jet);
		missile.method_5814(0.5, 10, jet.method_23321() + 60);
		player.method_37908().method_8649(missile);
		ticks(5);
		assertTrue(client.render(1).allText().contains("RADAR\nMISSILE\n"), "aerial_rockets' missile warning");
		// Both spawned entities are removed with method_31472 so they do not remain for the other
		// tests.
		other.method_31472();
		missile.method_31472();
	}

	@Test
	void pilotsSitInTheCockpitAndSeeFromTheirStationsEyes() {
		board(F15CImmersiveAircraft.F15C_ITEM);
		client.field_1690.method_31043(class_5498.field_26664);
		client.render(1);
		// The camera position minus the jet's position, so the eye is measured relative to the
		// jet.
		class_243 eye = client.field_1773.method_19418().method_19326().method_1020(flown().method_19538());
		// The F-15 station's 2.65 scaled by 1.25 gives 3.3125.
		assertEquals(2.65 * 1.25, eye.field_1351, 1e-4, "the F-15 station's eye height, not the rider's 3.12");
		assertEquals(client.field_1724.method_23321() - flown().method_23321(), eye.field_1350, 1e-4);

		client.field_1690.method_31043(class_5498.field_26665);
		client.field_1724.method_36456(0);
		client.field_1724.field_6283 = client.field_1724.field_6220 = 0;
		var frame = frame();
		class_243 camera = client.field_1773.method_19418().method_19326().method_1020(flown().method_19538());
		// The steve draw's bounds are shifted by the camera offset so they are relative to the
		// jet, like the eye above.
		class_238 pilot = box(frame, "steve").method_989(camera.field_1352, camera.field_1351, camera.field_1350);
		// The eye lands on 3.3125 less the F-15's 0.3215 drop; the hat's top is 0.41 above the eye.
		assertEquals(3.3125 - 0.3215 + 0.41125, pilot.field_1325, 1e-3);
		// The seat 2.25 ahead, set back 0.085; the back of the hat 0.28 behind.
		assertEquals(2.25 - 0.085 - 0.28125, pilot.field_1321, 1e-3);
		// Reads the model of the renderer that method_3953 returns for the player, to check the
		// pose set while seated.
		class_572<?> model = ((class_1007) client.method_1561().method_3953(client.field_1724)).method_4038();
		assertEquals(-Math.PI / 2, model.field_3392.field_3654, 1e-5, "legs forward");
		assertEquals(0.65F, model.field_3397.field_37939);
		assertEquals(-1.05F, model.field_3401.field_3654, "hands on the stick and throttle");
		player.method_5848();
		ticks(2);
		frame();
		// After method_5848 and one more frame, the same model object has its leg rotation back at
		// 0 and field_37939 back at 1.
		assertEquals(0, model.field_3392.field_3654);
		assertEquals(1, model.field_3397.field_37939, "the legs come back out of the cockpit");
	}

	static int bar(class_332 screen) {
		// Sums the widths (x2 minus x0) of the fills in one colour; for example 1600 fuel of 4000
		// on 154 pixels gives 246400 / 4000 = 61 by integer division.
		return screen.fills.stream().filter(f -> f[4] == 0xFF67CAB3).mapToInt(f -> f[2] - f[0]).sum();
	}

	@Test
	void handTankScreenShowsItsReserveBarAndStatusLines() {
		player.method_5848();
		ticks(1);
		// A drop tank goes in slot 0 and three field_8713 in slot 9; using the held tank opens the
		// screen that is cast to HandTankScreen below.
		player.method_31548().method_5447(0, new class_1799(F15CImmersiveAircraft.DROP_TANK_ITEM.get()));
		player.method_31548().method_5447(9, new class_1799(class_1802.field_8713, 3));
		player.method_5998(class_1268.field_5808).method_7909().method_7836(player.method_37908(), player, class_1268.field_5808);
		ticks(1);
		HandTankScreen screen = (HandTankScreen) client.field_1755;
		class_332 shown = client.render(1);
		assertTrue(shown.allText().contains("Drop Tank\nReserve fuel: 0 / 4000\nClick a fuel item to pour it in\nShift-click pours a whole stack"),
				shown.allText());
		assertEquals(0, bar(shown));
		// The click is 16 right and 82 down from the corner of a 176 by 158 panel centred on
		// screen, with shift false; that single click takes the reserve to 1600.
		screen.method_25402(new class_11909((screen.field_22789 - 176) / 2 + 16, (screen.field_22790 - 158) / 2 + 82, 0), false);
		ticks(1);
		shown = client.render(1);
		assertTrue(shown.allText().contains("Reserve fuel: 1600 / 4000\nFuel added"), shown.allText());
		assertEquals(1600 * 154 / 4000, bar(shown), "the bar fills with the reserve");
		screen.method_25419();
		// Slot 0 is emptied so the drop tank does not remain in the player's inventory for other
		// tests.
		player.method_31548().method_5447(0, class_1799.field_8037);
	}
}
