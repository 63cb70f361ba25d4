// Stand-in for Fabric API's ServerPlayNetworking: payloads from the server to a player's client,
// through their codec.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** True when the player's client has a receiver for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(class_3222 player, class_8710 payload) {
        ClientPlayNetworking.deliver(PayloadTypeRegistry.toClient(payload));
    }
}
