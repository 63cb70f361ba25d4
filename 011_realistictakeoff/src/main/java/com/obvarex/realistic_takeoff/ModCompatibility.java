/*
 * Reports whether a mod with the given id is present, by asking the Fabric loader.
 */
package com.obvarex.realistic_takeoff;

import net.fabricmc.loader.api.FabricLoader;

final class ModCompatibility {
	private ModCompatibility() {
	}

	static boolean isModLoaded(String modId) {
		return FabricLoader.getInstance().isModLoaded(modId);
	}
}
