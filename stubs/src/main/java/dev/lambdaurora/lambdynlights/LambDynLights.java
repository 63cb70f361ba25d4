// Stand-in for LambDynamicLights 4, the optional dynamic light mod: it keeps the dynamic light
// behaviours other mods add, and lights a block with the brightest of them there (one level less
// a block of distance).
package dev.lambdaurora.lambdynlights;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;

public final class LambDynLights {
    private static final LambDynLights INSTANCE = new LambDynLights();
    private final List<DynamicLightBehavior> behaviors = new ArrayList<>();
    private final DynamicLightBehaviorManager manager = new DynamicLightBehaviorManager() {
        @Override
        public void add(DynamicLightBehavior behavior) {
            if (!behaviors.contains(behavior)) behaviors.add(behavior);
        }

        @Override
        public void remove(DynamicLightBehavior behavior) {
            behaviors.remove(behavior);
        }
    };

    public static LambDynLights get() {
        return INSTANCE;
    }

    public DynamicLightBehaviorManager dynamicLightBehaviorManager() {
        return manager;
    }

    /** The dynamic light level at a block, 0 to 15. */
    public double getDynamicLightLevel(class_2338 pos) {
        double level = 0.0;
        for (DynamicLightBehavior behavior : behaviors) {
            if (!behavior.isRemoved()) level = Math.max(level, behavior.lightAtPos(pos, 1.0));
        }
        return Math.min(15.0, level);
    }
}
