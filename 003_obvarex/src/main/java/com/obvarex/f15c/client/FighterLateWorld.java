/*
 * Holds a deferred buffer source for canopy glass, burner plumes and trails, which is drawn after
 * the rest of the world. begin drops anything queued but never flushed and decides whether the
 * late pass is active for this frame. getBuffer builds the source lazily, with one fixed builder
 * per render type, and captures the model-view matrix when the first buffer is handed out. finish
 * puts that matrix on the model-view stack and ends the batch. Geometry arrives only while the
 * pass is active, and the counters follow FighterCanopyPass's diagnostics flag.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * Collects exterior canopy, plume and trail geometry in its own buffers and
 * flushes them with the captured world model-view matrix.
 */
public final class FighterLateWorld {
    /**
     * The model-view matrix captured at the first queued request and reapplied during the flush.
     */
    private static final Matrix4f WORLD_VIEW = new Matrix4f();
    private static final LinkedHashMap<RenderType, ByteBufferBuilder> FIXED = new LinkedHashMap<>();
    private static ByteBufferBuilder scratch;
    private static MultiBufferSource.BufferSource buffers;
    private static boolean active;
    /**
     * True from the first getBuffer call until a successful flush or until begin discards the
     * pending work.
     */
    private static boolean queued;
    private static RenderType trail;
    private static long trailAcquisitions;
    private static long flushes;

    private FighterLateWorld() {}

    public static boolean supported() { return true; }

    public static void begin(boolean horizons, boolean shaderRenderer, boolean portalRenderer) {
        // Leftovers from a frame that never flushed are freed: builders are closed, the map is
        // cleared, and buffers is nulled so that getBuffer rebuilds everything.
        if (queued) {
            FIXED.values().forEach(ByteBufferBuilder::close);
            FIXED.clear();
            scratch.close();
            buffers = null;
            queued = false;
        }
        // Active only with horizons on, no portal rendering, no shader transparency, and a
        // JetShaderCompat check that rules out shader packs.
        active = horizons && !portalRenderer && !Minecraft.useShaderTransparency()
                && !JetShaderCompat.shaderPackOrUnknown(shaderRenderer);
    }

    public static void finish() {
        // Cleared first, so no later request is routed here once the world has finished.
        active = false;
        if (!queued)
            return;
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        // Push and pop are paired in try/finally, so the stack stays balanced if endBatch throws;
        // queued is cleared only after a successful flush.
        stack.pushMatrix().set(WORLD_VIEW);
        try {
            buffers.endBatch();
            if (FighterCanopyPass.routeDiagnostics())
                flushes++;
            queued = false;
        } finally {
            stack.popMatrix();
        }
    }

    static boolean exterior(boolean glass, RenderType type) {
        return active && (glass || type == FighterBurnerRenderer.plumeType());
    }

    static VertexConsumer getBuffer(RenderType type) {
        if (buffers == null) {
            // Non-fixed types share a 4096-byte scratch builder. Each fixed type gets its own
            // 65536-byte builder, added before buffers.getBuffer is called.
            scratch = new ByteBufferBuilder(4096);
            buffers = MultiBufferSource.immediateWithBuffers(FIXED, scratch);
        }
        FIXED.computeIfAbsent(type, ignored -> new ByteBufferBuilder(65536));
        // The first queued buffer captures the world view used for the flush.
        if (!queued)
            WORLD_VIEW.set(RenderSystem.getModelViewMatrix());
        queued = true;
        return buffers.getBuffer(type);
    }

    /** Redirects the trail buffer to the late pass while it is active inside a render scope. */
    public static MultiBufferSource trailBuffers(MultiBufferSource original) {
        // Passes the original source through when inactive, outside any FighterFastFaces scope, or
        // in the shadow pass.
        if (!active || FighterFastFaces.scopeDepth() == 0 || JetShaderCompat.inShadowPass())
            return original;
        if (trail == null) {
            // Created once and compared by identity, so only requests for this exact instance are
            // redirected.
            trail = RenderTypes.beaconBeam(Identifier.fromNamespaceAndPath(
                    "immersive_aircraft", "textures/entity/trail.png"), true);
        }
        // Any other type still goes to the original source.
        return type -> {
            if (type != trail)
                return original.getBuffer(type);
            if (FighterCanopyPass.routeDiagnostics())
                trailAcquisitions++;
            return getBuffer(type);
        };
    }

    static void resetDiagnostics() { flushes = trailAcquisitions = 0L; }

    public static long trailAcquisitions() { return trailAcquisitions; }

    public static long flushes() { return flushes; }

}
