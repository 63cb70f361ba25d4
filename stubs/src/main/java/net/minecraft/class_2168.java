// Stand-in for Minecraft's ServerCommandSource: who runs a command, and where its answers go.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Command source with an optional player, who gets its messages in chat; without one they print to
 * standard output.
 */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getWorld: the server's world */
    public class_3218 method_9225() {
        return server.method_30002();
    }

    /** hasPermissionLevel: the player's, or every level from the console */
    public boolean method_9259(int level) {
        return player == null || player.method_5687(level);
    }

    /** getPlayer */
    public class_3222 method_44023() {
        return player;
    }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here")).create();
        return player;
    }

    /** sendFeedback */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored here.
        send(feedback.get());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else System.out.println(message.getString());
    }
}
