// Stand-in for Fabric API's ClientPlayNetworking: receivers of server payloads, run on the client's
// next tick; and the older channel form, what the client sends to the server on a channel id.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final Queue<class_8710> RECEIVED = new ArrayDeque<>();

    private ClientPlayNetworking() {
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Whether the server listens on the channel. */
    public static boolean canSend(class_2960 channel) {
        return ServerPlayNetworking.hasChannel(channel);
    }

    /** The buffer goes to the server's receiver on the channel, as the client's player's. */
    public static void send(class_2960 channel, class_2540 buf) {
        class_310 client = class_310.method_1551();
        for (class_3222 player : client.method_1576().players()) {
            if (player.method_5628() == client.field_1724.method_5628()) ServerPlayNetworking.receive(player, channel, buf);
        }
    }

    /** The payload goes, through its codec, to the server's receiver, as the client's player's. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        for (class_3222 player : client.method_1576().players()) {
            if (player.method_5628() == client.field_1724.method_5628()) ServerPlayNetworking.receive(player, payload);
        }
    }

    public static boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** A payload arrives from the server. */
    public static void deliver(class_8710 payload) {
        RECEIVED.add(payload);
    }

    /** The client handles what arrived since its last tick. */
    @SuppressWarnings("unchecked")
    public static void handleReceived(class_310 client) {
        for (class_8710 payload; (payload = RECEIVED.poll()) != null;) {
            PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
            if (handler != null) handler.receive(payload, () -> client);
        }
    }
}
