// Stand-in for Minecraft's NarrationMessageBuilder: narration is not spoken here.
package net.minecraft;

public interface class_6382 {
}
