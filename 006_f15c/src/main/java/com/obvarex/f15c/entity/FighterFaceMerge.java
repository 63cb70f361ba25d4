/*
 * Merges two triangles or quads into one convex polygon of at most four corners. The pair must
 * share exactly one edge in opposite winding, use the same material object and have bit-identical
 * unit normals. The union must also be planar, convex, keep its area and map UVs by one affine
 * function of position. pass indexes the directed edges of every valid face, then walks the faces
 * in order and joins each with at most one unused neighbour whose edge is uniquely matched both
 * ways. repeated reruns pass until no merge happens. Witnesses collect every original corner so
 * later merges still check the UV map against all of them.
 */
package com.obvarex.f15c.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Merges adjacent coplanar faces that share material, normal and an affine UV mapping. */
public final class FighterFaceMerge {
    public record Vertex(float x, float y, float z, float nx, float ny, float nz,
                         float u, float v, Object source) {}
    /**
     * witnesses are the points the normal and UV checks run against, and the three-argument form
     * uses the face's own vertices. Both lists are copied, so changing the caller's lists
     * afterwards does not alter the face.
     */
    public record Face(Object material, List<Vertex> vertices, List<Vertex> witnesses, Object source) {
        public Face {
            vertices = List.copyOf(vertices);
            witnesses = List.copyOf(witnesses);
        }
        public Face(Object material, List<Vertex> vertices, Object source) {
            this(material, vertices, vertices, source);
        }
    }

    /**
     * Maps -0.0 to the same bits as 0.0, so keys built from signed zeros compare equal; otherwise
     * equality is exact with no tolerance.
     */
    private static int bits(float value) { return value == 0F ? 0 : Float.floatToIntBits(value); }
    /**
     * Key covers position and UV only, so two corners with the same place and UV but different
     * normals or sources count as the same.
     */
    private record Key(int x, int y, int z, int u, int v) {
        Key(Vertex p) { this(bits(p.x), bits(p.y), bits(p.z), bits(p.u), bits(p.v)); }
    }
    private record Normal(int x, int y, int z) { Normal(Vertex p) { this(bits(p.nx), bits(p.ny), bits(p.nz)); } }
    /**
     * A directed edge: a->b and b->a differ, so a reversed lookup finds the neighbour wound the
     * other way.
     */
    private static final class Edge {
        final Key a, b; final Object material; final Normal normal;
        Edge(Vertex a, Vertex b, Object material, Normal normal) {
            this.a = new Key(a); this.b = new Key(b); this.material = material; this.normal = normal;
        }
        Edge(Key a, Key b, Object material, Normal normal) {
            this.a = a; this.b = b; this.material = material; this.normal = normal;
        }
        Edge reverse() { return new Edge(b, a, material, normal); }
        /**
         * Uses identityHashCode to match the reference comparison of material in equals.
         */
        @Override public int hashCode() {
            return (((a.hashCode() * 31 + b.hashCode()) * 31
                + System.identityHashCode(material)) * 31) + normal.hashCode();
        }
        @Override public boolean equals(Object o) {
            return o instanceof Edge e && material == e.material && normal.equals(e.normal)
                && a.equals(e.a) && b.equals(e.b);
        }
    }
    /**
     * Index of a face in the input list and of the edge within its polygon.
     */
    private record Incident(int face, int edge) {}

    private static boolean finite(Vertex v) {
        return Float.isFinite(v.x) && Float.isFinite(v.y) && Float.isFinite(v.z)
            && Float.isFinite(v.u) && Float.isFinite(v.v)
            && Float.isFinite(v.nx) && Float.isFinite(v.ny) && Float.isFinite(v.nz);
    }

