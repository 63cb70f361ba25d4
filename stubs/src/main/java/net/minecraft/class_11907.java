// Stand-in for Minecraft's AbstractInput: what pressed a widget.
package net.minecraft;

public interface class_11907 {
}
