// Stand-in for Fabric API's older WorldRenderContext: what a world render event is given; the mods
// read whether advanced (fabulous) translucency is on, which the stand-in's is not.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface WorldRenderContext {
    default boolean advancedTranslucency() {
        return false;
    }
}
