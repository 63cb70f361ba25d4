// Stand-in for Fabric API's older WorldRenderContext: what a world render event is given; the mods
// read whether advanced (fabulous) translucency is on, which the stand-in's is not, and after the
// entities the pass's matrices, vertex consumers and camera.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public interface WorldRenderContext {
    default boolean advancedTranslucency() {
        return false;
    }

    /**
     * matrixStack, consumers, camera: the pass's matrices (the camera at the origin), the vertex
     * consumers to draw into, and the camera; given after the entities, null in the other events.
     */
    default class_4587 matrixStack() {
        return null;
    }

    default class_4597 consumers() {
        return null;
    }

    default class_4184 camera() {
        return null;
    }
}
