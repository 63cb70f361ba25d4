/*
 * Draws a qualifying bone's child meshes as one FighterFastFaces batch instead of mesh by mesh,
 * and can audit which bones would qualify. The plan method looks up a per-bone Plan in an
 * identity-keyed cache, checks it against the bone's current children, and rebuilds or evicts it
 * as needed. The render method applies config, model and scope gates before it uses a plan, then
 * adds to static counters for batches, meshes and faces. The cache, its eviction queue and the
 * counters are static state with no synchronization. The clear method resets all of them together.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.entity.FighterStaticBatchPolicy;
import com.mojang.blaze3d.vertex.PoseStack;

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

import net.minecraft.client.renderer.MultiBufferSource;

public final class FighterStaticBatch {
	/**
	 * Maximum number of cached plans; once it is reached, bones are evicted oldest-inserted first
	 * through ORDER.
	 */
	private static final int LIMIT = 256;
	/**
	 * Keyed by object identity, so two distinct bones that compare equal still get separate plans.
	 */
	private static final Map<BBBone, Plan> CACHE = new IdentityHashMap<>();
	/**
	 * Insertion order of cached bones, used only for FIFO eviction; plan always removes a bone
	 * from both collections together.
	 */
	private static final ArrayDeque<BBBone> ORDER = new ArrayDeque<>();
	private static long batches, sourceMeshes, submittedFaces;

	public record Audit(String aircraft, String bone, int sourceMeshes, int sourceFaces,
			boolean sourceFaceIdentityOrder, boolean originalTreeIntact) {
	}

	private record Plan(List<BBMesh> meshes, int sourceFaces) {
	}

	private FighterStaticBatch() {
	}

	/**
	 * Passes the child's mesh type, visibility and export flags, whether the handler has an
	 * override under its name, and its origin and rotation to FighterStaticBatchPolicy, which
	 * alone decides whether the child can be batched.
	 */
	private static boolean identity(BBObject child, ModelPartRenderHandler<?> handler) {
		return FighterStaticBatchPolicy.identity(child instanceof BBMesh, child.visibility,
				child.export, handler != null && handler.getObjects().containsKey(child.name),
				child.origin.x, child.origin.y, child.origin.z, child.rotation.x,
				child.rotation.y, child.rotation.z);
	}

	/**
	 * Returns null for a hidden bone, for fewer than two children (nothing to merge), or as soon
	 * as any child fails identity, so a plan always covers every child.
	 */
	private static Plan build(BBBone bone, ModelPartRenderHandler<?> handler) {
		if (!bone.visibility || bone.children.size() < 2) return null;
		List<BBMesh> meshes = new ArrayList<>(bone.children.size());
		int faces = 0;
		for (BBObject child : bone.children) {
			if (!identity(child, handler)) return null;
			// Reached only after identity has accepted this child.
			BBMesh mesh = (BBMesh) child;
			meshes.add(mesh);
			faces += mesh.faces.size();
		}
		// Face counts are summed while building, for example meshes of 12 and 30 faces give
		// sourceFaces 42; the list is copied so the cached plan cannot change.
		return new Plan(List.copyOf(meshes), faces);
	}

	/**
	 * A plan stays valid only while the bone is visible, has the same number of children, holds
	 * the very same mesh objects in the same order, and each child still passes identity, so a
	 * moved mesh or a new handler override invalidates it.
	 */
	private static boolean intact(Plan plan, BBBone bone, ModelPartRenderHandler<?> handler) {
		if (!bone.visibility || plan.meshes.size() != bone.children.size()) return false;
		Iterator<BBObject> source = bone.children.iterator();
		for (BBMesh mesh : plan.meshes) {
			if (!source.hasNext() || source.next() != mesh || !identity(mesh, handler)) return false;
		}
		// Extra trailing children also make the plan stale.
		return !source.hasNext();
	}

	private static Plan plan(BBBone bone, ModelPartRenderHandler<?> handler) {
		Plan plan = CACHE.get(bone);
		// A cached plan is reused only while the bone's tree is unchanged; a stale
		// plan is rebuilt or dropped.
		if (plan != null && intact(plan, bone, handler)) return plan;
		Plan replacement = build(bone, handler);
		// A stale entry is removed from both the map and the queue, so ORDER never holds a
		// duplicate of the bone.
		if (plan != null) {
			CACHE.remove(bone);
			ORDER.remove(bone);
		}
		if (replacement == null) return null;

		// The contains check is a linear scan over at most LIMIT entries.
		if (!ORDER.contains(bone)) ORDER.addLast(bone);
		while (CACHE.size() >= LIMIT) CACHE.remove(ORDER.removeFirst());
		CACHE.put(bone, replacement);
		return replacement;
	}

	public static boolean render(BBModel model, BBObject object, PoseStack pose,
			MultiBufferSource buffers, int light, float red, float green, float blue, float alpha,
			ModelPartRenderHandler<?> handler) {
		// Returning false lets the caller render normally whenever any gate fails, for example
		// when there is no active FighterFastFaces scope, when optimizations are off, when the
		// model is animated, or when the handler is any subclass of ModelPartRenderHandler.
		if (!(object instanceof BBBone bone) || model == null
				|| !FighterStaticBatchPolicy.target(model.id.m_135815_(), bone.name)
				|| FighterFastFaces.scopeDepth() == 0
				|| !F15CConfig.get().performanceOptimizationsEnabled
				|| !model.id.m_135827_().equals("f15c_immersive_aircraft")
				|| !model.animations.isEmpty()
				|| (handler != null && handler.getClass() != ModelPartRenderHandler.class)) return false;

		Plan plan = plan(bone, handler);
		if (plan == null) return false;
		// Snapshot of the shared face counter, so only the faces this batch submits are added to
		// submittedFaces.
		long before = FighterFastFaces.renderedFaces();
		// Render only after the complete plan has been validated.
		if (!FighterFastFaces.renderBatch((List) plan.meshes, pose, buffers, light, red, green, blue,
				alpha, handler)) return false;
		// Counters change only after a successful batch; a declined batch leaves them untouched.
		batches++;
		sourceMeshes += plan.meshes.size();
		submittedFaces += FighterFastFaces.renderedFaces() - before;
		return true;
	}

	// Deliberately independent from the runtime cache/delegate path.
	public static List<Audit> audit(BBModel model) {
		// Builds plans with no handler and without touching the cache, then compares the flattened
		// face lists of the bone's children and of the plan by reference and in order, adding one
		// Audit per qualifying bone.
		List<Audit> audits = new ArrayList<>();
		if (model == null || !model.id.m_135827_().equals("f15c_immersive_aircraft")
				|| !model.animations.isEmpty()) return List.of();
		for (BBObject object : model.objectsByName.values()) {
			if (!(object instanceof BBBone bone)
					|| !FighterStaticBatchPolicy.target(model.id.m_135815_(), bone.name)) continue;
			Plan plan = build(bone, null);
			if (plan == null) continue;

			List<BBFace> before = new ArrayList<>();
			List<BBFace> after = new ArrayList<>();
			// The cast is safe here only because build accepted every child of this bone.
			for (BBObject child : bone.children) before.addAll(((BBMesh) child).faces);
			for (BBMesh mesh : plan.meshes) after.addAll(mesh.faces);
			boolean same = before.size() == after.size();
			for (int i = 0; same && i < before.size(); i++) {
				same = before.get(i) == after.get(i);
			}

			audits.add(new Audit(model.id.m_135815_(), bone.name, plan.meshes.size(),
					plan.sourceFaces, same, intact(plan, bone, null)));
		}
		return List.copyOf(audits);
	}

	public static void resetStats() {
		submittedFaces = sourceMeshes = batches = 0L;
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

	/**
	 * Number of cached plans, never more than LIMIT.
	 */
	public static int cachedBatches() {
		return CACHE.size();
	}

	/**
	 * Empties both the map and the queue so they stay in step, and zeroes the counters.
	 */
	public static void clear() {
		CACHE.clear();
		ORDER.clear();
		resetStats();
	}
}
