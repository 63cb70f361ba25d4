/*
 * Drives a booted client and its server through real landings of a biplane and checks what the
 * landing addon does on both sides. The land helper boards a fresh biplane, sets the client copy's
 * velocity, pitch and throttle, then ticks up to 900 times until the client's controller reaches
 * TAXI, collecting phase changes, warnings and HUD text into a Flight. Landing tests then compare
 * phases, rollout length, reports, damage, chimes, HUD and commands; tests boarding at height 0
 * check the idle detent, engine switch, ground push, taxi power and surface detection. Several
 * tests change the shared CONFIG and restore it in finally blocks.
 */
package com.obvarex.realistic_landing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import immersive_aircraft.Entities;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.BiplaneEntity;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player flies the host's biplane over flat ground and lands it, as in the game. */
class LandingTest {
	/**
	 * Read once when the class loads; the detent and switch tests compare the engine target
	 * against it exactly.
	 */
	private static final float IDLE = RealisticLanding.CONFIG.idleThrottle;
	private static class_310 client;
	private static class_3222 player;

	@BeforeAll
	static void boot() {
		// The loader must boot before the client is fetched, and the player is the first one on
		// the client's server; every helper relies on both.
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		player = client.method_1576().players().get(0);
	}

	/** A biplane at a height, facing south, with the player at the controls; the server's copy. */
	private static BiplaneEntity board(double height) {
		// One tick runs before the spawn and another after boarding, so the client already sees
		// the player in the biplane when board returns.
		player.method_5848();
		client.tick();
		BiplaneEntity plane = Entities.BIPLANE.method_5883(player.method_37908());
		plane.method_5814(0.5, height, 0.5);
		player.method_37908().method_8649(plane);
		player.method_5804(plane);
		client.tick();
		return plane;
	}

	/** The client's copy of the airplane the player sits in. */
	private static AirplaneEntity flown() {
		// Only valid after board has ticked, since it reads the vehicle of the client's player.
		return (AirplaneEntity) client.field_1724.method_5854();
	}

	private static LandingController controller(class_1297 plane) {
		// Works on either copy because the mixin gives every airplane its own controller; client
		// and server controllers are separate, so tests choose plane or server on purpose.
		return ((LandingStateAccess) plane).realisticLanding$getController();
	}

	/** What one landing showed: the phases of each side, and the HUD in approach and after touchdown. */
	private record Flight(BiplaneEntity server, List<LandingPhase> clientPhases, List<LandingPhase> serverPhases,
			List<LandingWarning> warnings, String approachHud, String reportHud, int rolloutTicks) {
	}

	/**
	 * Flies an approach from 24 blocks, as a pilot does: a steady descent at the given sink and
	 * power, the nose raised and the throttle closed in the flare (unless the pilot forgets it),
	 * idle after touchdown, until taxi; the brakes (S) held through the rollout if asked.
	 */
	private static Flight land(double sink, float power, float pitch, boolean flare, boolean brake) {
		BiplaneEntity server = board(24);
		AirplaneEntity plane = flown();
		// Forward speed 0.68 along z matches the biplane's reference landing speed checked in the
		// calibration test; sink is applied downward.
		plane.method_18799(new class_243(0, -sink, 0.68));
		plane.method_36457(pitch);
		plane.setEngineTarget(power);
		List<LandingPhase> clientPhases = new ArrayList<>();
		List<LandingPhase> serverPhases = new ArrayList<>();
		List<LandingWarning> warnings = new ArrayList<>();
		String approachHud = null;
		String reportHud = null;
		int rolloutTicks = 0;
		// The 900-tick limit lets a landing that never reaches taxi still return, with whatever
		// was recorded.
		for (int i = 0; i < 900 && controller(plane).phase() != LandingPhase.TAXI; i++) {
			LandingPhase phase = controller(plane).phase();
			// Counts ticks that start in ROLLOUT, before this tick's update moves the phase.
			if (phase == LandingPhase.ROLLOUT) rolloutTicks++;
			// Key 83, the S key, is held only in ticks that start in rollout, so braking never
			// touches the approach.
			class_304.setKeyPressed(83, brake && phase == LandingPhase.ROLLOUT);
			// && binds tighter than ||, so TOUCHDOWN always forces nose -4 and idle even when
			// flare is false; FLARE does so only when flare is true.
			if (flare && phase == LandingPhase.FLARE || phase == LandingPhase.TOUCHDOWN) {
				plane.method_36457(-4);
				plane.setEngineTarget(IDLE);
			}
			client.tick();
			String hud = client.render(1).allText();
			// approachHud keeps the first APPROACH frame, while reportHud is overwritten each
			// rollout tick and ends with the last one.
			if (approachHud == null && controller(plane).phase() == LandingPhase.APPROACH) approachHud = hud;
			if (controller(plane).phase() == LandingPhase.ROLLOUT) reportHud = hud;
			add(clientPhases, controller(plane).phase());
			add(serverPhases, controller(server).phase());
			add(warnings, controller(plane).warning());
		}
		class_304.setKeyPressed(83, false);
		return new Flight(server, clientPhases, serverPhases, warnings, approachHud, reportHud, rolloutTicks);
	}

