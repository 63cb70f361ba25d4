/*
 * Writes face containers straight into vertex consumers inside a per-thread render scope, counting
 * faces and vertices as it goes. begin pushes a scope word onto a thread-local stack and end pops
 * it. render and renderBatch act only while a scope is open, and read the top word to pick the
 * FighterMeshLod level and whether opaque textures may be grouped into runs. emit walks the chosen
 * faces and resolves a buffer per face or per run of same-texture faces. It then transforms
 * positions and normals with the pose matrices and writes four vertices per face into static
 * counters that resetStats zeroes.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterVertexMath;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Direct face emitter for aircraft meshes, scoped per thread.
 */
public final class FighterFastFaces {
    /**
     * Scope word layout: the low two bits hold the mesh level, and OPAQUE_PASS and MATERIAL_PASS
     * are flag bits above them. For example, level 1 with both flags gives 1 | 4 | 8 = 13, and 13
     * & LEVEL_MASK gives back 1.
     */
    private static final int LEVEL_MASK = 3;
    private static final int OPAQUE_PASS = 4;
    private static final int MATERIAL_PASS = 8;
    /**
     * Stack of scope words for each thread; its size is the nesting depth and its top word governs
     * rendering.
     */
    private static final ThreadLocal<ArrayDeque<Integer>> LEVELS =
            ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Two reusable vectors per thread, position then normal, overwritten by every transform in
     * emit; emit copies their components into locals before the next transform.
     */
    private static final ThreadLocal<Vector3f[]> SCRATCH =
            ThreadLocal.withInitial(() -> new Vector3f[]{new Vector3f(), new Vector3f()});
    /**
     * Caches per buffer-source class whether one consumer may be held across a run: true for the
     * nested class_4598 type or any class name FighterOpaqueRuns.source accepts.
     */
    private static final ClassValue<Boolean> SAFE_SOURCES = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return type == class_4597.class_4598.class || FighterOpaqueRuns.source(type.getName());
        }
    };
    /**
     * Static totals shared by every thread and zeroed only by resetStats; the opaque ones grow
     * only while material diagnostics are on and material resolution applies.
     */
    private static long faces;
    private static long vertices;
    private static long opaqueFaces;
    private static long opaqueRuns;
    private static long opaqueBufferAcquisitions;
    private static long opaqueMaterialResolutions;
    private static boolean materialDiagnostics;

    private FighterFastFaces() {
    }

    public static void begin(AircraftEntity entity) {
        ArrayDeque<Integer> stack = LEVELS.get();
        int level = FighterRenderBudget.meshLevel(entity);
        // Only the outermost scope receives the material and run flags, so a nested begin pushes
        // just its mesh level and nested renders use per-face buffers. The flags also need the
        // performance option on at begin time, and the run flag needs FighterOpaquePass to allow
        // it.
        if (stack.isEmpty() && F15CConfig.get().performanceOptimizationsEnabled) {
            level |= MATERIAL_PASS;
            if (FighterOpaquePass.permitsRuns()) level |= OPAQUE_PASS;
        }
        stack.push(level);
    }

    public static void end() {
        ArrayDeque<Integer> stack = LEVELS.get();
        if (!stack.isEmpty()) stack.pop();
        // Removing the thread-local once the last scope closes leaves no deque on the thread; an
        // extra end on an empty stack is ignored.
        if (stack.isEmpty()) LEVELS.remove();
    }

    public static long renderedFaces() {
        return faces;
    }

    public static long renderedVertices() {
        return vertices;
    }

    /**
     * Enables counting of opaque material runs, faces and buffer acquisitions.
     */
    public static void setMaterialDiagnostics(boolean enabled) {
        materialDiagnostics = enabled;
    }

    public static long opaqueFaces() {
        return opaqueFaces;
    }

    public static long opaqueRuns() {
        return opaqueRuns;
    }

    public static long opaqueBufferAcquisitions() {
        return opaqueBufferAcquisitions;
    }

    public static long opaqueMaterialResolutions() {
        return opaqueMaterialResolutions;
    }

    public static void resetStats() {
        opaqueMaterialResolutions = 0L;
        opaqueBufferAcquisitions = 0L;
        opaqueRuns = 0L;
        opaqueFaces = 0L;
        vertices = 0L;
        faces = 0L;
    }

    /**
     * Per-thread nesting depth of render scopes.
     */
    public static int scopeDepth() {
        // LEVELS.get installs an empty deque on a thread that has none, and it stays there until
        // an end call removes it.
        return LEVELS.get().size();
    }

    /**
     * Render one BlockBench face container without copying its faces.
     *
     * <p>Returns false, leaving rendering to the caller, when no scope is open,
     * optimizations are disabled or a colour component is outside the unit range.
     */
    public static boolean render(BBFaceContainer object, class_4587 pose,
                                 class_4597 buffers, int light,
                                 float red, float green, float blue, float alpha,
                                 BBModelRenderer.VertexConsumerProvider provider) {
        ArrayDeque<Integer> stack = LEVELS.get();
        if (stack.isEmpty() || !F15CConfig.get().performanceOptimizationsEnabled
                || !FighterVertexMath.unit(red) || !FighterVertexMath.unit(green)
                || !FighterVertexMath.unit(blue) || !FighterVertexMath.unit(alpha)) return false;
        Matrix4f matrix = pose.method_23760().method_23761();
        Matrix3f normalMatrix = pose.method_23760().method_23762();
        Vector3f[] scratch = SCRATCH.get();
        Vector3f position = scratch[0];
        Vector3f normal = scratch[1];
        // Both flags are checked against this call's alpha and buffer source, so any alpha below 1
        // turns off material resolution and runs even in the outermost scope.
        int scope = stack.peek();
        emit(object, matrix, normalMatrix, position, normal, buffers, light,
                red, green, blue, alpha, scope & LEVEL_MASK, provider,
                permitsMaterials(scope, alpha),
                permitsRuns(scope, buffers, alpha));
        return true;
    }

    static boolean renderBatch(List<? extends BBFaceContainer> objects, class_4587 pose,
                               class_4597 buffers, int light,
                               float red, float green, float blue, float alpha,
                               ModelPartRenderHandler<?> handler) {
        ArrayDeque<Integer> stack = LEVELS.get();
        if (stack.isEmpty() || !F15CConfig.get().performanceOptimizationsEnabled
                || !FighterVertexMath.unit(red) || !FighterVertexMath.unit(green)
                || !FighterVertexMath.unit(blue) || !FighterVertexMath.unit(alpha)) return false;
        Matrix4f matrix = pose.method_23760().method_23761();
        Matrix3f normalMatrix = pose.method_23760().method_23762();
        Vector3f[] scratch = SCRATCH.get();
        int scope = stack.peek();
        int level = scope & LEVEL_MASK;
        // Permissions are computed once for the batch because scope, buffer source and alpha are
        // the same for every object.
        boolean canUseRuns = permitsRuns(scope, buffers, alpha);
        boolean canResolve = permitsMaterials(scope, alpha);
        for (BBFaceContainer object : objects) {
            // The handler is asked for a provider per object, so each object may get a different
            // one; with no handler BBModelRenderer's default provider is used.
            BBModelRenderer.VertexConsumerProvider provider = handler == null
                    ? BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER
                    : handler.getVertexConsumerProvider();
            emit(object, matrix, normalMatrix, scratch[0], scratch[1], buffers,
                    light, red, green, blue, alpha, level, provider,
                    canResolve, canUseRuns);
        }
        return true;
    }

    /**
     * Runs need the outermost-scope flag, fully opaque colour and a buffer source whose class
     * SAFE_SOURCES accepts.
     */
    private static boolean permitsRuns(int scope, class_4597 buffers, float alpha) {
        return (scope & OPAQUE_PASS) != 0 && alpha == 1.0f
                && SAFE_SOURCES.get(buffers.getClass());
    }

    private static boolean permitsMaterials(int scope, float alpha) {
        return (scope & MATERIAL_PASS) != 0 && alpha == 1.0f;
    }

    /**
     * Emits one container's faces at the given mesh level. Without material resolution every face
     * asks the provider for its own buffer. With it, consecutive faces sharing a texture object
     * form a run whose opaque render type is resolved once.
     */
    private static void emit(BBFaceContainer object, Matrix4f matrix,
                             Matrix3f normalMatrix, Vector3f position,
                             Vector3f normal, class_4597 buffers,
                             int light, float red, float green, float blue,
                             float alpha, int level,
                             BBModelRenderer.VertexConsumerProvider provider,
                             boolean canResolve, boolean canUseRuns) {
        // Resolution applies only to a FighterMaterialProvider that accepts this owner; any other
        // provider stays on the per-face path.
        FighterMaterialProvider material = canResolve
                && provider instanceof FighterMaterialProvider known && known.canUseOwner(object)
                ? known : null;
        class_2960 previousTexture = null;
        class_1921 previousType = null;
        class_4588 out = null;
        boolean countMaterial = material != null && materialDiagnostics;
        int meshFaces = 0;
        int runFaces = 0;
        int runs = 0;
        int acquisitions = 0;
        for (BBFace face : FighterMeshLod.faces(object, level)) {
            if (material == null) {
                out = provider.getBuffer(buffers, object, face);
            } else {
                class_2960 texture = face.texture.location;
                // Textures are compared by reference, so equal locations held in different objects
                // still start a new run.
                boolean newRun = texture != previousTexture;
                if (newRun) {
                    previousTexture = texture;
                    // A non-opaque texture leaves previousType null, which sends its faces to the
                    // provider and turns off vertex reuse below.
                    previousType = material.isOpaque(texture) ? material.opaqueType(object, texture) : null;
                    if (countMaterial && previousType != null) runs++;
                }
                if (previousType != null) {
                    // With retention allowed, the consumer fetched at the run's first face is
                    // reused; otherwise a buffer is fetched for every face. Example: three faces
                    // on one opaque texture fetch once with runs and three times without.
                    if (FighterOpaqueRuns.acquireConsumer(canUseRuns, newRun)) {
                        out = buffers.getBuffer(previousType);
                        if (countMaterial) acquisitions++;
                    }
                    if (countMaterial) runFaces++;
                } else {
                    out = provider.getBuffer(buffers, object, face);
                }
            }
            BBFace.BBVertex previous = null;
            float px = 0.0f, py = 0.0f, pz = 0.0f;
            float nx = 0.0f, ny = 0.0f, nz = 0.0f;
            for (int i = 0; i < 4; i++) {
                BBFace.BBVertex v = face.vertices[i];
                // Inside an opaque run, a vertex object identical to the one just written keeps
                // the previous transformed position; merged triangles repeat their last vertex, so
                // the fourth write reuses the third.
                if (previousType == null || v != previous) {
                    matrix.transformPosition(v.x, v.y, v.z, position);
                    px = position.x;
                    py = position.y;
                    pz = position.z;
                }
                // The normal transform is likewise skipped inside a run when this vertex's normal
                // matches the previous vertex's.
                if (previousType == null || previous == null || !sameNormal(previous, v)) {
                    normalMatrix.transform(v.nx, v.ny, v.nz, normal);
                    nx = normal.x;
                    ny = normal.y;
                    nz = normal.z;
                }
                previous = v;
                out.method_23919(px, py, pz, red, green, blue, alpha,
                        v.u, v.v, class_4608.field_21444, light, nx, ny, nz);
            }
            meshFaces++;
        }
        faces += meshFaces;
        // Vertex totals assume exactly four writes per face, matching the loop above.
        vertices += (long) meshFaces * 4L;
        if (countMaterial) {
            opaqueFaces += runFaces;
            opaqueRuns += runs;
            opaqueBufferAcquisitions += acquisitions;
            // Each counted run resolves its render type once, so resolutions always equal runs.
            opaqueMaterialResolutions += runs;
        }
    }

    /**
     * Identity short-circuits the component comparison.
     */
    private static boolean sameNormal(BBFace.BBVertex a, BBFace.BBVertex b) {
        return a == b || FighterVertexMath.sameComponents(
                a.nx, a.ny, a.nz, b.nx, b.ny, b.nz);
    }
}
