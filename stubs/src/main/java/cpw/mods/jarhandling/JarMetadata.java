// Stand-in for securejarhandler's JarMetadata: only the members the plug-in calls.
package cpw.mods.jarhandling;

import java.nio.file.Path;

/** What a jar says about itself; here only its name. */
public record JarMetadata(String name) {
    /** The metadata of jar, named after the file name of the first path less ".jar". */
    public static JarMetadata from(SecureJar jar, Path... path) {
        String file = path[0].getFileName().toString();
        return new JarMetadata(file.endsWith(".jar") ? file.substring(0, file.length() - 4) : file);
    }
}
