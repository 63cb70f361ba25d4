/*
 * Checks the multiversion bridge the way NeoForge discovery would meet it. The container helper
 * writes a jar holding the compiled plug-in, a Forgix index that maps Minecraft ranges to payload
 * jars, those payloads and a shared jar, and returns a loader that defines the bridge's own
 * classes from that jar. Each test either runs ModDiscoverer.discover or calls scanMods on a fresh
 * instance with a stub pipeline, then reads back the merged jar the pipeline was handed. The
 * fml.mcVersion system property is state shared by all tests, so each one sets or clears it before
 * scanning.
 */
package belvofen.aircraftfighters.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.neoforged.fml.loading.ModDiscoverer;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IDependencyLocator;
import net.neoforged.neoforgespi.locating.IDiscoveryPipeline;
import net.neoforged.neoforgespi.locating.IModFile;
import net.neoforged.neoforgespi.locating.IncompatibleFileReporting;
import net.neoforged.neoforgespi.locating.ModFileDiscoveryAttributes;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the bridge from a container jar laid out as a Forgix build, the way NeoForge discovery calls it. */
class NeoForgeLocatorBridgeTest {
    /**
     * Prefix of every payload and of the shared jar inside the container; the expected error texts
     * are built from it too.
     */
    private static final String DIR = "META-INF/forgix/multiversion/";

    /**
     * The component names match the interface's getters, so the generated accessors answer
     * getModId and getVersion.
     */
    private record Info(String getModId, String getVersion) implements IModInfo {
    }

    @TempDir
    Path temp;

    @Test
    void discoveryAddsTheRunningVersionsPayloadMergedWithTheSharedJar() throws Exception {
        ClassLoader container = container(DIR + "fighters-1.21.1.jar", Map.of("a.txt", "new", "only.txt", "1.21"));
        // 1.21.1 falls in the index range [1.21,1.22), so the payload at the given path is the one
        // selected.
        System.setProperty("fml.mcVersion", "1.21.1");
        List<ModDiscoverer.Candidate> added = ModDiscoverer.discover(container, List.of());

        assertEquals(1, added.size());
        ModDiscoverer.Candidate file = added.get(0);
        IDependencyLocator bridge = file.attributes().dependencyLocator();
        // Proves the bridge came from the container's own loader and not the test's, which the
        // child-first loadClass override arranges.
        assertEquals(container, bridge.getClass().getClassLoader());
        assertEquals(ModFileDiscoveryAttributes.DEFAULT.withDependencyLocator(bridge), file.attributes());
        assertEquals(IncompatibleFileReporting.ERROR, file.reporting());
        // The payload's a.txt replaces the shared jar's, only.txt comes from the payload alone,
        // and lib.txt survives from the shared jar.
        assertEquals(Map.of("a.txt", "new", "only.txt", "1.21", "lib.txt", "lib"), entries(file.path()));
    }

    @Test
    void withoutMcVersionTheScannedMinecraftModInfoChoosesThePayload() throws Exception {
        // With no property set, the version comes from the scanned minecraft mod info, 1.20.1,
        // which picks the 1.20.1 payload where a.txt reads old.
        System.clearProperty("fml.mcVersion");
        IModFile game = () -> List.of(new Info("neoforge", "21.1.0"), new Info("minecraft", "1.20.1"));
        // A one-slot array lets the lambda hand the path back, since a captured local must stay
        // effectively final.
        Path[] handed = new Path[1];
        bridge(container(DIR + "fighters-1.21.1.jar", Map.of("a.txt", "new")))
                .scanMods(List.of(game), (path, attributes, reporting) -> {
                    handed[0] = path;
                    return Optional.of(game);
                });
        assertEquals(Map.of("a.txt", "old", "lib.txt", "lib"), entries(handed[0]));
    }

    @Test
    void unsafeNamesAbortTheScan() throws Exception {
        System.setProperty("fml.mcVersion", "1.21.1");
        IDiscoveryPipeline accept = (path, attributes, reporting) -> Optional.of(List::of);
        // container writes no payload for a path starting with .., so this scan can only fail on
        // the name itself.
        IDependencyLocator escaping = bridge(container("../fighters-1.21.1.jar", Map.of("a.txt", "new")));
        assertEquals("Unsafe Forgix entry ../fighters-1.21.1.jar",
                assertThrows(IllegalArgumentException.class, () -> escaping.scanMods(List.of(), accept)).getMessage());
        // Here the payload is found but holds an absolute entry name, which fails later and with a
        // different exception type.
        IDependencyLocator absolute = bridge(container(DIR + "fighters-1.21.1.jar", Map.of("/etc/a.txt", "new")));
        assertEquals("Unsafe nested JAR entry /etc/a.txt",
                assertThrows(IllegalStateException.class, () -> absolute.scanMods(List.of(), accept)).getMessage());
    }

