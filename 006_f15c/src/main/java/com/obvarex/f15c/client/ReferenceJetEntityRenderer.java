/*
 * Renders one jet model by turning an external rig JSON into a table of per-group handlers for a
 * Blockbench model, then drawing the aircraft through the base aircraft renderer. getModel builds
 * that table lazily with loadParts and rebuilds it whenever the loaded model object changes. Each
 * bone gets an animation callback chosen by its control kind: oleo travel, piston scaling,
 * stowing, linkage, doors, gear retraction, wheels, or flight surfaces. render stores the frame's
 * tick delta and detail flag in fields, because the part lambdas read those fields instead of
 * their own arguments. The constructor also sets up a visibility budget, which shouldRender
 * consults.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterGearLinkPose;
import com.obvarex.f15c.entity.FighterMechanicalState;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.client.render.entity.renderer.AircraftEntityRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/// Creates ordered Blockbench render groups from one fixed-wing source rig.
public final class ReferenceJetEntityRenderer<T extends AircraftEntity
	& ReferenceFlightState> extends AircraftEntityRenderer<T> {
	/// Constructs a renderer for the given aircraft id.
	public ReferenceJetEntityRenderer(
		final class_5617.class_5618 context,
		final String id) {
		super(context);
		// The id passes through F15CImmersiveAircraft.id and is kept as a resource id; its path
		// selects the rig file and the per-aircraft mechanical tuning.
		this.id = F15CImmersiveAircraft.id(id);
		this.visibility = new FighterVisibilityBudget(this.id);
		field_4673 = 2F;
	}

	/// Caches entity-level state that cannot be reconstructed from a part handler.
	@Override public void render(
		final T entity,
		final float yaw,
		final float tickDelta,
		final class_4587 matrices,
		final class_4597 vertices,
		final int light) {
		// Stores preparation runs before the frame fields change and outside the try, so the
		// finally block never undoes it.
		FighterStoresRenderer.prepare(entity);
		// The previous values are saved and restored, so a nested or re-entered render call leaves
		// the outer frame's state unchanged.
		final float previousTick = frameTickDelta;
		final boolean previousMechanicalDetail = frameMechanicalDetail;
		// The value passed to super.render is this bounded tickDelta (method_15363 with 0 and 1),
		// so base rendering and part lambdas use the same number.
		frameTickDelta = class_3532.method_15363(tickDelta, 0F, 1F);
		frameMechanicalDetail = FighterRenderBudget.mechanicalDetail(entity);
		// begin and end are paired by try/finally, so end runs even if rendering throws.
		FighterFastFaces.begin(entity);
		try {
			super.render(entity, yaw, frameTickDelta, matrices, vertices, light);
		} finally {
			FighterFastFaces.end();
			frameTickDelta = previousTick;
			frameMechanicalDetail = previousMechanicalDetail;
		}
	}

	/**
	 * Non-finite input becomes 0; finite input goes through method_15363 with bounds -1 and 1
	 * before it scales any surface deflection.
	 */
	private static float control(final float value) {
		return Float.isFinite(value)
			? class_3532.method_15363(value, -1F, 1F) : 0F;
	}

	private static Vector3f vec(final FighterRig.Vector value) {
		return new Vector3f(value.x(), value.y(), value.z());
	}

	/**
	 * Poses a linkage bone in one of two ways: a two-segment chain, solved by resolveChain, or a
	 * single link, solved by resolve. The resulting offset and turn are applied to the matrix
	 * stack.
	 */
	private void gearLink(
		final class_4587 matrices,
		final FighterRig.Bone bone,
		final float deployment,
		final float compression) {
		final FighterRig.Assembly assembly = bone.assembly();
		final FighterRig.Link link = bone.link();
		final FighterRig.Chain chain = link.chain();
		final String assemblyName = assembly.name();
		final float deploymentScale = FighterMechanicalState
			.extension(id.method_12832(), assemblyName, deployment);
		final Vector3f jointFit = vec(link.jointFit());
		// A nonzero authored Y fit moves by oleoTravel. A zero fit on an assembly without a
		// separate lower oleo moves linearly, for example a joint 10 above the pivot at
		// compression 1 gives 10 * -0.018 = -0.18. Otherwise the fit is left as authored.
		if (jointFit.y != 0F) {
			jointFit.y +=
				FighterMechanicalState.oleoTravel(jointFit.y, compression);
		} else if (!assembly.lowerOleo()) {
			jointFit.y += (link.joint().y() - assembly.pivot().y()) *
				(-0.018F * compression);
		}
		// Fully deployed (scale 1) gives no retraction; fully stowed gives the whole
		// retractionDegrees.
		float retractionDegrees = (1F - deploymentScale) *
			assembly.retractionDegrees();
		// For door assemblies, the retraction angle is replaced by the door-closure fraction times
		// closingDegrees.
		if (assembly.control() == FighterRig.Control.DOOR) {
			retractionDegrees = FighterMechanicalState
				.doorClosure(id.method_12832(), assemblyName, deployment) *
				assembly.closingDegrees();
		}
		float swivelRadians = 0F;
		Vector3f swivelJointFit = new Vector3f();
		if (chain != null) {
			// The ramp is stowed fraction divided by swivelRampFold, with the divisor floored at
			// 0.00001 to avoid dividing by zero. For example, scale 0.75 with fold 0.5 gives
			// linear 0.5.
			final float linear = class_3532.method_15363(
				(1F - deploymentScale) /
					Math.max(0.00001F, chain.swivelRampFold()), 0F, 1F);
			// Smoothstep on the ramp: linear 0.5 gives 0.25 * 2 = 0.5 of swivelDegrees, and the
			// factor reaches 1 once linear is 1. 0.017453292 converts degrees to radians.
			swivelRadians = (linear * linear * (3F - 2F * linear)) *
				chain.swivelDegrees() * 0.017453292F;
			swivelJointFit = vec(chain.jointFit());
			if (swivelJointFit.y != 0F) {
				swivelJointFit.y += FighterMechanicalState.oleoTravel(
					swivelJointFit.y, compression);
			} else if (!assembly.lowerOleo()) {
				swivelJointFit.y += (chain.joint().y() - assembly.pivot().y()) *
					(-0.018F * compression);
			}
			// With a carrier, the chain's joint target (joint plus fit) is rotated about the
			// carrier pivot by the un-deployed carrier angle. The joint is then subtracted again,
			// so swivelJointFit stays an offset relative to the joint.
			if (chain.carrier() != null) {
				final FighterRig.Carrier carrier = chain.carrier();
				final Vector3f carrierJoint = vec(chain.joint());
				final Vector3f carrierPivot = vec(carrier.pivot());
				final Vector3f carrierAxis = vec(carrier.axis());
				final float carrierDegrees = (1F -
					FighterMechanicalState.carrierDeployment(
						id.method_12832(), assemblyName, deployment)) *
					carrier.stowDegrees() * 0.017453292F;
				swivelJointFit = new Quaternionf().rotationAxis(
					carrierDegrees, carrierAxis.x, carrierAxis.y,
					carrierAxis.z).transform(
					new Vector3f(carrierJoint).add(swivelJointFit)
						.sub(carrierPivot)).add(carrierPivot)
					.sub(carrierJoint);
			}
		}
		final FighterGearLinkPose pose = chain != null ?
			FighterGearLinkPose.resolveChain(vec(chain.body()),
				vec(chain.elbow()), vec(chain.joint()), swivelJointFit,
				vec(assembly.pivot()), vec(assembly.axis()),
				retractionDegrees * 0.017453292F,
				vec(bone.pivot()), chain.role(), chain.upperLength(),
				chain.lowerLength(), swivelRadians) : FighterGearLinkPose
			.resolve(vec(link.body()), vec(link.joint()), jointFit,
				vec(assembly.pivot()), vec(assembly.axis()),
				retractionDegrees * 0.017453292F,
				vec(bone.pivot()), link.anchor(), link.fraction(),
				link.axialScale());
		matrices.method_46416(pose.offset().x, pose.offset().y, pose.offset().z);
		matrices.method_22907(pose.turn());
		// Axial scaling is skipped when it is exactly 1, which avoids three extra stack
		// operations.
		if (pose.axialScale() != 1F) {
			// Scale along the axial basis only, then return to the link basis.
			matrices.method_22907(pose.axialBasis());
			matrices.method_22905(1F, pose.axialScale(), 1F);
			matrices.method_22907(new Quaternionf(pose.axialBasis()).conjugate());
		}
	}

	/// Builds the data-driven Blockbench part table once per loaded source model.
	private ModelPartRenderHandler<T> loadParts() {
		// Every group produced here draws through FighterMaterialProvider for this aircraft path.
		final ModelPartRenderHandler<T> parts = new ModelPartRenderHandler<T>()
			.vertexConsumerProvider(new FighterMaterialProvider(id.method_12832()));
		// Weapon pylon groups render nothing.
		parts.add("reference_weapon_pylon_0", (model, object, consumers, entity, matrices,
			light, deltaTime, handler) -> {});
		parts.add("reference_weapon_pylon_1", (model, object, consumers, entity, matrices,
			light, deltaTime, handler) -> {});
		// The rig is read from rigs/<id path>.json in the client resource manager. Any read,
		// parse, or rig error is rethrown below as IllegalStateException with the id attached.
		final class_2960 rigId = F15CImmersiveAircraft
			.id("rigs/" + id.method_12832() + ".json");
		try (final InputStream input = class_310.method_1551()
			.method_1478().getResourceOrThrow(rigId).method_14482();
			 InputStreamReader reader = new InputStreamReader(input,
				 StandardCharsets.UTF_8)) {
			final JsonObject root = JsonParser.parseReader(reader)
				.getAsJsonObject();
			final FighterRig rig = FighterRig.parse(id.method_12832(), root);
			// The immersion section is optional; its renderers get a supplier so they read
			// frameTickDelta at draw time rather than when the table is built.
			if (root.has("immersion")) {
				FighterImmersionRenderer.add(parts,
					root.getAsJsonObject("immersion"), () -> frameTickDelta);
			}
			for (final FighterRig.Bone bone : rig.bones()) {
				final String name = bone.name();
				final String assemblyName = bone.assembly().name();
				final FighterRig.Control control = bone.control();
				final FighterRig.Vector axis = bone.axis();
				Vector3f wingWebNormal = null;
				// A web normal exists only when wingControlWebs has an entry under this bone's
				// name. It is normalized, and its cross product with the hinge axis gives the
				// in-plane edge direction.
				if (root.has("wingControlWebs") &&
					root.getAsJsonObject("wingControlWebs").has(name)) {
					final JsonArray normal = root.getAsJsonObject(
						"wingControlWebs").getAsJsonObject(name)
						.getAsJsonArray("normal");
					wingWebNormal = new Vector3f(normal.get(0).getAsFloat(),
						normal.get(1).getAsFloat(), normal.get(2).getAsFloat())
						.normalize();
				}
				final Vector3f webNormal = wingWebNormal;
				final Vector3f webEdge = webNormal == null ? null
					: new Vector3f(webNormal).cross(axis.x(), axis.y(),
					axis.z()).normalize();
				// One matrix is allocated per bone and overwritten on every frame, instead of
				// allocating a new one per draw.
				final Matrix4f webMatrix = webNormal == null ? null
					: new Matrix4f();
				// Apply one control per authored hinge. Authored wing control
				// webs use a transform in the web plane.
				parts.add(name, (entity, yaw, time, matrices) -> {
					final float deployment =
						entity.getLandingGearDeployment(frameTickDelta);
					final float deploymentScale = FighterMechanicalState.extension(
						id.method_12832(), assemblyName, deployment);
					float oleoCompression = FighterMechanicalState.compression(
						entity.getVisualWheelCompression(
							FighterMechanicalState.wheel(assemblyName),
							frameTickDelta), deployment);
					// Without mechanical detail, compression is forced to 0, so every strut below
					// draws uncompressed.
					if (!frameMechanicalDetail) oleoCompression = 0F;
					if (control == FighterRig.Control.LOWER) {
						final FighterRig.Vector offset = bone.fitOffset();
						// neutralFit drops the authored Y offset but keeps the compression travel
						// computed from it.
						matrices.method_46416(offset.x(),
							(bone.neutralFit() ? 0F : offset.y()) +
								FighterMechanicalState.oleoTravel(offset.y(),
									oleoCompression), offset.z());
						return;
					}
					if (control == FighterRig.Control.PISTON) {
						final float pistonScale =
							FighterMechanicalState.oleoPistonRatio(
								bone.fitOffset().y(), oleoCompression);
						matrices.method_22905(1F, bone.oleoScaleY() * pistonScale, 1F);
						return;
					}
					if (control == FighterRig.Control.STOW) {
						matrices.method_22907(new Quaternionf().rotationAxis(
							(1F - FighterMechanicalState.carrierDeployment(
								id.method_12832(), assemblyName, deployment)) *
								bone.stowDegrees() *
								0.017453292F, axis.x(),
							axis.y(), axis.z()));
						return;
					}
					if (control == FighterRig.Control.LINK) {
						gearLink(matrices, bone, deployment, oleoCompression);
						return;
					}
					// Closure is looked up by the bone name, not the assembly name. Parts authored
					// closed invert the fraction, so both variants rotate toward the same end
					// pose.
					if (control == FighterRig.Control.DOOR) {
						final float doorScale = FighterMechanicalState
							.doorClosure(id.method_12832(), name, deployment);
						final float closure = bone.authoredClosed()
							? 1F - doorScale : doorScale;
						matrices.method_22907(new Quaternionf().rotationAxis(
							closure * bone.closingDegrees() *
								0.017453292F, axis.x(),
							axis.y(), axis.z()));
						return;
					}
					if (control == FighterRig.Control.GEAR) {
						final FighterRig.Vector deployed = bone.deployedOffset();
						// The deployed translation is skipped when all three components are zero.
						// Otherwise it is scaled by deployment, so a stowed gear (scale 0) gets no
						// offset.
						if (deployed.x() != 0F || deployed.y() != 0F ||
							deployed.z() != 0F) {
							matrices.method_46416(deployed.x() * deploymentScale,
								deployed.y() * deploymentScale,
								deployed.z() * deploymentScale);
						}
						matrices.method_22907(new Quaternionf().rotationAxis(
							(1F - deploymentScale) * bone.retractionDegrees() *
								0.017453292F, axis.x(),
							axis.y(), axis.z()));
						if (!bone.lowerOleo()) {
							// Without a separate lower oleo the whole strut compresses.
							matrices.method_22905(1F, 1F - 0.018F * oleoCompression, 1F);
						}
						return;
					}
					final float radians;
					if (control == FighterRig.Control.WHEEL) {
						// Only bones whose names contain "nose" steer; steering turns about Y
						// before the wheel's spin rotation.
						final float steering = name.contains("nose") ?
							entity.getVisualNoseWheelSteer(frameTickDelta)
							: 0F;
						if (name.contains("nose")) {
							matrices.method_22907(
								new Quaternionf().rotationY(FighterMechanicalState
									.steeringDegrees(id.method_12832(), steering, deployment) *
									0.017453292F));
						}
						radians = entity.getVisualWheelRotation(
							FighterMechanicalState.wheel(assemblyName),
							frameTickDelta, bone.wheelRadius());
					} else {
						// Deflection is the sum of pitch * bone.pitch, roll * bone.roll * both
						// roll-authority factors, and rudder * bone.yaw. For example, pitch 0.5 on
						// a bone with pitch 20 contributes 10 degrees.
						final float degrees = control(
							entity.getVisualPitchControl(frameTickDelta)) *
							bone.pitch() + control(
							entity.getVisualRollControl(frameTickDelta)) *
							bone.roll() * FighterMechanicalState
							.rollAuthority(id.method_12832(), control.id(),
								entity.getVisualWingSweep(frameTickDelta)) *
							FighterMechanicalState.mixedRollAuthority(
								control.id(), control(
									entity.getVisualPitchControl(frameTickDelta))) +
							control(entity.getVisualRudderControl(frameTickDelta)) *
							bone.yaw();
						// Sweep bones ignore the stick inputs and use sweep times the entity's
						// wing-sweep value. In both cases the result is bounded to ±maxDegrees.
						final float visualDegrees = control == FighterRig.Control.SWEEP
							? bone.sweep() * entity.getVisualWingSweep(
							frameTickDelta) : degrees;
						radians = class_3532.method_15363(visualDegrees,
							-bone.maxDegrees(), bone.maxDegrees()) *
							0.017453292F;
					}
					// A non-finite angle leaves the matrix untouched. Web bones get the web-plane
					// matrix; all other bones rotate about their hinge axis.
					if (Float.isFinite(radians) && webNormal != null) {
						final float cosine = (float) Math.cos(radians) - 1F;
						final float sine = (float) Math.sin(radians);
						final float outerEdgeX = cosine * webEdge.x + sine * webNormal.x;
						final float outerEdgeY = cosine * webEdge.y + sine * webNormal.y;
						final float outerEdgeZ = cosine * webEdge.z + sine * webNormal.z;
						// Transform within the web plane instead of about the raw
						// hinge axis: the edge component turns about the hinge, and the
						// identity is left at neutral.
						webMatrix.identity()
							.m00(1F + outerEdgeX * webEdge.x).m01(outerEdgeY * webEdge.x)
							.m02(outerEdgeZ * webEdge.x).m10(outerEdgeX * webEdge.y)
							.m11(1F + outerEdgeY * webEdge.y)
							.m12(outerEdgeZ * webEdge.y).m20(outerEdgeX * webEdge.z)
							.m21(outerEdgeY * webEdge.z).m22(1F + outerEdgeZ * webEdge.z);
						matrices.method_23760().method_23761().mul(webMatrix);
					} else if (Float.isFinite(radians)) {
						matrices.method_22907(new Quaternionf().rotationAxis(radians,
							axis.x(), axis.y(), axis.z()));
					}
				});
				// Gear, door and link groups are re-added under the same name. This keeps the
				// existing animation consumer and adds a renderer that draws only at the right
				// deployment.
				if (control == FighterRig.Control.GEAR ||
					control == FighterRig.Control.DOOR ||
					control == FighterRig.Control.LINK) {
					parts.add(name, parts.getObjects().get(name).animationConsumer(),
						(model, object, consumers, entity, matrices, light,
							dt, handler) -> {
						final float deployment =
							entity.getLandingGearDeployment(frameTickDelta);
						// A closed variant shows while deployment is at or below its threshold. An
						// open variant shows only above hideBelowDeployment, so the two can hand
						// over at a shared value.
						final boolean visible = bone.closedVariant()
							? deployment <= bone.visibleWhenGearLessThan()
							: deployment > bone.hideBelowDeployment();
						if (visible) {
							BBModelRenderer.renderObjectInner(model, object,
								matrices, consumers, light, dt, entity, handler,
								1F, 1F, 1F, 1F);
						}
					});
				}
			}
			for (final FighterRig.Exhaust exhaust : rig.exhausts()) {
				final float[] center = exhaust.center().array();
				parts.add(exhaust.name(), (model, object, consumers, entity,
					matrices, light, dt, handler) -> {
					final float level =
						entity.getAfterburnerVisualLevel(frameTickDelta);
					// The burner is skipped when the afterburner level is effectively zero, or
					// while JetShaderCompat reports a shadow pass.
					if (level <= 0.00001F || JetShaderCompat
						.inShadowPass()) return;
					FighterBurnerRenderer.render(entity, frameTickDelta,
						consumers, matrices, center, exhaust.radius());
				});
			}
			for (final FighterRig.Interior interior : rig.interiors()) {
				final float[] center = interior.center().array();
				parts.add(interior.name(), (model, object, consumers, entity,
					matrices, light, dt, handler) -> {
					// The interior group's own geometry is drawn first, then the nozzle. The
					// interior effect is added only when the object exposes faces as a
					// BBFaceContainer.
					BBModelRenderer.renderObjectInner(model, object, matrices,
						consumers, light, dt, entity, handler, 1F, 1F, 1F, 1F);
					FighterBurnerRenderer.renderNozzle(entity, frameTickDelta,
						consumers, matrices, center, interior.radius(),
						interior.verticalRadius(), interior.depth(), light);
					if (object instanceof final BBFaceContainer container) {
						FighterBurnerRenderer.renderInterior(entity,
							frameTickDelta, consumers, matrices, container,
							center, interior.depth());
					}
				});
			}
		} catch (final Exception exception) {
			throw new IllegalStateException("Missing or invalid source rig for " + id,
					exception);
		}
		// The finished table is passed to FighterDropTankRenderer.add, and whatever that returns
		// is the handler used for rendering.
		return FighterDropTankRenderer.add(parts);
	}
	
	/// Returns the model id.
	@Override protected class_2960 getModelId() {
		return id;
	}

	/// Returns the prepared handler for the current Blockbench model.
	@Override protected ModelPartRenderHandler<T> getModel(final AircraftEntity entity) {
		// A change in identity of the loaded model, for example after a resource reload, rebuilds
		// the table and clears FighterMeshLod first.
		final BBModel current = BBModelLoader.MODELS.get(id);
		if (parts == null || current != loadedModel) {
			FighterMeshLod.clear();
			parts = loadParts();
			loadedModel = current;
		}
		return parts;
	}

	/// Also requires the visibility budget to allow the entity.
	@Override public boolean shouldRender(
		final T entity,
		final class_4604 frustum,
		final double cameraX,
		final double cameraY,
		final double cameraZ) {
		// Both checks must pass: the base culling and the visibility budget.
		return super.shouldRender(entity, frustum, cameraX, cameraY, cameraZ) &&
			visibility.mayBeVisible(entity, frustum);
	}

	/// Inflates the culling box so large parts are not culled early.
	@Override protected double getCullingBoundingBoxInflation() {
		return 22.5;
	}
	
	private final class_2960 id;
	private final FighterVisibilityBudget visibility;
	/**
	 * Compared by identity with the current entry in BBModelLoader.MODELS to decide when parts is
	 * stale.
	 */
	private BBModel loadedModel;
	/**
	 * Null until the first getModel call.
	 */
	private ModelPartRenderHandler<T> parts;
	/**
	 * Written only inside render and read by the part lambdas and the immersion supplier, so it
	 * holds a value only during a render call.
	 */
	private float frameTickDelta;
	private boolean frameMechanicalDetail;
}
