// Stand-in for Immersive Aircraft's item list: every item of the host and its add-ons, for its
// creative tab, and the settings its vehicle items share.
package immersive_aircraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.class_1792;

public final class Items {
    public static final List<Supplier<class_1792>> items = new ArrayList<>();

    private Items() {
    }

    public static class_1792.class_1793 baseProps() {
        return new class_1792.class_1793();
    }
}
