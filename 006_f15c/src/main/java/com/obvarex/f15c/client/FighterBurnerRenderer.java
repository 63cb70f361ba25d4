/*
 * Draws afterburner effects for an aircraft. The plume is a stack of camera-facing translucent
 * sprites along the nozzle axis, the interior is a glowing mesh that gets hotter with depth, and a
 * ring of metal petals closes inward to follow a smoothed nozzle aperture. Per-aircraft animation
 * state sits in a weak map keyed by entity. Every render entry point calls sample first, and only
 * the first call in a game tick advances the state. Each frame then blends previous and current
 * values by tickDelta. The plume and interior textures are generated in code on first use and
 * registered under fixed ids.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterBurnerShape;
import com.obvarex.f15c.entity.FighterExhaustSampling;
import com.obvarex.f15c.entity.FighterHeatOverlay;
import com.obvarex.f15c.entity.FighterMechanicalState;
import com.obvarex.f15c.entity.FighterPresentationState;
import com.obvarex.f15c.entity.ReferenceFlightState;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Vector3f;

public final class FighterBurnerRenderer {
    private static final class_2960 PLUME = new class_2960("f15c_immersive_aircraft",
            "runtime/plume_volume");
    private static final class_2960 CORE = new class_2960("f15c_immersive_aircraft",
            "runtime/burner_interior");
    private static final class_2960 METAL = new class_2960("minecraft",
            "textures/block/white_concrete.png");
    /**
     * Becomes true once both generated textures are registered; both glow renderers check it
     * before drawing.
     */
    private static boolean texturesReady;

    /**
     * Per-aircraft animation state. Each value keeps a previous-tick copy for frame interpolation,
     * and tick starts at Integer.MIN_VALUE to mean never sampled.
     */
    private static final class Power {
        int tick = Integer.MIN_VALUE;
        float current;
        float previous;
        float ambient = 1f;
        float previousAmbient = 1f;
        float heat;
        float previousHeat;
        float aperture = 0.78f;
        float previousAperture = 0.78f;
        /**
         * Lets the first sample jump straight to the sky brightness target instead of easing down
         * from 1.
         */
        boolean ambientInitialized;
    }

    /**
     * Weak keys let an entry disappear once its aircraft is no longer referenced elsewhere, so no
     * explicit removal is needed.
     */
    private static final Map<AircraftEntity, Power> POWER = new WeakHashMap<>();

    private FighterBurnerRenderer() {
    }

    static class_1921 plumeType() {
        return FighterRenderTypes.SOFT_PLUME.apply(PLUME);
    }

    static class_1921 interiorType() {
        return FighterRenderTypes.BURNER_INTERIOR.apply(CORE);
    }

    public static float ambientBrightness(AircraftEntity aircraft) {
        Power power = POWER.get(aircraft);
        // Returns full brightness for an aircraft never sampled. The value comes from the latest
        // tick and is not interpolated.
        return power == null ? 1.0F : power.ambient;
    }

    /** Advances the per-aircraft state once per game tick, catching up on skipped ticks. */
    private static <T extends AircraftEntity & ReferenceFlightState> Power sample(T fighter) {
        Power status = POWER.computeIfAbsent(fighter, ignored -> new Power());
        // The plume, interior and nozzle renderers all call sample, and only the first call in a
        // tick advances the state.
        if (status.tick == fighter.field_6012) {
            return status;
        }
        // Runs one step per elapsed tick, at least 1 and at most 800, so an aircraft that went
        // unrendered catches up without an unbounded loop. Last sampled at tick 100 and now at
        // 105, it runs 5 steps; a first sample or a counter that went backwards runs 1.
        int advance = status.tick == Integer.MIN_VALUE ? 1
                : Math.max(1, Math.min(800, fighter.field_6012 - status.tick));
        status.tick = fighter.field_6012;
        // Snapshots are taken before stepping, so interpolation spans exactly this tick's change.
        status.previous = status.current;
        status.previousAmbient = status.ambient;
        status.previousHeat = status.heat;
        status.previousAperture = status.aperture;
        for (int step = 0; step < advance; step++) {
            status.heat = FighterMechanicalState.heatStep(status.heat, fighter.getEnginePower(),
                    fighter.getAfterburnerVisualLevel(1.0f));
            float targetAperture = FighterMechanicalState.nozzleAperture(
                    fighter.getEnginePower(), fighter.getAfterburnerVisualLevel(1.0f));
            // Each step closes 12% of the remaining gap toward the target aperture.
            status.aperture += (targetAperture - status.aperture) * 0.12f;
        }
        // current keeps its last value while the afterburner is off, which is why the plume length
        // can still use it.
        if (fighter.isAfterburnerActive()) {
            status.current = FighterBurnerShape.power(fighter.getEnginePower());
        }
        // The ambient target combines the sky light at the aircraft's block with three more world
        // readings. After the first sample, ambientStep approaches it gradually.
        int rawSky = fighter.method_37908().method_8314(class_1944.field_9284,
                fighter.method_24515());
        float target = FighterBurnerShape.ambientTarget(fighter.method_37908().method_8532(), rawSky,
                fighter.method_37908().method_8430(1f), fighter.method_37908().method_8478(1f));
        if (!status.ambientInitialized) {
            status.previousAmbient = target;
            status.ambient = target;
            status.ambientInitialized = true;
        } else {
            status.ambient = FighterBurnerShape.ambientStep(status.ambient, target);
        }
        return status;
    }

    public static <T extends AircraftEntity & ReferenceFlightState> void render(T fighter,
            float tickDelta, class_4597 consumers, class_4587 matrices, float[] nozzle,
            float sourceWidthBlocks) {
        float power = fighter.getAfterburnerVisualLevel(tickDelta);
        // Returns before sample, so these frames do not advance state; the catch-up loop covers
        // the gap later.
        if (power <= 1.0e-5f || JetShaderCompat.inShadowPass()) {
            return;
        }
        Power status = sample(fighter);
        // Burner power blended between the last two ticks by the clamped frame fraction.
        float wet = class_3532.method_16439(class_3532.method_15363(tickDelta, 0f, 1f), status.previous,
                status.current);
        float lengthBlocks = FighterBurnerShape.length(sourceWidthBlocks,
                fighter.getAfterburnerVisualLength(tickDelta), wet);
        // Plumes shorter than 0.002 blocks are not drawn.
        if (lengthBlocks < 0.002) {
            return;
        }
        // Textures are generated on the first frame that actually draws a plume or interior.
        if (!texturesReady) {
            createLightTextures();
        }

        float finalAlpha = FighterBurnerShape.alpha(power);
        float age = fighter.field_6012 + tickDelta;
        float ambientBrightness = class_3532.method_16439(
                class_3532.method_15363(tickDelta, 0.0f, 1.0f), status.previousAmbient,
                status.ambient);
        class_4587 local = matrices;
        // local is the same stack as matrices, not a copy. The push here is paired with the pop at
        // the end, and the translation puts the origin at the nozzle exit.
        local.method_22903();
        local.method_46416(nozzle[0], nozzle[1], nozzle[2]);
        // The inverse normal transform carries world-space directions into the aircraft's local
        // frame, where the plume runs along -z.
        Matrix3f worldToLocal = new Matrix3f(fighter.getVehicleNormalTransform()).invert();
        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // Camera-facing axes expressed in the aircraft's local frame
        Vector3f right = worldToLocal.transform(new Vector3f(1, 0, 0).rotate(camera.method_23767()))
                .normalize();
        Vector3f up = worldToLocal.transform(new Vector3f(0, 1, 0).rotate(camera.method_23767()))
                .normalize();
        class_243 eye = camera.method_19326();
        // Camera position relative to the nozzle in local space, normalized. A camera exactly at
        // the nozzle falls back to +z to avoid normalizing a zero vector.
        Vector3f localEye = worldToLocal.transform(new Vector3f(
                (float) (eye.field_1352 - fighter.method_23317()),
                (float) (eye.field_1351 - fighter.method_23318()),
                (float) (eye.field_1350 - fighter.method_23321())))
                .sub(nozzle[0], nozzle[1], nozzle[2]);
        if (localEye.lengthSquared() > 1e-12f) {
            localEye.normalize();
        } else {
            localEye.set(0, 0, 1);
        }
        float midnight = FighterPresentationState.unit((ambientBrightness - 0.45f) / 0.55f);
        // Dim the stacked sprites when looking straight down the plume axis
        float viewGain = Math.max(0.08f + 0.17f * midnight, 1.0f - localEye.z * localEye.z);
        class_4588 buffer = FighterCanopyPass.getDeferredBuffer(consumers, plumeType());
        // requestedSlices is the full-quality count. slices can be lower because of distance, crew
        // view and the performance setting, and can be cut again when the combined opacity is low.
        // densityGain of the two counts then scales every slice's alpha.
        int requestedSlices = FighterExhaustSampling.referenceSlices(lengthBlocks, sourceWidthBlocks);
        int slices = FighterExhaustSampling.slices(lengthBlocks,
                sourceWidthBlocks, FighterRenderBudget.distanceSquared(fighter),
                FighterRenderBudget.isCrewView(fighter),
                F15CConfig.get().performanceOptimizationsEnabled);
        slices = FighterExhaustSampling.limitForOpacity(requestedSlices, slices,
                finalAlpha * ambientBrightness * (1.0f + 0.25f * midnight) * viewGain * 1.23f);
        float visibleDensity = FighterExhaustSampling.densityGain(requestedSlices, slices);
        for (int index = 0; index < slices; index++) {
            // Slices are centred at (i + 0.5) / slices, so four slices sit at 0.125, 0.375, 0.625
            // and 0.875, never exactly at the exit or the tip.
            float t = (index + 0.5F) / slices;
            float axial = FighterBurnerShape.axialFade(t);
            float shock = FighterBurnerShape.shock(t, 0f);
            float cellular = 0.78f + shock * 0.45f;
            float turbulence = 0.98f + 0.02f * (float) Math
                    .sin(age * 0.37f + t * 25.0f + nozzle[0]);
            // Multiplies the overall gains by per-slice fades and a ±2% flicker that depends on
            // time, t and the nozzle's x offset, so separate nozzles flicker differently. The
            // result is clamped to 0..255.
            int alpha = class_3532
                    .method_15340(Math.round(
                            finalAlpha * ambientBrightness * (1.0f + 0.25f * midnight) * viewGain
                                    * axial * cellular * turbulence *
                                    visibleDensity * 255.0f),
                            0, 255);
            float core = 1.0F - FighterPresentationState.smooth(t / 0.12f);
            // Packed ARGB with red and blue at full; green drops by up to 12% as core rises toward
            // 1.
            int color = alpha << 24 | 255 << 16 | Math.round((1.0F - core * 0.12F) * 255.0f) << 8
                    | 255;
            // billboard treats this as a half-width, so each quad spans twice this value; it
            // tapers 3.5% from exit to tip and is scaled by nightWidth.
            float width = sourceWidthBlocks * (1.07f - 0.035f * t)
                    * FighterBurnerShape.nightWidth(ambientBrightness);
            // Slices start 0.008 behind the exit and advance along -z by t times the plume length.
            float z = -0.008f - t * lengthBlocks;
            billboard(buffer, local, right, up, width, z, color);
        }
        local.method_22909();
    }

    public static <T extends AircraftEntity & ReferenceFlightState> void renderInterior(T fighter,
            float tickDelta, class_4597 consumers, class_4587 matrices, BBFaceContainer faces,
            float[] nozzle, float depthBlocks) {
        // sample runs before the alpha check, so heat keeps stepping even while the glow is
        // invisible.
        Power status = sample(fighter);

        float heat = class_3532.method_16439(class_3532.method_15363(tickDelta, 0f, 1f),
                status.previousHeat, status.heat);
        float alpha = FighterBurnerShape.alpha(heat);
        if (alpha <= 1.0e-5f || JetShaderCompat.inShadowPass()) {
            return;
        }
        if (!texturesReady) {
            createLightTextures();
        }
        class_4588 buffer = FighterCanopyPass.getDeferredBuffer(consumers, interiorType());
        // Depth is the vertex's z offset from the nozzle as a fraction of depthBlocks. The floor
        // of 0.01 avoids division by zero.
        float denominator = Math.max(0.01f, depthBlocks);
        for (BBFace face : faces.getFaces()) {
            for (BBFace.BBVertex vertex : face.vertices) {
                // Glow gets hotter deeper inside the nozzle
                float depth = FighterPresentationState.unit((vertex.z - nozzle[2]) / denominator);
                // Rises from 0.12 at depth 0 to 1 at depth 1, and the 0.65 exponent lifts the
                // middle: depth 0.5 gives 0.12 + 0.88 × 0.637 ≈ 0.68.
                float temperature = 0.12f + 0.88f * (float) Math.pow(depth, 0.65);
                float facing = 0.82f + 0.18f * Math.abs(vertex.nz);
                float brightness = temperature * facing;
                int vertexAlpha = Math.round(alpha * 0.88f * 255.0f);
                int red = Math.round(brightness * 255.0f);
                // Green and blue grow with depth, moving the color from red at the mouth (green
                // 0.16) toward orange inside (green 0.46).
                int green = Math.round(brightness * (0.16f + 0.30f * depth) * 255.0f);
                int blue = Math.round(brightness * (0.012f + 0.055f * depth) * 255.0f);
                int color = vertexAlpha << 24 | red << 16 | green << 8 | blue;
                float separation = FighterHeatOverlay.normalScale(vertex.nx, vertex.ny, vertex.nz);
                float vx = vertex.x;
                float vy = vertex.y;
                float vz = vertex.z;
                // Vertices are pushed outward along their normal only when normalScale is
                // positive; otherwise they stay on the surface.
                if (separation > 0.0f) {
                    vx += vertex.nx * separation;
                    vy += vertex.ny * separation;
                    vz += vertex.nz * separation;
                }
                Matrix3f normalMatrix = matrices.method_23760().method_23762();
                // Each component is a row of the normal matrix dotted with the normal, which
                // equals normalMatrix times the normal.
                float transformedNormalX = normalMatrix.m00() * vertex.nx
                        + normalMatrix.m10() * vertex.ny + normalMatrix.m20() * vertex.nz;
                float transformedNormalY = normalMatrix.m01() * vertex.nx
                        + normalMatrix.m11() * vertex.ny + normalMatrix.m21() * vertex.nz;
                float transformedNormalZ = normalMatrix.m02() * vertex.nx
                        + normalMatrix.m12() * vertex.ny + normalMatrix.m22() * vertex.nz;
                // UV 0.5, 0.5 samples the single white pixel of the interior texture, so the
                // vertex color alone sets the glow.
                buffer.method_22918(matrices.method_23760().method_23761(), vx, vy, vz)
                        .method_39415(color).method_22913(0.5f, 0.5f)
                        .method_22922(class_4608.field_21444).method_22916(15728880)
                        .method_22914(transformedNormalX, transformedNormalY,
                                transformedNormalZ)
                        .method_1344();
            }
        }

    }

    public static <T extends AircraftEntity & ReferenceFlightState> void renderNozzle(T fighter,
            float tickDelta, class_4597 consumers, class_4587 matrices, float[] nozzle,
            float aftRadius, float verticalRadius, float convergenceDepth, int lightmap) {
        // sample runs even when mechanical detail is off, so the aperture is current when detail
        // returns.
        Power status = sample(fighter);

        if (!FighterRenderBudget.mechanicalDetail(fighter)) {
            return;
        }
        float aperture = class_3532.method_16439(class_3532.method_15363(tickDelta, 0f, 1f),
                status.previousAperture, status.aperture);
        class_4588 buffer = consumers.getBuffer(class_1921.method_23578(METAL));
        int segments = 16;
        // Each petal is a quad from the fixed exit ring inward to the moving throat ring
        for (int index = 0; index < segments; index++) {
            // Sixteen petals, each spanning 94% of its 22.5° sector, leave small gaps. The inner
            // edge is rotated a further 0.055 rad.
            float phaseA = (float) (index * Math.PI * 2.0 / segments);
            float phaseB = (float) ((index + 0.94) * Math.PI * 2.0 / segments);
            // Neighbouring petals alternate between two grey shades.
            int color = (index & 1) == 0 ? 0xFF53585A : 0xFF363C40;
            // The exit ring sits at 94.5% of the elliptical radii and the throat at 91% of the
            // interpolated aperture; aperture 0.78 gives about 0.71.
            float exitRadius = 0.945f, throatRadius = aperture * 0.91f;
            float frontZ = nozzle[2] + 0.012f;
            // The throat lies on +z, opposite the plume, at least 0.035 in and otherwise at 48% of
            // the convergence depth.
            float throatZ = nozzle[2] + Math.max(0.035f, convergenceDepth * 0.48f);
            metalVertex(buffer, matrices, nozzle[0] + (float) Math.cos(phaseA) * aftRadius * exitRadius,
                    nozzle[1] + (float) Math.sin(phaseA) * verticalRadius * exitRadius, frontZ,
                    color, 0f, 0f, lightmap);
            metalVertex(buffer, matrices, nozzle[0] + (float) Math.cos(phaseB) * aftRadius * exitRadius,
                    nozzle[1] + (float) Math.sin(phaseB) * verticalRadius * exitRadius, frontZ,
                    color, 1f, 0f, lightmap);
            metalVertex(buffer, matrices, nozzle[0] + (float) Math.cos(phaseB + 0.055f) * aftRadius * throatRadius,
                    nozzle[1] + (float) Math.sin(phaseB + 0.055f) * verticalRadius * throatRadius, throatZ,
                    color, 1f, 1f, lightmap);
            metalVertex(buffer, matrices, nozzle[0] + (float) Math.cos(phaseA + 0.055f) * aftRadius * throatRadius,
                    nozzle[1] + (float) Math.sin(phaseA + 0.055f) * verticalRadius * throatRadius, throatZ,
                    color, 0f, 1f, lightmap);
        }
    }

    private static void metalVertex(class_4588 buffer, class_4587 matrices, float x, float y, float z,
            int color, float u, float v, int lightmap) {
        Matrix3f normalMatrix = matrices.method_23760().method_23762();
        // Every petal uses a fixed -z normal passed through the normal matrix.
        float nx = normalMatrix.m00() * 0 + normalMatrix.m10() * 0 + normalMatrix.m20() * -1;
        float ny = normalMatrix.m01() * 0 + normalMatrix.m11() * 0 + normalMatrix.m21() * -1;
        float nz = normalMatrix.m02() * 0 + normalMatrix.m12() * 0 + normalMatrix.m22() * -1;
        buffer.method_22918(matrices.method_23760().method_23761(), x, y, z).method_39415(color)
                .method_22913(u, v).method_22922(class_4608.field_21444)
                .method_22916(lightmap).method_22914(nx, ny, nz).method_1344();
    }

    private static void billboard(class_4588 buffer, class_4587 matrices, Vector3f right,
            Vector3f up, float halfWidth, float centerZ, int color) {
        // Quad centred on (0, 0, centerZ) in the camera-facing plane, with corners at ±right ±up
        // times halfWidth. The UVs cover the whole texture.
        float rx = right.x * halfWidth, ry = right.y * halfWidth, rz = right.z * halfWidth;
        float ux = up.x * halfWidth, uy = up.y * halfWidth, uz = up.z * halfWidth;
        vertex(buffer, matrices, -rx - ux, -ry - uy, centerZ - rz - uz, color, 0, 1);
        vertex(buffer, matrices, rx - ux, ry - uy, centerZ + rz - uz, color, 1, 1);
        vertex(buffer, matrices, rx + ux, ry + uy, centerZ + rz + uz, color, 1, 0);
        vertex(buffer, matrices, -rx + ux, -ry + uy, centerZ - rz + uz, color, 0, 0);
    }

    private static void createLightTextures() {
        // Each pixel of the 96×96 plume texture maps into the square [-1, 1]. Its distance from
        // the centre drives the core and halo profiles, and energy combines the two.
        int size = 96;
        class_1011 plume = new class_1011(size, size, false);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                float dx = (x + 0.5f) / size * 2 - 1, dy = (y + 0.5f) / size * 2 - 1;
                float radius = (float) Math.sqrt(dx * dx + dy * dy);
                float hot = FighterBurnerShape.volumeCore(radius);
                float body = FighterBurnerShape.volumeHalo(radius);
                float energy = (0.13f * hot + 0.035f * body) * body;
                int red = Math.round(energy * 255f);
                // Green and blue move toward near-white as hot rises, so the centre is whiter than
                // the red-tinted edge.
                int green = Math.round(energy * class_3532.method_16439(hot, 0.64f, 0.96f) * 255f);
                int blue = Math.round(energy * class_3532.method_16439(hot, 0.34f, 0.98f) * 255f);
                // Native image pixels are packed as ABGR
                plume.method_4305(x, y, 0xFF000000 | blue << 16 | green << 8 | red);
            }
        }
        // A 1×1 opaque white texture for the interior, so its vertex colors show unchanged.
        class_1011 interior = new class_1011(1, 1, false);
        interior.method_4305(0, 0, 0xFFFFFFFF);
        // After both textures are registered, texturesReady stays true and later frames skip
        // generation.
        class_310.method_1551().method_1531().method_4616(PLUME, new class_1043(plume));
        class_310.method_1551().method_1531().method_4616(CORE, new class_1043(interior));
        texturesReady = true;
    }

    private static void vertex(class_4588 buffer, class_4587 matrices, float x, float y, float z,
            int color, float u, float v) {
        Matrix3f normalMatrix = matrices.method_23760().method_23762();
        // Sprite vertices share a fixed +y normal passed through the normal matrix.
        float nx = normalMatrix.m00() * 0 + normalMatrix.m10() * 1 + normalMatrix.m20() * 0;
        float ny = normalMatrix.m01() * 0 + normalMatrix.m11() * 1 + normalMatrix.m21() * 0;
        float nz = normalMatrix.m02() * 0 + normalMatrix.m12() * 1 + normalMatrix.m22() * 0;
        buffer.method_22918(matrices.method_23760().method_23761(), x, y, z).method_39415(color)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444).method_22916(15728880).method_22914(nx, ny, nz)
                .method_1344();
    }
}
