/*
 * Builds and caches, per face container, two reduced face lists made by FighterFaceMerge, and
 * hands out the list for a requested level. Level zero or below returns the container's own faces,
 * level one a single merge pass and higher levels the repeated pass. The cache holds at most LIMIT
 * containers by identity, evicts the oldest insert first, and keeps running face totals in step
 * with its contents. Cache access is synchronized on the class, and audit compares a level's
 * output with the source faces.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterFaceMerge;

import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBFaceContainer;
import immersive_aircraft.resources.bbmodel.BBTexture;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bounded cache of merged-face mesh LODs.
 */
public final class FighterMeshLod {
    private static final int LIMIT = 8192;
    /**
     * Keyed by identity, so two equal but distinct containers are built and cached separately.
     */
    private static final Map<BBFaceContainer, Entry> CACHE = new IdentityHashMap<>();
    /**
     * Insertion order of CACHE keys; lookups never reorder it, so eviction is first-in first-out
     * rather than least-recently-used.
     */
    private static final ArrayDeque<BBFaceContainer> ORDER = new ArrayDeque<>();
    /**
     * Face totals over cached entries: insertion adds and eviction subtracts, so they match the
     * current cache. nanos only accumulates build time and is not reduced on eviction.
     */
    private static long inputs;
    private static long outputsOne;
    private static long outputsTwo;
    private static long nanos;

    /**
     * input is the source face count; one and two are the level-one and level-two lists.
     */
    private record Entry(int input, List<BBFace> one, List<BBFace> two) {
    }

    public record Audit(String mesh, int level, int input, int output,
                        int invalidNormals, boolean sourceBoundsEqual,
                        boolean sourceVertexIdentity,
                        double inputArea, double outputArea) {
    }

    private FighterMeshLod() {
    }

    public static synchronized Iterable<BBFace> faces(BBFaceContainer mesh, int level) {
        if (level <= 0) return mesh.getFaces();
        Entry entry = CACHE.get(mesh);
        if (entry == null) {
            long start = System.nanoTime();
            entry = build(mesh);
            nanos += System.nanoTime() - start;
            // Evicts before inserting so the size never exceeds LIMIT; with 8192 entries cached,
            // the next new mesh removes the first one added.
            if (CACHE.size() >= LIMIT) {
                Entry evicted = CACHE.remove(ORDER.removeFirst());
                inputs -= evicted.input;
                outputsOne -= evicted.one.size();
                outputsTwo -= evicted.two.size();
            }
            CACHE.put(mesh, entry);
            ORDER.addLast(mesh);
            inputs += entry.input;
            outputsOne += entry.one.size();
            outputsTwo += entry.two.size();
        }
        // Every level of two or above shares the same list.
        return level == 1 ? entry.one : entry.two;
    }

    private static Entry build(BBFaceContainer mesh) {
        // Each face and vertex is wrapped with a reference to its original object so nativeFaces
        // can return the originals.
        List<FighterFaceMerge.Face> base = new ArrayList<>();
        for (BBFace face : mesh.getFaces()) {
            List<FighterFaceMerge.Vertex> vertices = new ArrayList<>(face.vertices.length);
            for (BBFace.BBVertex v : face.vertices)
                vertices.add(new FighterFaceMerge.Vertex(
                        v.x, v.y, v.z, v.nx, v.ny, v.nz, v.u, v.v, v));
            base.add(new FighterFaceMerge.Face(face.texture, vertices, face));
        }
        List<FighterFaceMerge.Face> one = FighterFaceMerge.pass(base);
        List<FighterFaceMerge.Face> two = FighterFaceMerge.repeated(one, 7);
        // One identity map spans both levels, so a merged face present in both lists becomes the
        // same BBFace object in each.
        Map<FighterFaceMerge.Face, BBFace> shared = new IdentityHashMap<>();
        return new Entry(base.size(), nativeFaces(one, shared), nativeFaces(two, shared));
    }

    private static List<BBFace> nativeFaces(
            List<FighterFaceMerge.Face> faces,
            Map<FighterFaceMerge.Face, BBFace> shared) {
        List<BBFace> result = new ArrayList<>(faces.size());
        for (FighterFaceMerge.Face face : faces) {
            // Faces whose source is still an original BBFace are returned unchanged.
            if (face.source() instanceof BBFace original) {
                result.add(original);
                continue;
            }
            BBFace cached = shared.get(face);
            if (cached != null) {
                result.add(cached);
                continue;
            }
            BBFace.BBVertex[] vertices = new BBFace.BBVertex[4];
            // Merged faces take their first four vertices and pad short ones by repeating the
            // last, so three vertices a, b, c become a, b, c, c. Each slot holds an original
            // BBVertex object taken from the source reference.
            for (int i = 0; i < 4; i++)
                vertices[i] = (BBFace.BBVertex) face.vertices()
                        .get(Math.min(i, face.vertices().size() - 1)).source();
            BBFace merged = new BBFace(vertices);
            merged.texture = (BBTexture) face.material();
            result.add(merged);
            shared.put(face, merged);
        }
        // List.copyOf returns an unmodifiable list, so callers cannot alter cached levels.
        return List.copyOf(result);
    }

