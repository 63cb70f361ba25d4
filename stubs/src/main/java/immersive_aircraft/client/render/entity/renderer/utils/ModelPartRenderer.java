// Stand-in for Immersive Aircraft's ModelPartRenderer: the shapes of a model part's animation step
// (it moves the pose before the part is drawn) and of its render step (it draws the part instead of
// the plain path).
package immersive_aircraft.client.render.entity.renderer.utils;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class ModelPartRenderer {
    private ModelPartRenderer() {
    }

    @FunctionalInterface
    public interface AnimationConsumer<T extends VehicleEntity> {
        void consume(T entity, float yaw, float time, class_4587 pose);
    }

    @FunctionalInterface
    public interface RenderConsumer<T extends VehicleEntity> {
        void consume(BBModel model, BBObject object, class_4597 vertexConsumerProvider, T entity, class_4587 pose,
                int light, float time, ModelPartRenderHandler<T> handler);
    }
}
