// Stand-in for Minecraft's BlockRenderType: how a block is drawn (nothing is drawn here).
package net.minecraft;

public enum class_2464 {
    /** INVISIBLE, MODEL */
    field_11455,
    field_11458
}
