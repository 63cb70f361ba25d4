// Stand-in for Minecraft's AbstractTexture: a texture the client can bind.
package net.minecraft;

public abstract class class_1044 {
}
