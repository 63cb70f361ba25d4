/*
 * Lets Forge mod providers open a bundled archive as a SecureJar. When a verified standalone jar
 * sits in the mods directory, the rebuilt fighter-only jar is opened instead.
 */
package belvofen.aircraftfighters.bootstrap;

import cpw.mods.jarhandling.JarMetadata;
import cpw.mods.jarhandling.SecureJar;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.AbstractJarFileModProvider;

/** Forge mod provider base that swaps in the fighter-only payload when needed. */
public abstract class ForgeModernProviderCompat extends AbstractJarFileModProvider {
    /**
     * Provider arguments are accepted and ignored.
     */
    @Override
    public void initArguments(Map<String, ?> arguments) {
    }

    /** Opens the archive, replacing it with the fighter-only payload if a standalone Homing Missiles jar is present. */
    public static SecureJar secureJarFrom(Path... paths) {
        if (paths.length == 0) throw new IllegalArgumentException("Missing Forgix archive path");
        Path first = paths[0].getFileName();
        // When the first path has no file name, as with a file system root, metadata is read
        // against a fixed jar name instead.
        Path metadataPath = first == null || first.toString().isEmpty()
                ? Paths.get("aircraft-fighters-forgix-container.jar") : paths[0];
        SecureJar full = SecureJar.from(content -> JarMetadata.from(content, metadataPath), paths);
        try {
            Path fighters = BundledHomingCompat.fighterOnly(full.getRootPath(),
                    "net.minecraftforge.fml.loading.FMLPaths");
            if (fighters == null) return full;
            // The rebuilt temporary jar is opened on its own and returned in place of the full
            // archive.
            return SecureJar.from(content -> JarMetadata.from(content, fighters), fighters);
        } catch (IOException e) {
            // I/O failures, including an unresolvable mods directory, are rethrown unchecked
            // because this method declares no checked exceptions.
            throw new IllegalStateException("Modern Fighters duplicate mod check failed", e);
        }
    }
}
