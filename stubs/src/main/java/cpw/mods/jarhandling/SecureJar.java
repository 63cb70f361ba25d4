// Stand-in for securejarhandler's SecureJar: only the members the plug-in calls.
package cpw.mods.jarhandling;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

/** A jar or directory opened for reading, with the metadata worked out from it. */
public final class SecureJar {
    private final Path root;
    private final JarMetadata metadata;

    private SecureJar(Path root, Function<SecureJar, JarMetadata> metadata) {
        this.root = root;
        this.metadata = metadata.apply(this);
    }

    /**
     * Opens one directory as it is, or one jar as a zip file system that stays open while the game
     * runs, then asks metadata for its metadata. The stand-in opens exactly one path.
     */
    public static SecureJar from(Function<SecureJar, JarMetadata> metadata, Path... paths) {
        if (paths.length != 1) throw new IllegalArgumentException("The stand-in opens exactly one path");
        try {
            Path root = Files.isDirectory(paths[0]) ? paths[0]
                    : FileSystems.newFileSystem(paths[0], (ClassLoader) null).getPath("/");
            return new SecureJar(root, metadata);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The root that the jar's entry names resolve against. */
    public Path getRootPath() {
        return root;
    }
}
