// Stand-in for Immersive Aircraft's BBMesh: a Blockbench mesh, a list of faces.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.List;

public class BBMesh extends BBObject implements BBFaceContainer {
    public final List<BBFace> faces = new ArrayList<>();

    @Override
    public Iterable<BBFace> getFaces() {
        return faces;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean enableCulling() {
        return true;
    }
}
