// Stand-in for the NeoForge loader SPI type IDiscoveryPipeline: only the members the plug-in calls.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;
import java.util.Optional;

/** Takes the jars and directories that locators offer to mod discovery. */
public interface IDiscoveryPipeline {
    /** Offers path to discovery; the result is empty when the loader does not accept it. */
    Optional<IModFile> addPath(Path path, ModFileDiscoveryAttributes attributes, IncompatibleFileReporting reporting);
}
