/*
 * Reads the engine-switch binding on each client tick and toggles the engine of the airplane the
 * local player controls. ENGINE is built only if the mod and its engine switch are enabled when
 * the class loads; otherwise it stays null and tick returns at once.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public final class LandingClientControls {
	public static final class_304 ENGINE = RealisticLanding.CONFIG.enabled && RealisticLanding.CONFIG.engineSwitch
		? new class_304("key.realistic_landing.engine", class_3675.class_307.field_1668, 74, "key.categories.immersive_aircraft")
		: null;

	private LandingClientControls() {}

	public static void tick(class_310 client) {
		if (ENGINE == null) return;
		while (ENGINE.method_1436()) {
			// A toggle needs no open screen and a player whose vehicle is an AirplaneEntity that
			// names that same player through method_5642.
			if (client.field_1755 == null && client.field_1724 != null && client.field_1724.method_5854() instanceof AirplaneEntity aircraft && aircraft.method_5642() == client.field_1724) {
				LandingEngineControl.toggle(aircraft);
			}
		}
	}
}
