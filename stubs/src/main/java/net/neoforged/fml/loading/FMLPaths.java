// Stand-in for NeoForge's FMLPaths: only the mods folder the plug-in reads.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game's well-known folders; here only the mods folder. */
public enum FMLPaths {
    /** The mods folder of the game folder. */
    MODSDIR;

    /** The folder: mods under the fml.gameDir system property, or under the working directory. */
    public Path get() {
        return Paths.get(System.getProperty("fml.gameDir", ".")).resolve("mods");
    }
}