    private static boolean same(Vertex a, Vertex b) { return new Key(a).equals(new Key(b)); }
    /**
     * Accepts only 3 or 4 corners and rejects any non-finite one. It then drops repeats next to
     * each other and a closing repeat, e.g. A,B,B,C becomes the triangle A,B,C, and returns null
     * below 3 distinct corners.
     */
    private static List<Vertex> polygon(Face face) {
        if (face.vertices.size() < 3 || face.vertices.size() > 4) return null;
        List<Vertex> out = new ArrayList<>(4);
        for (Vertex vertex : face.vertices) {
            if (!finite(vertex)) return null;
            if (out.isEmpty() || !same(out.get(out.size() - 1), vertex)) out.add(vertex);
        }
        if (out.size() > 1 && same(out.get(0), out.get(out.size() - 1))) out.remove(out.size() - 1);
        return out.size() < 3 ? null : out;
    }
    /**
     * Returns null unless the first witness normal has unit length within 1e-5 and every witness
     * carries exactly the same normal bits.
     */
    private static Normal uniform(Face face) {
        if (face.witnesses.isEmpty()) return null;
        Normal first = new Normal(face.witnesses.get(0));
        double lengthSquared = (double) face.witnesses.get(0).nx * face.witnesses.get(0).nx
            + (double) face.witnesses.get(0).ny * face.witnesses.get(0).ny
            + (double) face.witnesses.get(0).nz * face.witnesses.get(0).nz;
        if (!Double.isFinite(lengthSquared) || Math.abs(lengthSquared - 1) > 1e-5) return null;
        for (Vertex v : face.witnesses) if (!finite(v) || !first.equals(new Normal(v))) return null;
        return first;
    }
    private static final double POSITION_EPS = 1e-9;
    private static final double UV_EPS = 1e-7;

