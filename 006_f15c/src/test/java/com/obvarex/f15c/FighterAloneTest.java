/*
 * Runs one in-game scenario: the player boards an F-15C, and a second player boards an F-16 placed
 * 40 blocks along z. The test then checks the radar readout, the start and end messages of a spar
 * between the two players, and the takeoff policy sampled from the flown jet.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvarex.f15c.entity.FighterCompanionCompat;

import immersive_aircraft.entity.AirplaneEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1268;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Without aerial_rockets, realistic takeoff and landing (a run of its own): the jets' links to them fall back. */
class FighterAloneTest extends Cockpit {
	@BeforeAll
	static void start() throws Exception {
		// Deleted before boot so this run does not read a config file left by an earlier run.
		Files.deleteIfExists(Path.of("config", "f15c-immersive-aircraft.json"));
		boot();
	}

	@Test
	void theScopeCountsContactsWithoutWarningsSparsRunAndTheJetKeepsItsOwnGroundRules() {
		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		class_3222 rival = client.method_1576().join();
		AirplaneEntity second = F15CImmersiveAircraft.F16_ENTITY.get().method_5883(player.method_37908());
		// Same x as the player's jet and 40 blocks further along z, close enough for the scope to
		// count it.
		second.method_5814(0.5, 0, jet.method_23321() + 40);
		player.method_37908().method_8649(second);
		second.method_5688(rival, class_1268.field_5808);
		ticks(12);
		assertTrue(client.render(1).allText().contains("RADAR\n1 contacts"), "no warning bridge: the scope counts");
		FighterSystemsTest.run(player, "/spar challenge " + rival.method_5477().getString());
		FighterSystemsTest.run(rival, "/spar accept " + player.method_5477().getString());
		assertEquals("Spar begins: weapons are safe, lock your rival to score", FighterSystemsTest.last(player));
		// Leaving ends the spar, and since no lock was made both scores stay 0.
		FighterSystemsTest.run(rival, "/spar leave");
		assertEquals("Spar over: 0 to 0", FighterSystemsTest.last(player));
		// The sampled policy is the fixed (false, 1, 1) rather than factors read from a takeoff
		// controller.
		assertEquals(new FighterCompanionCompat.TakeoffPolicy(false, 1, 1), FighterCompanionCompat.sample(flown()));
	}
}
