// Stand-in for Minecraft's WorldView: a world as blocks are read from it.
package net.minecraft;

public interface class_4538 extends class_1922 {
}
