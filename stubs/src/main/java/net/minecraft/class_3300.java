// Stand-in for Minecraft's ResourceManager: the client's resources, assets/<namespace>/<path> of
// every mod on the class path.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Lists resources by scanning the assets folder of each jar or directory on the system class path,
 * and opens a resource by looking up that path again on the class path, unlike Minecraft's
 * ResourceManager, which answers from the loaded resource packs.
 */
public class class_3300 {
    /**
     * findResources: the resources under assets/<namespace>/<startingPath>/ of every class path
     * entry whose id passes the test.
     */
    public java.util.Map<class_2960, class_3298> method_14488(String startingPath, java.util.function.Predicate<class_2960> allowed) {
        java.util.Map<class_2960, class_3298> found = new java.util.TreeMap<>(java.util.Comparator.comparing(class_2960::toString));
        try {
            for (java.net.URL root : java.util.Collections.list(ClassLoader.getSystemClassLoader().getResources("assets"))) {
                java.util.List<String> names = new java.util.ArrayList<>();
                if (root.getProtocol().equals("jar")) {
                    java.net.JarURLConnection connection = (java.net.JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (java.util.jar.JarFile jar = connection.getJarFile()) {
                        jar.stream().map(java.util.zip.ZipEntry::getName).forEach(names::add);
                    }
                } else {
                    java.nio.file.Path assets = java.nio.file.Path.of(root.toURI());
                    try (var files = java.nio.file.Files.walk(assets)) {
                        files.filter(java.nio.file.Files::isRegularFile)
                                .forEach(file -> names.add("assets/" + assets.relativize(file).toString().replace('\\', '/')));
                    }
                }
                for (String name : names) {
                    String[] parts = name.split("/", 3);
                    if (parts.length < 3 || !parts[0].equals("assets") || !parts[2].startsWith(startingPath + "/")) continue;
                    class_2960 id = new class_2960(parts[1], parts[2]);
                    if (allowed.test(id)) found.put(id, getResourceOrThrow(id));
                }
            }
        } catch (java.io.IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    public class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        if (ClassLoader.getSystemResource(path) == null) throw new FileNotFoundException(id.toString());
        return () -> {
            InputStream in = ClassLoader.getSystemResourceAsStream(path);
            if (in == null) throw new FileNotFoundException(id.toString());
            return in;
        };
    }
}
