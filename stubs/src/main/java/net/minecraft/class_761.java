// Stand-in for Minecraft's WorldRenderer: only named as a type by the mods.
package net.minecraft;

public class class_761 {
}
