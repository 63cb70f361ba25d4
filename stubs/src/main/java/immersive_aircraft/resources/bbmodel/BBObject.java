// Stand-in for Immersive Aircraft's BBObject: a named object of a Blockbench model, placed by its
// origin and rotation.
package immersive_aircraft.resources.bbmodel;

import org.joml.Vector3f;

public class BBObject {
    public String name = "";
    public boolean visibility = true;
    public boolean export = true;
    public Vector3f origin = new Vector3f();
    public Vector3f rotation = new Vector3f();
}
