// Stand-in for Immersive Aircraft's ModelPartRenderHandler: the animation and render steps of a
// model's named parts, and where their vertices go.
package immersive_aircraft.client.render.entity.renderer.utils;

import immersive_aircraft.entity.VehicleEntity;

import java.util.HashMap;
import java.util.Map;

public class ModelPartRenderHandler<T extends VehicleEntity> {
    /** One part's steps; either may be null. */
    public record Part<T extends VehicleEntity>(ModelPartRenderer.AnimationConsumer<T> animationConsumer,
            ModelPartRenderer.RenderConsumer<T> renderConsumer) {
    }

    private final Map<String, Part<T>> objects = new HashMap<>();
    private BBModelRenderer.VertexConsumerProvider vertexConsumerProvider = BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER;

    public ModelPartRenderHandler<T> vertexConsumerProvider(BBModelRenderer.VertexConsumerProvider provider) {
        this.vertexConsumerProvider = provider;
        return this;
    }

    public BBModelRenderer.VertexConsumerProvider getVertexConsumerProvider() {
        return vertexConsumerProvider;
    }

    public ModelPartRenderHandler<T> add(String name, ModelPartRenderer.AnimationConsumer<T> animation) {
        return add(name, animation, null);
    }

    public ModelPartRenderHandler<T> add(String name, ModelPartRenderer.RenderConsumer<T> renderer) {
        return add(name, null, renderer);
    }

    public ModelPartRenderHandler<T> add(String name, ModelPartRenderer.AnimationConsumer<T> animation,
            ModelPartRenderer.RenderConsumer<T> renderer) {
        objects.put(name, new Part<>(animation, renderer));
        return this;
    }

    public Map<String, Part<T>> getObjects() {
        return objects;
    }
}
