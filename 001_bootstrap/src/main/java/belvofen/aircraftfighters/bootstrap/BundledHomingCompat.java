/*
 * Decides whether the game's mods directory holds one particular standalone jar, identified by its
 * exact byte size and SHA-256. If it does, a mod archive is rebuilt into a temporary jar that
 * holds only the entries named in the archive's fighter list. present finds the mods directory
 * reflectively through the loader paths class it is given, and caches its answer for the whole
 * process. fighterOnly calls present only after it has found the list, so archives without a list
 * never trigger the directory scan.
 */
package belvofen.aircraftfighters.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Detects a verified standalone Homing Missiles jar in the mods directory and builds a fighter-only payload. */
public final class BundledHomingCompat {
    /**
     * Directory under the archive root that holds fighter-files.txt and the original-* copies of
     * the manifest and mod metadata used by the rebuild.
     */
    static final String PREFIX = "META-INF/modernfighters-compat/";

    /**
     * Null until the first scan finishes, then the cached result, so later calls return it without
     * touching the disk whatever class name they pass. Volatile only publishes the value; two
     * concurrent first calls can both scan.
     */
    private static volatile Boolean present;

    static boolean present(String fmlPathsClassName) throws IOException {
        Boolean cached = present;
        if (cached != null) return cached;
        try {
            Class<?> fmlPaths = Class.forName(fmlPathsClassName, false,
                    BundledHomingCompat.class.getClassLoader());
            // Reads the static MODSDIR constant and calls its get() reflectively, so callers can
            // name either loader's paths class.
            Path mods = (Path) fmlPaths.getMethod("get")
                    .invoke(fmlPaths.getField("MODSDIR").get(null));
            boolean ok = false;
            if (Files.isDirectory(mods)) {
                try (var entries = Files.newDirectoryStream(mods)) {
                    for (Path p : entries) {
                        String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                        // The cheap size test runs first, so only jars of exactly the expected
                        // length are hashed.
                        if (!n.endsWith(".jar") || !Files.isRegularFile(p)
                                || Files.size(p) != 7_211_811L) continue;
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] buf = new byte[32768];
                        try (InputStream in = Files.newInputStream(p)) {
                            for (int r; (r = in.read(buf)) >= 0;) digest.update(buf, 0, r);
                        }
                        StringBuilder hex = new StringBuilder();
                        // Each byte becomes two lower-case hex digits, giving a 64-character
                        // string to compare with the fixed digest.
                        for (byte b : digest.digest()) hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
                        if (hex.toString().equals(
                                "48fe29f43cdf89c7997fae309fb6cbf6a28131be7326daa7c2470db95f6e42b8")) {
                            ok = true;
                            break;
                        }
                    }
                }
            }
            // A negative result is cached too; a missing or non-directory mods path counts as not
            // present.
            return present = ok;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot resolve FML mods directory", e);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is treated as impossible.
            throw new AssertionError(e);
        }
    }

    static Path fighterOnly(Path original, String fmlPathsClassName) throws IOException {
        Path fighters = original.resolve(PREFIX + "fighter-files.txt");
        // Null tells the caller to keep the full archive: either the list is missing or the
        // standalone jar was not found.
        if (!Files.isRegularFile(fighters) || !present(fmlPathsClassName)) return null;
        Path rewritten = Files.createTempFile("modern-fighters-standalone-compatible-", ".jar");
        rewritten.toFile().deleteOnExit();
        // Collects listed names so a duplicate is rejected up front, since ZipOutputStream would
        // throw on a second entry with the same name.
        Set<String> written = new HashSet<>();
        try (var list = Files.newBufferedReader(fighters, StandardCharsets.UTF_8);
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(rewritten))) {
            out.setLevel(Deflater.BEST_SPEED);
            // The manifest is always written first, from the stored original copy rather than the
            // archive's current one.
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            Files.copy(original.resolve(PREFIX + "original-MANIFEST.MF"), out);
            out.closeEntry();
            for (String name; (name = list.readLine()) != null;) {
                // Absolute, backslash and parent-traversal names are refused so every listed entry
                // resolves inside the archive root.
                if (name.startsWith("/") || name.contains("\\") || name.contains("..")
                        || !written.add(name))
                    throw new IOException("Invalid fighter entry");
                // The manifest was already written above; a listed copy is skipped to avoid a
                // duplicate entry.
                if (name.equals("META-INF/MANIFEST.MF")) continue;
                boolean metadata = name.equals("META-INF/MANIFEST.MF")
                        || name.equals("META-INF/mods.toml")
                        || name.equals("META-INF/neoforge.mods.toml");
                // Mod metadata is taken from the stored original copy, e.g. META-INF/mods.toml is
                // read from PREFIX + "original-mods.toml"; every other name is copied from the
                // same path in the archive.
                Path source = metadata
                        ? original.resolve(PREFIX + "original-" + name.substring(name.lastIndexOf('/') + 1))
                        : original.resolve(name);
                out.putNextEntry(new ZipEntry(name));
                Files.copy(source, out);
                out.closeEntry();
            }
        }
        System.out.println("[Modern Fighters universal] Verified standalone Homing Missiles 0.0.16; loading original fighter-only payload to avoid duplicate mod IDs.");
        return rewritten;
    }
}
