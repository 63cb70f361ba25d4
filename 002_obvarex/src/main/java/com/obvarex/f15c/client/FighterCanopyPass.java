/*
 * Chooses the buffer that canopy glass and glow geometry is written to. During shader shadow
 * passes it returns a sink that drops every vertex; when FighterLateWorld treats the draw as
 * exterior it returns the late-world buffer; otherwise it returns the vehicle's deferred buffer.
 * Glass requests arrive through getBuffer with a texture, and glow requests arrive through
 * getDeferredBuffer with a ready render type; both pass through select. Optional counters record
 * which route each request took.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import immersive_aircraft.client.render.entity.renderer.utils.DeferredRenderBuffer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Routes canopy glass and glow buffers to the native or late-world pass. */
public final class FighterCanopyPass {
    /**
     * While this is false, select leaves the four counters untouched.
     */
    private static boolean routeDiagnostics;
    /**
     * The acquisition counters, split by route and kind, are cleared only by setRouteDiagnostics.
     */
    private static long nativeGlass;
    private static long nativeGlow;
    private static long lateGlass;
    private static long lateGlow;
    // Swallows all vertices; used during shader shadow passes.
    private static final VertexConsumer DISCARD = new VertexConsumer() {
        public VertexConsumer addVertex(float x, float y, float z) { return this; }
        public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        public VertexConsumer setUv1(int u, int v) { return this; }
        public VertexConsumer setUv2(int u, int v) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
        @Override public VertexConsumer setLineWidth(float width) { return this; }
    };

    private FighterCanopyPass() {}

    public static VertexConsumer getBuffer(DeferredRenderBuffer original, Identifier texture) {
        // Textures whose path ends in jas39_canopy.png get the paired canopy type, and every other
        // texture gets the plain canopy type.
        RenderType type = texture.getPath().endsWith("jas39_canopy.png")
                ? FighterRenderTypes.CANOPY_PAIRED.apply(texture)
                : FighterRenderTypes.CANOPY.apply(texture);
        return select(original, type, true);
    }

    public static VertexConsumer getDeferredBuffer(DeferredRenderBuffer original, RenderType type) {
        return select(original, type, false);
    }

    private static VertexConsumer select(DeferredRenderBuffer original, RenderType type, boolean glass) {
        // The shadow-pass check comes first, so no canopy geometry reaches a real buffer or a
        // counter while shadows are drawn.
        if (JetShaderCompat.inShadowPass()) return DISCARD;
        // The glass flag tells FighterLateWorld whether the request is canopy glass (true) or glow
        // (false).
        if (FighterLateWorld.exterior(glass, type)) {
            if (routeDiagnostics) { if (glass) lateGlass++; else lateGlow++; }
            return FighterLateWorld.getBuffer(type);
        }
        if (routeDiagnostics) { if (glass) nativeGlass++; else nativeGlow++; }
        return original.getBuffer(type);
    }

    /** Toggles the buffer acquisition counters and resets them. Disabled by default. */
    public static void setRouteDiagnostics(boolean enabled) {
        routeDiagnostics = enabled;
        // Counters are zeroed on both enabling and disabling, so each diagnostics session starts
        // from zero.
        lateGlow = lateGlass = nativeGlow = nativeGlass = 0;
        FighterLateWorld.resetDiagnostics();
    }

    static boolean routeDiagnostics() { return routeDiagnostics; }
    public static long nativeCanopyAcquisitions() { return nativeGlass; }
    public static long nativeGlowAcquisitions() { return nativeGlow; }
    public static long lateCanopyAcquisitions() { return lateGlass; }
    public static long lateGlowAcquisitions() { return lateGlow; }
}
