// Stand-in for Minecraft's Resource: one file of the loaded resources.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface class_3298 {
    /** getInputStream */
    InputStream method_14482() throws IOException;
}
