// Stand-in for Fabric API's KeyBindingHelper: a key binding registers once by its name.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final Set<String> REGISTERED = new HashSet<>();

    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        if (!REGISTERED.add(binding.method_1431())) {
            throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + binding.method_1431());
        }
        return binding;
    }
}
