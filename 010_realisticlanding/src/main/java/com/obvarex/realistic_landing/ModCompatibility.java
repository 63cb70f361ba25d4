/*
 * Asks the Fabric loader whether a mod with the given id is loaded.
 */
package com.obvarex.realistic_landing;

import net.fabricmc.loader.api.FabricLoader;

final class ModCompatibility {
    private ModCompatibility() {
    }

    static boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }
}
