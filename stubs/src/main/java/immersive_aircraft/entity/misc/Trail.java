// Stand-in for Immersive Aircraft's Trail: the last points a trail passed through, each a ribbon
// edge pair and a shade; a point with no ribbon (the trail is off) counts as a null entry. Drawing
// it is TrailRenderer's.
package immersive_aircraft.entity.misc;

import org.joml.Vector4f;

public class Trail {
    /** How many points the trail keeps. */
    public final int size;
    /** Points added so far, up to size. */
    public int entries;
    /** Null entries among the points kept. */
    public int nullEntries;
    private final float gray;
    private final float[][] points;
    private int next;

    public Trail(int length, float gray) {
        this.size = Math.max(1, length);
        this.gray = gray;
        this.points = new float[size][];
    }

    /** Adds a point: the ribbon's two edges in world space and its strength. */
    public void add(Vector4f start, Vector4f end, float gray) {
        put(new float[] {start.x, start.y, start.z, end.x, end.y, end.z, gray * this.gray});
    }

    /** Adds a point where the trail is off. */
    public void addNull() {
        put(null);
    }

    private void put(float[] point) {
        points[next] = point;
        next = (next + 1) % size;
        entries = Math.min(size, entries + 1);
        int nulls = 0;
        for (int back = 1; back <= entries; back++) if (points[(next - back + size) % size] == null) nulls++;
        nullEntries = nulls;
    }

    /** The point so many additions back (0 the newest), or null when the trail is off there or has none. */
    public float[] point(int back) {
        return back < 0 || back >= entries ? null : points[(next + size - 1 - back) % size];
    }

    /** The newest point, {start xyz, end xyz, strength}, or null when the trail is off there. */
    public float[] latest() {
        return entries == 0 ? null : points[(next + size - 1) % size];
    }
}
