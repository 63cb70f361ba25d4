// Stand-in for Minecraft's ResourceManager: the client's resources, assets/<namespace>/<path> of
// every mod on the class path.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class class_3300 {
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
