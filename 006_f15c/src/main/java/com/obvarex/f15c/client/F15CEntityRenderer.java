/*
 * Draws the F-15C model and animates its named parts each frame. The render override stores a
 * clamped partial tick in a field, and the per-part callbacks registered in the handler read that
 * field while the base renderer walks the model. Gear parts follow a two-stage schedule: doors
 * open first, then legs and gear move. Control surfaces, nozzles and afterburners follow the
 * entity's control, power and burner values. Afterburner bones are drawn by a custom routine with
 * scaling, colour and opacity.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.F15CEntity;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renderer for the F-15C. */
public final class F15CEntityRenderer extends AircraftEntityRenderer<F15CEntity> {
    private static final class_2960 MODEL = F15CImmersiveAircraft.id("f15c");
    /**
     * Partial tick for the frame being drawn, clamped to 0..1. The part callbacks take no tick
     * argument, so they read it here; it is only meaningful while render is running.
     */
    private float framePartialTick;
    /**
     * Faces whose texture path ends in the effects or canopy file name get their own render types;
     * all other faces use the default provider. Parts are matched by bone name, so renaming a bone
     * in the model silently drops its animation.
     */
    private final ModelPartRenderHandler<F15CEntity> model = new ModelPartRenderHandler<F15CEntity>()
            .vertexConsumerProvider((source, container, face) -> face.texture.location
                    .method_12832().endsWith("f15c_effects.png")
                    ? source.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location))
                    : face.texture.location.method_12832().endsWith("f15c_canopy.png")
                    ? source.getBuffer(FighterRenderTypes.CANOPY.apply(face.texture.location))
                    : BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER
                            .getBuffer(source, container, face))
            // Gear rises into its bay as deployment falls.
            .add("nose_gear", (entity, yaw, animationTime, pose) ->
                    retractGear(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.34F))
            .add("left_main_gear", (entity, yaw, animationTime, pose) ->
                    retractGear(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.97F))
            .add("right_main_gear", (entity, yaw, animationTime, pose) ->
                    retractGear(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.97F))
            // Legs shorten as the gear retracts.
            .add("nose_gear_leg", (entity, yaw, animationTime, pose) ->
                    telescopeLeg(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.34F, 1.67F))
            .add("left_main_gear_leg", (entity, yaw, animationTime, pose) ->
                    telescopeLeg(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.97F, 1.51F))
            .add("right_main_gear_leg", (entity, yaw, animationTime, pose) ->
                    telescopeLeg(pose,
                    gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.97F, 1.51F))
            // Wheels spin with ground travel.
            .add("nose_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.26F))
            .add("left_main_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.34F))
            .add("right_main_wheel", (entity, yaw, animationTime, pose) ->
                    spinWheel(pose, entity, framePartialTick, 0.34F))
            // Left and right doors swing in opposite directions.
            .add("left_nose_gear_door", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40718.rotationDegrees(-gearDoorOpening(
                            entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
            .add("right_nose_gear_door", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40718.rotationDegrees(gearDoorOpening(
                            entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
            .add("left_main_gear_door", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40718.rotationDegrees(-gearDoorOpening(
                            entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
            .add("right_main_gear_door", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40718.rotationDegrees(gearDoorOpening(
                            entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
            // Ailerons hinge about mirrored slanted axes.
            .add("left_aileron", (entity, yaw, animationTime, pose) ->
                    hinge(pose, -clampedControl(entity.getVisualRollControl(framePartialTick)) * 3.5F,
                    2.52F, 0.064F, 0.3F))
            .add("right_aileron", (entity, yaw, animationTime, pose) ->
                    hinge(pose, clampedControl(entity.getVisualRollControl(framePartialTick)) * 3.5F,
                    2.52F, -0.064F, -0.3F))
            .add("left_elevator", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40714.rotationDegrees(
                            clampedControl(entity.getVisualPitchControl(framePartialTick)) * 3F)))
            .add("right_elevator", (entity, yaw, animationTime, pose) ->
                    pose.method_22907(class_7833.field_40714.rotationDegrees(
                            clampedControl(entity.getVisualPitchControl(framePartialTick)) * 3F)))
            .add("left_rudder", (entity, yaw, animationTime, pose) ->
                    hinge(pose, -clampedControl(entity.getVisualRudderControl(framePartialTick))
                    * 2F, 0F, 2.355F, -0.560F))
            .add("right_rudder", (entity, yaw, animationTime, pose) ->
                    hinge(pose, -clampedControl(entity.getVisualRudderControl(framePartialTick))
                    * 2F, 0F, 2.355F, -0.560F))
            .add("left_engine_nozzle", (entity, yaw, animationTime, pose) ->
                    scaleNozzle(pose, entity.getEnginePower()))
            .add("right_engine_nozzle", (entity, yaw, animationTime, pose) ->
                    scaleNozzle(pose, entity.getEnginePower()))
            .add("left_afterburner_inner", (model, object, buffers, entity, pose,
                light, animationTime, handler) -> renderBurner(model, object, buffers,
                    entity, pose, light, animationTime, handler))
            .add("left_afterburner_outer", (model, object, buffers, entity, pose,
                light, animationTime, handler) -> renderBurner(model, object, buffers,
                    entity, pose, light, animationTime, handler))
            .add("right_afterburner_inner", (model, object, buffers, entity, pose,
                light, animationTime, handler) -> renderBurner(model, object, buffers,
                    entity, pose, light, animationTime, handler))
            .add("right_afterburner_outer", (model, object, buffers, entity, pose,
                light, animationTime, handler) -> renderBurner(model, object, buffers,
                    entity, pose, light, animationTime, handler));

    @Override
    public void render(F15CEntity entity, float yaw, float partialTick,
            class_4587 pose, class_4597 buffers, int light) {
        // Kept so the field can be restored afterwards, even if the base render throws or a render
        // call is nested inside another.
        float previous = framePartialTick;
        // Stores are prepared before the model hierarchy renders.
        FighterStoresRenderer.prepare(entity);
        // Clamping keeps every interpolated getter within the previous-to-current tick range.
        framePartialTick = class_3532.method_15363(partialTick, 0F, 1F);
        try {
            super.render(entity, yaw, framePartialTick, pose, buffers, light);
        } finally {
            framePartialTick = previous;
        }
    }

    public F15CEntityRenderer(class_5617.class_5618 context) {
        super(context);
        this.field_4673 = 2.7F;
    }

    /**
     * Clamps inputs to -1..1, so a surface's deflection never exceeds its multiplier; for example,
     * ailerons stay within ±3.5 degrees.
     */
    private static float clampedControl(float value) {
        return class_3532.method_15363(value, -1F, 1F);
    }

    /**
     * Smoothstep over deployment 0.18..0.82. At 0.5 the progress is (0.5-0.18)/0.64 = 0.5, which
     * gives 0.5; at 0.34 the progress is 0.25, which gives 0.0625*2.5 = 0.15625; at 0.18 or below
     * it is 0, and at 0.82 or above it is 1.
     */
    private static float gearExtension(float deployment) {
        // Gear moves once the doors are open.
        float progress = class_3532.method_15363((deployment - 0.18F) / 0.64F, 0F, 1F);
        return progress * progress * (3F - 2F * progress);
    }

    /**
     * Doors are fully open once deployment reaches 0.16, just before the gear starts moving at
     * 0.18. At 0.08 the ramp is 0.5, and the smoothstep gives 0.5, so a door sits at 39 of its 78
     * degrees.
     */
    private static float gearDoorOpening(float deployment) {
        float progress = class_3532.method_15363(deployment, 0F, 1F);
        float open = class_3532.method_15363(progress / 0.16F, 0F, 1F);
        return open * open * (3F - 2F * open);
    }

    /**
     * Rotates about an arbitrary axis through the part's pivot. The axis is normalised, so only
     * its direction matters, and degrees are converted to radians for the quaternion.
     */
    private static void hinge(class_4587 pose, float degrees, float x, float y, float z) {
        Vector3f axis = new Vector3f(x, y, z).normalize();
        pose.method_22907(new Quaternionf().rotationAxis(degrees * (float) (Math.PI / 180F), axis));
    }

    /**
     * Moves the leg down by lift and scales its height to what remains. For the nose leg at
     * deployment 0, lift is 1.34 and the height scale is (1.67-1.34)/1.67, about 0.2. At
     * deployment 1 there is no offset and the scale is 1. Because this divides by length, length
     * must be nonzero.
     */
    private static void telescopeLeg(class_4587 pose, float deployment, float travel,
            float length) {
        float lift = (1F - deployment) * travel;
        pose.method_22904(0D, -lift, 0D);
        pose.method_22905(1F, (length - lift) / length, 1F);
    }

    /**
     * Offsets the part upward by the retracted fraction times travel. For example, nose gear at
     * deployment 0 rises 1.34 units, and fully deployed gear stays in place.
     */
    private static void retractGear(class_4587 pose, float deployment, float travel) {
        float retracted = 1F - class_3532.method_15363(deployment, 0F, 1F);
        pose.method_22904(0D, retracted * travel, 0D);
    }

    /**
     * The wheel angle comes from the entity. A smaller radius (0.26 for the nose wheel versus 0.34
     * for the mains) is passed for the nose wheel.
     */
    private static void spinWheel(class_4587 pose, F15CEntity entity, float tickDelta, float radius) {
        pose.method_22907(class_7833.field_40714.rotation(entity.getWheelRotation(tickDelta, radius)));
    }

    /**
     * Stretches the nozzle along Z by at most 2.5%. Power 1 or more gives 1.025; power 0 or less
     * leaves it unscaled.
     */
    private static void scaleNozzle(class_4587 pose, float power) {
        float throttle = class_3532.method_15363(power, 0F, 1F);
        float axial = 1F + throttle * 0.025F;
        pose.method_22905(1F, 1F, axial);
    }

    /**
     * Scales about the point (centerX, 1.39, -6.622573) rather than the origin: it shifts to that
     * point, scales, then shifts back. Without the surrounding offsets the plume would drift away
     * from the nozzle as it grows.
     */
    private static void scaleBurner(class_4587 pose, float length, float time, float phase,
            float centerX) {
        float radial = EagleAfterburnerVisual.radius(time, phase);
        pose.method_46416(centerX, 1.39F, -6.622573F);
        pose.method_22905(radial, radial, EagleAfterburnerVisual.axial(length, time, phase));
        pose.method_46416(-centerX, -1.39F, 6.622573F);
    }

    /**
     * Left or right is decided from the bone name prefix, so any afterburner bone not starting
     * with "left_" uses the right-side level.
     */
    private void renderBurner(BBModel model, BBObject object, class_4597 buffers,
            F15CEntity entity, class_4587 pose, int light, float animationTime,
            ModelPartRenderHandler<F15CEntity> handler) {
        boolean left = object.name.startsWith("left_");
        float amount = left
                ? entity.getLeftAfterburnerLevel(framePartialTick)
                : entity.getRightAfterburnerLevel(framePartialTick);
        // Levels at or below 0.002 are skipped, as are non-bone objects and hidden bones, so a
        // spent burner costs no draw calls.
        if (amount <= 0.002F || !(object instanceof BBBone bone) || !bone.visibility) return;
        float length = entity.getAfterburnerVisualLength(framePartialTick);
        // Each child gets its own push/pop, so one child's scaling never carries over to the next
        // sibling.
        for (BBObject child : bone.children) {
            pose.method_22903();
            // Only children whose names contain the compact afterburner marker are resized. The
            // right side uses a 0.7 phase offset and a mirrored centre X.
            if (child.name.contains("_compact_afterburner_")) {
                scaleBurner(pose, length, entity.field_6012 + framePartialTick,
                        left ? 0F : 0.7F, left ? -0.54F : 0.54F);
            }
            // Drawn with a fixed light value instead of the entity's light, tinted 1, 0.62, 0.18,
            // with opacity derived from the burner level.
            BBModelRenderer.renderObject(model, child, pose, buffers, 0xF000F0,
                    animationTime, entity, handler, 1F, 0.62F, 0.18F,
                    EagleAfterburnerVisual.opacity(amount));
            pose.method_22909();
        }
    }

    @Override
    protected class_2960 getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<F15CEntity> getModel(AircraftEntity entity) {
        return model;
    }

    /**
     * Returns 14 as the culling box inflation used by the base renderer.
     */
    @Override
    protected double getCullingBoundingBoxInflation() {
        return 14;
    }
}
