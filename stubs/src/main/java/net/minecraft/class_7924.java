// Stand-in for Minecraft's RegistryKeys: only the registries whose tags the mods read.
package net.minecraft;

public final class class_7924 {
    /** BLOCK */
    public static final class_5321<class_2378<class_2248>> field_41254 = new class_5321<>(class_2960.method_60655("minecraft", "block"));

    private class_7924() {
    }
}
