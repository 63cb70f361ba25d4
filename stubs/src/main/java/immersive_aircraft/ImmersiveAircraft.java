// Stand-in for Immersive Aircraft's entrypoints: it registers the host's entities, and on the client
// its keys.
package immersive_aircraft;

import immersive_aircraft.client.KeyBindings;

import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

public final class ImmersiveAircraft implements ModInitializer, ClientModInitializer {
    @Override
    public void onInitialize() {
        // Loading the class registers the entity types.
        Objects.requireNonNull(Entities.BIPLANE);
    }

    @Override
    public void onInitializeClient() {
        for (class_304 key : KeyBindings.list) KeyBindingHelper.registerKeyBinding(key);
    }
}
