// Stand-in for Minecraft's NbtElement: a value that can be stored in an NBT compound.
package net.minecraft;

public interface class_2520 {
}
