/*
 * Static rules that map terrain ordering and shader state to a translucent render route.
 * afterTerrain supplies the flag that world reads, and geometry overrides any route with
 * DISCARD_SHADOW while a shadow pass runs.
 */
package com.obvarex.f15c.client;

/**
 * Chooses the render route for translucent aircraft geometry.
 */
final class FighterTranslucencyPolicy {
	enum Route { PREVIEW, LATE_WORLD, ENTITY_WORLD, DISCARD_SHADOW }

	private FighterTranslucencyPolicy() {}

	static Route world(boolean afterBlendedTerrain, boolean shaderLookUnknown) {
		// Unknown shader state is treated like an active shader pack.
		return afterBlendedTerrain || shaderLookUnknown ? Route.ENTITY_WORLD : Route.LATE_WORLD;
	}

	/**
	 * True only with Distant Horizons on, shader state known and no shader x-ray.
	 */
	static boolean afterTerrain(boolean distantHorizons, boolean shaderLookUnknown, boolean shaderXray) {
		return distantHorizons && !shaderLookUnknown && !shaderXray;
	}

	static Route geometry(Route worldRoute, boolean shadowPass) {
		return shadowPass ? Route.DISCARD_SHADOW : worldRoute;
	}
}
