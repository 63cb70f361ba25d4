// Stand-in for Immersive Aircraft's AircraftEntityRenderer: draws an aircraft's model with its part
// handler, turned to its yaw, pitch and roll, then the weapons on its mounts through their
// renderers, then its trails; it is culled with its box grown by the inflation.
package immersive_aircraft.client.render.entity.renderer;

import immersive_aircraft.WeaponRendererRegistry;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.client.render.entity.weaponRenderer.WeaponRenderer;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_897;

import org.joml.Quaternionf;

public abstract class AircraftEntityRenderer<T extends AircraftEntity> extends class_897<T> {
    protected AircraftEntityRenderer(class_5617.class_5618 context) {
        super(context);
    }

    protected abstract class_2960 getModelId();

    protected abstract ModelPartRenderHandler<T> getModel(AircraftEntity entity);

    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        ModelPartRenderHandler<T> handler = getModel(entity);
        BBModel model = BBModelLoader.MODELS.get(getModelId());
        matrices.method_22903();
        matrices.method_22907(new Quaternionf().rotationYXZ((float) Math.toRadians(-yaw),
                (float) Math.toRadians(entity.method_5695(tickDelta)), (float) Math.toRadians(entity.getRoll(tickDelta))));
        if (model != null) {
            BBModelRenderer.renderModel(model, matrices, vertexConsumers, light, entity.field_6012 + tickDelta, entity, handler,
                    1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (List<Weapon> weapons : entity.getWeapons().values()) {
            for (Weapon weapon : weapons) {
                WeaponRenderer<Weapon> renderer = WeaponRendererRegistry.get(weapon);
                if (renderer != null) renderer.render(entity, weapon, matrices, vertexConsumers, light, tickDelta);
            }
        }
        matrices.method_22909();
        // Trail points are in the world: back from the aircraft to the world's origin.
        matrices.method_22903();
        class_243 at = entity.method_30950(tickDelta);
        matrices.method_22904(-at.field_1352, -at.field_1351, -at.field_1350);
        for (Trail trail : entity.getTrails()) TrailRenderer.render(trail, vertexConsumers, matrices.method_23760());
        matrices.method_22909();
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        render(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public boolean shouldRender(T entity, class_4604 frustum, double x, double y, double z) {
        return entity.field_5985 || frustum.method_23093(entity.method_5829().method_1014(getCullingBoundingBoxInflation()));
    }

    @Override
    public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) {
        return shouldRender(entity, frustum, x, y, z);
    }

    /** How far the culling box reaches past the entity's box. */
    protected double getCullingBoundingBoxInflation() {
        return 1.0;
    }
}
