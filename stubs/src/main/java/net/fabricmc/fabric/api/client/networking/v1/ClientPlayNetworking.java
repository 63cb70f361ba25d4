// Stand-in for Fabric API's ClientPlayNetworking: receivers of server payloads, run on the client's
// next tick.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.minecraft.class_310;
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
