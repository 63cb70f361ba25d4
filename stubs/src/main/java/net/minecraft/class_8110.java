// Stand-in for Minecraft's DamageSources: the sources the mods use.
package net.minecraft;

public class class_8110 {
    /** generic */
    public class_1282 method_48827() {
        return new class_1282("generic");
    }
}
