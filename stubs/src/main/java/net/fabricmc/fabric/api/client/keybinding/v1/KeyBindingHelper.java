// Stand-in for Fabric API's KeyBindingHelper: a key binding registers once by its name, and joins the
// client's list of all keys.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private static final Set<String> REGISTERED = new HashSet<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        if (!REGISTERED.add(binding.method_1431())) {
            throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + binding.method_1431());
        }
        class_315 options = class_310.method_1551().field_1690;
        options.field_1839 = Arrays.copyOf(options.field_1839, options.field_1839.length + 1);
        options.field_1839[options.field_1839.length - 1] = binding;
        return binding;
    }

    /** The key the binding is bound to now. */
    public static class_3675.class_306 getBoundKeyOf(class_304 binding) {
        return binding.method_1429();
    }
}
