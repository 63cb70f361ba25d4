// Stand-in for Minecraft's ServerPlayerEntity: the server's player, with its command source.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world) {
        super(world);
        this.server = server;
    }

    /** getCommandSource */
    public class_2168 method_64396() {
        return new class_2168(server, this);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        System.out.println("[Chat] " + message.getString());
    }
}
