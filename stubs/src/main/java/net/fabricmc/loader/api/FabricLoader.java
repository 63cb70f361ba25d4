// Stand-in for Fabric Loader's FabricLoader: only the members the mods call.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    boolean isModLoaded(String id);

    /** The config folder: {@code config} under the working directory the game runs in. */
    Path getConfigDir();
}
