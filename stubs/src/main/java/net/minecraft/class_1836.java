// Stand-in for Minecraft's TooltipContext: whether advanced tooltips are on.
package net.minecraft;

public interface class_1836 {
    /** isAdvanced */
    boolean method_8035();
}
