// Stand-in for the NeoForge loader SPI type IDependencyLocator: only the members the plug-in calls.
package net.neoforged.neoforgespi.locating;

import java.util.List;

/** A discovery step that may add further mod files once the first ones are found. */
public interface IDependencyLocator {
    /** Looks at the files found so far and hands any further files to the pipeline. */
    void scanMods(List<IModFile> scannedFiles, IDiscoveryPipeline pipeline);
}
