// Stand-in for Minecraft's DamageSource: only its name.
package net.minecraft;

public record class_1282(String name) {
}
