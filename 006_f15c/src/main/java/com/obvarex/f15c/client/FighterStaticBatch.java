/*
 * Groups the child meshes of eligible Blockbench bones into a single FighterFastFaces.renderBatch
 * call and counts what was submitted. render first screens the model and bone against the config
 * and FighterStaticBatchPolicy. It then gets a Plan from plan: a cached plan that intact still
 * accepts, or a new one from build. A false return hands the bone back to ordinary rendering. The
 * cache is bounded at LIMIT bones, with ORDER giving the eviction order, while audit builds plans
 * without touching the cache or counters.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterStaticBatchPolicy;

import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBMesh;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Batches the meshes of static Blockbench bones into a single submission. */
public final class FighterStaticBatch {
    private static final int LIMIT = 256;

    /**
     * Keyed by reference, so distinct bone objects never share a plan even when equal. ORDER lists
     * the cached bones, oldest first.
     */
    private static final Map<BBBone, Plan> CACHE = new IdentityHashMap<>();
    private static final ArrayDeque<BBBone> ORDER = new ArrayDeque<>();

    /**
     * These counters are only increased by successful render calls and are zeroed by resetStats
     * and clear.
     */
    private static long batches, sourceMeshes, submittedFaces;

    /**
     * Holds an immutable copy of the meshes in child order, plus their total face count when
     * built.
     */
    private record Plan(List<BBMesh> meshes, int sourceFaces) {}

    /** Result of auditing one batchable bone. */
    public record Audit(String aircraft, String bone, int sourceMeshes, int sourceFaces,
                        boolean sourceFaceIdentityOrder, boolean originalTreeIntact) {}

    private FighterStaticBatch() {
    }

    /**
     * Passes the mesh check, visibility, export flag, whether the handler registers an object
     * under child.name, and the child's origin and rotation to the policy. build casts a child
     * only after this returns true.
     */
    private static boolean identity(BBObject child, ModelPartRenderHandler<?> handler) {
        return FighterStaticBatchPolicy.identity(
                child instanceof BBMesh,
                child.visibility,
                child.export,
                handler != null && handler.getObjects().containsKey(child.name),
                child.origin.x,
                child.origin.y,
                child.origin.z,
                child.rotation.x,
                child.rotation.y,
                child.rotation.z
        );
    }

    /**
     * Returns null for a hidden bone, for fewer than two children, or when any child fails
     * identity. Three children with 4, 6 and 2 faces give a plan of 3 meshes and 12 source faces.
     */
    private static Plan build(BBBone bone, ModelPartRenderHandler<?> handler) {
        if (!bone.visibility || bone.children.size() < 2) return null;
        List<BBMesh> mesh = new ArrayList<>(bone.children.size());
        int faces = 0;
        for (BBObject child : bone.children) {
            if (!identity(child, handler)) return null;
            mesh.add((BBMesh) child);
            faces += ((BBMesh) child).faces.size();
        }
        return new Plan(List.copyOf(mesh), faces);
    }

    /**
     * A cached plan stays valid only while the bone is visible and holds exactly the same child
     * objects, in the same order, and each child still passes identity under the current handler.
     */
    private static boolean intact(Plan plan, BBBone bone, ModelPartRenderHandler<?> handler) {
        if (!bone.visibility || plan.meshes.size() != bone.children.size()) return false;
        Iterator<BBObject> source = bone.children.iterator();
        for (BBMesh mesh : plan.meshes) {
            if (!source.hasNext() || source.next() != mesh || !identity(mesh, handler)) return false;
        }
        return !source.hasNext();
    }

