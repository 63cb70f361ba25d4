// Stand-in for Minecraft's GlStateManager: only its blend factor names.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    /** SrcFactor */
    public enum class_4535 {
        ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }

    /** DstFactor */
    public enum class_4534 {
        ZERO, ONE, SRC_ALPHA, ONE_MINUS_SRC_ALPHA
    }
}
