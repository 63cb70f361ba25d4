/*
 * Draws the Gripen model by giving named bones of a Blockbench model their own transforms, driven
 * by the entity's landing gear deployment, control inputs, engine power and afterburner state.
 * render clamps the tick delta into framePartialTick and keeps it there while the superclass
 * render runs, so every part callback reads the same interpolation value. Faces are sent to
 * special buffers by texture file suffix. Afterburner bones are drawn by renderBurner with their
 * own brightness and alpha, and getModel passes the handler through the drop tank renderer.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.GripenEntity;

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

public final class GripenEntityRenderer extends AircraftEntityRenderer<GripenEntity> {
    private static final class_2960 MODEL = F15CImmersiveAircraft.id("jas39");
    /**
     * Part callbacks read this field instead of a parameter, so it must be set before super.render
     * calls them.
     */
    private float framePartialTick;

    /**
     * Texture paths are tested in order and the first suffix that matches picks the buffer; any
     * other texture falls back to the default provider.
     */
    private final ModelPartRenderHandler<GripenEntity> model = new ModelPartRenderHandler<GripenEntity>()
            .vertexConsumerProvider((consumers, container, face) -> face.texture.location.method_12832().endsWith("jet_exhaust.png")
                    ? consumers.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location))
                    : face.texture.location.method_12832().endsWith("jas39_effects.png")
                    ? consumers.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location))
                    : face.texture.location.method_12832().endsWith("jas39_canopy.png")
                    ? FighterCanopyPass.getBuffer(consumers, face.texture.location)
                    : BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(consumers, container, face))
            .add("nose_gear", (entity, yaw, time, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81f))
            .add("left_main_gear", (entity, yaw, time, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85f, 0.32f))
            .add("right_main_gear", (entity, yaw, time, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85f, -0.32f))
            .add("nose_gear_leg", (entity, yaw, time, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81f, 1.045f))
            .add("left_main_gear_leg", (entity, yaw, time, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85f, 1.115f, 0.32f, -0.36f))
            .add("right_main_gear_leg", (entity, yaw, time, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85f, 1.115f, -0.32f, 0.36f))
            .add("nose_wheel", (entity, yaw, time, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.145f))
            .add("left_main_wheel", (entity, yaw, time, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.245f))
            .add("right_main_wheel", (entity, yaw, time, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.245f))
            .add("left_nose_gear_door", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78f)))
            .add("right_nose_gear_door", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78f)))
            .add("left_main_gear_door", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78f)))
            .add("right_main_gear_door", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78f)))
            .add("left_elevon", (entity, yaw, time, matrices) -> hinge(matrices, elevon(entity, -1), 2.43f, 0.07f, -0.05f))
            .add("right_elevon", (entity, yaw, time, matrices) -> hinge(matrices, elevon(entity, 1), 2.43f, -0.07f, 0.05f))
            .add("left_canard", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40714.rotationDegrees(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22f)))
            .add("right_canard", (entity, yaw, time, matrices) -> matrices.method_22907(class_7833.field_40714.rotationDegrees(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22f)))
            .add("rudder", (entity, yaw, time, matrices) -> hinge(matrices, -clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26f, 0f, 1.58f, 0.22f))
            .add("engine_nozzle", (entity, yaw, time, matrices) -> scaleNozzle(matrices, entity.getEnginePower()))
            .add("afterburner_inner", (model, object, vertexConsumers, entity, matrices, light, animationTime, transforms) ->
                    renderBurner(model, object, vertexConsumers, entity, matrices, light, animationTime, transforms))
            .add("afterburner_outer", (model, object, vertexConsumers, entity, matrices, light, animationTime, transforms) ->
                    renderBurner(model, object, vertexConsumers, entity, matrices, light, animationTime, transforms));

    @Override
    public void render(GripenEntity entity, float entityYaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // The old value is restored in finally, so a render that throws or runs inside another
        // render leaves the field as it was.
        var previous = framePartialTick;
        FighterStoresRenderer.prepare(entity);
        // A tick delta of 1.2 becomes 1 and -0.1 becomes 0.
        framePartialTick = class_3532.method_15363(tickDelta, 0f, 1f);
        try {
            super.render(entity, entityYaw, framePartialTick, matrices, vertexConsumers, light);
        } finally {
            framePartialTick = previous;
        }
    }

    public GripenEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        field_4673 = 2.0f;
    }

    /**
     * Pitch gives up to 20 degrees and roll up to 24, with opposite roll signs per side, clamped
     * to 30. With full pitch and full roll, side 1 gives 44, clamped to 30, and side -1 gives -4.
     */
    private float elevon(GripenEntity entity, int side) {
        return class_3532.method_15363(clampedControl(entity.getVisualPitchControl(framePartialTick)) * 20f + side * clampedControl(entity.getVisualRollControl(framePartialTick)) * 24f, -30f, 30f);
    }

    private static float clampedControl(float value) {
        return class_3532.method_15363(value, -1f, 1f);
    }

    /**
     * Smoothstep over deployment 0.18 to 0.82, so the gear starts moving only after the doors have
     * fully opened. A deployment of 0.66 gives progress 0.75 and extension 0.84375. At 0.18 or
     * below the result is 0.
     */
    private static float gearExtension(float deployment) {
        var progress = class_3532.method_15363((deployment - 0.18f) / 0.64f, 0f, 1f);
        return progress * progress * (3f - 2f * progress);
    }

    /**
     * Smoothstep over deployment 0 to 0.16, so the doors stay open once the gear is moving. A
     * deployment of 0.08 gives 0.5, which is 39 degrees at the callers' 78-degree scale.
     */
    private static float gearDoorOpening(float deployment) {
        var progress = class_3532.method_15363(deployment, 0f, 1f);
        var open = class_3532.method_15363(progress / 0.16f, 0f, 1f);
        return open * open * (3f - 2f * open);
    }

    /**
     * Rotates about an axis through the bone's pivot. The axis is normalized, so only its
     * direction matters, and a zero vector would give NaN.
     */
    private static void hinge(class_4587 matrices, float degrees, float x, float y, float z) {
        var axis = new Vector3f(x, y, z).normalize();
        // degrees to radians
        matrices.method_22907(new Quaternionf().rotationAxis(degrees * 0.017453292f, axis));
    }

    /**
     * At deployment 0 the nose leg drops by the full travel and shrinks in height. With travel
     * 0.81 and length 1.045, the Y scale is 0.235 / 1.045, about 0.225. At deployment 1 nothing
     * changes.
     */
    private static void telescopeLeg(class_4587 matrices, float deployment, float travel, float length) {
        var lift = (1f - deployment) * travel;
        matrices.method_22904(0.0, -lift, 0.0);
        matrices.method_22905(1f, (length - lift) / length, 1f);
    }

    /**
     * Clamps deployment before lifting the part, so out-of-range input cannot push the wheel past
     * its stowed or extended position.
     */
    private static void retractGear(class_4587 matrices, float deployment, float travel) {
        var retracted = 1f - class_3532.method_15363(deployment, 0f, 1f);
        matrices.method_22904(0.0, retracted * travel, 0.0);
    }

    /**
     * No clamp is applied here, so deployment must already be within 0 to 1, as gearExtension
     * returns. At 0 the left gear moves by (0.32, 0.85, 0).
     */
    private static void retractGear(class_4587 matrices, float deployment, float travel, float inward) {
        matrices.method_46416(inward * (1f - deployment), travel * (1f - deployment), 0f);
    }

    /**
     * Moves the leg opposite to its gear and squeezes it on two axes. For the left leg at
     * deployment 0, the X scale is (-0.36 + 0.32) / -0.36, about 0.11, and the Y scale is (1.115 -
     * 0.85) / 1.115, about 0.24.
     */
    private static void telescopeLeg(class_4587 matrices, float deployment, float travel, float length, float inward, float span) {
        var progress = 1f - deployment;
        matrices.method_46416(-inward * progress, -travel * progress, 0f);
        matrices.method_22905((span + inward * progress) / span, (length - travel * progress) / length, 1f);
    }

    /**
     * The spin angle comes from the entity for the given radius, so the smaller nose wheel (0.145)
     * and the main wheels (0.245) get different angles.
     */
    private static void spinWheel(class_4587 matrices, GripenEntity entity, float tickDelta, float radius) {
        matrices.method_22907(class_7833.field_40714.rotation(entity.getWheelRotation(tickDelta, radius)));
    }

    /**
     * Stretches the nozzle along Z by at most 2.5 percent; a power of 0.4 gives a scale of 1.01.
     */
    private static void scaleNozzle(class_4587 matrices, float power) {
        var throttle = class_3532.method_15363(power, 0f, 1f);
        var axial = 1f + throttle * 0.025f;
        matrices.method_22905(1f, 1f, axial);
    }

    /**
     * Moves to the point (centerX, 1.253, -5.34), scales, then moves back, so the plume grows from
     * that point rather than from the model origin.
     */
    private static void scaleBurner(class_4587 matrices, float length, float time, float phase, float centerX) {
        var radial = EagleAfterburnerVisual.radius(time, phase);
        matrices.method_46416(centerX, 1.253f, -5.34f);
        matrices.method_22905(radial, radial, EagleAfterburnerVisual.axial(length, time, phase));
        matrices.method_46416(-centerX, -1.253f, 5.34f);
    }

    private void renderBurner(
            BBModel model,
            BBObject object,
            class_4597 vertexConsumers,
            GripenEntity entity,
            class_4587 matrices,
            int light,
            float animationTime,
            ModelPartRenderHandler<GripenEntity> transforms
    ) {
        // Nothing is drawn during a shader shadow pass.
        if (JetShaderCompat.inShadowPass()) return;
        var amount = entity.getAfterburnerVisualLevel(framePartialTick);
        // A level near zero, a non-bone object or a hidden bone draws nothing. Only the bone's
        // children are rendered, never the bone itself.
        if (amount <= 0.00001f || !(object instanceof BBBone bone) || !bone.visibility) return;
        var length = entity.getAfterburnerVisualLength(framePartialTick);
        for (var child : bone.children) {
            // Each child gets its own push and pop, so the burner scale never carries over to its
            // siblings.
            matrices.method_22903();
            // Only children whose names contain this marker are scaled; the rest use the unscaled
            // pose.
            if (child.name.contains("_compact_afterburner_")) {
                // Time is the entity's tick counter plus the partial tick, with phase 0 and
                // centerX 0 for every matching child.
                scaleBurner(matrices, length, entity.field_6012 + framePartialTick, 0f, 0f);
            }
            // rendered at full brightness
            BBModelRenderer.renderObject(model, child, matrices, vertexConsumers, 15728880, animationTime, entity, transforms, 1f, 1f, 1f, amount);
            // The fixed light value replaces the light argument, and the afterburner level goes
            // into the last of the four colour factors after three 1s.
            matrices.method_22909();
        }
    }

    @Override
    protected class_2960 getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<GripenEntity> getModel(AircraftEntity entity) {
        // The shared handler is passed through FighterDropTankRenderer.add on every lookup.
        return FighterDropTankRenderer.add(model);
    }

    @Override
    protected double getCullingBoundingBoxInflation() {
        // Enlarges the culling box by 11 so that parts drawn beyond the entity's own box are still
        // rendered.
        return 11;
    }
}
