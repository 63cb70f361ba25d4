// Stand-in for LambDynamicLights 4's DynamicLightBehaviorManager: where mods add and remove their
// light sources.
package dev.lambdaurora.lambdynlights.api.behavior;

public interface DynamicLightBehaviorManager {
    void add(DynamicLightBehavior behavior);

    void remove(DynamicLightBehavior behavior);
}
