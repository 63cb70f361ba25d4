// Stand-in for Immersive Aircraft's fuel registry (cobalt): what is left of a fuel item once
// burnt. The stand-in's items leave nothing.
package immersive_aircraft.cobalt.registration;

import net.minecraft.class_1799;

public final class CobaltFuelRegistry {
    public static final CobaltFuelRegistry INSTANCE = new CobaltFuelRegistry();

    private CobaltFuelRegistry() {
    }

    public class_1799 getCraftingRemainingItem(class_1799 stack) {
        return class_1799.field_8037;
    }
}
