package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvarex.f15c.entity.FighterCompanionCompat;
import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffPhase;
import com.obvarex.realistic_takeoff.TakeoffStateAccess;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With realistic takeoff and landing loaded (a run of its own), their controllers fly the jets' ground run. */
class FighterCompanionTest extends Cockpit {
	@BeforeAll
	static void start() throws Exception {
		Files.deleteIfExists(Path.of("config", "f15c-immersive-aircraft.json"));
		boot();
	}

	@Test
	void takeoffAndLandingControllersTakePitchAndScaleThrust() {
		board(F15CImmersiveAircraft.F15C_ITEM);
		TakeoffController takeoff = ((TakeoffStateAccess) flown()).realisticTakeoff$getController();
		assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, 1, 1), FighterCompanionCompat.sample(flown()),
				"parked: the landing controller owns the ground, the takeoff one scales nothing");
		key(THROTTLE, true);
		for (int i = 0; i < 200 && takeoff.phase() != TakeoffPhase.ROLL; i++) ticks(1);
		assertEquals(TakeoffPhase.ROLL, takeoff.phase());
		assertEquals(new FighterCompanionCompat.TakeoffPolicy(true, takeoff.groundThrustFactor(), takeoff.thrustPitchFactor()),
				FighterCompanionCompat.sample(flown()));
		assertEquals(0.15F, FighterCompanionCompat.sample(flown()).upwardFactor());
		key(THROTTLE, false);
		// The jet's own rule (no rotation at taxi speed) yields to the add-ons.
		key(PULL, true);
		ticks(20);
		key(PULL, false);
		// At taxi speed the wheels keep the nose near level: it lifts only a little.
		assertTrue(flown().method_18798().method_1033() < 1.0 && flown().method_36455() < -0.1 && flown().method_36455() > -3,
				"pitch " + flown().method_36455());
	}
}
