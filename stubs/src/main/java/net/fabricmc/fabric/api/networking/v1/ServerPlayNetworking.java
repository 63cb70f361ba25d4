// Stand-in for Fabric API's ServerPlayNetworking: payloads from the server to a player's client,
// through their codec (only the client's own player has a client here); and the older channel
// receivers, which take what a client sends on a channel id in a packet buffer.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayChannelHandler> CHANNELS = new HashMap<>();
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    /** A receiver of what clients send on one channel. */
    @FunctionalInterface
    public interface PlayChannelHandler {
        void receive(MinecraftServer server, class_3222 player, class_3244 handler, class_2540 buf, PacketSender responseSender);
    }

    /** A receiver of one payload type from clients, run on the server's thread. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** What a player's client sent reaches, through its codec, its receiver at once. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 player, class_8710 payload) {
        class_8710 received = PayloadTypeRegistry.toServer(payload);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(received.method_56479());
        if (handler == null) return;
        handler.receive(received, new Context() {
            @Override
            public class_3222 player() {
                return player;
            }

            @Override
            public MinecraftServer server() {
                return player.method_5682();
            }
        });
    }

    public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
        return CHANNELS.putIfAbsent(channel, handler) == null;
    }

    /** Whether the server has a receiver on the channel. */
    public static boolean hasChannel(class_2960 channel) {
        return CHANNELS.containsKey(channel);
    }

    /** What a player's client sent on a channel reaches its receiver. */
    public static void receive(class_3222 player, class_2960 channel, class_2540 buf) {
        PlayChannelHandler handler = CHANNELS.get(channel);
        if (handler != null) handler.receive(player.method_5682(), player, player.field_13987, buf, new PacketSender() { });
    }

    /** True when the player's client has a receiver for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    /** The payload reaches the client when it was sent to the client's own player. */
    public static void send(class_3222 player, class_8710 payload) {
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.method_5628() != player.method_5628()) return;
        ClientPlayNetworking.deliver(PayloadTypeRegistry.toClient(payload));
    }
}
