/*
 * Renders a reference fighter jet from a JSON rig file that sits beside its block model, and turns
 * each rig bone into a per-frame pose callback. render sets per-frame fields (a clamped partial
 * tick and a mechanical-detail flag) before delegating to the inherited renderer. Callbacks built
 * once in loadParts read those fields back while the parts are drawn. getModel rebuilds the
 * callbacks whenever the loaded block model instance changes. Landing-gear linkages are solved in
 * gearLink, control surfaces mix pilot inputs, and exhausts and nozzle interiors go to the burner
 * renderer.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterGearLinkPose;
import com.obvarex.f15c.entity.FighterMechanicalState;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ReferenceJetEntityRenderer<T extends AircraftEntity & ReferenceFlightState>
        extends AircraftEntityRenderer<T> {
    /**
     * Resource id built from the constructor's id string; its path keys the rig file, the material
     * provider and every FighterMechanicalState lookup.
     */
    private final ResourceLocation id;
    private final FighterVisibilityBudget visibility;
    /**
     * Model instance the current parts were built for; getModel compares it by identity to detect
     * a reload.
     */
    private BBModel loadedModel;
    private ModelPartRenderHandler<T> parts;
    /**
     * Per-frame values that the callbacks read when they run, not when they are created; they are
     * only meaningful during a render call.
     */
    private float framePartialTick;
    private boolean frameMechanicalDetail;

    public ReferenceJetEntityRenderer(EntityRendererProvider.Context context, String id) {
        super(context);
        this.id = F15CImmersiveAircraft.id(id);
        this.visibility = new FighterVisibilityBudget(this.id);
        this.f_114477_ = 2.0F;
    }

    @Override
    public void render(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        FighterStoresRenderer.prepare(entity);
        // The previous values are saved and restored in the finally block, so a nested or failing
        // render still leaves the fields as they were before this call.
        float previous = this.framePartialTick;
        boolean previousDetail = this.frameMechanicalDetail;
        // The partial tick is limited to 0..1 here, and that clamped value is what both the
        // inherited render and every callback see.
        this.framePartialTick = Mth.m_14036_(partial, 0.0F, 1.0F);
        this.frameMechanicalDetail = FighterRenderBudget.mechanicalDetail(entity);
        FighterFastFaces.begin(entity);
        try {
            super.render(entity, yaw, this.framePartialTick, pose, buffers, light);
        } finally {
            FighterFastFaces.end();
            this.framePartialTick = previous;
            this.frameMechanicalDetail = previousDetail;
        }
    }

    /**
     * Turns a control input into -1..1; NaN or infinite input becomes 0, so one bad value cannot
     * spread into the pose matrix.
     */
    private static float control(float v) {
        return Float.isFinite(v) ? Mth.m_14036_(v, -1.0F, 1.0F) : 0.0F;
    }

    private static Vector3f vec(FighterRig.Vector v) {
        return new Vector3f(v.x(), v.y(), v.z());
    }

    /**
     * Poses one landing-gear link bone by solving its position against the leg's retraction angle,
     * with suspension travel added to its joint fit. If the bone has a chain, the two-segment
     * chain solver is used and any carrier swing is applied first. Otherwise the single-link
     * solver is used.
     */
    private void gearLink(PoseStack pose, FighterRig.Bone b, float raw, float compression) {
        FighterRig.Assembly leg = b.assembly();
        FighterRig.Link link = b.link();
        FighterRig.Chain chain = link.chain();
        String assembly = leg.name();
        float deployed = FighterMechanicalState.extension(this.id.m_135815_(), assembly, raw);
        Vector3f fit = vec(link.jointFit());
        // A nonzero authored y fit gets oleo travel. Otherwise a leg without a lower oleo shortens
        // with its height above the pivot. Example: joint 2 above the pivot at compression 1 gives
        // -0.036.
        if (fit.y != 0.0F) {
            fit.y += FighterMechanicalState.oleoTravel(fit.y, compression);
        } else if (!leg.lowerOleo()) {
            fit.y += (link.joint().y() - leg.pivot().y()) * (-0.018F * compression);
        }
        // Fully deployed (1) gives 0 degrees and fully retracted (0) gives the whole
        // retractionDegrees.
        float degrees = (1.0F - deployed) * leg.retractionDegrees();
        if (leg.control() == FighterRig.Control.DOOR) {
            degrees = FighterMechanicalState.doorClosure(this.id.m_135815_(), assembly, raw) * leg.closingDegrees();
        }
        float swivel = 0.0F;
        Vector3f chainFit = new Vector3f();
        if (chain != null) {
            // Swivel rises over the first swivelRampFold of retraction. The max with 1e-5 keeps a
            // zero ramp from dividing by zero.
            swivel = Mth.m_14036_(
                    (1.0F - deployed) / Math.max(1.0e-5F, chain.swivelRampFold()), 0.0F, 1.0F);
            // Smoothstep eases the swivel in and out before it is turned into radians. Example:
            // deployed 0.9 with ramp 0.25 gives 0.4, and smoothstep gives 0.352 of swivelDegrees.
            swivel = swivel * swivel * (3.0F - 2.0F * swivel) * chain.swivelDegrees() * 0.017453292F;
            chainFit = vec(chain.jointFit());
            if (chainFit.y != 0.0F) {
                chainFit.y += FighterMechanicalState.oleoTravel(chainFit.y, compression);
            } else if (!leg.lowerOleo()) {
                chainFit.y += (chain.joint().y() - leg.pivot().y()) * (-0.018F * compression);
            }
            if (chain.carrier() != null) {
                FighterRig.Carrier carrier = chain.carrier();
                Vector3f joint = vec(chain.joint());
                Vector3f pivot = vec(carrier.pivot());
                Vector3f axis = vec(carrier.axis());
                float angle = (1.0F - FighterMechanicalState.carrierDeployment(this.id.m_135815_(), assembly, raw))
                        * carrier.stowDegrees() * 0.017453292F;
                // Rotates the fitted joint position about the carrier pivot by the stowed fraction
                // of stowDegrees, then subtracts the joint so chainFit stays an offset from the
                // joint.
                chainFit = new Quaternionf()
                        .rotationAxis(angle, axis.x, axis.y, axis.z)
                        .transform(new Vector3f(joint).add(chainFit).sub(pivot))
                        .add(pivot)
                        .sub(joint);
            }
        }
        FighterGearLinkPose solved = chain != null
                ? FighterGearLinkPose.resolveChain(vec(chain.body()), vec(chain.elbow()), vec(chain.joint()),
                chainFit, vec(leg.pivot()), vec(leg.axis()), degrees * 0.017453292F,
                vec(b.pivot()), chain.role(), chain.upperLength(), chain.lowerLength(), swivel)
                : FighterGearLinkPose.resolve(vec(link.body()), vec(link.joint()), fit, vec(leg.pivot()),
                vec(leg.axis()), degrees * 0.017453292F, vec(b.pivot()), link.anchor(),
                link.fraction(), link.axialScale());
        pose.m_252880_(solved.offset().x, solved.offset().y, solved.offset().z);
        pose.m_252781_(solved.turn());
        // Scales along the solved axis and not the bone's own y: rotate into the axial basis,
        // scale y, then rotate back with the conjugate.
        if (solved.axialScale() != 1.0F) {
            pose.m_252781_(solved.axialBasis());
            pose.m_85841_(1.0F, solved.axialScale(), 1.0F);
            pose.m_252781_(new Quaternionf(solved.axialBasis()).conjugate());
        }
    }

    private ModelPartRenderHandler<T> loadParts() {
        // Every part is drawn through a material provider keyed by the aircraft path.
        ModelPartRenderHandler<T> h = new ModelPartRenderHandler<T>()
                .vertexConsumerProvider(new FighterMaterialProvider(this.id.m_135815_()));
        // Empty render callbacks, so the two pylon objects are never drawn by this handler.
        h.add("reference_weapon_pylon_0", (model, object, buffers, entity, pose, light, time, handler) -> {
        });
        h.add("reference_weapon_pylon_1", (model, object, buffers, entity, pose, light, time, handler) -> {
        });
        ResourceLocation resource = F15CImmersiveAircraft.id("rigs/" + this.id.m_135815_() + ".json");
        // Reads rigs/<path>.json from the client resources; the stream and reader are closed by
        // try-with-resources.
        try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215593_(resource).m_215507_();
             InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            FighterRig rig = FighterRig.parse(this.id.m_135815_(), json);
            // The immersion section is optional; its renderer gets a supplier so it reads the
            // partial tick of the current frame.
            if (json.has("immersion")) {
                FighterImmersionRenderer.add(h, json.getAsJsonObject("immersion"), () -> this.framePartialTick);
            }
            for (FighterRig.Bone b : rig.bones()) {
                String name = b.name();
                String assembly = b.assembly().name();
                FighterRig.Control kind = b.control();
                FighterRig.Vector axis = b.axis();
                Vector3f webN = null;
                // An optional web normal for this bone, read by bone name; it needs at least three
                // numbers and is normalized.
                if (json.has("wingControlWebs") && json.getAsJsonObject("wingControlWebs").has(name)) {
                    JsonArray normal = json.getAsJsonObject("wingControlWebs").getAsJsonObject(name).getAsJsonArray("normal");
                    webN = new Vector3f(normal.get(0).getAsFloat(), normal.get(1).getAsFloat(),
                            normal.get(2).getAsFloat()).normalize();
                }
                Vector3f sealN = webN;
                // sealE is perpendicular to both the web normal and the hinge axis. It is null
                // when there is no web, which is what selects the plain rotation below.
                Vector3f sealE = webN == null ? null : new Vector3f(webN).cross(axis.x(), axis.y(), axis.z()).normalize();
                // One matrix per bone, created once and overwritten on every frame the callback
                // runs.
                Matrix4f sealM = webN == null ? null : new Matrix4f();
                h.add(name, (entity, yaw, time, pose) -> {
                    float raw = ((ReferenceFlightState) entity).getLandingGearDeployment(this.framePartialTick);
                    float deployment = FighterMechanicalState.extension(this.id.m_135815_(), assembly, raw);
                    float compression = FighterMechanicalState.compression(
                            ((ReferenceFlightState) entity).getVisualWheelCompression(
                                    FighterMechanicalState.wheel(assembly), this.framePartialTick), raw);
                    // Without mechanical detail the suspension is drawn uncompressed for every
                    // bone kind below.
                    if (!this.frameMechanicalDetail) {
                        compression = 0.0F;
                    }
                    // LOWER bones translate by their fit. With neutralFit the authored y is
                    // dropped and only oleo travel moves y.
                    if (kind == FighterRig.Control.LOWER) {
                        FighterRig.Vector fit = b.fitOffset();
                        pose.m_252880_(fit.x(), (b.neutralFit() ? 0.0F : fit.y())
                                        + FighterMechanicalState.oleoTravel(fit.y(), compression),
                                fit.z());
                        return;
                    }
                    if (kind == FighterRig.Control.PISTON) {
                        float ratio = FighterMechanicalState.oleoPistonRatio(b.fitOffset().y(), compression);
                        pose.m_85841_(1.0F, b.oleoScaleY() * ratio, 1.0F);
                        return;
                    }
                    // STOW bones rotate by the stowed fraction of the carrier times stowDegrees
                    // about the bone axis.
                    if (kind == FighterRig.Control.STOW) {
                        pose.m_252781_(new Quaternionf().rotationAxis(
                                (1.0F - FighterMechanicalState.carrierDeployment(this.id.m_135815_(), assembly, raw))
                                        * b.stowDegrees() * 0.017453292F,
                                axis.x(), axis.y(), axis.z()));
                        return;
                    }
                    if (kind == FighterRig.Control.LINK) {
                        gearLink(pose, b, raw, compression);
                        return;
                    }
                    if (kind == FighterRig.Control.DOOR) {
                        // Door closure here is looked up by bone name, while gearLink looks it up
                        // by assembly name.
                        float close = FighterMechanicalState.doorClosure(this.id.m_135815_(), name, raw);
                        pose.m_252781_(new Quaternionf()
                                .rotationAxis((b.authoredClosed() ? 1.0F - close : close) * b.closingDegrees()
                                                * 0.017453292F,
                                        axis.x(), axis.y(), axis.z()));
                        return;
                    }
                    if (kind == FighterRig.Control.GEAR) {
                        FighterRig.Vector offset = b.deployedOffset();
                        // An all-zero deployed offset skips the translation; otherwise the offset
                        // grows linearly with deployment.
                        if (offset.x() != 0.0F || offset.y() != 0.0F || offset.z() != 0.0F) {
                            pose.m_252880_(offset.x() * deployment, offset.y() * deployment, offset.z() * deployment);
                        }
                        pose.m_252781_(new Quaternionf().rotationAxis(
                                (1.0F - deployment) * b.retractionDegrees() * 0.017453292F,
                                axis.x(), axis.y(), axis.z()));
                        if (!b.lowerOleo()) {
                            // Without a lower oleo the whole leg shortens; compression 1 scales y
                            // to 0.982.
                            pose.m_85841_(1.0F, 1.0F - 0.018F * compression, 1.0F);
                        }
                        return;
                    }
                    float radians;
                    if (kind == FighterRig.Control.WHEEL) {
                        // Only wheels whose name contains "nose" are steered, about Y, before the
                        // wheel's own spin.
                        if (name.contains("nose")) {
                            pose.m_252781_(new Quaternionf().rotationY(
                                    FighterMechanicalState.steeringDegrees(this.id.m_135815_(),
                                            ((ReferenceFlightState) entity).getVisualNoseWheelSteer(this.framePartialTick), raw)
                                            * 0.017453292F));
                        }
                        radians = ((ReferenceFlightState) entity).getVisualWheelRotation(
                                FighterMechanicalState.wheel(assembly), this.framePartialTick,
                                b.wheelRadius());
                    } else {
                        // Sums clamped pitch times b.pitch, clamped roll times b.roll scaled by
                        // two roll-authority factors, and clamped rudder times b.yaw.
                        float angle = control(((ReferenceFlightState) entity).getVisualPitchControl(this.framePartialTick)) * b.pitch()
                                + control(((ReferenceFlightState) entity).getVisualRollControl(this.framePartialTick))
                                * b.roll()
                                * FighterMechanicalState.rollAuthority(this.id.m_135815_(), kind.id(),
                                ((ReferenceFlightState) entity).getVisualWingSweep(this.framePartialTick))
                                * FighterMechanicalState.mixedRollAuthority(kind.id(),
                                control(((ReferenceFlightState) entity).getVisualPitchControl(this.framePartialTick)))
                                + control(((ReferenceFlightState) entity).getVisualRudderControl(this.framePartialTick)) * b.yaw();
                        // A SWEEP surface ignores the stick and follows wing sweep alone.
                        if (kind == FighterRig.Control.SWEEP) {
                            angle = b.sweep() * ((ReferenceFlightState) entity).getVisualWingSweep(this.framePartialTick);
                        }
                        // The limit applies before conversion. Example: full pitch with b.pitch 30
                        // and maxDegrees 20 gives 20 degrees, or 0.349 radians.
                        radians = Mth.m_14036_(angle, -b.maxDegrees(), b.maxDegrees())
                                * 0.017453292F;
                    }
                    // A non-finite angle skips the transform entirely.
                    if (Float.isFinite(radians) && sealN != null) {
                        float c = (float) Math.cos(radians) - 1.0F;
                        float s = (float) Math.sin(radians);
                        float x = c * sealE.x + s * sealN.x;
                        float y = c * sealE.y + s * sealN.y;
                        float z = c * sealE.z + s * sealN.z;
                        // Builds I + v·eᵀ with v = (cos−1)·e + sin·n, so each point's edge
                        // component turns about the hinge and the identity is left at neutral.
                        // The matrix is multiplied straight onto the pose matrix.
                        sealM.identity()
                                .m00(1.0F + x * sealE.x).m01(y * sealE.x).m02(z * sealE.x)
                                .m10(x * sealE.y).m11(1.0F + y * sealE.y).m12(z * sealE.y)
                                .m20(x * sealE.z).m21(y * sealE.z).m22(1.0F + z * sealE.z);
                        pose.m_85850_().m_252922_().mul(sealM);
                    } else if (Float.isFinite(radians)) {
                        pose.m_252781_(new Quaternionf().rotationAxis(radians, axis.x(), axis.y(), axis.z()));
                    }
                });
                // Gear, door and link objects are added again with the same animation and a render
                // callback that hides them by gear deployment.
                if (kind == FighterRig.Control.GEAR
                        || kind == FighterRig.Control.DOOR
                        || kind == FighterRig.Control.LINK) {
                    h.add(name, h.getObjects().get(name).animationConsumer(),
                            (model, object, buffers, entity, pose, light, time, handler) -> {
                                float deployed = ((ReferenceFlightState) entity).getLandingGearDeployment(this.framePartialTick);
                                // Closed variants show only while deployment is at or below their
                                // threshold, and the others only above hideBelowDeployment.
                                // Example: hideBelowDeployment 0.05 with deployment 0.03 hides the
                                // part.
                                boolean visible = b.closedVariant()
                                        ? deployed <= b.visibleWhenGearLessThan()
                                        : deployed > b.hideBelowDeployment();
                                if (visible) {
                                    BBModelRenderer.renderObjectInner(model, object, pose, buffers, light, time,
                                            entity, handler, 1.0F, 1.0F, 1.0F, 1.0F);
                                }
                            });
                }
            }
            for (FighterRig.Exhaust b : rig.exhausts()) {
                float[] center = b.center().array();
                h.add(b.name(), (model, object, buffers, entity, pose, light, time, handler) -> {
                    float level = ((ReferenceFlightState) entity).getAfterburnerVisualLevel(this.framePartialTick);
                    // Nothing is drawn when the afterburner level is effectively zero or during a
                    // shader shadow pass.
                    if (level <= 1.0e-5F || JetShaderCompat.inShadowPass()) {
                        return;
                    }
                    FighterBurnerRenderer.render(entity, this.framePartialTick, buffers, pose, center, b.radius());
                });
            }
            for (FighterRig.Interior interior : rig.interiors()) {
                float[] center = interior.center().array();
                h.add(interior.name(), (model, object, buffers, entity, pose, light, time, handler) -> {
                    // An interior draws its own geometry first, then the nozzle, then interior
                    // faces, but only when the object holds faces.
                    BBModelRenderer.renderObjectInner(model, object, pose, buffers, light, time,
                            entity, handler, 1.0F, 1.0F, 1.0F, 1.0F);
                    FighterBurnerRenderer.renderNozzle(entity, this.framePartialTick, buffers, pose, center,
                            interior.radius(), interior.verticalRadius(), interior.depth(), light);
                    if (object instanceof BBFaceContainer faces) {
                        FighterBurnerRenderer.renderInterior(entity, this.framePartialTick, buffers,
                                pose, faces, center, interior.depth());
                    }
                });
            }
        } catch (Exception e) {
            // Any read, parse or rig error is rethrown, so getModel fails and no partial handler
            // is cached.
            throw new IllegalStateException("Missing or invalid source rig for " + this.id, e);
        }
        // The handler returned is whatever the drop-tank renderer returns after adding its parts.
        return FighterDropTankRenderer.add(h);
    }

    protected ResourceLocation getModelId() {
        return this.id;
    }

    @Override
    protected ModelPartRenderHandler<T> getModel(AircraftEntity entity) {
        // parts is null on the first call, and a reloaded model appears as a different instance.
        // Either case clears the mesh LOD data and rebuilds.
        BBModel current = BBModelLoader.MODELS.get(this.id);
        if (this.parts == null || current != this.loadedModel) {
            FighterMeshLod.clear();
            this.parts = loadParts();
            this.loadedModel = current;
        }
        return this.parts;
    }

    @Override
    public boolean shouldRender(T entity, Frustum frustum, double x, double y, double z) {
        // Both the inherited frustum test and the per-aircraft visibility budget must pass.
        return super.shouldRender(entity, frustum, x, y, z)
                && this.visibility.mayBeVisible(entity, frustum);
    }

    protected double getCullingBoundingBoxInflation() {
        return 22.5D;
    }
}
