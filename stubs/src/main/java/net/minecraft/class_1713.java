// Stand-in for Minecraft's SlotActionType: how a slot is clicked.
package net.minecraft;

public enum class_1713 {
    /** PICKUP, QUICK_MOVE */
    field_7790,
    field_7794
}
