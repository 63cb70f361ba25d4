// Stand-in for Immersive Aircraft's utilities: how long an item burns as vehicle fuel, in ticks, as
// a furnace burns it (coal 1600, a coal block 16000, a blaze rod 2400, wood 300, a stick 100).
package immersive_aircraft.util;

import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Utils {
    private static final Map<String, Integer> FUEL = Map.of("minecraft:coal", 1600, "minecraft:charcoal", 1600,
            "minecraft:coal_block", 16000, "minecraft:blaze_rod", 2400, "minecraft:lava_bucket", 20000,
            "minecraft:oak_log", 300, "minecraft:oak_planks", 300, "minecraft:stick", 100);

    private Utils() {
    }

    public static int getFuelTime(class_1799 stack) {
        if (stack.method_7960()) return 0;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id == null ? 0 : FUEL.getOrDefault(id.toString(), 0);
    }
}
