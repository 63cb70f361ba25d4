// Stand-in for Minecraft's RegistryWrapper: only its WrapperLookup, the registries handed to block
// entities as they are saved and loaded through NBT.
package net.minecraft;

public interface class_7225<T> {
    /** WrapperLookup */
    interface class_7874 {
        /** The stand-in's one lookup: no registry is read through it. */
        class_7874 STAND_IN = new class_7874() {
        };
    }
}
