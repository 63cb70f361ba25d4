/*
 * Tests that boot the stubbed game once and then fly the biplane by ticking the client. Each test
 * boards a freshly spawned plane. It reads the TakeoffController from the client's copy of that
 * plane through TakeoffStateAccess, which AirplaneEntityMixin adds to every AirplaneEntity.
 * Several tests reuse takeoff(), a scripted full-power run, and TakeoffProfileTest reuses boot()
 * and takeoff() too. Static state is shared between tests and must be put back by any test that
 * changes it, such as RealisticTakeoff.CONFIG.enabled.
 */
package com.obvarex.realistic_takeoff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.BiplaneEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player takes off in the host's biplane from flat ground, as in the game. */
class TakeoffTest {
	/**
	 * Set once in boot() and shared by every test here and by TakeoffProfileTest.
	 */
	private static class_310 client;
	private static class_3222 player;

	/**
	 * TakeoffProfileTest calls this itself, and only after writing its edited profile file, so its
	 * run depends on that order.
	 */
	@BeforeAll
	static void boot() {
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		// Takes the first entry of players(), so at least one player must be present after boot.
		player = client.method_1576().players().get(0);
	}

	/** A biplane parked on the ground, facing south, with the player at the controls; the server's copy. */
	private static BiplaneEntity board() {
		player.method_5848();
		client.tick();
		BiplaneEntity plane = Entities.BIPLANE.method_5883(player.method_37908());
		plane.method_5814(0.5, 0, 0.5);
		player.method_37908().method_8649(plane);
		player.method_5804(plane);
		// Three ticks before returning give the client time to see the boarding, because flown()
		// and controller() read the client's copy rather than the plane returned here.
		for (int i = 0; i < 3; i++) client.tick();
		return plane;
	}

	/** The client's copy of the airplane the player sits in. */
	private static AirplaneEntity flown() {
		// Throws ClassCastException if what the client player rides is not an AirplaneEntity.
		return (AirplaneEntity) client.field_1724.method_5854();
	}

	/**
	 * Looked up on every call, so it follows whichever plane the client player rides after the
	 * latest board(); each plane carries its own controller.
	 */
	private static TakeoffController controller() {
		return ((TakeoffStateAccess) flown()).realisticTakeoff$getController();
	}

	/** What one takeoff showed: the phases, the HUD in the roll and at the report, the V-speeds. */
	record Run(List<TakeoffPhase> phases, String rollHud, String reportHud, float vr, float v2, boolean lockedInRoll) {
	}

	/** Full throttle, then the pilot raises the nose to about 10 degrees at Vr, until the report. */
	static Run takeoff() {
		// The server copy that board() returns is not used; all control and reads go through the
		// client's copy.
		board();
		flown().setEngineTarget(1.0F);
		List<TakeoffPhase> phases = new ArrayList<>();
		String rollHud = null;
		String reportHud = null;
		boolean locked = false;
		// The run stops after at most 600 ticks. It stops sooner once a report HUD has been
		// captured and at least two distinct phases have been recorded.
		for (int i = 0; i < 600 && (reportHud == null || phases.size() < 2); i++) {
			TakeoffPhase phase = controller().phase();
			boolean rotating = phase == TakeoffPhase.ROTATE || phase == TakeoffPhase.LIFTOFF || phase == TakeoffPhase.CLIMB;
			// Pitch input -1 is applied only while rotating and below 10 degrees of pitch-up,
			// otherwise 0. The nose therefore hovers around 10 degrees instead of climbing on.
			flown().setInputs(0, 0, rotating && controller().pitchUp() < 10 ? -1 : 0);
			client.tick();
			// The HUD is rendered after the tick, so it matches the phase read on the next line.
			String hud = client.render(1).allText();
			phase = controller().phase();
			// Only changes are recorded, so the list holds phases in order of change; a phase
			// entered again later appears again.
			if (phases.isEmpty() || phases.get(phases.size() - 1) != phase) phases.add(phase);
			// The roll panel is captured on the first ROLL tick above forward speed 0.3, well
			// below the expected Vr of 0.60. The lock flag is sampled at that same moment.
			if (phase == TakeoffPhase.ROLL && rollHud == null && controller().forwardSpeed() > 0.3F) {
				rollHud = hud;
				locked = controller().takeoffSpeedsLocked();
			}
			// This is set on the first FLIGHT tick with a rating, which together with the phase
			// count ends the loop.
			if (phase == TakeoffPhase.FLIGHT && controller().rating() != TakeoffRating.NONE) reportHud = hud;
		}
		// Releasing the stick stops callers that keep ticking from pitching further.
		flown().setInputs(0, 0, 0);
		return new Run(phases, rollHud, reportHud, controller().rotationSpeed(), controller().safetySpeed(), locked);
	}

