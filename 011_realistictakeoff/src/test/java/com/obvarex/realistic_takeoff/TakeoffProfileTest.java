package com.obvarex.realistic_takeoff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player edits the biplane's takeoff profile before the game starts; its takeoff uses it. */
class TakeoffProfileTest {
	private static final Path PROFILES = Path.of("config", "realistic-takeoff-aircraft.properties");

	@BeforeAll
	static void editThenStart() throws IOException {
		Files.createDirectories(PROFILES.getParent());
		Files.writeString(PROFILES, "immersive_aircraft\\:biplane.rotation_speed_multiplier=1.2\n");
		TakeoffTest.boot();
	}

	/** The next start writes the template again. */
	@AfterAll
	static void removeTheEdit() throws IOException {
		Files.delete(PROFILES);
	}

	@Test
	void editedRotationSpeedMultiplierRaisesVr() {
		assertEquals(0.60F * 1.2F, TakeoffTest.takeoff().vr(), 0.01F);
	}
}
