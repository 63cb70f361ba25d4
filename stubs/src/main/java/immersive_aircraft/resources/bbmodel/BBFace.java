// Stand-in for Immersive Aircraft's BBFace: one four-cornered face of a Blockbench mesh, its
// texture and its corners (position, normal, texture coordinates).
package immersive_aircraft.resources.bbmodel;

public class BBFace {
    public BBTexture texture;
    public final BBVertex[] vertices;

    public BBFace(BBVertex[] vertices) {
        this.vertices = vertices;
    }

    public static class BBVertex {
        public float x, y, z, nx, ny, nz, u, v;
    }
}
