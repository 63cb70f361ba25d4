/*
 * Writes a mesh's quad faces straight into vertex consumers, but only inside a scope opened by
 * begin and closed by end on the same thread. begin pushes a scope word: the mesh level sits in
 * the low bits, and on the outermost scope only, flags allow material resolution and opaque runs.
 * render and renderBatch read the top word and return false when there is no scope or the tint
 * fails the checks, so the caller falls back to its normal path. emit picks the faces for the
 * level, groups consecutive opaque faces sharing a texture into runs, transforms each vertex with
 * the pose matrices and adds to static counters that resetStats clears.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterVertexMath;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;

import java.util.ArrayDeque;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class FighterFastFaces {

  /**
   * The mesh level lives in bits 0–1 and the pass flags in bits 2 and 3, so a level read back
   * through this mask is only exact when it fits in 0..3.
   */
  private static final int LEVEL_MASK = 3;
  private static final int OPAQUE_PASS = 4;
  private static final int MATERIAL_PASS = 8;

  /**
   * Per-thread stack of scope words. Nested begin calls push and end pops, and only the top word
   * is ever read.
   */
  private static final ThreadLocal<ArrayDeque<Integer>> LEVELS =
      ThreadLocal.withInitial(ArrayDeque::new);
  /**
   * Two vectors per thread, reused as the output of the position and normal transforms so that no
   * vertex allocates. emit overwrites them on every vertex.
   */
  private static final ThreadLocal<Vector3f[]> SCRATCH =
      ThreadLocal.withInitial(() -> new Vector3f[] {new Vector3f(), new Vector3f()});
  /**
   * Caches, once per buffer-source class, whether faces in a run may share one consumer. The exact
   * BufferSource class always qualifies, and other classes are accepted when
   * FighterOpaqueRuns.source accepts their name.
   */
  private static final ClassValue<Boolean> SAFE_SOURCES =
      new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
          return type == MultiBufferSource.BufferSource.class
              || FighterOpaqueRuns.source(type.getName());
        }
      };
  /**
   * Plain static counters with no synchronization. Every emit adds to them, and only resetStats
   * sets them back to zero.
   */
  private static long faces;
  private static long vertices;
  private static long opaqueFaces;
  private static long opaqueRuns;
  private static long opaqueBufferAcquisitions;
  private static long opaqueMaterialResolutions;
  /**
   * When false, emit skips the four opaque-run counters, although faces and vertices are still
   * counted.
   */
  private static boolean materialDiagnostics;

  private FighterFastFaces() {}

  /**
   * Example: meshLevel 2 on an empty stack, with optimizations on and runs permitted, pushes 2|8|4
   * = 14. A nested begin pushes only its level, so inner scopes never resolve materials or build
   * runs.
   */
  public static void begin(AircraftEntity entity) {
    var stack = LEVELS.get();
    int level = FighterRenderBudget.meshLevel(entity);
    if (stack.isEmpty() && F15CConfig.get().performanceOptimizationsEnabled) {
      level |= MATERIAL_PASS;
      if (FighterOpaquePass.permitsRuns()) {
        level |= OPAQUE_PASS;
      }
    }
    stack.push(level);
  }

  /**
   * An end without a matching begin is ignored. Once the stack is empty the ThreadLocal is
   * removed, and the next get creates a fresh deque.
   */
  public static void end() {
    var stack = LEVELS.get();
    if (!stack.isEmpty()) {
      stack.pop();
    }
    if (stack.isEmpty()) {
      LEVELS.remove();
    }
  }

  public static long renderedFaces() {
    return faces;
  }

  public static long renderedVertices() {
    return vertices;
  }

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

  /**
   * Leaves materialDiagnostics unchanged.
   */
  public static void resetStats() {
    opaqueMaterialResolutions = 0;
    opaqueBufferAcquisitions = 0;
    opaqueRuns = 0;
    opaqueFaces = 0;
    vertices = 0;
    faces = 0;
  }

  public static int scopeDepth() {
    return LEVELS.get().size();
  }

  /**
   * Returns true only after the object's faces have been emitted. On false nothing was written,
   * and the caller must render the object itself.
   */
  public static boolean render(
      BBFaceContainer object,
      PoseStack pose,
      MultiBufferSource buffers,
      int light,
      float red,
      float green,
      float blue,
      float alpha,
      BBModelRenderer.VertexConsumerProvider provider) {
    var stack = LEVELS.get();
    if (stack.isEmpty()
        || !F15CConfig.get().performanceOptimizationsEnabled
        || !FighterVertexMath.unit(red)
        || !FighterVertexMath.unit(green)
        || !FighterVertexMath.unit(blue)
        || !FighterVertexMath.unit(alpha)) {
      return false;
    }
    // Takes the position and normal matrices from the top pose entry. They are read once and used
    // for every face of the object.
    var matrix = pose.m_85850_().m_252922_();
    var normalMatrix = pose.m_85850_().m_252943_();
    var scratch = SCRATCH.get();
    int scope = stack.peek();
    emit(
        object,
        matrix,
        normalMatrix,
        scratch[0],
        scratch[1],
        buffers,
        light,
        red,
        green,
        blue,
        alpha,
        scope & LEVEL_MASK,
        provider,
        permitsMaterials(scope, alpha),
        permitsRuns(scope, buffers, alpha));
    return true;
  }

  /**
   * Same checks as render, but the scope word, level and both permissions are worked out once for
   * the whole list. Only the provider is looked up per object, from the handler, or the default
   * provider when the handler is null.
   */
  static boolean renderBatch(
      List<? extends BBFaceContainer> objects,
      PoseStack pose,
      MultiBufferSource buffers,
      int light,
      float red,
      float green,
      float blue,
      float alpha,
      ModelPartRenderHandler<?> handler) {
    var stack = LEVELS.get();
    if (stack.isEmpty()
        || !F15CConfig.get().performanceOptimizationsEnabled
        || !FighterVertexMath.unit(red)
        || !FighterVertexMath.unit(green)
        || !FighterVertexMath.unit(blue)
        || !FighterVertexMath.unit(alpha)) {
      return false;
    }
    var matrix = pose.m_85850_().m_252922_();
    var normalMatrix = pose.m_85850_().m_252943_();
    var scratch = SCRATCH.get();
    int scope = stack.peek();
    int level = scope & LEVEL_MASK;
    boolean canUseRuns = permitsRuns(scope, buffers, alpha);
    boolean canResolve = permitsMaterials(scope, alpha);
    for (var object : objects) {
      var provider =
          handler == null
              ? BBModelRenderer.DEFAULT_VERTEX_CONSUMER_PROVIDER
              : handler.getVertexConsumerProvider();
      emit(
          object,
          matrix,
          normalMatrix,
          scratch[0],
          scratch[1],
          buffers,
          light,
          red,
          green,
          blue,
          alpha,
          level,
          provider,
          canResolve,
          canUseRuns);
    }
    return true;
  }

  /**
   * Runs need the opaque flag, an alpha of exactly 1.0 and a buffer-source class that SAFE_SOURCES
   * accepts.
   */
  private static boolean permitsRuns(int scope, MultiBufferSource buffers, float alpha) {
    return (scope & OPAQUE_PASS) != 0
        && alpha == 1.0F
        && SAFE_SOURCES.get(buffers.getClass());
  }

  private static boolean permitsMaterials(int scope, float alpha) {
    return (scope & MATERIAL_PASS) != 0 && alpha == 1.0F;
  }

  private static void emit(
      BBFaceContainer object,
      Matrix4f matrix,
      Matrix3f normalMatrix,
      Vector3f position,
      Vector3f normal,
      MultiBufferSource buffers,
      int light,
      float red,
      float green,
      float blue,
      float alpha,
      int level,
      BBModelRenderer.VertexConsumerProvider provider,
      boolean canResolve,
      boolean canUseRuns) {
    // Material handling applies only when it is permitted and the provider is a
    // FighterMaterialProvider that accepts this owner. Otherwise every face asks the provider for
    // its buffer.
    var material = canResolve
        && provider instanceof FighterMaterialProvider known
        && known.canUseOwner(object)
        ? known
        : null;
    ResourceLocation previousTexture = null;
    RenderType previousType = null;
    VertexConsumer out = null;
    boolean countMaterial = material != null && materialDiagnostics;
    int meshFaces = 0; int runFaces = 0; int runs = 0; int acquisitions = 0;
    for (var face : FighterMeshLod.faces(object, level)) {
      if (material == null) {
        out = provider.getBuffer(buffers, object, face);
      } else {
        var texture = face.texture.location;
        // Compares texture references, not their values. Two equal ResourceLocation objects that
        // are distinct instances therefore start separate runs.
        boolean newRun = texture != previousTexture;
        if (newRun) {
          previousTexture = texture;
          // A texture that isn't opaque leaves previousType null, so the faces in that run take
          // the provider path below.
          previousType = material.isOpaque(texture) ? material.opaqueType(object, texture) : null;
          if (countMaterial && previousType != null) {
            runs++;
          }
        }
        if (previousType != null) {
          // When FighterOpaqueRuns.acquireConsumer returns false, out keeps the consumer fetched
          // for an earlier face of the run.
          if (FighterOpaqueRuns.acquireConsumer(canUseRuns, newRun)) {
            out = buffers.m_6299_(previousType);
            if (countMaterial) {
              acquisitions++;
            }
          }
          if (countMaterial) {
            runFaces++;
          }
        } else {
          out = provider.getBuffer(buffers, object, face);
        }
      }
      // Inside an opaque run, a vertex object that repeats back to back reuses the last position,
      // and matching normal components reuse the last normal. Outside runs, both are always
      // transformed again.
      BBFace.BBVertex previous = null;
      float px = 0, py = 0, pz = 0, nx = 0, ny = 0, nz = 0;
      // Every face is emitted as exactly four vertices taken from face.vertices.
      for (int i = 0; i < 4; i++) {
        var v = face.vertices[i];
        if (previousType == null || v != previous) {
          matrix.transformPosition(v.x, v.y, v.z, position);
          px = position.x;
          py = position.y;
          pz = position.z;
        }
        if (previousType == null
            || previous == null
            || !sameNormal(previous, v)) {
          normalMatrix.transform(v.nx, v.ny, v.nz, normal);
          nx = normal.x;
          ny = normal.y;
          nz = normal.z;
        }
        previous = v;
        out.m_5954_(px, py, pz, red, green, blue, alpha, v.u, v.v, OverlayTexture.f_118083_, light, nx, ny, nz);
      }
      meshFaces++;
    }
    // Counters are updated once per object, at four vertices per face. Example: 12 faces add 12 to
    // faces and 48 to vertices.
    faces += meshFaces;
    vertices += 4L * meshFaces;
    if (countMaterial) {
      opaqueFaces += runFaces;
      opaqueRuns += runs;
      opaqueBufferAcquisitions += acquisitions;
      // opaqueType is resolved once per new opaque run, so the number of resolutions equals the
      // number of runs.
      opaqueMaterialResolutions += runs;
    }
  }

  /**
   * The identity check skips the component comparison when the same vertex object appears twice.
   */
  private static boolean sameNormal(BBFace.BBVertex a, BBFace.BBVertex b) {
    return a == b
        || FighterVertexMath.sameComponents(a.nx, a.ny, a.nz, b.nx, b.ny, b.nz);
  }
}
