// Stand-in for Minecraft's ServerPlayerEntity: the server's player, with its command source.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** interactionManager */
    public final class_3225 field_13974 = new class_3225(this);
    /** networkHandler */
    public final class_3244 field_13987 = new class_3244(this);
    private int screenHandlerSyncId;

    public class_3222(MinecraftServer server, class_3218 world) {
        super(world);
        this.server = server;
    }

    /** openHandledScreen: the menu opens here and its copy and screen on the player's client. */
    @Override
    public java.util.OptionalInt method_17355(class_3908 factory) {
        if (field_7512 != null) method_7346();
        screenHandlerSyncId = screenHandlerSyncId % 100 + 1;
        class_1703 menu = factory.createMenu(screenHandlerSyncId, method_31548(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        field_7512 = menu;
        menu.connect(class_310.method_1551().openHandledScreen(menu.type(), screenHandlerSyncId, factory.method_5476()));
        menu.method_7623();
        return java.util.OptionalInt.of(screenHandlerSyncId);
    }

    /** closeHandledScreen: the client's screen for it closes too. */
    @Override
    public void method_7346() {
        int syncId = field_7512 == null ? -1 : field_7512.field_7763;
        super.method_7346();
        class_310.method_1551().closeHandledScreen(syncId);
    }

    /** getDisplayName: the player's name */
    public class_2561 method_5476() {
        return method_5477();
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
