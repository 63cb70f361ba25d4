// Stand-in for Immersive Aircraft's model loader: the Blockbench models loaded from the resource
// packs, by id. The stand-in loads none, so renderers take their no-model paths.
package immersive_aircraft.resources;

import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

public final class BBModelLoader {
    public static final Map<class_2960, BBModel> MODELS = new HashMap<>();

    private BBModelLoader() {
    }
}
