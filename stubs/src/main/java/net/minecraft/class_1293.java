// Stand-in for Minecraft's StatusEffectInstance.
package net.minecraft;

public final class class_1293 {
}
