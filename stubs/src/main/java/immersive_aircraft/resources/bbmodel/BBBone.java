// Stand-in for Immersive Aircraft's BBBone: a group of a Blockbench model, holding other objects.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.List;

public class BBBone extends BBObject {
    public final List<BBObject> children = new ArrayList<>();
}
