/*
 * Renders the Gripen aircraft model with moving landing gear, control surfaces, nozzle and
 * afterburner flame. Each bone's transform is a lambda registered in one ModelPartRenderHandler.
 * render() puts the clamped frame partial tick in the framePartialTick field for the length of the
 * superclass render call, and every lambda reads the field rather than its own partialTicks
 * argument. Bone faces are sent to special buffers according to their texture file, so the
 * exhaust, effects and canopy textures each get their own render type.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.GripenEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GripenEntityRenderer extends AircraftEntityRenderer<GripenEntity> {
    private static final ResourceLocation MODEL = F15CImmersiveAircraft.id("jas39");
    /**
     * Valid only while render() is running. Outside that call it holds whatever value was there
     * before.
     */
    private float framePartialTick;
    /**
     * Buffers are chosen by texture path suffix, checked in order: jet_exhaust.png, then
     * jas39_effects.png, then jas39_canopy.png, and every other face uses the default provider.
     * Gear parts share the gearExtension curve, and doors share the earlier gearDoorOpening curve.
     * The two afterburner bones use the full render callback instead of a transform, so
     * renderBurner draws their children itself.
     */
    private final ModelPartRenderHandler<GripenEntity> model = new ModelPartRenderHandler<GripenEntity>()
            .vertexConsumerProvider((renderBuffers, container, face) -> face.texture.location.m_135815_().endsWith("jet_exhaust.png")
                    ? renderBuffers.m_6299_(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location))
                    : face.texture.location.m_135815_().endsWith("jas39_effects.png")
                    ? renderBuffers.m_6299_(FighterRenderTypes.EXHAUST.apply(face.texture.location))
                    : face.texture.location.m_135815_().endsWith("jas39_canopy.png")
                    ? FighterCanopyPass.getBuffer(renderBuffers, face.texture.location)
                    : BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(renderBuffers, container, face))
            .add("nose_gear", (entity, partialTicks, ticks, stack) -> retractGear(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81F))
            .add("left_main_gear", (entity, partialTicks, ticks, stack) -> retractGear(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85F, .32F))
            .add("right_main_gear", (entity, partialTicks, ticks, stack) -> retractGear(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85F, -.32F))
            .add("nose_gear_leg", (entity, partialTicks, ticks, stack) -> telescopeLeg(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.81F, 1.045F))
            .add("left_main_gear_leg", (entity, partialTicks, ticks, stack) -> telescopeLeg(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85F, 1.115F, .32F, -.36F))
            .add("right_main_gear_leg", (entity, partialTicks, ticks, stack) -> telescopeLeg(stack, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 0.85F, 1.115F, -.32F, .36F))
            .add("nose_wheel", (entity, partialTicks, ticks, stack) -> spinWheel(stack, entity, framePartialTick, 0.145f))
            .add("left_main_wheel", (entity, partialTicks, ticks, stack) -> spinWheel(stack, entity, framePartialTick, 0.245f))
            .add("right_main_wheel", (entity, partialTicks, ticks, stack) -> spinWheel(stack, entity, framePartialTick, 0.245f))
            .add("left_nose_gear_door", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252403_.m_252977_(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0f)))
            .add("right_nose_gear_door", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252403_.m_252977_(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0f)))
            .add("left_main_gear_door", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252403_.m_252977_(-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0f)))
            .add("right_main_gear_door", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252403_.m_252977_(gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0f)))
            .add("left_elevon", (entity, partialTicks, ticks, stack) -> hinge(stack, elevon(entity, -1), 2.43F, .07F, -.05F))
            .add("right_elevon", (entity, partialTicks, ticks, stack) -> hinge(stack, elevon(entity, 1), 2.43F, -.07F, .05F))
            .add("left_canard", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252529_.m_252977_(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22.0f)))
            .add("right_canard", (entity, partialTicks, ticks, stack) -> stack.m_252781_(Axis.f_252529_.m_252977_(-clampedControl(entity.getVisualPitchControl(framePartialTick)) * 22.0f)))
            .add("rudder", (entity, partialTicks, ticks, stack) -> hinge(stack, -clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26.0f, 0.0F, 1.58F, .22f))
            .add("engine_nozzle", (entity, partialTicks, ticks, stack) -> scaleNozzle(stack, entity.getEnginePower()))
            .add("afterburner_inner", (bbModel, object, renderBuffers, entity, stack, light, ticks, handler) ->
                    renderBurner(bbModel, object, renderBuffers, entity, stack, light, ticks, handler))
            .add("afterburner_outer", (bbModel, object, renderBuffers, entity, stack, light, ticks, handler) ->
                    renderBurner(bbModel, object, renderBuffers, entity, stack, light, ticks, handler));

    @Override
    public void render(GripenEntity entity, float entityYaw, float tickDelta, PoseStack stack,
                       MultiBufferSource renderBuffers, int packedLight) {
        // The old value is saved and then restored in finally, so a nested or failing render
        // cannot leave this frame's tick behind for another call.
        float previous = framePartialTick;
        FighterStoresRenderer.prepare(entity);
        framePartialTick = Mth.m_14036_(tickDelta, 0.0F, 1.0F);
        try {
            super.render(entity, entityYaw, framePartialTick, stack, renderBuffers, packedLight);
        } finally {
            framePartialTick = previous;
        }
    }

    public GripenEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 2f;
    }

    /**
     * Mixes pitch at 20 degrees and roll at 24 degrees per unit, with side giving the roll its
     * sign, and limits the sum to ±30. Example: pitch 1 and roll 1 give 44 on side 1, capped to
     * 30, and -4 on side -1.
     */
    private float elevon(GripenEntity entity, int side) {
        return Mth.m_14036_(clampedControl(entity.getVisualPitchControl(framePartialTick)) * 20f
                + side * clampedControl(entity.getVisualRollControl(framePartialTick)) * 24f, -30f, 30f);
    }

    private static float clampedControl(float value) {
        return Mth.m_14036_(value, -1f, 1f);
    }

    /**
     * Smoothstep over deployment 0.18 to 0.82. At or below 0.18 the result is 0, at 0.5 it is 0.5,
     * and from 0.82 up it is 1. Doors finish opening before the gear starts to move.
     */
    private static float gearExtension(float deployment) {
        float progress = Mth.m_14036_((deployment - 0.18F) / 0.64F, 0.0F, 1.0F);
        return progress * progress * (3.0F - 2.0F * progress);
    }

    /**
     * Reaches full opening at deployment 0.16, before gear extension begins at 0.18. Example:
     * deployment 0.08 gives open 0.5, and smoothstep returns 0.5.
     */
    private static float gearDoorOpening(float deployment) {
        float progress = Mth.m_14036_(deployment, 0.0F, 1.0F);
        float open = Mth.m_14036_(progress / 0.16F, 0.0F, 1.0F);
        return open * open * (3.0F - 2.0F * open);
    }

    /**
     * The axis is normalized because the quaternion rotation takes a unit axis. Degrees are turned
     * into radians by multiplying by π/180.
     */
    private static void hinge(PoseStack stack, float degrees, float x, float y, float z) {
        Vector3f axis = new Vector3f(x, y, z).normalize();
        stack.m_252781_(new Quaternionf().rotationAxis(degrees * 0.017453292F, axis));
    }

    /**
     * Shifts the leg up by the retracted share of travel and shrinks its height by the same
     * amount. Example: nose leg at deployment 0 gives lift 0.81 and a y scale of
     * (1.045-0.81)/1.045 ≈ 0.225. At deployment 1 it is unchanged.
     */
    private static void telescopeLeg(PoseStack stack, float deployment, float travel, float length) {
        float lift = (1.0F - deployment) * travel;
        stack.m_85837_(0.0, -lift, 0.0);
        stack.m_85841_(1.0F, (length - lift) / length, 1.0F);
    }

    /**
     * Unlike the four-argument overload, this one clamps deployment itself.
     */
    private static void retractGear(PoseStack stack, float deployment, float travel) {
        float retracted = 1.0F - Mth.m_14036_(deployment, 0.0F, 1.0F);
        stack.m_85837_(0.0, retracted * travel, 0.0);
    }

    /**
     * Moves the wheel up and sideways toward the centreline together. Deployment is not clamped
     * here, so it relies on the gearExtension value already being in 0..1.
     */
    private static void retractGear(PoseStack stack, float deployment, float travel, float inward) {
        stack.m_252880_(inward * (1.0F - deployment), travel * (1.0F - deployment), 0.0F);
    }

    /**
     * Also narrows the leg on x. Example: left leg fully retracted (progress 1) gives
     * (-0.36+0.32)/-0.36 ≈ 0.11.
     */
    private static void telescopeLeg(PoseStack stack, float deployment, float travel, float length, float inward, float span) {
        float progress = 1.0F - deployment;
        stack.m_252880_(-inward * progress, -travel * progress, 0.0F);
        stack.m_85841_((span + inward * progress) / span, (length - travel * progress) / length, 1.0F);
    }

    private static void spinWheel(PoseStack stack, GripenEntity entity, float tickDelta, float radius) {
        stack.m_252781_(Axis.f_252529_.m_252961_(entity.getWheelRotation(tickDelta, radius)));
    }

    /**
     * At full power the nozzle is 2.5% longer on z. Power outside 0..1 is limited first.
     */
    private static void scaleNozzle(PoseStack stack, float power) {
        float throttle = Mth.m_14036_(power, 0.0F, 1.0F);
        float axial = 1.0F + throttle * 0.025F;
        stack.m_85841_(1.0F, 1.0F, axial);
    }

    /**
     * Translate, scale, translate back, so scaling happens about the point (centerX, 1.253,
     * -5.340) and not about the bone origin. Swapping the order would move the flame off the
     * nozzle.
     */
    private static void scaleBurner(PoseStack stack, float length, float time, float phase, float centerX) {
        float radial = EagleAfterburnerVisual.radius(time, phase);
        stack.m_252880_(centerX, 1.253F, -5.340F);
        stack.m_85841_(radial, radial, EagleAfterburnerVisual.axial(length, time, phase));
        stack.m_252880_(-centerX, -1.253F, 5.340F);
    }

    private void renderBurner(BBModel model, BBObject object, MultiBufferSource renderBuffers,
                              GripenEntity entity, PoseStack stack, int light, float ticks,
                              ModelPartRenderHandler<GripenEntity> handler) {
        // No flame is drawn in the shadow pass, so it casts no shadow.
        if (JetShaderCompat.inShadowPass()) return;
        float amount = entity.getAfterburnerVisualLevel(framePartialTick);
        // Levels near zero, non-bone objects and hidden bones draw nothing. The level is then used
        // as the alpha for every child.
        if (amount <= 1.0e-5F || !(object instanceof BBBone bone) || !bone.visibility) return;
        float length = entity.getAfterburnerVisualLength(framePartialTick);
        for (BBObject child : bone.children) {
            // Each child gets its own push/pop, so the burner scale applied to one child does not
            // carry into the next.
            stack.m_85836_();
            // Only children with this name fragment are stretched. Time is entity ticks plus the
            // frame fraction, with phase 0 and centred on x = 0.
            if (child.name.contains("_compact_afterburner_")) {
                scaleBurner(stack, length, entity.f_19797_ + framePartialTick, 0.0F, 0.0F);
            }
            // Flame is drawn at full brightness regardless of world light
            BBModelRenderer.renderObject(model, child, stack, renderBuffers,
                    15728880, ticks, entity, handler,
                    1.0F, 1.0F, 1.0F, amount);
            stack.m_85849_();
        }
    }

    @Override
    protected ResourceLocation getModelId() {
        return MODEL;
    }

    @Override
    protected ModelPartRenderHandler<GripenEntity> getModel(AircraftEntity entity) {
        // The shared handler is passed through FighterDropTankRenderer.add on every call.
        return FighterDropTankRenderer.add(model);
    }

    /**
     * Widens the culling box by 11 compared with the model bounds.
     */
    @Override
    protected double getCullingBoundingBoxInflation() {
        return 11.0;
    }
}
