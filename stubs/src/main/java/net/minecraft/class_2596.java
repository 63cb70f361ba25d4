// Stand-in for Minecraft's Packet: something one side sends the other.
package net.minecraft;

public interface class_2596<T> {
}
