/*
 * Handles the client's landing-gear toggle request on the server. The packet carries one entity
 * id, and the toggle runs only if the sender still pilots that exact ManualGearAircraft.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.ManualGearAircraft;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2960;

public final class EagleGearNetworking {
    static final class_2960 CHANNEL = F15CImmersiveAircraft.id("toggle_gear");

    private EagleGearNetworking() {
    }

    public static void register() {
        ServerPlayNetworking.registerGlobalReceiver(CHANNEL,
                (server, player, handler, buf, sender) -> {
                    // The id is read before server.execute because the buffer is only valid while
                    // the receiver runs.
                    int entityId = buf.method_10816();
                    server.execute(() -> {
                        // Drops the request if the player's handler no longer matches the one that
                        // received it.
                        if (player.field_13987 != handler) return;
                        class_1297 riding = player.method_5854();
                        if (!(riding instanceof ManualGearAircraft fighter)
                                || riding.method_5628() != entityId
                                || riding.method_5642() != player) return;
                        fighter.toggleLandingGear(player);
                    });
                });
    }
}