    /**
     * Cross product (b-a) x (c-a), worked out in double.
     */
    private static double[] cross(Vertex a, Vertex b, Vertex c) {
        double ux = b.x - (double) a.x, uy = b.y - (double) a.y, uz = b.z - (double) a.z;
        double vx = c.x - (double) a.x, vy = c.y - (double) a.y, vz = c.z - (double) a.z;
        return new double[]{uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
    }
    /**
     * The largest per-axis offset from the first point, at least 1. Tolerances therefore grow with
     * large geometry but never shrink below the plain epsilon.
     */
    private static double scale(List<Vertex> points) {
        Vertex o = points.get(0); double s = 1;
        for (Vertex p : points) s = Math.max(s, Math.max(Math.abs(p.x - (double) o.x),
            Math.max(Math.abs(p.y - (double) o.y), Math.abs(p.z - (double) o.z))));
        return s;
    }
    /**
     * The normal comes from the first three points, and each point must lie within the scaled
     * epsilon of that plane. Every turn of three points in a row must then face the same way as
     * the normal, which rejects reflex corners, reversed winding and collinear triples.
     */
    private static boolean planeAndConvex(List<Vertex> points) {
        Vertex o = points.get(0);
        double[] n = cross(o, points.get(1), points.get(2));
        double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        if (!(len > 1e-14)) return false;
        double eps = POSITION_EPS * scale(points);
        for (Vertex p : points) {
            double d = (p.x - (double) o.x) * n[0] + (p.y - (double) o.y) * n[1] + (p.z - (double) o.z) * n[2];
            if (Math.abs(d) / len > eps) return false;
        }
        for (int i = 0; i < points.size(); i++) {
            double[] fold = cross(points.get(i), points.get((i + 1) % points.size()),
                points.get((i + 2) % points.size()));
            // A collinear triple gives a zero fold and fails here, which is why merge runs
            // removeCollinear before its final check.
            if (fold[0] * n[0] + fold[1] * n[1] + fold[2] * n[2] <= 1e-20) return false;
        }
        return true;
    }
    private static boolean nearUv(double expected, float observed) {
        // Tolerance is relative to the observed UV, with a floor of 1 so values near zero get an
        // absolute margin.
        return Math.abs(expected - observed) <= UV_EPS * Math.max(1F, Math.abs(observed));
    }
    /**
     * True when b lies strictly inside segment a-c and its UV matches the linear blend of the
     * ends. Example: a at x=0 with u=0, c at x=2 with u=1 and b at x=1 with u=0.5 gives t=0.5, so
     * b is redundant.
     */
    private static boolean redundant(Vertex a, Vertex b, Vertex c) {
        double ux = c.x - (double) a.x, uy = c.y - (double) a.y, uz = c.z - (double) a.z;
        double length2 = ux * ux + uy * uy + uz * uz;
        if (length2 <= 1e-24) return false;
        double t = ((b.x - (double) a.x) * ux + (b.y - (double) a.y) * uy
            + (b.z - (double) a.z) * uz) / length2;
        if (t <= 0 || t >= 1) return false;
        double eps = POSITION_EPS * Math.max(1, Math.sqrt(length2));
        return Math.abs(a.x + t * ux - b.x) <= eps
            && Math.abs(a.y + t * uy - b.y) <= eps
            && Math.abs(a.z + t * uz - b.z) <= eps
            && nearUv(a.u + t * (c.u - (double) a.u), b.u)
            && nearUv(a.v + t * (c.v - (double) a.v), b.v);
    }
    /**
     * Removes one corner per scan and starts over, since indices shift after a removal; it never
     * goes below three corners.
     */
    private static void removeCollinear(List<Vertex> boundary) {
        boolean changed = true;
        while (changed && boundary.size() > 3) {
            changed = false;
            for (int i = 0; i < boundary.size(); i++) {
                Vertex before = boundary.get((i + boundary.size() - 1) % boundary.size());
                Vertex middle = boundary.get(i);
                Vertex after = boundary.get((i + 1) % boundary.size());
                if (redundant(before, middle, after)) {
                    boundary.remove(i);
                    changed = true;
                    break;
                }
            }
        }
    }
    private static double coordinate(Vertex v, int axis) {
        return axis == 0 ? v.x : axis == 1 ? v.y : v.z;
    }
    /**
     * Projects onto the two axes other than the normal's largest component, e.g. a normal along y
     * drops y and uses z and x. It solves each witness's alpha and beta against o, b and c in that
     * plane, then requires the predicted UV to match and the witness to lie on the plane.
     */
    private static boolean affineUv(List<Vertex> boundary, List<Vertex> witnesses) {
        Vertex o = boundary.get(0), b = boundary.get(1), c = boundary.get(2);
        double[] normal = cross(o, b, c);
        int drop = Math.abs(normal[0]) >= Math.abs(normal[1]) && Math.abs(normal[0]) >= Math.abs(normal[2]) ? 0
            : Math.abs(normal[1]) >= Math.abs(normal[2]) ? 1 : 2;
        int u = (drop + 1) % 3, v = (drop + 2) % 3;
        double bu = coordinate(b, u) - coordinate(o, u);
        double bv = coordinate(b, v) - coordinate(o, v);
        double cu = coordinate(c, u) - coordinate(o, u);
        double cv = coordinate(c, v) - coordinate(o, v);
        double det = bu * cv - bv * cu;
        // A tiny determinant means the first three corners are almost collinear in the projection,
        // so no mapping can be solved.
        if (Math.abs(det) < 1e-18) return false;
        double eps = POSITION_EPS * scale(boundary);
        double nlen = Math.sqrt(normal[0] * normal[0] + normal[1] * normal[1] + normal[2] * normal[2]);
        for (Vertex w : witnesses) {
            double pu = coordinate(w, u) - coordinate(o, u);
            double pv = coordinate(w, v) - coordinate(o, v);
            double alpha = (pu * cv - pv * cu) / det;
            double beta = (bu * pv - bv * pu) / det;
            if (!nearUv(o.u + alpha * (b.u - (double) o.u) + beta * (c.u - (double) o.u), w.u)
                || !nearUv(o.v + alpha * (b.v - (double) o.v) + beta * (c.v - (double) o.v), w.v)
                || Math.abs((w.x - (double) o.x) * normal[0] + (w.y - (double) o.y) * normal[1]
                    + (w.z - (double) o.z) * normal[2]) / nlen > eps) return false;
        }
        return true;
    }

    public static Face merge(Face a, Face b) {
        if (a.material != b.material) return null;
        Normal normal = uniform(a);
        if (normal == null || !normal.equals(uniform(b))) return null;
        List<Vertex> pa = polygon(a), pb = polygon(b);
        if (pa == null || pb == null || !planeAndConvex(pa) || !planeAndConvex(pb)) return null;
        // Edge i->i+1 of a must equal edge j+1->j of b, i.e. opposite winding. Zero matches or
        // more than one both return null.
        int ia = -1, ib = -1, shared = 0;
        for (int i = 0; i < pa.size(); i++) {
            for (int j = 0; j < pb.size(); j++) {
                if (same(pa.get(i), pb.get((j + 1) % pb.size()))
                    && same(pa.get((i + 1) % pa.size()), pb.get(j))) {
                    ia = i; ib = j; shared++;
                }
            }
        }
        if (shared != 1) return null;
        List<Vertex> out = new ArrayList<>(6);
        // Example: pa = P0,P1,P2 and pb = P2,P1,Q share P1->P2, so ia=1 and ib=0. The loops emit
        // P2,P0,P1 and then Q, skipping pb's copies of the shared corners.
        for (int i = 1; i <= pa.size(); i++) out.add(pa.get((ia + i) % pa.size()));
        for (int i = 2; i < pb.size(); i++) out.add(pb.get((ib + i) % pb.size()));
        removeCollinear(out);
        // After collinear corners are dropped, the result must still fit in a quad and stay
        // convex.
        if (out.size() > 4 || !planeAndConvex(out)) return null;
        List<Vertex> witnesses = new ArrayList<>(a.witnesses.size() + b.witnesses.size());
        witnesses.addAll(a.witnesses);
        witnesses.addAll(b.witnesses);
        // Checking every witness, not just the new corners, keeps a chain of merges from drifting
        // away from the original UV layout.
        if (!affineUv(out, witnesses)) return null;
        double original = area(pa) + area(pb), reconstructed = area(out);
        // The area must match the sum of both inputs within a relative 1e-10, which rejects
        // overlapping or folded joins.
        double eps = Math.max(1e-12, original * 1e-10);
        return Math.abs(original - reconstructed) > eps ? null : new Face(a.material, out, witnesses, null);
    }

    /**
     * Sums a triangle fan from the first corner, which is exact for the convex polygons that reach
     * it here.
     */
    public static double area(List<Vertex> points) {
        if (points.size() < 3) return 0;
        double total = 0;
        for (int i = 1; i + 1 < points.size(); i++) {
            double[] n = cross(points.get(0), points.get(i), points.get(i + 1));
            total += Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]) * 0.5;
        }
        return total;
    }

    public static List<Face> pass(List<Face> faces) {
        Map<Edge, List<Incident>> index = new HashMap<>();
        List<List<Vertex>> polygons = new ArrayList<>(faces.size());
        for (int f = 0; f < faces.size(); f++) {
            Face face = faces.get(f);
            List<Vertex> polygon = polygon(face);
            Normal normal = uniform(face);
            // Null polygons are still added, so list indices stay aligned with face indices.
            polygons.add(polygon);
            if (polygon == null || normal == null) continue;
            for (int e = 0; e < polygon.size(); e++) {
                Edge edge = new Edge(polygon.get(e), polygon.get((e + 1) % polygon.size()),
                    face.material, normal);
                index.computeIfAbsent(edge, ignored -> new ArrayList<>(1)).add(new Incident(f, e));
            }
        }
        boolean[] used = new boolean[faces.size()];
        List<Face> output = new ArrayList<>(faces.size());
        for (int f = 0; f < faces.size(); f++) {
            if (used[f]) continue;
            Face merged = null;
            List<Vertex> polygon = polygons.get(f);
            Normal normal = uniform(faces.get(f));
            if (polygon != null && normal != null) {
                for (int e = 0; e < polygon.size(); e++) {
                    Edge edge = new Edge(polygon.get(e), polygon.get((e + 1) % polygon.size()),
                        faces.get(f).material, normal);
                    List<Incident> same = index.get(edge);
                    List<Incident> opposite = index.get(edge.reverse());
                    // Requires exactly one face on this directed edge and exactly one on its
                    // reverse, so edges shared by three or more faces are never merged.
                    if (same == null || same.size() != 1 || opposite == null || opposite.size() != 1)
                        continue;
                    int other = opposite.get(0).face;
                    // other == f happens when a polygon holds both an edge and its reverse.
                    if (other == f || used[other]) continue;
                    // The first neighbour that merges wins. Each face joins at most one other per
                    // pass, and a merged result waits for the next pass before it can merge again.
                    merged = merge(faces.get(f), faces.get(other));
                    if (merged != null) {
                        used[other] = true;
                        break;
                    }
                }
            }
            // Output keeps the order of the first face of each pair; the absorbed face leaves no
            // entry at its own index.
            used[f] = true;
            output.add(merged == null ? faces.get(f) : merged);
        }
        return List.copyOf(output);
    }

    public static List<Face> repeated(List<Face> faces, int maximumPasses) {
        List<Face> current = faces;
        // Passes are capped to 0..8. With 0 or fewer passes the input list itself is returned, and
        // a pass that leaves the count unchanged stops early.
        for (int i = 0; i < Math.max(0, Math.min(8, maximumPasses)); i++) {
            List<Face> next = pass(current);
            if (next.size() == current.size()) return next;
            current = next;
        }
        return current;
    }
}