    private static Plan plan(BBBone bone, ModelPartRenderHandler<?> handler) {
        Plan cached = CACHE.get(bone);
        // A stale entry is dropped before rebuilding, so a bone that no longer qualifies leaves
        // the cache and returns null.
        if (cached != null && intact(cached, bone, handler)) return cached;
        Plan built = build(bone, handler);
        if (cached != null) {
            CACHE.remove(bone);
            ORDER.remove(bone);
        }
        if (built == null) return null;
        // The bone is appended before eviction runs, so the oldest entries are removed first. With
        // 256 entries, the oldest goes and the size stays at 256.
        if (!ORDER.contains(bone)) ORDER.addLast(bone);
        while (CACHE.size() >= LIMIT) CACHE.remove(ORDER.removeFirst());
        CACHE.put(bone, built);
        return built;
    }

    /** Submits a qualifying bone's meshes as one batch; returns false when ordinary rendering should handle it. */
    public static boolean render(BBModel model, BBObject object, class_4587 pose, class_4597 buffers, int light,
                                 float red, float green, float blue, float alpha,
                                 ModelPartRenderHandler<?> handler) {
        // Handlers must be null or exactly ModelPartRenderHandler, so subclasses are left to
        // ordinary rendering. Batching also needs a nonzero FighterFastFaces.scopeDepth().
        if (!(object instanceof BBBone bone) || model == null
                || !FighterStaticBatchPolicy.target(model.id.method_12832(), bone.name)
                || FighterFastFaces.scopeDepth() == 0
                || !F15CConfig.get().performanceOptimizationsEnabled
                || !model.id.method_12836().equals("f15c_immersive_aircraft")
                || !model.animations.isEmpty()
                || handler != null && handler.getClass() != ModelPartRenderHandler.class) return false;
        Plan plan = plan(bone, handler);
        if (plan == null) return false;
        // Faces are counted as the change in FighterFastFaces' own counter across the call, not as
        // plan.sourceFaces. All counters stay untouched when renderBatch returns false.
        long before = FighterFastFaces.renderedFaces();
        if (!FighterFastFaces.renderBatch(plan.meshes, pose, buffers, light, red, green, blue, alpha, handler)) return false;
        batches++;
        sourceMeshes += plan.meshes.size();
        submittedFaces += FighterFastFaces.renderedFaces() - before;
        return true;
    }

    /** Rebuilds current qualifying roots without itself mutating the renderer cache or submitted-work counters. */
    public static List<Audit> audit(BBModel model) {
        List<Audit> audits = new ArrayList<>();
        // A null model, a foreign namespace or any animation yields an empty list.
        if (model == null || !model.id.method_12836().equals("f15c_immersive_aircraft") || !model.animations.isEmpty()) return List.of();
        for (BBObject object : model.objectsByName.values()) {
            if (!(object instanceof BBBone bone)
                    || !FighterStaticBatchPolicy.target(model.id.method_12832(), bone.name)) continue;
            // With a null handler, identity's handler-object check always sees false.
            Plan plan = build(bone, null);
            if (plan == null) continue;
            // Compares, by reference and position, the faces gathered from the bone's children
            // with those gathered from the plan's meshes.
            List<BBFace> before = new ArrayList<>(), after = new ArrayList<>();
            for (BBObject child : bone.children) before.addAll(((BBMesh) child).faces);
            for (BBMesh mesh : plan.meshes) after.addAll(mesh.faces);
            boolean same = before.size() == after.size();
            for (int i = 0; same && i < before.size(); i++) same = before.get(i) == after.get(i);
            audits.add(new Audit(model.id.method_12832(), bone.name, plan.meshes.size(), plan.sourceFaces,
                    same, intact(plan, bone, null)));
        }
        return List.copyOf(audits);
    }

    public static void resetStats() {
        batches = sourceMeshes = submittedFaces = 0L;
    }

    public static long renderedBatches() {
        return batches;
    }

    public static long sourceMeshSubmissions() {
        return sourceMeshes;
    }

    public static long renderedFaces() {
        return submittedFaces;
    }

    public static int cachedBatches() {
        return CACHE.size();
    }

    /**
     * Empties the cache and its order list together, so the two never disagree, and zeroes the
     * counters.
     */
    public static void clear() {
        CACHE.clear();
        ORDER.clear();
        resetStats();
    }
}
