// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's connection to its server.
package net.minecraft;

public class class_634 {
}
