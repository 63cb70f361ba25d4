/*
 * Writes a hand-edited, version 1 config file before boot and checks that boot rewrote it: tuning
 * version 6, out-of-range values clamped, the missing afterburnerThrustMultiplier filled in, and
 * the disabled afterburner kept. It then flies the F-15 at full throttle to show the saved switch
 * is obeyed, and deletes the file afterwards so other classes boot on defaults.
 */
package com.obvarex.f15c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvarex.f15c.entity.ReferenceFlightState;

import immersive_aircraft.entity.AirplaneEntity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player's old, hand-edited config file is migrated, clamped, written back and obeyed. */
class FighterConfigTest extends Cockpit {
	private static final Path FILE = Path.of("config", "f15c-immersive-aircraft.json");

	@BeforeAll
	static void start() throws Exception {
		Files.createDirectories(FILE.getParent());
		// Values outside their ranges: deactivate power 0.7 above activate 0.5 comes back as 0.49,
		// rotation speed 9.0 as 1.2, ramp 14 as 20, and density -3 as 0.
		Files.writeString(FILE, "{\"tuningVersion\": 1, \"afterburnerEnabled\": false, \"afterburnerRampTicks\": 14,"
				+ " \"groundRotationSpeed\": 9.0, \"afterburnerActivatePower\": 0.5, \"afterburnerDeactivatePower\": 0.7,"
				+ " \"exhaustParticleDensity\": -3}");
		boot();
	}

	@AfterAll
	static void clean() throws Exception {
		Files.deleteIfExists(FILE);
	}

	@Test
	void oldFileIsMigratedClampedWrittenBackAndObeyed() throws Exception {
		JsonObject written = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
		assertEquals(6, written.get("tuningVersion").getAsInt());
		assertEquals(1.15F, written.get("afterburnerThrustMultiplier").getAsFloat(), 1e-6);
		assertEquals(20, written.get("afterburnerRampTicks").getAsInt());
		assertEquals(1.2F, written.get("groundRotationSpeed").getAsFloat(), 1e-6);
		assertEquals(0.49F, written.get("afterburnerDeactivatePower").getAsFloat(), 1e-6);
		assertEquals(0, written.get("exhaustParticleDensity").getAsInt());
		assertFalse(written.get("afterburnerEnabled").getAsBoolean());
		// Seven keys were written and the rewritten file holds 22.
		assertEquals(22, written.size());

		AirplaneEntity jet = board(F15CImmersiveAircraft.F15C_ITEM);
		key(THROTTLE, true);
		for (int i = 0; i < 300; i++) {
			ticks(1);
			// Checked every tick for 300 ticks, so a burner that lights even once fails.
			assertFalse(((ReferenceFlightState) jet).isAfterburnerActive(), "the burner is switched off");
		}
		key(THROTTLE, false);
	}
}
