/*
 * Defers some fighter geometry into its own buffer set, which is flushed after the world pass
 * under the model-view matrix captured when the first buffer was handed out. begin decides each
 * frame whether deferral is active and throws away anything left queued from a frame whose finish
 * never ran. exterior and trailBuffers route translucent, plume and trail layers to getBuffer, and
 * finish draws them once and clears the queue.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;

import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class FighterLateWorld {
    private static final Matrix4f WORLD_VIEW = new Matrix4f();
    private static final LinkedHashMap<class_1921, class_9799> FIXED = new LinkedHashMap<>();
    private static class_9799 scratch;
    private static class_4597.class_4598 buffers;
    private static boolean active;
    private static boolean queued;
    private static class_1921 trail;
    private static long trailAcquisitions;
    private static long flushes;

    private FighterLateWorld() {
    }

    public static boolean supported() {
        return true;
    }

    public static void begin(boolean requested, boolean shaderRenderer, boolean portalRenderer) {
        // Leftovers are closed and dropped; buffers is set to null so the next getBuffer builds a
        // fresh set.
        if (queued) {
            FIXED.values().forEach(class_9799::close);
            FIXED.clear();
            scratch.close();
            buffers = null;
            queued = false;
        }
        // Deferral stays off for portal rendering, when class_310.method_29611 is true, or when
        // JetShaderCompat reports a shader pack or cannot tell.
        active = requested && !portalRenderer && !class_310.method_29611()
                && !JetShaderCompat.shaderPackOrUnknown(shaderRenderer);
    }

    public static void finish() {
        active = false;
        if (!queued) return;
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        // The captured matrix is popped in finally even if the flush throws; queued then stays
        // true, and the next begin discards the data.
        stack.pushMatrix().set(WORLD_VIEW);
        try {
            buffers.method_22993();
            if (FighterCanopyPass.routeDiagnostics()) flushes++;
            queued = false;
        } finally {
            stack.popMatrix();
        }
    }

    static boolean exterior(boolean translucent, class_1921 type) {
        return active && (translucent || type == FighterBurnerRenderer.plumeType());
    }

    static class_4588 getBuffer(class_1921 type) {
        if (buffers == null) {
            scratch = new class_9799(4096);
            buffers = class_4597.method_22992(FIXED, scratch);
        }
        // Each layer gets its own 65536-byte buffer the first time it is seen, kept in insertion
        // order.
        FIXED.computeIfAbsent(type, ignored -> new class_9799(65536));
        // Only the first buffer handed out after a flush or reset captures the matrix, so later
        // calls in the frame do not overwrite it.
        if (!queued) WORLD_VIEW.set(RenderSystem.getModelViewMatrix());
        queued = true;
        return buffers.method_73477(type);
    }

    public static class_4597 trailBuffers(class_4597 original) {
        if (!active || FighterFastFaces.scopeDepth() == 0 || JetShaderCompat.inShadowPass()) {
            return original;
        }
        // The trail type is built once and compared by reference inside the wrapper.
        if (trail == null) {
            trail = class_12249.method_75988(class_2960.method_60655("immersive_aircraft",
                    "textures/entity/trail.png"), true);
        }
        return layer -> {
            if (layer != trail) return original.method_73477(layer);
            if (FighterCanopyPass.routeDiagnostics()) trailAcquisitions++;
            return getBuffer(layer);
        };
    }

    static void resetDiagnostics() {
        flushes = trailAcquisitions = 0L;
    }

    public static long trailAcquisitions() {
        return trailAcquisitions;
    }

    public static long flushes() {
        return flushes;
    }
}
