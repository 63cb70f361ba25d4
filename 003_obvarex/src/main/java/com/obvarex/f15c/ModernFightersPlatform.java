/*
 * Loads the mod on Forge. It owns the deferred registers for items, menus, entities and sounds,
 * and offers package-level helpers for queuing entries, then attaches all four registers to the
 * mod event bus. The helpers only fill the registers; Forge builds the actual objects when its
 * registry events fire.
 */
package com.obvarex.f15c;

import immersive_aircraft.Items;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;

@Mod("f15c_immersive_aircraft")
public final class ModernFightersPlatform {

    static final DeferredRegister<MenuType<?>> TANK_MENUS =
            DeferredRegister.create(Registries.f_256798_, "f15c_immersive_aircraft");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, "f15c_immersive_aircraft");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.f_256939_, "f15c_immersive_aircraft");
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.f_256840_, "f15c_immersive_aircraft");

    static Supplier<SoundEvent> registerSound(String name, Supplier<SoundEvent> factory) {
        return SOUNDS.register(name, factory);
    }

    public ModernFightersPlatform() {
        // F15CImmersiveAircraft.init() runs before the registers are attached. Anything it queues
        // through registerItem, registerEntity or registerSound is therefore already present when
        // Forge fires the registry events.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        F15CImmersiveAircraft.init();
        ITEMS.register(bus);
        TANK_MENUS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        bus.addListener(ModernFightersPlatform::commonSetup);
        EagleGearNetworking.register();
    }

    private static void commonSetup(net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent event) {
        // Queued onto the main thread, this appends every entry of ITEMS to immersive_aircraft's
        // Items.items. By this point item registration has finished.
        event.enqueueWork(() -> Items.items.addAll(ITEMS.getEntries()));
    }

    static Supplier<Item> registerItem(String name, Supplier<Item> factory) {
        return ITEMS.register(name, factory);
    }

    static <T extends net.minecraft.world.entity.Entity> Supplier<EntityType<T>> registerEntity(String name, Supplier<EntityType<T>> factory) {
        return ENTITIES.register(name, factory);
    }
}
