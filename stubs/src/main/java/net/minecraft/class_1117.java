// Stand-in for Minecraft's TickableSoundInstance: a playing sound that updates itself each tick.
package net.minecraft;

public interface class_1117 extends class_1113 {
    /** isDone */
    boolean method_4793();

    /** tick */
    void method_16896();
}
