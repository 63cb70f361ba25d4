/*
 * Draws the afterburner effects of a jet: camera-facing translucent plume sprites behind each
 * nozzle, a heat-tinted liner over the nozzle's interior faces, and a ring of sixteen metal petals
 * whose inner edge follows the nozzle aperture. All three entry points first call sample, which
 * advances one Power record per aircraft at most once per aircraft tick. The record keeps previous
 * and current values so each frame can blend them by the partial tick. The glowing parts get their
 * buffers from FighterCanopyPass, and the two runtime textures are built on first use.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterBurnerShape;
import com.obvarex.f15c.entity.FighterExhaustSampling;
import com.obvarex.f15c.entity.FighterHeatOverlay;
import com.obvarex.f15c.entity.FighterMechanicalState;
import com.obvarex.f15c.entity.FighterPresentationState;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public final class FighterBurnerRenderer {
    private static final ResourceLocation PLUME = new ResourceLocation(
        "f15c_immersive_aircraft", "runtime/plume_volume"
    );
    private static final ResourceLocation CORE = new ResourceLocation(
        "f15c_immersive_aircraft", "runtime/burner_interior"
    );
    private static final ResourceLocation METAL = new ResourceLocation(
        "minecraft", "textures/block/white_concrete.png"
    );
    /**
     * Set once both runtime textures are registered. It is shared by every aircraft, so the
     * textures are built only the first time any aircraft draws a plume or liner.
     */
    private static boolean texturesReady;
    /**
     * Weak keys let an aircraft's state drop out once the entity is no longer referenced
     * elsewhere. One Power record is shared by the plume, the liner and the nozzle of that
     * aircraft.
     */
    private static final Map<AircraftEntity, Power> POWER = new WeakHashMap<>();

    /**
     * Per-aircraft smoothed values, each kept alongside its value from the previous sample so the
     * render calls can blend between the last two ticks.
     */
    private static final class Power {
        /** Simulation tick already applied to this state. */
        int tick = Integer.MIN_VALUE;
        /**
         * Wet afterburner power. It is rewritten only while the afterburner is active, so it holds
         * its last value while the plume fades out.
         */
        float current;
        float previous;
        /**
         * Starts at 1, the same value ambientBrightness reports for an aircraft that has never
         * been sampled.
         */
        float ambient = 1f;
        float previousAmbient = 1f;
        /** Target-tracking thermal brightness for the translucent liner. */
        float heat;
        float previousHeat;
        /** Interpolated mechanical nozzle-ring aperture. */
        float aperture = 0.78f;
        float previousAperture = 0.78f;
        boolean ambientInitialized;
    }

    private FighterBurnerRenderer() {}

    /**
     * FighterCanopyPass recognises the plume by comparing a render type against this result by
     * identity. That test therefore depends on the same instance coming back for the same texture.
     */
    static RenderType plumeType() {
        return FighterRenderTypes.SOFT_PLUME.apply(PLUME);
    }

    static RenderType interiorType() {
        return FighterRenderTypes.BURNER_INTERIOR.apply(CORE);
    }

    public static float ambientBrightness(AircraftEntity aircraft) {
        Power state = POWER.get(aircraft);
        return state == null ? 1f : state.ambient;
    }

    /**
     * Advances the aircraft's Power record to the current f_19797_ and returns it. Because render,
     * renderInterior and renderNozzle all call this, the tick check makes repeat calls within one
     * tick return the record untouched.
     */
    private static <T extends AircraftEntity & ReferenceFlightState>
    Power sample(T aircraft) {
        Power power = POWER.computeIfAbsent(aircraft, ignored -> new Power());
        if (power.tick == aircraft.f_19797_) {
            return power;
        }
        // Number of catch-up steps: 1 on the first sample, otherwise the tick gap clamped to
        // 1..800. A stored tick of 100 sampled at 105 runs 5 steps, a gap of 5000 runs 800, and a
        // negative gap still runs 1.
        int elapsed = power.tick == Integer.MIN_VALUE
            ? 1
            : Math.max(1, Math.min(
                800,
                aircraft.f_19797_ - power.tick));
        power.tick = aircraft.f_19797_;
        // Previous values are captured before the loop. When several steps run, the frame blend
        // therefore spans the whole catch-up rather than only the last step.
        power.previous = power.current;
        power.previousAmbient = power.ambient;
        power.previousHeat = power.heat;
        power.previousAperture = power.aperture;
        for (int step = 0; step < elapsed; step++) {
            power.heat = FighterMechanicalState.heatStep(
                power.heat,
                aircraft.getEnginePower(),
                aircraft.getAfterburnerVisualLevel(1f));
            float target = FighterMechanicalState.nozzleAperture(
                aircraft.getEnginePower(),
                aircraft.getAfterburnerVisualLevel(1f));
            // Moves 12% of the remaining distance per step. From 0.78 toward a target of 0.5, one
            // step gives 0.78 - 0.28 * 0.12 = 0.7464.
            power.aperture += (target - power.aperture) * 0.12f;
        }
        if (aircraft.isAfterburnerActive()) {
            power.current = FighterBurnerShape.power(aircraft.getEnginePower());
        }
        // The ambient target comes from the raw sky-layer light at the aircraft's position plus
        // three level values read at a partial of 1.
        int rawSky = aircraft.m_9236_().m_45517_(
            LightLayer.SKY, aircraft.m_20183_());
        float target = FighterBurnerShape.ambientTarget(
            aircraft.m_9236_().m_46468_(),
            rawSky,
            aircraft.m_9236_().m_46722_(1f),
            aircraft.m_9236_().m_46661_(1f));
        // The first sample snaps both ambient values to the target, so a new aircraft doesn't fade
        // in from the default 1. Later samples move by ambientStep.
        if (!power.ambientInitialized) {
            power.previousAmbient = target;
            power.ambient = target;
            power.ambientInitialized = true;
        } else {
            power.ambient = FighterBurnerShape.ambientStep(
                power.ambient, target);
        }
        return power;
    }

    public static <T extends AircraftEntity & ReferenceFlightState>
    void render(
        T aircraft,
        float partial,
        MultiBufferSource buffers,
        PoseStack pose,
        float[] center,
        float radius
    ) {
        float level = aircraft.getAfterburnerVisualLevel(partial);
        // Returns before sampling. While the plume is invisible or a shadow pass is drawing, this
        // method leaves the Power record alone, though the liner and nozzle still sample.
        if (level <= 0.00001f || JetShaderCompat.inShadowPass()) return;
        Power power = sample(aircraft);
        // Blends previous and current wet power by the partial tick, clamped to 0..1 so an
        // out-of-range partial cannot reach past either sample.
        float wet = Mth.m_14179_(
            Mth.m_14036_(partial, 0f, 1f), power.previous, power.current);
        float length = FighterBurnerShape.length(
            radius,
            aircraft.getAfterburnerVisualLength(partial),
            wet
        );
        if (length < 0.002d) return;
        // Textures are built here, after the cheap exits, so an aircraft whose plume never shows
        // triggers nothing.
        if (!texturesReady) createLightTextures();
        float alpha = FighterBurnerShape.alpha(level);
        float time = aircraft.f_19797_ + partial;
        float ambient = Mth.m_14179_(
            Mth.m_14036_(partial, 0f, 1f),
            power.previousAmbient,
            power.ambient
        );
        // Moves the origin to the nozzle centre. Every sprite is placed along negative z from
        // here, and the matching pop at the end closes it.
        pose.m_85836_();
        pose.m_252880_(center[0], center[1], center[2]);
        Camera camera = Minecraft.m_91087_()
            .f_91063_.m_109153_();
        // The camera's right and up axes are carried into the aircraft's model space through the
        // inverted vehicle normal transform, so quads built from them in this pose face the
        // camera.
        Matrix3f inverse = new Matrix3f(
            aircraft.getVehicleNormalTransform()).invert();
        Vector3f right = inverse.transform(
            new Vector3f(1f, 0f, 0f).rotate(camera.m_253121_())
        ).normalize();
        Vector3f up = inverse.transform(new Vector3f(0f, 1f, 0f)
            .rotate(camera.m_253121_())).normalize();
        Vec3 eye = camera.m_90583_();
        // Direction from the nozzle centre to the camera eye in model space. Only its z component
        // is used below.
        Vector3f sight = inverse.transform(new Vector3f(
            (float) (eye.f_82479_ - aircraft.m_20185_()),
            (float) (eye.f_82480_ - aircraft.m_20186_()),
            (float) (eye.f_82481_ - aircraft.m_20189_())
        )).sub(center[0], center[1], center[2]);
        // When the eye sits exactly on the nozzle centre, the direction falls back to +z instead
        // of normalizing a zero vector.
        if (sight.lengthSquared() > 1e-12f) sight.normalize();
        else sight.set(0f, 0f, 1f);
        // An ambient of 1 gives an argument of 1 and an ambient of 0.45 gives 0, so this term
        // grows with ambient brightness.
        float night = FighterPresentationState.unit(
            (ambient - 0.45f) / 0.55f);
        // Brightest when seen side-on: a sight.z of 0 gives 1. Looking straight down the axis
        // (sight.z of ±1) gives 0, so the floor takes over: 0.08 when night is 0 and 0.25 when it
        // is 1.
        float viewGain = Math.max(
            0.08f + 0.17f * night, 1f - sight.z * sight.z);
        VertexConsumer out = FighterCanopyPass.getDeferredBuffer(
            buffers, plumeType());
        // The reference is the full-detail slice count. Sprites may be fewer because of distance,
        // crew view or the performance setting, and are trimmed again by overall opacity.
        // densityGain then scales each remaining sprite's alpha from the two counts.
        int reference = FighterExhaustSampling.referenceSlices(
            length, radius);
        int sprites = FighterExhaustSampling.slices(
            length,
            radius,
            FighterRenderBudget.distanceSquared(aircraft),
            FighterRenderBudget.isCrewView(aircraft),
            F15CConfig.get().performanceOptimizationsEnabled
        );
        sprites = FighterExhaustSampling.limitForOpacity(
            reference,
            sprites,
            alpha * ambient * (1f + 0.25f * night)
                * viewGain * 1.23f
        );
        float density = FighterExhaustSampling.densityGain(
            reference, sprites);
        for (int sprite = 0; sprite < sprites; sprite++) {
            // Slice centres along the plume. With 4 sprites, t is 0.125, 0.375, 0.625 and 0.875,
            // so no slice sits exactly on the nozzle or the tip.
            float t = (sprite + 0.5f) / sprites;
            float fade = FighterBurnerShape.axialFade(t);
            float shock = FighterBurnerShape.shock(t, 0f);
            float pulse = 0.78f + shock * 0.45f;
            // A small 0.98 to 1.0 flicker. Adding center[0] to the phase keeps nozzles at
            // different x from flickering in step.
            float shimmer = 0.98f + 0.02f * (float) Math.sin(
                time * 0.37f + t * 25f + center[0]);
            // Product of every brightness factor, scaled to a byte and clamped to 0..255 before it
            // is shifted into the top byte.
            int a = Mth.m_14045_(
                Math.round(
                    alpha * ambient * (1f + 0.25f * night)
                        * viewGain * fade * pulse * shimmer
                        * density * 255f
                ), 0, 255
            );
            // Green is pulled down near the nozzle: throat 1 gives green 224 and throat 0 gives
            // 255. Red and blue stay at 255.
            float throat = 1f - FighterPresentationState.smooth(
                t / 0.12f);
            int green = Math.round((1f - throat * 0.12f) * 255f);
            int color = (a << 24) | 0x00ff0000 | (green << 8) | 0xff;
            // Sprites narrow by 3.5% from the first slice to the last and are scaled by nightWidth
            // of the ambient value.
            float width = radius * (1.07f - 0.035f * t)
                * FighterBurnerShape.nightWidth(ambient);
            // Slices run backward from just behind the nozzle plane. With a length of 2, t = 0.875
            // sits at z = -1.758.
            float cz = -0.008f - t * length;
            billboard(out, pose, right, up, width, cz, color);
        }
        pose.m_85849_();
    }

    public static <T extends AircraftEntity & ReferenceFlightState>
    void renderInterior(
        T aircraft,
        float partial,
        MultiBufferSource buffers,
        PoseStack pose,
        BBFaceContainer interior,
        float[] center,
        float depthBlocks
    ) {
        // Samples before checking visibility, so heat keeps tracking engine power even while the
        // liner is not drawn.
        Power power = sample(aircraft);
        float heat = Mth.m_14179_(
            Mth.m_14036_(partial, 0f, 1f),
            power.previousHeat,
            power.heat
        );
        // Reuses the plume's alpha curve, applied to the smoothed heat rather than to the
        // afterburner visual level.
        float level = FighterBurnerShape.alpha(heat);
        if (level <= 0.00001f || JetShaderCompat.inShadowPass()) return;
        if (!texturesReady) createLightTextures();

        VertexConsumer out = FighterCanopyPass.getDeferredBuffer(
            buffers, interiorType());
        // The 0.01 floor keeps the depth fraction finite when the caller passes zero or a negative
        // depth.
        float depth = Math.max(0.01f, depthBlocks);
        for (BBFace face : interior.getFaces()) {
            for (BBFace.BBVertex v : face.vertices) {
                // d is the vertex's z offset from the nozzle centre as a fraction of depth.
                float d = FighterPresentationState.unit(
                    (v.z - center[2]) / depth);
                // Hotter deeper in: d = 0 gives 0.12, d = 0.5 gives about 0.12 + 0.88 * 0.637 =
                // 0.68, and d = 1 gives 1. Green and blue also rise with d.
                float temperature = 0.12f +
                    0.88f * (float) Math.pow(d, 0.65d);
                float normalShade =
                    0.82f + 0.18f * Math.abs(v.nz);
                float intensity = temperature * normalShade;
                // Alpha is the same for every vertex in a call, at most 0.88 of full.
                int a = Math.round(level * 0.88f * 255f);
                int r = Math.round(intensity * 255f);
                int g = Math.round((
                    intensity * (0.16f + 0.30f * d)
                ) * 255f);
                int b = Math.round((
                    intensity * (0.012f + 0.055f * d)
                ) * 255f);
                int color = (a << 24) | (r << 16)
                    | (g << 8) | b;

                // A positive separation pushes the vertex out along its own normal, lifting the
                // liner off the faces it overlays. Zero or negative leaves the vertex in place.
                float separation = FighterHeatOverlay
                    .normalScale(v.nx, v.ny, v.nz);
                float x = v.x;
                float y = v.y;
                float z = v.z;
                if (separation > 0f) {
                    x += v.nx * separation;
                    y += v.ny * separation;
                    z += v.nz * separation;
                }

                Matrix3f normal =
                    pose.m_85850_().m_252943_();
                // The vertex normal multiplied by the pose's normal matrix, written out component
                // by component.
                float nx = normal.m00() * v.nx
                    + normal.m10() * v.ny
                    + normal.m20() * v.nz;
                float ny = normal.m01() * v.nx
                    + normal.m11() * v.ny
                    + normal.m21() * v.nz;
                float nz = normal.m02() * v.nx
                    + normal.m12() * v.ny
                    + normal.m22() * v.nz;
                // UV 0.5,0.5 samples the single white pixel of the runtime interior texture, so
                // the colour comes entirely from the vertex. Light is a fixed packed value rather
                // than a caller-supplied one.
                out.m_252986_(
                        pose.m_85850_().m_252922_(), x, y, z
                    )
                    .m_193479_(color)
                    .m_7421_(0.5f, 0.5f)
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_5601_(nx, ny, nz)
                    .m_5752_();
            }
        }
    }

    public static <T extends AircraftEntity & ReferenceFlightState>
    void renderNozzle(
        T aircraft,
        float partial,
        MultiBufferSource buffers,
        PoseStack pose,
        float[] center,
        float radius,
        float verticalRadius,
        float depth,
        int light
    ) {
        // Sampled before the detail check so the aperture keeps advancing even when the petals are
        // skipped, which keeps the blend continuous once they reappear.
        Power power = sample(aircraft);
        if (!FighterRenderBudget.mechanicalDetail(aircraft)) return;
        float aperture = Mth.m_14179_(
            Mth.m_14036_(partial, 0f, 1f),
            power.previousAperture,
            power.aperture
        );
        // Petals go straight to the caller's buffers with the concrete texture, bypassing
        // FighterCanopyPass routing.
        VertexConsumer out = buffers.m_6299_(
            RenderType.m_110458_(METAL));
        // Each petal is a quad. Its front edge lies on an outer ellipse and its back edge on an
        // inner ellipse scaled by the aperture.
        int petals = 16;
        for (int petal = 0; petal < petals; petal++) {
            float a = (float) (petal * Math.PI * 2d / petals);
            // Each of the 16 slots covers 22.5 degrees. b ends at 0.94 of its slot, leaving a 6%
            // gap between neighbouring petals.
            float b = (float) ((petal + 0.94d)
                * Math.PI * 2d / petals);
            int shade = petal % 2 == 0
                ? 0xFF53_585A : 0xFF36_3C40;
            float outer = 0.945f;
            // The inner ring follows the interpolated aperture. At the initial 0.78 it is 0.7098
            // of the nozzle radius, against 0.945 for the outer ring.
            float throat = aperture * 0.91f;
            float front = center[2] + 0.012f;
            // The back plane sits 0.48 of the depth behind the centre, but never closer than
            // 0.035. A depth of 0.2 gives 0.096.
            float back = center[2] + Math.max(0.035f, depth * 0.48f);
            metalVertex(out, pose,
                center[0] + (float) Math.cos(a) * radius * outer,
                center[1] + (float) Math.sin(a) * verticalRadius * outer,
                front, shade, 0f, 0f, light);
            metalVertex(out, pose,
                center[0] + (float) Math.cos(b) * radius * outer,
                center[1] + (float) Math.sin(b) * verticalRadius * outer,
                front, shade, 1f, 0f, light);
            // The inner corners are turned 0.055 radians further round, which gives the ring a
            // slight twist.
            metalVertex(out, pose,
                center[0] + (float) Math.cos(b + 0.055f) * radius * throat,
                center[1] + (float) Math.sin(b + 0.055f) * verticalRadius
                    * throat,
                back, shade, 1f, 1f, light);
            metalVertex(out, pose,
                center[0] + (float) Math.cos(a + 0.055f) * radius * throat,
                center[1] + (float) Math.sin(a + 0.055f) * verticalRadius
                    * throat,
                back, shade, 0f, 1f, light);
        }
    }

    /**
     * Emits one petal vertex with the caller's light and a normal of model-space -z passed through
     * the pose's normal matrix.
     */
    private static void metalVertex(
        VertexConsumer out,
        PoseStack pose,
        float x,
        float y,
        float z,
        int color,
        float u,
        float v,
        int light
    ) {
        Matrix3f normal = pose.m_85850_().m_252943_();
        float nx = normal.m00() * 0f
            + normal.m10() * 0f
            + normal.m20() * -1f;
        float ny = normal.m01() * 0f
            + normal.m11() * 0f
            + normal.m21() * -1f;
        float nz = normal.m02() * 0f
            + normal.m12() * 0f
            + normal.m22() * -1f;
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
            .m_193479_(color)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(light)
            .m_5601_(nx, ny, nz)
            .m_5752_();
    }

    /**
     * Adds one camera-facing quad centred on the plume axis at z. Its corners lie at ±right±up
     * scaled by width, so the quad is 2 × width across, with UVs running 0..1 over it.
     */
    private static void billboard(
        VertexConsumer out,
        PoseStack pose,
        Vector3f right,
        Vector3f up,
        float width,
        float z,
        int color
    ) {
        float rx = right.x * width;
        float ry = right.y * width;
        float rz = right.z * width;
        float ux = up.x * width;
        float uy = up.y * width;
        float uz = up.z * width;
        vertex(out, pose, -rx - ux, -ry - uy, z - rz - uz, color, 0f, 1f);
        vertex(out, pose,  rx - ux,  ry - uy, z + rz - uz, color, 1f, 1f);
        vertex(out, pose,  rx + ux,  ry + uy, z + rz + uz, color, 1f, 0f);
        vertex(out, pose, -rx + ux, -ry + uy, z - rz + uz, color, 0f, 0f);
    }

    /**
     * Builds a 96×96 radial plume sprite and a 1×1 opaque white texture, and registers them under
     * PLUME and CORE.
     */
    private static void createLightTextures() {
        int size = 96;
        NativeImage plume = new NativeImage(size, size, false);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Pixel centres are mapped to -1..1, so r is 0 at the centre, about 1 at the edge
                // midpoints and about 1.41 in the corners.
                float nx = ((x + 0.5f) / size) * 2f - 1f;
                float ny = ((y + 0.5f) / size) * 2f - 1f;
                float r = (float) Math.sqrt(nx * nx + ny * ny);
                float hot = FighterBurnerShape.volumeCore(r);
                float halo = FighterBurnerShape.volumeHalo(r);
                // Brightness is carried entirely in the colour, while alpha stays at 0xFF. The
                // halo term multiplies the whole sum.
                float density = (hot * 0.130f + halo * 0.035f) * halo;
                int red = Math.round(density * 255f);
                int green = Math.round(density
                    * Mth.m_14179_(hot, 0.64f, 0.96f) * 255f);
                int blue = Math.round(density
                    * Mth.m_14179_(hot, 0.34f, 0.98f) * 255f);
                // Red goes in the low byte and blue in the third byte, the reverse of the vertex
                // colours packed elsewhere in this class.
                plume.m_84988_(
                    x,
                    y,
                    0xFF000000 | (blue << 16)
                        | (green << 8) | red
                );
            }
        }
        NativeImage core = new NativeImage(1, 1, false);
        core.m_84988_(0, 0, 0xFFFFFFFF);
        Minecraft.m_91087_().m_91097_().m_118495_(
            PLUME,
            new DynamicTexture(plume)
        );
        Minecraft.m_91087_().m_91097_().m_118495_(
            CORE,
            new DynamicTexture(core)
        );
        // The flag is set last, so if registration throws partway, the next draw tries again.
        texturesReady = true;
    }

    /**
     * Emits one plume vertex with a model-space +y normal passed through the pose's normal matrix.
     * A fixed packed light makes it independent of the world light at the aircraft.
     */
    private static void vertex(
        VertexConsumer out,
        PoseStack pose,
        float x,
        float y,
        float z,
        int color,
        float u,
        float v
    ) {
        Matrix3f normal = pose.m_85850_().m_252943_();
        float nx = normal.m00() * 0f
            + normal.m10() * 1f
            + normal.m20() * 0f;
        float ny = normal.m01() * 0f
            + normal.m11() * 1f
            + normal.m21() * 0f;
        float nz = normal.m02() * 0f
            + normal.m12() * 1f
            + normal.m22() * 0f;
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
            .m_193479_(color)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_5601_(nx, ny, nz)
            .m_5752_();
    }
}