    @Test
    void aMissingPayloadOrARejectedOneFails() throws Exception {
        IDependencyLocator bridge = bridge(container(DIR + "fighters-1.21.1.jar", Map.of("a.txt", "new")));
        // 1.19.2 lies in neither [1.20.1,1.20.2) nor [1.21,1.22).
        System.setProperty("fml.mcVersion", "1.19.2");
        assertEquals("No Modern Fighters payload for Minecraft 1.19.2", assertThrows(IllegalStateException.class,
                () -> bridge.scanMods(List.of(), (path, attributes, reporting) -> Optional.of(List::of))).getMessage());
        System.setProperty("fml.mcVersion", "1.21.1");
        // A pipeline that returns empty refuses the selected payload, and the bridge turns that
        // into an error naming it.
        assertEquals("NeoForge rejected selected Modern Fighters payload " + DIR + "fighters-1.21.1.jar",
                assertThrows(IllegalStateException.class,
                        () -> bridge.scanMods(List.of(), (path, attributes, reporting) -> Optional.empty())).getMessage());
    }

    @Test
    void forgeProviderOpensTheArchiveAsASecureJar() throws Exception {
        Path archive = Files.write(temp.resolve("fighters.jar"), jar(Map.of("a.txt", "new")));
        assertEquals("new", Files.readString(ForgeModernProviderCompat.secureJarFrom(archive).getRootPath().resolve("a.txt")));
        // Called with no path at all, the provider refuses.
        assertEquals("Missing Forgix archive path",
                assertThrows(IllegalArgumentException.class, ForgeModernProviderCompat::secureJarFrom).getMessage());
    }

    /**
     * Writes a container jar holding the compiled plug-in and its services file, the parser name, an
     * index of a 1.20.1 payload, one 1.21 payload at newPath with newEntries, and a shared jar, and
     * returns a loader that takes the plug-in classes from that jar and everything else from the stubs.
     */
    private ClassLoader container(String newPath, Map<String, String> newEntries) throws Exception {
        Map<String, Object> entries = new LinkedHashMap<>();
        // The location the test's copy of the bridge was loaded from; every regular file under it,
        // classes and services file alike, is copied in at its relative path.
        Path classes = Path.of(NeoForgeLocatorBridge.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).toList())
                entries.put(classes.relativize(f).toString(), Files.readAllBytes(f));
        }
        entries.put("META-INF/forgix/parser-class.txt", "io.github.pacifistmc.forgix.ForgixVersionJson\n");
        // Two version ranges map to payload paths, and sharedLibrary names the jar merged under
        // whichever payload is chosen.
        entries.put("META-INF/forgix/multiversion.json", "{\"versions\": {\"[1.20.1,1.20.2)\": \"" + DIR + "fighters-1.20.1.jar\","
                + " \"[1.21,1.22)\": \"" + newPath + "\"}, \"sharedLibrary\": \"" + DIR + "shared.jar\"}");
        entries.put(DIR + "fighters-1.20.1.jar", jar(Map.of("a.txt", "old")));
        // An escaping path gets no entry, so the jar never holds a name outside its root.
        if (!newPath.startsWith("..")) entries.put(newPath, jar(newEntries));
        entries.put(DIR + "shared.jar", jar(Map.of("a.txt", "shared", "lib.txt", "lib")));
        Path file = Files.write(Files.createTempFile(temp, "container", ".jar"), jar(entries));
        return new URLClassLoader(new URL[] {file.toUri().toURL()}, getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside belvofen. go to the parent as usual; the plug-in's own are
                // defined from this jar first, so they belong to this loader rather than being the
                // test's copies.
                if (!name.startsWith("belvofen.")) return super.loadClass(name, resolve);
                // The lock and the findLoadedClass check keep this loader from defining one class
                // twice, which would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
    }

    private static IDependencyLocator bridge(ClassLoader container) throws ReflectiveOperationException {
        // Loaded by name through the container, since the test's NeoForgeLocatorBridge is a
        // different class; the cast works because the interface comes from the shared parent.
        return (IDependencyLocator) container.loadClass(NeoForgeLocatorBridge.class.getName()).getConstructor().newInstance();
    }

    /** A jar of the given entries; a value is the entry's bytes or its UTF-8 text. */
    private static byte[] jar(Map<String, ?> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, ?> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                Object v = e.getValue();
                // Compiled class bytes go in as they are; text values are encoded as UTF-8.
                out.write(v instanceof byte[] b ? b : v.toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The entries of a jar as UTF-8 text by name. */
    private static Map<String, String> entries(Path jar) throws IOException {
        // Sorted by name so a failing comparison prints in a steady order; a repeated name keeps
        // its last contents.
        Map<String, String> found = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            // readAllBytes stops at the end of the current entry, so each value is only that
            // entry's text.
            for (ZipEntry e; (e = in.getNextEntry()) != null;)
                found.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return found;
    }
}
