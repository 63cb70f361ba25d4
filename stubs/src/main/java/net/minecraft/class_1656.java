// Stand-in for Minecraft's PlayerAbilities: only whether the player is in creative mode.
package net.minecraft;

public class class_1656 {
    /** creativeMode */
    public boolean field_7477;
}
