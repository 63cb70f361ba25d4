// Stand-in for Immersive Aircraft's BBFaceContainer: a model object made of faces.
package immersive_aircraft.resources.bbmodel;

public interface BBFaceContainer {
    Iterable<BBFace> getFaces();

    String getName();

    boolean enableCulling();
}
