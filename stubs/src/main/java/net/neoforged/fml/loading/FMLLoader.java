// Stand-in for NeoForge's FMLLoader: only the version lookup the plug-in calls.
package net.neoforged.fml.loading;

/** The loader's view of the game it starts. */
public final class FMLLoader {
    /** The versions of the running game; here only Minecraft's. */
    public record VersionInfo(String mcVersion) {
    }

    private FMLLoader() {
    }

    /**
     * The running game's versions. The Minecraft version is the fml.mcVersion system property, as
     * the launcher passes it, and null when that is unset.
     */
    public static VersionInfo versionInfo() {
        return new VersionInfo(System.getProperty("fml.mcVersion"));
    }
}
