// Stand-in for Minecraft's ClientPlayerInteractionManager: the client's clicks, handed to the
// server.
package net.minecraft;

public class class_636 {
    /** clickButton: the server's open menu takes the button if the ids match. */
    public void method_2900(int syncId, int buttonId) {
        class_310 client = class_310.method_1551();
        class_3222 player = (class_3222) client.method_1576().method_30002().method_8469(client.field_1724.method_5628());
        class_1703 menu = player.field_7512;
        if (menu != null && menu.field_7763 == syncId && menu.method_7597(player) && menu.method_7604(player, buttonId)) {
            menu.method_7623();
        }
    }
}
