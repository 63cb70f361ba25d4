// Stand-in for Minecraft's HandledScreens: which screen shows each menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    private class_3929() {
    }

    /** Provider */
    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }

    /** register */
    public static <M extends class_1703, U extends class_437 & class_3936<M>> void method_17542(class_3917<? extends M> type, class_3930<M, U> provider) {
        if (PROVIDERS.putIfAbsent(type, provider) != null) throw new IllegalStateException("Duplicate screen for " + type);
    }

    @SuppressWarnings("unchecked")
    static <T extends class_1703> class_437 create(class_3917<T> type, T handler, class_1661 inventory, class_2561 title) {
        class_3930<T, ?> provider = (class_3930<T, ?>) PROVIDERS.get(type);
        // A menu type with no screen throws here, unlike the game's HandledScreens, which logs a
        // warning and opens nothing.
        if (provider == null) throw new IllegalStateException("No screen for menu " + class_7923.field_41187.method_10221(type));
        return provider.create(handler, inventory, title);
    }
}
