/*
 * Forwards Forge game-bus events to the weapon sync and sparring practice code. These are entities
 * joining a level, players starting to track an entity, command registration, and the end of every
 * server tick.
 */
package com.obvarex.f15c;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "f15c_immersive_aircraft")
public final class ModernFightersWeaponSync {
    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        FighterWeaponSync.track(event.getEntity());
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Only ServerPlayer trackers are forwarded.
        if (event.getEntity() instanceof ServerPlayer player) {
            FighterWeaponSync.tracking(event.getTarget(), player);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            FighterWeaponSync.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void registerSpar(net.minecraftforge.event.RegisterCommandsEvent e) {
        com.obvarex.f15c.spar.FighterPractice.register(e.getDispatcher());
    }

    /**
     * A second ServerTickEvent handler on the same END phase. The shown code sets no order between
     * it and tick.
     */
    @SubscribeEvent
    public static void sparTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        if (e.phase == net.minecraftforge.event.TickEvent.Phase.END) {
            com.obvarex.f15c.spar.FighterPractice.tick(e.getServer());
        }
    }
}
