// Stand-in for Immersive Aircraft's BBModel: a loaded Blockbench model, its objects by name and its
// animations.
package immersive_aircraft.resources.bbmodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public class BBModel {
    public final class_2960 id;
    /** Top-level objects first, in file order. */
    public final List<BBObject> root = new ArrayList<>();
    public final Map<String, BBObject> objectsByName = new LinkedHashMap<>();
    public final List<String> animations = new ArrayList<>();

    public BBModel(class_2960 id) {
        this.id = id;
    }
}