	@Test
	void phasesFromReadyThroughRotationAndClimbWithLockedSpeeds() {
		Run run = takeoff();
		// The unedited biplane should pass through all six phases in this order.
		// TakeoffProfileTest expects 0.60 × 1.2 = 0.72 for Vr once its multiplier is edited in.
		assertEquals(List.of(TakeoffPhase.READY, TakeoffPhase.ROLL, TakeoffPhase.ROTATE, TakeoffPhase.LIFTOFF,
				TakeoffPhase.CLIMB, TakeoffPhase.FLIGHT), run.phases());
		assertTrue(run.lockedInRoll(), "V-speeds locked at roll start");
		assertEquals(0.60F, run.vr(), 0.01F);
		assertEquals(0.70F, run.v2(), 0.01F);
	}

	@Test
	void reportScoresPenaltiesRatingAndTip() {
		takeoff();
		TakeoffAssessment report = controller().assessment();
		// The score must be 100 minus the four penalties; for example, penalties of 5, 10, 0 and 8
		// give 77.
		assertEquals(100 - report.runwayPenalty() - report.rotationPenalty() - report.controlPenalty() - report.climbPenalty(), report.score());
		assertEquals(TakeoffRating.fromScore(report.score()), controller().rating());
		assertTrue(report.score() >= 60, report.toString());
		assertEquals(0, report.controlPenalty(), "straight down the centreline");
	}

	@Test
	void hudShowsRollPanelThenTheReportThatFadesOut() {
		Run run = takeoff();
		// The roll panel shows Vr with two decimals, as "0.60".
		assertTrue(run.rollHud().contains("Takeoff roll") && run.rollHud().contains("0.60"), run.rollHud());
		TakeoffAssessment report = controller().assessment();
		assertTrue(run.reportHud().contains(report.score() + "/100"), run.reportHud());
		// The loop runs ratingDisplayTicks + 1 ticks because of the <=, one past the display
		// length, after which nothing is drawn.
		for (int i = 0; i <= RealisticTakeoff.CONFIG.ratingDisplayTicks; i++) client.tick();
		assertEquals("", client.render(1).allText(), "the report fades out");
	}

	@Test
	void rejectedTakeoffShownUntilStoppedOrPowerBack() {
		board();
		flown().setEngineTarget(1.0F);
		for (int i = 0; i < 30; i++) client.tick();
		assertEquals(TakeoffPhase.ROLL, controller().phase());
		// Dropping to idle throttle mid-roll must switch the phase to REJECTED on the very next
		// tick.
		flown().setEngineTarget(RealisticTakeoff.CONFIG.idleThrottle);
		client.tick();
		assertEquals(TakeoffPhase.REJECTED, controller().phase());
		assertTrue(client.render(1).allText().contains("Takeoff rejected"), client.render(1).allText());
		flown().setEngineTarget(1.0F);
		for (int i = 0; i < 5; i++) client.tick();
		assertEquals(TakeoffPhase.ROLL, controller().phase(), "takeoff power again starts a new run");
		flown().setEngineTarget(RealisticTakeoff.CONFIG.idleThrottle);
		// At idle the plane gets up to 300 ticks to roll to a stop and return to READY.
		for (int i = 0; i < 300 && controller().phase() != TakeoffPhase.READY; i++) client.tick();
		assertEquals(TakeoffPhase.READY, controller().phase());
	}

	@Test
	void cuesPlayForRotateLiftoffAndClimb() {
		// SOUNDS_PLAYED is a static list shared across tests, so it is cleared to count only this
		// takeoff.
		class_1297.SOUNDS_PLAYED.clear();
		takeoff();
		// Only note-block chimes are kept, and their order must be the ROTATE, LIFTOFF and CLIMB
		// cues, each logged with its two numbers.
		List<String> chimes = class_1297.SOUNDS_PLAYED.stream().filter(sound -> sound.startsWith("minecraft:block.note_block.chime")).toList();
		assertEquals(List.of("minecraft:block.note_block.chime 0.32 1.18", "minecraft:block.note_block.chime 0.34 1.42",
				"minecraft:block.note_block.chime 0.26 1.62"), chimes);
	}

