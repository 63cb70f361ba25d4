// Stand-in for Fabric API's WorldRenderContext: what a world render event is given; the mods read
// nothing from it.
package net.fabricmc.fabric.api.client.rendering.v1.world;

public interface WorldRenderContext {
}
