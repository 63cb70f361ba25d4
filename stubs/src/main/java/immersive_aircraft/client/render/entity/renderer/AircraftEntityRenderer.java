// Stand-in for Immersive Aircraft's AircraftEntityRenderer: draws an aircraft's model with its part
// handler. The stand-in draws nothing.
package immersive_aircraft.client.render.entity.renderer;

import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_897;

public abstract class AircraftEntityRenderer<T extends AircraftEntity> extends class_897<T> {
    protected AircraftEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    protected abstract class_2960 getModelId();

    protected abstract ModelPartRenderHandler<T> getModel(AircraftEntity entity);

    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }

    public boolean shouldRender(T entity, class_4604 frustum, double x, double y, double z) {
        return true;
    }

    /** How far the culling box reaches past the entity's box. */
    protected double getCullingBoundingBoxInflation() {
        return 1.0;
    }
}
