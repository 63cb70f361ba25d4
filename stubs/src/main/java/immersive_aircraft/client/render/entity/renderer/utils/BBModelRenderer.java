// Stand-in for Immersive Aircraft's BBModelRenderer: walks a Blockbench model's objects, running each
// named part's animation and render steps; faces go to the vertex consumer the provider picks. The
// stand-in draws nothing: it walks the model and hands out the consumers.
package immersive_aircraft.client.render.entity.renderer.utils;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

public final class BBModelRenderer {
    /** Where the vertices of one face of a container go. */
    @FunctionalInterface
    public interface VertexConsumerProvider {
        class_4588 getBuffer(class_4597 source, BBFaceContainer container, BBFace face);
    }

    public static final VertexConsumerProvider DEFAULT_VERTEX_CONSUMER_PROVIDER = (source, container, face) -> null;

    private BBModelRenderer() {
    }

    public static <T extends VehicleEntity> void renderModel(BBModel model, class_4587 pose, class_4597 source, int light,
            float time, T entity, ModelPartRenderHandler<T> handler, float red, float green, float blue, float alpha) {
        for (BBObject object : model.root) renderObject(model, object, pose, source, light, time, entity, handler, red, green, blue, alpha);
    }

    public static <T extends VehicleEntity> void renderObject(BBModel model, BBObject object, class_4587 pose, class_4597 source,
            int light, float time, T entity, ModelPartRenderHandler<T> handler, float red, float green, float blue, float alpha) {
        ModelPartRenderHandler.Part<T> part = handler == null ? null : handler.getObjects().get(object.name);
        pose.method_22903();
        if (part != null && part.animationConsumer() != null) part.animationConsumer().consume(entity, 0.0F, time, pose);
        if (part != null && part.renderConsumer() != null) {
            part.renderConsumer().consume(model, object, source, entity, pose, light, time, handler);
        } else {
            renderObjectInner(model, object, pose, source, light, time, entity, handler, red, green, blue, alpha);
        }
        pose.method_22909();
    }

    public static <T extends VehicleEntity> void renderObjectInner(BBModel model, BBObject object, class_4587 pose,
            class_4597 source, int light, float time, T entity, ModelPartRenderHandler<T> handler, float red, float green,
            float blue, float alpha) {
        if (object instanceof BBBone bone) {
            for (BBObject child : bone.children) renderObject(model, child, pose, source, light, time, entity, handler, red, green, blue, alpha);
        } else if (object instanceof BBFaceContainer container) {
            renderFaces(container, pose, source, light, red, green, blue, alpha,
                    handler == null ? DEFAULT_VERTEX_CONSUMER_PROVIDER : handler.getVertexConsumerProvider());
        }
    }

    public static void renderFaces(BBFaceContainer container, class_4587 pose, class_4597 source, int light, float red,
            float green, float blue, float alpha, VertexConsumerProvider provider) {
        for (BBFace face : container.getFaces()) provider.getBuffer(source, container, face);
    }
}
