/*
 * Renders the MiG-29 model by attaching per-bone transforms to one shared part handler, which the
 * inherited renderer applies to each named bone. render clamps the partial tick into a field that
 * every bone lambda reads, so the transforms get a checked value while super.render runs. Gear,
 * doors, legs and wheels follow the entity's interpolated gear deployment through two eased
 * curves, control surfaces follow its visual control inputs, and afterburner bones replace normal
 * drawing with a full-bright pass scaled about the exhaust point. Texture file names decide which
 * render type each face is drawn with.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.EagleAfterburnerVisual;
import com.obvarex.f15c.entity.FighterControlSurfaces;
import com.obvarex.f15c.entity.Mig29Entity;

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

public final class Mig29EntityRenderer extends AircraftEntityRenderer<Mig29Entity> {
	private static final class_2960 MODEL = F15CImmersiveAircraft.id("mig29");
	/**
	 * Height and depth of the point about which scaleBurner scales the compact flames; the
	 * sideways offset is passed per side.
	 */
	private static final float EXHAUST_Y = 1.346F;
	private static final float EXHAUST_Z = -5.42F;
	/**
	 * Partial tick of the frame being drawn, written only by render; the bone lambdas and
	 * renderBurner read it instead of receiving it as a parameter.
	 */
	private float framePartialTick;

	/**
	 * Texture suffixes are tested in order and the first match picks the jet exhaust, effects or
	 * canopy buffer; every other texture falls through to the default provider.
	 */
	private final ModelPartRenderHandler<Mig29Entity> model = new ModelPartRenderHandler<Mig29Entity>()
		.vertexConsumerProvider((source, container, face) -> face.texture.location.method_12832().endsWith("jet_exhaust.png")
			? source.getBuffer(FighterRenderTypes.JET_EXHAUST.apply(face.texture.location))
			: face.texture.location.method_12832().endsWith("mig29_effects.png")
				? source.getBuffer(FighterRenderTypes.EXHAUST.apply(face.texture.location))
				: face.texture.location.method_12832().endsWith("mig29_canopy.png")
					? FighterCanopyPass.getBuffer(source, face.texture.location)
				: BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER.getBuffer(source, container, face))
		// Gear: the nose gear retracts upward, the mains retract upward and sideways.
		.add("nose_gear",
				(entity, yaw, animationTime, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.46F))
		.add("left_main_gear",
				(entity, yaw, animationTime, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.02F, 0.32F))
		.add("right_main_gear",
				(entity, yaw, animationTime, matrices) -> retractGear(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.02F, -0.32F))
		// Strut telescoping: the leg shrinks upward as the gear retracts; the main legs also squeeze sideways.
		.add("nose_gear_leg",
				(entity, yaw, animationTime, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.46F, 1.645F))
		.add("left_main_gear_leg",
				(entity, yaw, animationTime, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.02F, 1.435F, 0.32F, -0.34F))
		.add("right_main_gear_leg",
				(entity, yaw, animationTime, matrices) -> telescopeLeg(matrices, gearExtension(entity.getLandingGearDeployment(framePartialTick)), 1.02F, 1.435F, -0.32F, 0.34F))
		.add("nose_wheel",
				(entity, yaw, animationTime, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.25F))
		.add("left_main_wheel",
				(entity, yaw, animationTime, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.34F))
		.add("right_main_wheel",
				(entity, yaw, animationTime, matrices) -> spinWheel(matrices, entity, framePartialTick, 0.34F))
		// Gear doors swing open about the Z axis, left and right in opposite directions.
		.add("left_nose_gear_door",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(
						-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
		.add("right_nose_gear_door",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(
						gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
		.add("left_main_gear_door",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(
						-gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
		.add("right_main_gear_door",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40718.rotationDegrees(
						gearDoorOpening(entity.getLandingGearDeployment(framePartialTick)) * 78.0F)))
		.add("left_aileron",
				(entity, yaw, animationTime, matrices) -> hinge(matrices,
						-clampedControl(entity.getVisualRollControl(framePartialTick)) * 24.0F, 3.08F, 0.05F, 0.52F))
		.add("right_aileron",
				(entity, yaw, animationTime, matrices) -> hinge(matrices,
						clampedControl(entity.getVisualRollControl(framePartialTick)) * 24.0F, 3.08F, -0.05F, -0.52F))
		// Tailerons mix pitch and roll input, with opposite sides for left and right.
		.add("left_elevator",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40714.rotationDegrees(FighterControlSurfaces.tail(
						entity.getVisualPitchControl(framePartialTick), entity.getVisualRollControl(framePartialTick),
						-1, 24.0F, 6.0F, 30.0F))))
		.add("right_elevator",
				(entity, yaw, animationTime, matrices) -> matrices.method_22907(class_7833.field_40714.rotationDegrees(FighterControlSurfaces.tail(
						entity.getVisualPitchControl(framePartialTick), entity.getVisualRollControl(framePartialTick),
						1, 24.0F, 6.0F, 30.0F))))
		// Both rudders deflect the same way about their own canted hinge lines.
		.add("left_rudder", (entity, yaw, animationTime, matrices) -> hinge(matrices,
				-clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26.0F, -0.141F, 1.008F, -0.14F))
		.add("right_rudder", (entity, yaw, animationTime, matrices) -> hinge(matrices,
				-clampedControl(entity.getVisualRudderControl(framePartialTick)) * 26.0F, 0.141F, 1.008F, -0.14F))
		// Nozzles stretch slightly along Z with engine power.
		.add("left_engine_nozzle",
				(entity, yaw, animationTime, matrices) -> scaleNozzle(matrices, entity.getEnginePower()))
		.add("right_engine_nozzle",
				(entity, yaw, animationTime, matrices) -> scaleNozzle(matrices, entity.getEnginePower()))
		.add("left_afterburner_inner", (bbModel, object, buffers, entity, pose, light, animationTime, handler) ->
			renderBurner(bbModel, object, buffers, entity, pose, light, animationTime, handler))
		.add("left_afterburner_outer", (bbModel, object, buffers, entity, pose, light, animationTime, handler) ->
			renderBurner(bbModel, object, buffers, entity, pose, light, animationTime, handler))
		.add("right_afterburner_inner", (bbModel, object, buffers, entity, pose, light, animationTime, handler) ->
			renderBurner(bbModel, object, buffers, entity, pose, light, animationTime, handler))
		.add("right_afterburner_outer", (bbModel, object, buffers, entity, pose, light, animationTime, handler) ->
			renderBurner(bbModel, object, buffers, entity, pose, light, animationTime, handler));

	@Override
	public void render(Mig29Entity entity, float yaw, float partialTick, class_4587 matrices,
	                   class_4597 vertexConsumers, int light) {
		// Saving the old value and restoring it in finally keeps a nested render or an exception
		// in super.render from leaving another frame's partial tick behind.
		float previous = framePartialTick;
		FighterStoresRenderer.prepare(entity);
		// Clamped to [0, 1] so every interpolated getter gets a proper fraction; super.render
		// receives the same clamped value.
		framePartialTick = class_3532.method_15363(partialTick, 0f, 1f);
		try {
			super.render(entity, yaw, framePartialTick, matrices, vertexConsumers, light);
		} finally {
			framePartialTick = previous;
		}
	}

	public Mig29EntityRenderer(class_5617.class_5618 ctx) {
		super(ctx);
		field_4673 = 2.4f;
	}

	/**
	 * Limits a control input to [-1, 1], so a surface driven by clampedControl(x) * 24 never
	 * exceeds 24 degrees either way.
	 */
	private static float clampedControl(float control) {
		return class_3532.method_15363(control, -1f, 1f);
	}

	/**
	 * Smoothstep over deployment 0.18 to 0.82: at or below 0.18 the gear is fully retracted (0),
	 * at or above 0.82 fully extended (1), and at 0.5 the phase is 0.32 / 0.64 = 0.5, giving 0.5 *
	 * 0.5 * (3 - 1) = 0.5. Because the result stays in [0, 1], the unclamped retractGear and
	 * telescopeLeg overloads get valid input.
	 */
	private static float gearExtension(float deployment) {
		float phase = class_3532.method_15363((deployment - 0.18f) / 0.64f, 0f, 1f);
		return phase * phase * (3f - 2f * phase);
	}

	// Doors are fully open within the first 16% of deployment, before the gear starts extending.
	private static float gearDoorOpening(float deployment) {
		// Same smoothstep as gearExtension over deployment 0 to 0.16; at 0.08 the eased value is
		// 0.5, which the door lambdas turn into a 39 degree swing.
		float phase = class_3532.method_15363(deployment, 0f, 1f);
		float eased = class_3532.method_15363(phase / 0.16f, 0f, 1f);
		return eased * eased * (3f - 2f * eased);
	}

	/**
	 * Rotates by angle degrees about an axis through the bone pivot along (x, y, z); the vector is
	 * normalized so only its direction matters, and 0.017453292 converts degrees to radians.
	 */
	private static void hinge(class_4587 matrices, float angle, float x, float y, float z) {
		Vector3f axis = new Vector3f(x, y, z).normalize();
		matrices.method_22907(new Quaternionf().rotationAxis(angle * 0.017453292F, axis));
	}

	/**
	 * Moves the leg down by the retracted length, then scales its height by what remains; for the
	 * nose leg at extension 0 the shift is 1.46 and the height factor (1.645 - 1.46) / 1.645 is
	 * about 0.11, while at extension 1 both steps do nothing.
	 */
	private static void telescopeLeg(class_4587 matrices, float extension, float retractedY, float fullLength) {
		float retraction = (1f - extension) * retractedY;
		matrices.method_22904(0.0, -retraction, 0.0);
		matrices.method_22905(1f, (fullLength - retraction) / fullLength, 1f);
	}

	/**
	 * Raises the part by the retracted fraction of retractedY; at extension 0 the nose gear sits
	 * 1.46 higher. This overload clamps extension itself.
	 */
	private static void retractGear(class_4587 matrices, float extension, float retractedY) {
		float retraction = 1f - class_3532.method_15363(extension, 0f, 1f);
		matrices.method_22904(0.0, retraction * retractedY, 0.0);
	}

	/**
	 * Moves up and sideways in one step without clamping, relying on gearExtension's [0, 1]
	 * output; at extension 0 the left gear shifts by (0.32, 1.02, 0) and the right by (-0.32,
	 * 1.02, 0).
	 */
	private static void retractGear(class_4587 matrices, float extension, float retractedY, float retractedX) {
		matrices.method_46416(retractedX * (1f - extension), retractedY * (1f - extension), 0f);
	}

	// Telescoping leg that also narrows sideways while it shortens.
	private static void telescopeLeg(class_4587 matrices, float extension, float retractedY, float fullLength,
			float retractedX, float fullHalfWidth) {
		// The sideways shift has the opposite sign to the retractGear offset, and width and height
		// shrink with the same retraction; for the left leg at extension 0 the width factor is
		// (-0.34 + 0.32) / -0.34, about 0.06, and the height factor (1.435 - 1.02) / 1.435, about
		// 0.29. The right leg flips both signs, so its factors match.
		float retraction = 1f - extension;
		matrices.method_46416(-retractedX * retraction, -retractedY * retraction, 0f);
		matrices.method_22905((fullHalfWidth + retractedX * retraction) / fullHalfWidth,
			(fullLength - retractedY * retraction) / fullLength, 1f);
	}

	/**
	 * Rotates by the radian angle the entity reports for this partial tick and radius, about the
	 * same axis the elevators use; the nose wheel passes a smaller radius than the mains.
	 */
	private static void spinWheel(class_4587 matrices, Mig29Entity aircraft, float partialTick, float radius) {
		matrices.method_22907(class_7833.field_40714.rotation(
			aircraft.getWheelRotation(partialTick, radius)));
	}

	/**
	 * Stretches only Z, from 1 at zero power to 1.025 at full; power is clamped to [0, 1], so 0.5
	 * gives 1.0125.
	 */
	private static void scaleNozzle(class_4587 matrices, float throttle) {
		float blend = class_3532.method_15363(throttle, 0f, 1f);
		float interpolation = 1f + blend * 0.025f;
		matrices.method_22905(1f, 1f, interpolation);
	}

	/**
	 * Scales about (centerOffset, EXHAUST_Y, EXHAUST_Z) rather than the bone origin by translating
	 * there, scaling and translating back; radius and axial length come from
	 * EagleAfterburnerVisual with the same time and trim.
	 */
	private static void scaleBurner(class_4587 matrices, float visualLength, float time, float innerTrim, float centerOffset) {
		float radius = EagleAfterburnerVisual.radius(time, innerTrim);
		matrices.method_46416(centerOffset, EXHAUST_Y, EXHAUST_Z);
		matrices.method_22905(radius, radius, EagleAfterburnerVisual.axial(visualLength, time, innerTrim));
		matrices.method_46416(-centerOffset, -EXHAUST_Y, -EXHAUST_Z);
	}

	private void renderBurner(BBModel model, BBObject object, class_4597 buffers, Mig29Entity aircraft, class_4587 matrices,
	                          int light, float animationTime, ModelPartRenderHandler<Mig29Entity> handler) {
		// Any bone whose name does not start with left_ is treated as the right burner.
		boolean left = object.name.startsWith("left_");
		// Afterburner bones draw nothing during shadow passes, when the visual level is at or
		// below 1e-5, or when the object is not a visible bone.
		if (JetShaderCompat.inShadowPass()) return;
		float intensity = aircraft.getAfterburnerVisualLevel(framePartialTick);
		if (intensity <= 1.0e-5f || !(object instanceof BBBone bone) || !bone.visibility) return;
		float visualLength = aircraft.getAfterburnerVisualLength(framePartialTick);
		for (BBObject child : bone.children) {
			// Each child gets its own push and pop so one child's burner scale does not carry into
			// the next sibling.
			matrices.method_22903();
			// Only children named with _compact_afterburner_ are scaled; the left uses trim 0 at x
			// -0.744, the right trim 0.7 at x 0.744, and time is the entity's tick count plus the
			// partial tick.
			if (child.name.contains("_compact_afterburner_")) {
				scaleBurner(matrices, visualLength, aircraft.field_6012 + framePartialTick, left ? 0f : 0.7f, left ?
					-0.744f : 0.744f);
			}
			// Drawn with a fixed full-brightness light value instead of the supplied light, with
			// the afterburner level passed as the last factor after 1, 1, 1.
			BBModelRenderer.renderObject(model, child, matrices, buffers, 15728880, animationTime,
				aircraft, handler, 1f, 1f, 1f, intensity);
			matrices.method_22909();
		}
	}

	@Override
	protected class_2960 getModelId() {
		return MODEL;
	}

	@Override
	protected ModelPartRenderHandler<Mig29Entity> getModel(AircraftEntity entity) {
		// Each call passes the shared handler through FighterDropTankRenderer.add and returns
		// whatever that gives back.
		return FighterDropTankRenderer.add(model);
	}

	@Override
	protected double getCullingBoundingBoxInflation() {
		// Widens the culling box by 14 units beyond the entity's own bounds.
		return 14.0;
	}
}
