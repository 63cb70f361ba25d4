// Stand-in for Immersive Aircraft's KeyBindings: the pilot's keys. Turn left and right (A, D),
// throttle up and down (space, left control), push and pull the nose (W, S), dismount (R), boost (B),
// and use (the weapons), which falls back to the game's use key.
package immersive_aircraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindings {
    private static final String CATEGORY = "key.categories.immersive_aircraft";
    public static final List<class_304> list = new ArrayList<>();

    public static final class_304 left = newKey("multi_control_left", 65);
    public static final class_304 right = newKey("multi_control_right", 68);
    public static final class_304 up = newKey("multi_control_up", 32);
    public static final class_304 down = newKey("multi_control_down", 341);
    public static final class_304 push = newKey("fixed_wing_push", 87);
    public static final class_304 pull = newKey("fixed_wing_pull", 83);
    public static final class_304 dismount = newKey("dismount", 82);
    public static final class_304 boost = newKey("boost", 66);
    public static final class_304 use = add(new FallbackKeyMapping("key.immersive_aircraft.use",
            () -> class_310.method_1551().field_1690.field_1904, CATEGORY));

    private KeyBindings() {
    }

    private static class_304 newKey(String name, int code) {
        return add(new class_304("key.immersive_aircraft." + name, code, CATEGORY));
    }

    private static class_304 add(class_304 key) {
        list.add(key);
        return key;
    }
}
