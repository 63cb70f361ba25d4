// Stand-in for Immersive Aircraft's FallbackKeyMapping: a key that, left on its default (no key of
// its own), stands for another key, its fallback.
package immersive_aircraft.client;

import java.util.function.Supplier;

import net.minecraft.class_304;
import net.minecraft.class_3675;

public class FallbackKeyMapping extends class_304 {
    public final Supplier<class_304> fallbackKey;

    public FallbackKeyMapping(String translationKey, Supplier<class_304> fallbackKey, String category) {
        super(translationKey, class_3675.class_307.field_1668, class_3675.field_16237.method_1444(), category);
        this.fallbackKey = fallbackKey;
    }
}
