// Stand-in for Immersive Aircraft's entrypoints: it registers the host's entities and its creative
// tab (every item of its item list, the add-ons' too), and on the client its keys.
package immersive_aircraft;

import immersive_aircraft.client.KeyBindings;

import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

public final class ImmersiveAircraft implements ModInitializer, ClientModInitializer {
    /** The creative tab, listing Items.items in order when it is shown. */
    public static final class_1761 TAB = class_2378.method_10230(class_7923.field_44687,
            class_2960.method_60655("immersive_aircraft", "group"), FabricItemGroup.builder()
                    .method_47320(() -> Items.items.isEmpty() ? class_1799.field_8037 : new class_1799(Items.items.get(0).get()))
                    .method_47321(class_2561.method_43471("itemGroup.immersive_aircraft.immersive_aircraft_tab"))
                    .method_47317((context, entries) -> Items.items.forEach(item -> entries.method_45421(item.get())))
                    .method_47324());

    @Override
    public void onInitialize() {
        // Loading the class registers the entity types.
        Objects.requireNonNull(Entities.BIPLANE);
        Objects.requireNonNull(TAB);
    }

    @Override
    public void onInitializeClient() {
        for (class_304 key : KeyBindings.list) KeyBindingHelper.registerKeyBinding(key);
    }
}