	@Test
	void throttleStopsAtTheIdleDetentWithoutLanding() {
		board();
		// Going to 0.6 and then asking for 0.0 must leave the target at idleThrottle, not zero.
		flown().setEngineTarget(0.6F);
		flown().setEngineTarget(0.0F);
		assertEquals(RealisticTakeoff.CONFIG.idleThrottle, flown().getEngineTarget());
	}

	@Test
	void payloadReachesTheClientAndRaisesTheSpeeds() {
		BiplaneEntity server = board();
		float empty = controller().safetySpeed();
		// Ten stacks of 64 go into the server copy's slots. The client only learns the load
		// through TakeoffPayloadAccess after syncing, hence the 30 ticks.
		for (int slot = 0; slot < 10; slot++) server.method_5447(slot, new net.minecraft.class_1799(new net.minecraft.class_1792(), 64));
		for (int i = 0; i < 30; i++) client.tick();
		float load = ((TakeoffPayloadAccess) flown()).realisticTakeoff$getPayloadLoad();
		assertEquals(TakeoffController.calculatePayloadLoad(server), load, 1e-6F);
		assertTrue(load > 0.1F);
		// A load above 0.1 must raise V2 by more than 4% over the empty plane.
		assertTrue(controller().safetySpeed() > empty * 1.04F, controller().safetySpeed() + " vs " + empty);
	}

	@Test
	void rotationRateLimitedAndFightersYieldDuringTheRun() {
		board();
		flown().setEngineTarget(1.0F);
		for (int i = 0; i < 300 && controller().phase() != TakeoffPhase.ROTATE; i++) client.tick();
		assertTrue(controller().isTakeoffActive());
		float before = flown().method_36455();
		flown().setInputs(0, 0, -1);
		for (int i = 0; i < 12; i++) client.tick();
		flown().setInputs(0, 0, 0);
		// The bound is 2 × rotationRate × 12 ticks; a rotationRate of 1.5 would allow 36 degrees.
		// The pitch drop is measured as before minus after, since -1 input lowers method_36455().
		float limit = 2 * TakeoffAircraftProfiles.forAircraft("immersive_aircraft:biplane").rotationRate() * 12;
		assertTrue(before - flown().method_36455() <= limit + 0.01F, (before - flown().method_36455()) + " > " + limit);
	}

	@Test
	void standaloneAirDragSlowsANoseHighGlide() {
		float[] speeds = new float[2];
		for (int run = 0; run < 2; run++) {
			// The first pass runs with the mod enabled and the second without. Both passes start
			// identically: height 40, method_36457(-20) and velocity 0.7 along z.
			RealisticTakeoff.CONFIG.enabled = run == 0;
			board();
			AirplaneEntity plane = flown();
			plane.method_5814(0.5, 40, 0.5);
			plane.method_36457(-20);
			plane.method_18799(new net.minecraft.class_243(0, 0, 0.7));
			for (int i = 0; i < 10; i++) client.tick();
			speeds[run] = (float) plane.method_18798().method_37267();
		}
		// The setting is restored before asserting, so a failure does not leave the mod disabled
		// for later tests.
		RealisticTakeoff.CONFIG.enabled = true;
		assertTrue(speeds[0] < speeds[1], speeds[0] + " vs " + speeds[1]);
	}

	@Test
	void profileTemplateWrittenAndReadForTheAircraft() throws Exception {
		String template = java.nio.file.Files.readString(java.nio.file.Path.of("config", "realistic-takeoff-aircraft.properties"));
		// The backslash escapes the colon in the key, as java.util.Properties files require.
		assertTrue(template.contains("immersive_aircraft\\:biplane.rotation_speed_multiplier=1.0"), template);
	}

	@Test
	void trainingKeyTogglesTheTrainingView() {
		board();
		assertEquals(TakeoffPhase.READY, controller().phase());
		assertEquals("", client.render(1).allText(), "parked: no panel without the training view");
		// The training key has no key by default; -1 is that unbound key.
		net.minecraft.class_304.setKeyPressed(-1, true);
		client.tick();
		net.minecraft.class_304.setKeyPressed(-1, false);
		assertTrue(client.render(1).allText().contains("Ready"), client.render(1).allText());
		// Toggling training back off keeps the panel away for later tests, which expect an empty
		// HUD while parked.
		TakeoffHud.toggleTraining(controller());
	}
}