    public static synchronized void clear() {
        CACHE.clear();
        ORDER.clear();
        inputs = 0L;
        outputsOne = 0L;
        outputsTwo = 0L;
        nanos = 0L;
        FighterStaticBatch.clear();
    }

    public static synchronized int cachedMeshes() {
        return CACHE.size();
    }

    public static synchronized long inputFaces() {
        return inputs;
    }

    public static synchronized long outputFaces() {
        // Without a level, output and merged counts report level two.
        return outputsTwo;
    }

    public static synchronized long outputFaces(int level) {
        return level <= 0 ? inputs : level == 1 ? outputsOne : outputsTwo;
    }

    public static synchronized long mergedFaces() {
        return inputs - outputsTwo;
    }

    public static synchronized long mergedFaces(int level) {
        return inputs - outputFaces(level);
    }

    public static synchronized long buildNanos() {
        return nanos;
    }

    /**
     * Not synchronized itself; faces builds and caches the entry on a miss, so an audit can add to
     * the cache and evict from it.
     */
    public static Audit audit(BBFaceContainer mesh, int level) {
        List<BBFace> original = new ArrayList<>();
        List<BBFace> output = new ArrayList<>();
        mesh.getFaces().forEach(original::add);
        faces(mesh, level).forEach(output::add);
        // Source vertex objects by identity; sourceVertexIdentity stays true only if every output
        // vertex is one of them.
        Map<BBFace.BBVertex, Boolean> sources = new IdentityHashMap<>();
        for (BBFace face : original)
            for (BBFace.BBVertex v : face.vertices) sources.put(v, Boolean.TRUE);
        boolean identity = true;
        boolean boundsEqual = true;
        int invalid = 0;
        double[] inputBounds = bounds(original);
        double[] outputBounds = bounds(output);
        for (int i = 0; i < 6; i++)
            if (inputBounds[i] != outputBounds[i]) boundsEqual = false;
        for (BBFace face : output)
            for (BBFace.BBVertex v : face.vertices) {
                if (!sources.containsKey(v)) identity = false;
                // The squared normal length is computed in double precision; a vertex counts as
                // invalid when it is non-finite or differs from 1 by more than 1.0e-5. Padded
                // vertices are counted once per slot.
                double lengthSquared = (double) v.nx * v.nx + (double) v.ny * v.ny
                        + (double) v.nz * v.nz;
                if (!Double.isFinite(lengthSquared) || Math.abs(lengthSquared - 1.0) > 1.0e-5)
                    invalid++;
            }
        return new Audit(mesh.getName(), level, original.size(), output.size(), invalid,
                boundsEqual, identity, area(original), area(output));
    }

    private static double[] bounds(List<BBFace> faces) {
        // Layout is min x, y, z, then max x, y, z; an empty list keeps the infinities, so two
        // empty lists compare equal.
        double[] extents = new double[]{
                Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY,
                Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY
        };
        for (BBFace face : faces)
            for (BBFace.BBVertex v : face.vertices) {
                extents[0] = Math.min(extents[0], v.x);
                extents[1] = Math.min(extents[1], v.y);
                extents[2] = Math.min(extents[2], v.z);
                extents[3] = Math.max(extents[3], v.x);
                extents[4] = Math.max(extents[4], v.y);
                extents[5] = Math.max(extents[5], v.z);
            }
        return extents;
    }

    /**
     * Sums FighterFaceMerge.area over each face's four vertex slots, padded repeats included.
     */
    private static double area(List<BBFace> faces) {
        double sum = 0.0;
        for (BBFace face : faces) {
            List<FighterFaceMerge.Vertex> vertices = new ArrayList<>(4);
            for (BBFace.BBVertex v : face.vertices)
                vertices.add(new FighterFaceMerge.Vertex(
                        v.x, v.y, v.z, v.nx, v.ny, v.nz, v.u, v.v, v));
            sum += FighterFaceMerge.area(vertices);
        }
        return sum;
    }
}
