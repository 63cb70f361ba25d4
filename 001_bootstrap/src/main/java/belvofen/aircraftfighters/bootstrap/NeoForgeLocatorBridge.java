/*
 * Lets NeoForge discovery load the one nested payload that matches the running Minecraft version.
 * scanMods reads a parser class name and a multiversion index from this jar's META-INF/forgix,
 * then asks the index for that version's payload and an optional shared library. It merges both
 * into a temporary jar, swaps in the fighter-only rebuild when BundledHomingCompat finds the
 * standalone jar, and hands the result to the discovery pipeline. Zip file systems mounted to read
 * this jar are tracked in owned and closed once the merged jar is written.
 */
package belvofen.aircraftfighters.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.neoforged.neoforgespi.locating.IDependencyLocator;
import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;

/** Selects the Forgix payload for the running Minecraft version and adds it to NeoForge discovery. */
public final class NeoForgeLocatorBridge implements IDependencyLocator {
    /**
     * Zip file systems opened by ownRoot and mount during a scan; scanMods closes them in reverse
     * order and empties the list after building the payload.
     */
    private final List<FileSystem> owned = new ArrayList<>();

    @Override
    public void scanMods(List<IModFile> scannedFiles, IDiscoveryPipeline pipeline) {
        try {
            ClassLoader loader = getClass().getClassLoader();
            String minecraft = minecraftVersion(loader, scannedFiles);
            Path own = ownRoot();
            String parserClassName;
            try (var lines = Files.newBufferedReader(own.resolve("META-INF/forgix/parser-class.txt"), StandardCharsets.UTF_8)) {
                // Only the first line is used, as the parser class name.
                parserClassName = lines.readLine();
            }
            Object index;
            try (InputStream in = Files.newInputStream(own.resolve("META-INF/forgix/multiversion.json"))) {
                // The parser class is loaded with initialisation, and its static
                // getForgixVersionJson is called on the index stream; the index's own methods are
                // then also called reflectively.
                Class<?> parser = Class.forName(parserClassName, true, loader);
                index = parser.getMethod("getForgixVersionJson", InputStream.class).invoke(null, in);
            }
            if (index == null) throw new IllegalStateException("Forgix multiversion index is missing");
            String selected = (String) index.getClass().getMethod("getPathForVersion", String.class).invoke(index, minecraft);
            if (selected == null) throw new IllegalStateException("No Modern Fighters payload for Minecraft " + minecraft);
            String shared = (String) index.getClass().getMethod("getSharedLibrary").invoke(index);
            Path work = Files.createTempDirectory("aircraft-fighters-forgix-");
            work.toFile().deleteOnExit();
            Path payload = work.resolve("aircraft-fighters-selected.jar");
            payload.toFile().deleteOnExit();
            Set<String> names = new HashSet<>();
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(payload))) {
                // The selected payload is copied first, so when both jars hold a name, the
                // selected version's entry is kept and the shared copy is skipped.
                appendJar(entry(own, selected), out, names);
                if (shared != null) appendJar(entry(own, shared), out, names);
            }
            // The merged jar is mounted only to give fighterOnly a root path. The rebuilt jar it
            // returns is a separate temp file, so it stays usable after this file system closes.
            if (BundledHomingCompat.present("net.neoforged.fml.loading.FMLPaths")) {
                try (FileSystem selectedFs = FileSystems.newFileSystem(payload, (ClassLoader) null)) {
                    Path fighters = BundledHomingCompat.fighterOnly(selectedFs.getPath("/"),
                            "net.neoforged.fml.loading.FMLPaths");
                    if (fighters != null) payload = fighters;
                }
            }
            // Closing comes only after every read from this jar's entries is finished, because the
            // selected and shared jars were read through these mounts.
            for (int i = owned.size() - 1; i >= 0; i--) owned.get(i).close();
            owned.clear();
            // The attributes mark the file as found by this locator and the report mode is ERROR;
            // addPath and both of its parameter types are resolved at run time.
            Class<?> attributesType = Class.forName("net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes", true, loader);
            Object base = attributesType.getField("DEFAULT").get(null);
            Object attributes = attributesType.getMethod("withDependencyLocator", IDependencyLocator.class).invoke(base, this);
            Class<?> reportingType = Class.forName("net.neoforged.neoforgespi.locating.IncompatibleFileReporting", true, loader);
            Object report = reportingType.getField("ERROR").get(null);
            @SuppressWarnings("unchecked")
            Optional<IModFile> added = (Optional<IModFile>)
                    IDiscoveryPipeline.class.getMethod("addPath", Path.class, attributesType, reportingType)
                            .invoke(pipeline, payload, attributes, report);
            // An empty result means the pipeline did not accept the path, so scanning fails
            // instead of carrying on without the mod.
            if (added.isEmpty()) throw new IllegalStateException("NeoForge rejected selected Modern Fighters payload " + selected);
            System.out.println("[Modern Fighters universal] NeoForge selected Minecraft " + minecraft + " payload " + selected);
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot discover exact Modern Fighters NeoForge payload", e);
        } finally {
            for (int i = owned.size() - 1; i >= 0; i--) {
                try { owned.get(i).close(); } catch (IOException ignored) { }
            }
            owned.clear();
        }
    }

    private static String minecraftVersion(ClassLoader loader, List<IModFile> mods) throws ReflectiveOperationException {
        Class<?> loaderType = Class.forName("net.neoforged.fml.loading.FMLLoader", true, loader);
        Object info;
        // A static versionInfo() is tried first, falling back to getCurrent().getVersionInfo()
        // when that method does not exist.
        try {
            info = loaderType.getMethod("versionInfo").invoke(null);
        } catch (NoSuchMethodException e) {
            Object current = loaderType.getMethod("getCurrent").invoke(null);
            info = loaderType.getMethod("getVersionInfo").invoke(current);
        }
        String core = (String) info.getClass().getMethod("mcVersion").invoke(info);
        if (core != null && !core.isEmpty()) return core;
        // If mcVersion is null or empty, the already scanned mod files are searched for one with
        // mod id minecraft, and its non-empty version is used.
        Class<?> infoType = Class.forName("net.neoforged.neoforgespi.language.IModInfo", true, loader);
        for (IModFile mod : mods) {
            for (Object modInfo : (List<?>) IModFile.class.getMethod("getModInfos").invoke(mod)) {
                if ("minecraft".equals(infoType.getMethod("getModId").invoke(modInfo))) {
                    Object version = infoType.getMethod("getVersion").invoke(modInfo);
                    if (version != null && !version.toString().isEmpty()) return version.toString();
                }
            }
        }
        throw new IllegalStateException("Native NeoForge discovery has no Minecraft version");
    }

    private Path ownRoot() throws URISyntaxException, IOException {
        // The code source location is the jar or directory this class was loaded from.
        URI uri = getClass().getProtectionDomain().getCodeSource().getLocation().toURI();
        Path path;
        // A jar-style URI whose file system is not yet open makes Paths.get throw
        // FileSystemNotFoundException, so the file system is opened here and tracked for closing.
        try { path = Paths.get(uri); }
        catch (FileSystemNotFoundException e) {
            FileSystem fs = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
            owned.add(fs); path = fs.getPath("/");
        }
        // A directory root is used directly; a file such as a jar is mounted as a zip file system.
        return Files.isDirectory(path) ? path : mount(path);
    }

    private Path mount(Path file) throws IOException {
        // A null class loader limits provider lookup to the installed providers.
        FileSystem fs = FileSystems.newFileSystem(file, (ClassLoader) null);
        owned.add(fs); return fs.getPath("/");
    }

    private static Path entry(Path root, String name) {
        // Index paths must be relative and free of backslashes and "..", which keeps them inside
        // this jar.
        if (name.startsWith("/") || name.contains("..") || name.contains("\\"))
            throw new IllegalArgumentException("Unsafe Forgix entry " + name);
        return root.resolve(name);
    }

    private static void appendJar(Path source, ZipOutputStream out, Set<String> names) throws IOException {
        byte[] buffer = new byte[16384];
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(source))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                String name = entry.getName();
                // Nested entries follow the same name rule, and a single unsafe name aborts the
                // whole merge.
                if (name.startsWith("/") || name.contains("..") || name.contains("\\"))
                    throw new IllegalStateException("Unsafe nested JAR entry " + name);
                // Names already written are skipped, keeping the first jar's copy; directory
                // entries are deduplicated the same way.
                if (!names.add(name)) continue;
                out.putNextEntry(new ZipEntry(name));
                // Only the name and data are carried over: the data is recompressed with the
                // default method, and the source timestamps are not kept.
                for (int read; (read = in.read(buffer)) != -1;) out.write(buffer, 0, read);
                out.closeEntry();
            }
        }
    }
}
