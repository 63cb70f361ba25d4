// Stand-in for NeoForge's mod discovery: the step that runs the dependency locators named in
// META-INF/services, as the loader calls them, with a pipeline that records what they add.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IDependencyLocator;
import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IncompatibleFileReporting;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;

/** Runs the dependency locators and keeps every file they add. */
public final class ModDiscoverer implements IDiscoveryPipeline {
    /** A file a locator added, with the attributes and reporting mode it came with. */
    public record Candidate(Path path, ModFileDiscoveryAttributes attributes, IncompatibleFileReporting reporting)
            implements IModFile {
        /** Mod metadata is not read here, so a candidate declares no mods. */
        @Override
        public List<IModInfo> getModInfos() {
            return List.of();
        }
    }

    private final List<Candidate> added = new ArrayList<>();

    private ModDiscoverer() {
    }

    /** Records the path and accepts it. */
    @Override
    public Optional<IModFile> addPath(Path path, ModFileDiscoveryAttributes attributes, IncompatibleFileReporting reporting) {
        Candidate file = new Candidate(path, attributes, reporting);
        added.add(file);
        return Optional.of(file);
    }

    /**
     * Calls scanMods of every IDependencyLocator that the services of loader name, with the files
     * scanned so far, and returns the files they added in order.
     */
    public static List<Candidate> discover(ClassLoader loader, List<IModFile> scannedFiles) {
        ModDiscoverer pipeline = new ModDiscoverer();
        for (IDependencyLocator locator : ServiceLoader.load(IDependencyLocator.class, loader))
            locator.scanMods(scannedFiles, pipeline);
        return pipeline.added;
    }
}
