// Stand-in for Immersive Aircraft's network handler (cobalt): a message from the server reaches the
// client's player at once, when it is the player it was sent to. In the stand-in every player of a
// world tracks every entity in it.
package immersive_aircraft.cobalt.network;

import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_746;

public final class NetworkHandler {
    private NetworkHandler() {
    }

    /** From the client's player to the server: it reaches that player's server copy at once. */
    public static void sendToServer(Message message) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.method_1576() == null) return;
        for (class_3222 player : client.method_1576().players()) {
            if (player.method_5628() == client.field_1724.method_5628()) message.receive(player);
        }
    }

    public static void sendToPlayer(Message message, class_3222 player) {
        class_310 client = class_310.method_1551();
        class_746 receiver = client == null ? null : client.field_1724;
        if (receiver != null && receiver.method_5628() == player.method_5628()) message.receive(receiver);
    }

    public static void sendToTrackingPlayers(Message message, class_1297 entity) {
        if (!(entity.method_37908() instanceof class_3218 world)) return;
        for (class_3222 player : world.method_8503().players()) {
            if (player.method_37908() == world) sendToPlayer(message, player);
        }
    }
}
