// Stand-in for Minecraft's ScreenHandlerProvider: a screen of a menu.
package net.minecraft;

public interface class_3936<T extends class_1703> {
}