	private static <T> void add(List<T> seen, T value) {
		// Records changes only: FLIGHT, FLIGHT, APPROACH gives [FLIGHT, APPROACH]. Reference
		// comparison suits enum constants.
		if (seen.isEmpty() || seen.get(seen.size() - 1) != value) seen.add(value);
	}

	private static Flight gentleLanding() {
		// Sink 0.04 per tick at 65% power, nose 2 up, flare flown, no brakes.
		return land(0.04, 0.65F, 2, true, false);
	}

	@Test
	void phasesFromApproachToTaxiOnClientAndServer() {
		Flight flight = gentleLanding();
		List<LandingPhase> expected = List.of(LandingPhase.FLIGHT, LandingPhase.APPROACH, LandingPhase.FLARE,
				LandingPhase.TOUCHDOWN, LandingPhase.ROLLOUT, LandingPhase.TAXI);
		assertEquals(expected, flight.clientPhases());
		// Only five phases are compared because the loop stops when the client reaches TAXI, which
		// the server may not yet have reached.
		assertEquals(expected.subList(0, 5), flight.serverPhases().subList(0, 5), "the server observes the pilot");
	}

	@Test
	void brakesShortenTheRollout() {
		int unbraked = gentleLanding().rolloutTicks();
		Flight braked = land(0.04, 0.65F, 2, true, true);
		assertEquals(LandingPhase.TAXI, controller(flown()).phase());
		// Braking must cut the rollout below 70%: with 100 unbraked ticks, at most 69 pass.
		assertTrue(braked.rolloutTicks() < unbraked * 0.7, braked.rolloutTicks() + " vs " + unbraked);
	}

	@Test
	void goAroundWhenThrottleOpensInApproach() {
		board(24);
		AirplaneEntity plane = flown();
		plane.method_18799(new class_243(0, -0.04, 0.68));
		plane.method_36457(2);
		plane.setEngineTarget(0.65F);
		// Waits up to 400 ticks for APPROACH; a single tick at full throttle must then give
		// GO_AROUND.
		for (int i = 0; i < 400 && controller(plane).phase() != LandingPhase.APPROACH; i++) client.tick();
		plane.setEngineTarget(1.0F);
		client.tick();
		assertEquals(LandingPhase.GO_AROUND, controller(plane).phase());
		assertEquals(LandingWarning.GO_AROUND, controller(plane).warning());
	}

	@Test
	void calibrationRaisesReferenceSpeedWithPayload() {
		BiplaneEntity server = board(60);
		client.tick();
		float empty = controller(server).referenceLandingSpeed();
		assertEquals(0.68F, empty, 0.001F, "the biplane's stats alone");
		// Ten slots of 64 items each load the biplane as payload.
		for (int slot = 0; slot < 10; slot++) server.method_5447(slot, new class_1799(new class_1792(), 64));
		for (int i = 0; i < 20; i++) client.tick();
		// Reference speed scales as empty × (1 + load × 0.82); a load of 0.2 gives 0.68 × 1.164 ≈
		// 0.7915.
		assertEquals(empty * (1 + controller(server).payloadLoad() * 0.82F), controller(server).referenceLandingSpeed(), 0.001F);
		assertTrue(controller(server).payloadLoad() > 0.1F);
	}

