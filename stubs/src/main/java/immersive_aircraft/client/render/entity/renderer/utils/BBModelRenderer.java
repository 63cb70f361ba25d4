// Stand-in for Immersive Aircraft's BBModelRenderer: walks a Blockbench model's objects, each placed
// about its origin by its rotation and its named part's animation step, running the part's render
// step instead of the plain path where it has one; each face's four corners go to the vertex
// consumer the provider picks (by default the entity cutout layer of the face's texture, culled
// when the object is).
package immersive_aircraft.client.render.entity.renderer.utils;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class BBModelRenderer {
    /** Where the vertices of one face of a container go. */
    @FunctionalInterface
    public interface VertexConsumerProvider {
        class_4588 getBuffer(class_4597 source, BBFaceContainer container, BBFace face);
    }

    public static final VertexConsumerProvider DEFAULT_VERTEX_CONSUMER_PROVIDER = (source, container, face) -> source.getBuffer(
            container.enableCulling() ? class_1921.method_23576(face.texture.location) : class_1921.method_23578(face.texture.location));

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
        pose.method_46416(object.origin.x, object.origin.y, object.origin.z);
        pose.method_22907(new Quaternionf().rotationZYX((float) Math.toRadians(object.rotation.z), (float) Math.toRadians(object.rotation.y),
                (float) Math.toRadians(object.rotation.x)));
        if (part != null && part.animationConsumer() != null) part.animationConsumer().consume(entity, 0.0F, time, pose);
        pose.method_46416(-object.origin.x, -object.origin.y, -object.origin.z);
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
        Matrix4f matrix = pose.method_23760().method_23761();
        for (BBFace face : container.getFaces()) {
            class_4588 buffer = provider.getBuffer(source, container, face);
            for (BBFace.BBVertex v : face.vertices) {
                Vector3f normal = pose.method_23760().method_23762().transform(new Vector3f(v.nx, v.ny, v.nz));
                buffer.method_22918(matrix, v.x, v.y, v.z).method_1336((int) (red * 255), (int) (green * 255), (int) (blue * 255),
                        (int) (alpha * 255)).method_22913(v.u, v.v).method_22922(class_4608.field_21444).method_22916(light)
                        .method_22914(normal.x, normal.y, normal.z).method_1344();
            }
        }
    }
}
