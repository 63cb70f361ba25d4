// Stand-in for Minecraft's EntityArgumentType: a command argument naming one player, by name.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Reads a player argument and finds that online player by name.
 */
public final class class_2186 {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(class_2561.method_43471("argument.entity.notfound.player"));

    private class_2186() {
    }

    /** player: reads one name. */
    public static ArgumentType<String> method_9305() {
        // Reads up to the next space; Minecraft also takes selectors.
        return reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') reader.skip();
            return reader.getString().substring(start, reader.getCursor());
        };
    }

    /** getPlayer: the online player of that name. */
    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String wanted = context.getArgument(name, String.class);
        for (class_3222 player : context.getSource().method_9211().players()) {
            if (player.method_5477().getString().equals(wanted)) return player;
        }
        throw PLAYER_NOT_FOUND.create();
    }
}
