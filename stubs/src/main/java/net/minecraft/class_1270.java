// Stand-in for Minecraft's ScreenHandlerFactory: makes the server's menu for a player.
package net.minecraft;

@FunctionalInterface
public interface class_1270 {
    /** createMenu */
    class_1703 createMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
