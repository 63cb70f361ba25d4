/*
 * Wires the mod's client-only pieces into Forge's mod event bus: a screen for the tank menu, one
 * renderer per fighter entity type, and the two key mappings that ModernFightersControls polls
 * each tick. Forge calls each static handler once during loading, and none of them keep state.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.client.HandTankScreen;
import com.obvarex.f15c.client.ReferenceJetEntityRenderer;
import com.obvarex.f15c.item.HandTankMenu;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribes on the MOD bus and only for the client dist, so on a dedicated server these handlers
 * are never registered.
 */
@Mod.EventBusSubscriber(modid = "f15c_immersive_aircraft", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModernFightersClient {

    @SubscribeEvent
    public static void tankScreen(FMLClientSetupEvent e) {
        // Setup handlers may run off the main thread, so the screen binding is queued with
        // enqueueWork. The factory casts the generic menu to HandTankMenu, which holds only as
        // long as TANK_MENU creates HandTankMenu instances.
        e.enqueueWork(() -> MenuScreens.m_96206_(F15CImmersiveAircraft.TANK_MENU.get(),
                (menu, inventory, title) -> new HandTankScreen((HandTankMenu) menu, inventory, title)));
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Every aircraft shares ReferenceJetEntityRenderer, and only the string passed to it
        // differs per entity type. The string does not always follow the field name:
        // GRIFFIN_ENTITY gets "jas39". A new jet entity type needs its own line here, or it has no
        // renderer.
        event.registerEntityRenderer(F15CImmersiveAircraft.F15C_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f15c"));
        event.registerEntityRenderer(F15CImmersiveAircraft.F16_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f16"));
        event.registerEntityRenderer(F15CImmersiveAircraft.GRIFFIN_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "jas39"));
        event.registerEntityRenderer(F15CImmersiveAircraft.MIG29_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "mig29"));
        event.registerEntityRenderer(F15CImmersiveAircraft.FA18E_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "fa18e"));
        event.registerEntityRenderer(F15CImmersiveAircraft.F14_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f14"));
        event.registerEntityRenderer(F15CImmersiveAircraft.F35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f35"));
        event.registerEntityRenderer(F15CImmersiveAircraft.TYPHOON_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "typhoon"));
        event.registerEntityRenderer(F15CImmersiveAircraft.SU35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "su35"));
        event.registerEntityRenderer(F15CImmersiveAircraft.F22_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f22"));
        event.registerEntityRenderer(F15CImmersiveAircraft.MIG35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "mig35"));
        event.registerEntityRenderer(F15CImmersiveAircraft.SU57_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "su57"));
        event.registerEntityRenderer(F15CImmersiveAircraft.RAFALE_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "rafale"));
    }

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Both mappings must be registered here to be listed and bindable. ModernFightersControls
        // reads GEAR and SCOPE on every client tick.
        event.register(ModernFightersControls.GEAR);
        event.register(ModernFightersControls.SCOPE);
    }
}
