/*
 * Draws the F16 aircraft model and animates its named bones from the entity's state each frame.
 * render clamps the partial tick into framePartialTick and lets the base renderer walk the model.
 * The per-bone callbacks in the handler read that field to move the landing gear, doors, control
 * surfaces, wheels and nozzle. Texture paths pick special buffers for exhaust and canopy faces.
 * The afterburner bones are drawn by renderBurner, with a per-child plume scale and a fade taken
 * from the visual afterburner level.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.FighterControlSurfaces;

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

public final class F16EntityRenderer extends AircraftEntityRenderer<F16Entity> {
    private static final class_2960 MODEL = F15CImmersiveAircraft.id("f16");
    /**
     * Partial tick of the frame being drawn, clamped to 0..1. It is set only around the
     * super.render call because the bone callbacks receive no tick argument of their own.
     */
    private float framePartialTick;

    /**
     * Map from bone name to transform, plus a buffer chooser that routes faces by texture path
     * suffix: jet_exhaust.png and f16_effects.png get their own render types, f16_canopy.png goes
     * through the canopy pass, and everything else uses the default. Gear parts use gearExtension,
     * which starts later than gearDoorOpening, so the doors finish opening before the legs move.
     * Left and right doors and surfaces take opposite signs so they mirror each other.
     */
    private final ModelPartRenderHandler<F16Entity> model = new ModelPartRenderHandler<F16Entity>()
            .vertexConsumerProvider((buffers, model, face) ->
                    face.texture.location.method_12832().endsWith("jet_exhaust.png")
                      ? buffers.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location))
                      : face.texture.location.method_12832().endsWith("f16_effects.png")
                        ? buffers.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location))
                        : face.texture.location.method_12832().endsWith("f16_canopy.png")
                          ? FighterCanopyPass.getBuffer(buffers, face.texture.location)
                          : BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(buffers, model, face))
            .add("nose_gear", (vehicle, yaw, animationTime, matrices) -> retractGear(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)), 1.055F))
            .add("left_main_gear", (vehicle, yaw, animationTime, matrices) -> retractGear(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)), 1.21F, .34F))
            .add("right_main_gear", (vehicle, yaw, animationTime, matrices) -> retractGear(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)), 1.21F, -.34F))
            .add("nose_gear_leg", (vehicle, yaw, animationTime, matrices) -> telescopeLeg(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)),
                    1.055F, 1.275F))
            .add("left_main_gear_leg", (vehicle, yaw, animationTime, matrices) -> telescopeLeg(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)),
                    1.21F, 1.525F, .34F, -.36F))
            .add("right_main_gear_leg", (vehicle, yaw, animationTime, matrices) -> telescopeLeg(
                    matrices, gearExtension(vehicle.getLandingGearDeployment(this.framePartialTick)),
                    1.21F, 1.525F, -.34F, .36F))
            .add("nose_wheel", (vehicle, yaw, animationTime, matrices) -> spinWheel(
                    matrices, vehicle, this.framePartialTick, .205F))
            .add("left_main_wheel", (vehicle, yaw, animationTime, matrices) -> spinWheel(
                    matrices, vehicle, this.framePartialTick, .285F))
            .add("right_main_wheel", (vehicle, yaw, animationTime, matrices) -> spinWheel(
                    matrices, vehicle, this.framePartialTick, .285F))
            .add("left_nose_gear_door", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40718.rotationDegrees(
                    -gearDoorOpening(vehicle.getLandingGearDeployment(this.framePartialTick)) * 78.0F)))
            .add("right_nose_gear_door", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40718.rotationDegrees(
                    gearDoorOpening(vehicle.getLandingGearDeployment(this.framePartialTick)) * 78.0F)))
            .add("left_main_gear_door", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40718.rotationDegrees(
                    -gearDoorOpening(vehicle.getLandingGearDeployment(this.framePartialTick)) * 78.0F)))
            .add("right_main_gear_door", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40718.rotationDegrees(
                    gearDoorOpening(vehicle.getLandingGearDeployment(this.framePartialTick)) * 78.0F)))
            .add("left_flaperon", (vehicle, yaw, animationTime, matrices) ->
                    hinge(matrices, -clampedControl(vehicle.getVisualRollControl(this.framePartialTick)) * 24.0F,
                    2.75F, .08F, 0.0F))
            .add("right_flaperon", (vehicle, yaw, animationTime, matrices) ->
                    hinge(matrices, clampedControl(vehicle.getVisualRollControl(this.framePartialTick)) * 24.0F,
                    2.75F, -.08F, 0.0F))
            .add("left_stabilator", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40714.rotationDegrees(FighterControlSurfaces.tail(
                    vehicle.getVisualPitchControl(this.framePartialTick),
                    vehicle.getVisualRollControl(this.framePartialTick),
                    -1, 22.0F, 8.0F, 28.0F))))
            .add("right_stabilator", (vehicle, yaw, animationTime, matrices) -> matrices.method_22907(
                    class_7833.field_40714.rotationDegrees(FighterControlSurfaces.tail(
                    vehicle.getVisualPitchControl(this.framePartialTick),
                    vehicle.getVisualRollControl(this.framePartialTick),
                    1, 22.0F, 8.0F, 28.0F))))
            .add("rudder", (vehicle, yaw, animationTime, matrices) ->
                    hinge(matrices, -clampedControl(vehicle.getVisualRudderControl(this.framePartialTick)) * 26.0F,
                    0.0F, 2.11F, -.75F))
            .add("engine_nozzle", (vehicle, yaw, animationTime, matrices) ->
                    scaleNozzle(matrices, vehicle.getEnginePower()))
            .add("afterburner_inner", (model, object, buffers, vehicle, matrices, light, animationTime, modelPartRenderer) ->
                    renderBurner(model, object, buffers, vehicle, matrices, light, animationTime, modelPartRenderer))
            .add("afterburner_outer", (model, object, buffers, vehicle, matrices, light, animationTime, modelPartRenderer) ->
                    renderBurner(model, object, buffers, vehicle, matrices, light, animationTime, modelPartRenderer));

    @Override
    public void render(F16Entity entity, float entityYaw, float partialTick, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Restoring the saved value in finally means that neither a render nested inside this one
        // nor a thrown exception leaves a changed value behind.
        float previous = this.framePartialTick;
        FighterStoresRenderer.prepare(entity);
        // Clamped to 0..1, and the same clamped value is passed to super so the base animation and
        // the bone callbacks use one tick.
        this.framePartialTick = class_3532.method_15363(partialTick, 0.0F, 1.0F);
        try {
            super.render(entity, entityYaw, this.framePartialTick, matrices, vertexConsumers, light);
        } finally {
            this.framePartialTick = previous;
        }
    }

    public F16EntityRenderer(class_5617.class_5618 context) {
        super(context);
        // Shadow radius.
        this.field_4673 = 2.0F;
    }

    /**
     * Limits control inputs to -1..1 so each surface stops at its full deflection, for example 24
     * degrees for the flaperons.
     */
    private static float clampedControl(float value) {
        return class_3532.method_15363(value, -1.0F, 1.0F);
    }

    /**
     * Maps deployment 0.18..0.82 onto 0..1 and then applies smoothstep 3p²-2p³. Example: 0.34
     * gives p=0.25 and 0.0625*2.5≈0.156. Any value at or below 0.18 gives 0, so the gear holds
     * still while the doors open.
     */
    private static float gearExtension(float deployment) {
        float progress = class_3532.method_15363((deployment - .18F) / .64F, 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Doors use only the first 0.16 of deployment. For example, 0.08 gives open=0.5 and smoothstep
     * 0.5. From 0.16 upward they stay fully open, which is before gearExtension starts moving at
     * 0.18.
     */
    private static float gearDoorOpening(float deployment) {
        float progress = class_3532.method_15363(deployment, 0.0F, 1.0F);
        float open = class_3532.method_15363(progress / .16F, 0.0F, 1.0F);
        return open * open * (3.0F - 2.0F * open);
    }

    /**
     * Rotates about an arbitrary axis through the current origin. The axis is normalized, so only
     * its direction matters, and degrees are converted to radians for rotationAxis.
     */
    private static void hinge(class_4587 matrices, float degrees, float x, float y, float z) {
        Vector3f axis = new Vector3f(x, y, z).normalize();
        matrices.method_22907(new Quaternionf().rotationAxis(degrees * ((float) Math.PI / 180.0F), axis));
    }

    /**
     * Moves the leg down by the undeployed share of travel and squashes its height by the same
     * amount. For the nose leg at deployment 0: lift is 1.055 and the height scale is
     * (1.275-1.055)/1.275≈0.17. At deployment 1 the leg is untouched.
     */
    private static void telescopeLeg(class_4587 matrices, float deployment, float travel, float length) {
        float lift = (1.0F - deployment) * travel;
        matrices.method_22904(0.0, -lift, 0.0);
        matrices.method_22905(1.0F, (length - lift) / length, 1.0F);
    }

    /**
     * Raises the part by (1 - clamped deployment) * travel, so deployment 0 lifts the nose gear by
     * the full 1.055 and deployment 1 leaves it in place.
     */
    private static void retractGear(class_4587 matrices, float deployment, float travel) {
        float retracted = 1.0F - class_3532.method_15363(deployment, 0.0F, 1.0F);
        matrices.method_22904(0.0, retracted * travel, 0.0);
    }

    /**
     * Unclamped variant that also slides sideways by inward; its callers pass gearExtension, which
     * is already in 0..1. At deployment 0 the left main gear moves 0.34 sideways and 1.21 up, and
     * the right gear uses -0.34.
     */
    private static void retractGear(class_4587 matrices, float deployment, float travel, float inward) {
        matrices.method_46416(inward * (1.0F - deployment), travel * (1.0F - deployment), 0.0F);
    }

    private static void telescopeLeg(class_4587 matrices, float deployment, float travel, float length,
            float inward, float span) {
        // progress is the retracted share of the gear's travel, and it is 0 when the gear is fully
        // down.
        float progress = 1.0F - deployment;
        // Shift the leg toward its retracted position and shrink it to match.
        matrices.method_46416(-inward * progress, -travel * progress, 0.0F);
        // Width and height shrink as progress grows. For the left leg fully retracted, the x scale
        // is (-0.36+0.34)/-0.36≈0.056 and the y scale is (1.525-1.21)/1.525≈0.21. span and inward
        // carry opposite signs on each side, so both legs get the same factors.
        matrices.method_22905((span + inward * progress) / span,
                (length - travel * progress) / length, 1.0F);
    }

    /**
     * Turns the wheel about the same axis as the stabilators, by the angle the entity returns for
     * this partial tick and radius: 0.205 for the nose wheel and 0.285 for the main wheels.
     */
    private static void spinWheel(class_4587 matrices, F16Entity vehicle, float tickDelta, float radius) {
        matrices.method_22907(class_7833.field_40714.rotation(
                vehicle.getWheelRotation(tickDelta, radius)));
    }

    /**
     * Stretches the nozzle along z only, by up to 2.5%. For example, power 0.4 gives 1.01, and any
     * power above 1 is held at 1.025.
     */
    private static void scaleNozzle(class_4587 matrices, float power) {
        float throttle = class_3532.method_15363(power, 0.0F, 1.0F);
        float axial = 1.0F + throttle * .025F;
        matrices.method_22905(1.0F, 1.0F, axial);
    }

    /**
     * The radial factor applies to x and y, and the axial factor applies to z; both come from
     * EagleAfterburnerVisual using time and phase. The two translations bracket the scale so it
     * happens around (centerX, 1.65, -5.15) rather than around the bone origin.
     */
    private static void scaleBurner(class_4587 matrices, float length, float time, float phase,
                                    float centerX) {
        // Scale the plume about its pivot point.
        float radial = EagleAfterburnerVisual.radius(time, phase);
        matrices.method_46416(centerX, 1.65F, -5.15F);
        matrices.method_22905(radial, radial, EagleAfterburnerVisual.axial(length, time, phase));
        matrices.method_46416(-centerX, -1.65F, 5.15F);
    }

    /**
     * Replaces the normal draw of an afterburner bone: it draws each child itself, using the
     * visual afterburner level as the alpha so the plume fades.
     */
    private void renderBurner(BBModel model, BBObject object, class_4597 buffers, F16Entity vehicle,
                              class_4587 matrices, int light, float animationTime,
                              ModelPartRenderHandler<F16Entity> modelPartRenderer) {
        // Skipped during shader shadow passes; drawn full-bright otherwise.
        if (JetShaderCompat.inShadowPass()) return;
        float amount = vehicle.getAfterburnerVisualLevel(this.framePartialTick);
        // Nothing is drawn when the level is at or below 1e-5, when the object is not a bone, or
        // when the bone is hidden.
        if (amount <= 1.0E-5F || !(object instanceof BBBone bone) || !bone.visibility) return;
        float length = vehicle.getAfterburnerVisualLength(this.framePartialTick);
        for (BBObject child : bone.children) {
            // Each child gets its own push and pop, so one plume's scale does not carry over into
            // the next sibling.
            matrices.method_22903();
            // Only children whose names contain _compact_afterburner_ get the animated scale;
            // others render at model size. Time is field_6012 plus the partial tick, so the
            // animation advances smoothly between ticks.
            if (child.name.contains("_compact_afterburner_")) {
                scaleBurner(matrices, length,
                        vehicle.field_6012 + this.framePartialTick, 0, 0);
            }
            // 0xF000F0 is passed in place of the world light value, and amount becomes the alpha.
            BBModelRenderer.renderObject(model, child, matrices, buffers, 0xF000F0,
                    animationTime, vehicle, modelPartRenderer, 1.0F, 1.0F, 1.0F, amount);
            matrices.method_22909();
        }
    }

    @Override
    protected class_2960 getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<F16Entity> getModel(AircraftEntity entity) {
        // Each call passes the shared handler through FighterDropTankRenderer.add before handing
        // it to the base renderer.
        return FighterDropTankRenderer.add(this.model);
    }

    @Override
    protected double getCullingBoundingBoxInflation() {
        // A margin of 11 that the base renderer adds to the culling box, widening it well beyond
        // the entity's own bounds for this large model.
        return 11.0;
    }
}
