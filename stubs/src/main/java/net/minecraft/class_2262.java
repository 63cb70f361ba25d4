// Stand-in for Minecraft's BlockPosArgumentType: a command argument of three whole coordinates.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public final class class_2262 {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(class_2561.method_43471("argument.pos3d.incomplete"));
    private static final SimpleCommandExceptionType UNLOADED =
            new SimpleCommandExceptionType(class_2561.method_43471("argument.pos.unloaded"));
    private static final SimpleCommandExceptionType OUT_OF_WORLD =
            new SimpleCommandExceptionType(class_2561.method_43471("argument.pos.outofworld"));

    private class_2262() {
    }

    /** blockPos: reads x y z. */
    public static ArgumentType<class_2338> method_9698() {
        // Reads only plain whole numbers, while Minecraft's own argument also takes relative ~ and
        // local ^ coordinates and yields a position argument that is resolved later against the
        // command source.
        return reader -> {
            int x = reader.readInt();
            space(reader);
            int y = reader.readInt();
            space(reader);
            return new class_2338(x, y, reader.readInt());
        };
    }

    private static void space(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') throw INCOMPLETE.createWithContext(reader);
        reader.skip();
    }

    /** getLoadedBlockPos: the position, if it is loaded and inside the world. */
    public static class_2338 method_9696(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2338 pos = context.getArgument(name, class_2338.class);
        class_3218 world = context.getSource().method_9225();
        if (!world.method_22340(pos)) throw UNLOADED.create();
        if (!world.method_24794(pos)) throw OUT_OF_WORLD.create();
        return pos;
    }
}
