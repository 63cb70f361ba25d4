// Stand-in for Minecraft's WorldRenderer: each frame, the entities of the client's world that the
// camera sees (not the one it follows, in first person) go through their renderers into the
// entity buffers, then Fabric's after-entities event draws into them too, and they are drawn
// (recorded, see class_4597.class_4598).
package net.minecraft;

import java.util.HashMap;

import org.joml.Matrix4f;

public class class_761 {
    /** Full block and sky light, packed. */
    private static final int LIGHT = 15728880;
    private final class_4597.class_4598 entityBuffers = class_4597.method_22992(new HashMap<>(), new class_287(256));

    /** The entity pass of one frame. */
    void renderEntities(class_310 client, class_4184 camera, boolean thirdPerson, float tickDelta) {
        class_243 eye = camera.method_19326();
        class_4604 frustum = new class_4604(new Matrix4f().lookAlong(camera.method_19335(), camera.method_19336()),
                new Matrix4f().perspective((float) Math.toRadians(70.0), (float) class_332.WIDTH / class_332.HEIGHT, 0.05F, 1024.0F));
        frustum.method_23088(eye.field_1352, eye.field_1351, eye.field_1350);
        class_4587 matrices = new class_4587();
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!thirdPerson && entity == client.method_1560()) continue;
            class_897<? super class_1297> renderer = client.method_1561().method_3953(entity);
            if (renderer == null || !renderer.method_3933(entity, frustum, eye.field_1352, eye.field_1351, eye.field_1350)) continue;
            class_243 at = entity.method_30950(tickDelta).method_1020(eye);
            client.method_1561().method_3954(entity, at.field_1352, at.field_1351, at.field_1350, entity.method_5705(tickDelta), tickDelta,
                    matrices, entityBuffers, LIGHT);
        }
        // Fabric's event after the entities draws into the same buffers, with the pass's matrices.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(
                new net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext() {
                    @Override public class_4587 matrixStack() { return matrices; }
                    @Override public class_4597 consumers() { return entityBuffers; }
                    @Override public class_4184 camera() { return camera; }
                });
        entityBuffers.method_22993();
    }
}
