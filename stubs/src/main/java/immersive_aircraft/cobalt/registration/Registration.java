// Stand-in for Immersive Aircraft's registration helper (cobalt): a value goes into its registry at
// once, and comes back as a supplier; on the client, an entity type gets its renderer factory.
package immersive_aircraft.cobalt.registration;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5617;

public final class Registration {
    /** The renderer factory of each entity type. */
    public static final Map<class_1299<?>, class_5617<?>> RENDERERS = new HashMap<>();

    private Registration() {
    }

    public static <T, E extends T> Supplier<E> register(class_2378<T> registry, class_2960 id, Supplier<E> factory) {
        E value = class_2378.method_10230(registry, id, factory.get());
        return () -> value;
    }

    public static <E extends class_1297> void register(class_1299<E> type, class_5617<E> factory) {
        RENDERERS.put(type, factory);
    }
}
