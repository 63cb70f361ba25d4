// Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity, made once from the
// factory registered for its type (Immersive Aircraft's Registration keeps them), players drawn by
// the player renderer; it draws an entity at its place relative to the camera.
package net.minecraft;

import immersive_aircraft.cobalt.registration.Registration;

import java.util.HashMap;
import java.util.Map;

public class class_898 {
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_1007 playerRenderer;

    /** getRenderer: null for an entity whose type has no renderer. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (entity instanceof class_742) {
            if (playerRenderer == null) playerRenderer = new class_1007(new class_5617.class_5618());
            return (class_897<? super T>) (class_897<?>) playerRenderer;
        }
        return (class_897<? super T>) renderers.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = Registration.RENDERERS.get(type);
            return factory == null ? null : factory.create(new class_5617.class_5618());
        });
    }

    /** render(entity, x, y, z, yaw, tickDelta, matrices, vertexConsumers, light), x y z from the camera */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