	@Test
	void touchdownScoredIntoReportDeliveredToPilot() {
		Flight flight = gentleLanding();
		LandingReport report = controller(flight.server()).lastReport();
		assertNotNull(report);
		LandingAssessment scored = report.assessment();
		// The record's rule that the score is 100 minus the four penalties.
		assertEquals(100 - scored.sinkPenalty() - scored.speedPenalty() - scored.driftPenalty() - scored.pitchPenalty(), report.score());
		assertTrue(report.score() >= 75, "a gentle landing scores well: " + report);
		assertEquals(player.method_5667(), report.pilot());
		assertEquals(report, LandingClientReports.last(), "the pilot's client keeps the report");
		// The client's copy is matched by sequence, not by full equality.
		assertEquals(report.sequence(), controller(flown()).lastReport().sequence());
	}

	@Test
	void hardLandingDamagesTheAirplaneAndWarnsOfSinkRate() {
		class_1297.SOUNDS_PLAYED.clear();
		// Sink 0.3 with nose 20 up and no flare; the TOUCHDOWN branch in land still forces idle
		// and nose -4.
		Flight flight = land(0.3, 0.65F, 20, false, false);
		LandingReport report = controller(flight.server()).lastReport();
		assertTrue(report.assessment().sinkPenalty() > 30, report.toString());
		assertTrue(flight.server().getHealth() < 1.0F, "hard-landing damage");
		assertTrue(flight.warnings().contains(LandingWarning.SINK_RATE), flight.warnings().toString());
		assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("minecraft:block.note_block.bass")),
				"the warning chime");
		class_1297.SOUNDS_PLAYED.clear();
		// Resetting the client player's age stands for a respawned pilot, so the second landing
		// must chime again.
		client.field_1724.field_6012 = 0;
		land(0.3, 0.65F, 20, false, false);
		assertTrue(class_1297.SOUNDS_PLAYED.stream().anyMatch(sound -> sound.startsWith("minecraft:block.note_block.bass")),
				"the chime again for a respawned pilot, whose age starts over");
	}

	@Test
	void hudShowsLivePanelThenTheReport() {
		Flight flight = gentleLanding();
		assertTrue(flight.approachHud().contains("Approach") && flight.approachHud().contains("Vref 0.68"), flight.approachHud());
		LandingReport report = controller(flight.server()).lastReport();
		// Only EXCELLENT and GOOD map to display words here; other grades fall back to the enum
		// name.
		String rating = switch (report.rating()) {
			case EXCELLENT -> "Excellent";
			case GOOD -> "Good";
			default -> report.rating().name();
		};
		// The report frame must show the grade on one line and the score out of 100 on the next.
		assertTrue(flight.reportHud().contains(rating + "\n" + report.score() + "/100"), flight.reportHud());
	}

	@Test
	void landingCommandShowsTheLatestReport() {
		// Clearing first guarantees the no-report message regardless of earlier tests.
		LandingCommands.clear();
		player.method_5848();
		client.tick();
		player.messages.clear();
		client.method_1576().method_3734().method_44252(player.method_64396(), "/landing");
		assertEquals(List.of("No landing report yet."), player.messages);
		Flight flight = gentleLanding();
		client.method_1576().method_3734().method_44252(player.method_64396(), "/landing report");
		client.tick();
		LandingReportScreen screen = assertInstanceOf(LandingReportScreen.class, client.field_1755);
		assertTrue(client.render(1).allText().contains(controller(flight.server()).lastReport().score() + "/100"));
		screen.method_25419();
	}

	@Test
	void reportSavedWithTheAirplaneAndLoadedBack() {
		Flight flight = gentleLanding();
		// Round trip: the server copy is saved and loaded into a fresh biplane, whose report must
		// equal the original.
		class_2487 saved = flight.server().method_5647(new class_2487());
		BiplaneEntity loaded = Entities.BIPLANE.method_5883(player.method_37908());
		loaded.method_5651(saved);
		assertEquals(controller(flight.server()).lastReport(), controller(loaded).lastReport());
	}

	@Test
	void engineSwitchKeyStartsAtIdleAndStops() {
		board(0);
		// Each press lasts one tick; from a stopped engine the first press gives idle and the
		// second gives 0, as the switch passes through the detent.
		class_304.setKeyPressed(74, true);
		client.tick();
		class_304.setKeyPressed(74, false);
		assertEquals(IDLE, flown().getEngineTarget());
		class_304.setKeyPressed(74, true);
		client.tick();
		class_304.setKeyPressed(74, false);
		assertEquals(0.0F, flown().getEngineTarget());
	}

	@Test
	void throttleStopsAtTheIdleDetent() {
		board(0);
		flown().setEngineTarget(0.6F);
		// Current 0.6 is above zero and 0 is below idle, so engineTarget returns idle instead of
		// 0.
		flown().setEngineTarget(0.0F);
		assertEquals(IDLE, flown().getEngineTarget());
	}

	@Test
	void groundPushAtIdleGainsNoSpeedUnlessTheModelIsOff() {
		board(0);
		flown().setEngineTarget(IDLE);
		// At idle, below the 0.25 taxi power, forward input must leave the wheels still while the
		// model is on.
		flown().setInputs(0, 0, 1);
		for (int i = 0; i < 20; i++) client.tick();
		assertEquals(0.0, flown().method_18798().method_37267(), 1e-6);
		// Turning the model off lets the host's own push move the aircraft again.
		RealisticLanding.CONFIG.enabled = false;
		try {
			for (int i = 0; i < 20; i++) client.tick();
			assertTrue(flown().method_18798().method_37267() > 0.01, "the host's own push");
		} finally {
			RealisticLanding.CONFIG.enabled = true;
			flown().setInputs(0, 0, 0);
		}
	}

	@Test
	void engineDrivesTheWheelsFromTheSetTaxiPower() {
		board(0);
		flown().setEngineTarget(0.3F);
		for (int i = 0; i < 40; i++) client.tick();
		assertTrue(flown().method_18798().method_37267() > 0.1, "above the default 25%");
		// The same 0.3 throttle that moved the biplane is now below taxi power and must barely
		// move it.
		RealisticLanding.CONFIG.minimumGroundThrottle = 0.5F;
		try {
			board(0);
			flown().setEngineTarget(0.3F);
			for (int i = 0; i < 40; i++) client.tick();
			assertTrue(flown().method_18798().method_37267() < 0.05, "below a taxi power of 50%");
		} finally {
			RealisticLanding.CONFIG.minimumGroundThrottle = 0.25F;
		}
	}

	@Test
	void surfaceUnderTheWheelsIsDetected() {
		board(0);
		for (int i = 0; i < 3; i++) client.tick();
		assertEquals(LandingSurface.PAVED, controller(flown()).surface());
		// The 5×5 patch below the wheels is replaced with one block, then its centre with another;
		// one harsher sample is enough for SLIPPERY.
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) player.method_37908().method_8501(new class_2338(x, -1, z), class_2246.field_10566.method_9564());
		}
		client.tick();
		assertEquals(LandingSurface.ROUGH, controller(flown()).surface());
		player.method_37908().method_8501(new class_2338(0, -1, 0), class_2246.field_10295.method_9564());
		client.tick();
		assertEquals(LandingSurface.SLIPPERY, controller(flown()).surface(), "the harshest sample wins");
		// Relays the patch so tests run afterwards start on uniform ground.
		for (int x = -2; x <= 2; x++) {
			for (int z = -2; z <= 2; z++) player.method_37908().method_8501(new class_2338(x, -1, z), class_2246.field_10340.method_9564());
		}
	}
}
