/*
 * Chooses, for each buffer request, where canopy glass, burner glow and trail geometry goes: to
 * the caller's source, to a private late-world source, or to a sink that drops every vertex. World
 * render events drive the shared static state. Before entities, the route and after-terrain flag
 * are computed from the loaded mods and shader state. The last event flushes the private source if
 * late routing was in effect, and the end event resets to the preview route. initialize must run
 * before anything can go late, because while buffers is null every request that is not discarded
 * falls back to the caller's source.
 */
package com.obvarex.f15c.client;

import java.util.LinkedHashMap;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_2960;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

/**
 * Routes fighter canopy, glow and trail geometry either to the caller's buffers
 * or to a private late-world buffer that is flushed at the end of the world pass.
 */
public final class FighterCanopyPass {

    /**
     * Only texture paths ending in jas39_canopy.png get the paired canopy type, and every other
     * texture uses the plain canopy type.
     */
    private static class_1921 canopyType(class_2960 texture) {
        return texture.method_12832().endsWith("jas39_canopy.png")
                ? FighterRenderTypes.CANOPY_PAIRED.apply(texture)
                : FighterRenderTypes.CANOPY.apply(texture);
    }

    /**
     * Insertion-ordered map from render type to a dedicated builder, filled once by initialize and
     * handed to the private source.
     */
    private static final LinkedHashMap<class_1921, class_287> STORAGE = new LinkedHashMap<>();
    private static class_4597.class_4598 buffers;
    private static FighterTranslucencyPolicy.Route route = FighterTranslucencyPolicy.Route.PREVIEW;
    private static boolean afterDhTerrain;
    private static class_1921 trailType;
    private static boolean routeDiagnostics;
    private static long nativeGlass;
    private static long nativeGlow;
    private static long lateGlass;
    private static long lateGlow;
    private static long nativeTrail;
    private static long lateTrail;

    /**
     * Turning diagnostics on or off always zeroes all six counters, so each reading covers only
     * the time since the last toggle.
     */
    public static void setRouteDiagnostics(boolean enabled) {
        routeDiagnostics = enabled;
        lateTrail = nativeTrail = lateGlow = lateGlass = nativeGlow = nativeGlass = 0L;
    }

    public static long nativeCanopyAcquisitions() { return nativeGlass; }
    public static long nativeGlowAcquisitions() { return nativeGlow; }
    public static long lateCanopyAcquisitions() { return lateGlass; }
    public static long lateGlowAcquisitions() { return lateGlow; }
    public static long nativeTrailAcquisitions() { return nativeTrail; }
    public static long lateTrailAcquisitions() { return lateTrail; }

    private static boolean loaded(String id) { return FabricLoader.getInstance().isModLoaded(id); }

    private static void startWorld(boolean advancedTranslucency) {
        boolean horizons = loaded("distanthorizons");
        boolean shaderPack = JetShaderCompat.shaderPackOrUnknown(loaded("iris") || loaded("oculus"));
        route = FighterTranslucencyPolicy.world(horizons, shaderPack);
        afterDhTerrain = FighterTranslucencyPolicy.afterTerrain(horizons, shaderPack, advancedTranslucency);
    }

    private static void finishWorld() {
        // Captured before resetWorld clears the flags, so the flush decision still sees this
        // frame's route.
        FighterTranslucencyPolicy.Route finished = afterDhTerrain ? FighterTranslucencyPolicy.Route.LATE_WORLD : route;
        resetWorld();
        if (finished == FighterTranslucencyPolicy.Route.LATE_WORLD && buffers != null) buffers.method_22993();
    }

    private static void resetWorld() {
        route = FighterTranslucencyPolicy.Route.PREVIEW;
        afterDhTerrain = false;
    }

    private static class_4588 select(class_4597 original, class_1921 type, boolean glass) {
        // Glass and the plume type count as exterior, and only these are forced late by the
        // after-terrain flag, while other types such as the interior type keep the current route.
        boolean exterior = glass || type == FighterBurnerRenderer.plumeType();
        FighterTranslucencyPolicy.Route chosen = afterDhTerrain && exterior ? FighterTranslucencyPolicy.Route.LATE_WORLD : route;
        FighterTranslucencyPolicy.Route pass = FighterTranslucencyPolicy.geometry(chosen, JetShaderCompat.inShadowPass());
        // Geometry that the policy marks for discarding in the shadow pass goes to DISCARD, which
        // drops every vertex call.
        if (pass == FighterTranslucencyPolicy.Route.DISCARD_SHADOW) return DISCARD;
        if (pass == FighterTranslucencyPolicy.Route.LATE_WORLD && buffers != null) {
            if (routeDiagnostics) { if (glass) ++lateGlass; else ++lateGlow; }
            return buffers.getBuffer(type);
        }
        // Native counters rise only for the ENTITY_WORLD pass, so a late pass with buffers still
        // null falls through to the caller without being counted.
        if (routeDiagnostics && pass == FighterTranslucencyPolicy.Route.ENTITY_WORLD) { if (glass) ++nativeGlass; else ++nativeGlow; }
        return original.getBuffer(type);
    }

    /** Wraps trail buffer acquisitions only while a fast-face scope is open. */
    public static class_4597 trailBuffers(class_4597 original) {
        // Returns the caller's source unchanged unless a fast-face scope is open and either late
        // routing or diagnostics needs the wrapper, so nothing is allocated in the common case.
        if ((!afterDhTerrain && !routeDiagnostics) || FighterFastFaces.scopeDepth() == 0) return original;
        return type -> {
            if (type == trailType && !JetShaderCompat.inShadowPass()) {
                if (afterDhTerrain && buffers != null) {
                    if (routeDiagnostics) ++lateTrail;
                    return buffers.getBuffer(type);
                }
                if (routeDiagnostics) ++nativeTrail;
            }
            return original.getBuffer(type);
        };
    }

    public static void initialize() {
        // The guard keeps repeat calls from adding builders twice or registering the world
        // callbacks again.
        if (buffers != null) return;
        for (String id : new String[]{
                "f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35", "typhoon", "su35", "f22", "mig35", "su57", "rafale"})
            STORAGE.put(canopyType(new class_2960("f15c_immersive_aircraft", "textures/entity/" + id + "_canopy.png")),
                        new class_287(65536));
        STORAGE.put(FighterBurnerRenderer.plumeType(), new class_287(65536));
        STORAGE.put(FighterBurnerRenderer.interiorType(), new class_287(65536));
        trailType = class_1921.method_23592(
                class_2960.method_12829("immersive_aircraft:textures/entity/trail.png"), true);
        STORAGE.put(trailType, new class_287(65536));
        buffers = class_4597.method_22992(STORAGE, new class_287(4096));
        // The callbacks follow the frame: start at BEFORE_ENTITIES, flush at LAST, reset at END,
        // so a frame that skips LAST still ends on the PREVIEW route.
        WorldRenderEvents.BEFORE_ENTITIES.register(context -> startWorld(context.advancedTranslucency()));
        WorldRenderEvents.LAST.register(context -> finishWorld());
        WorldRenderEvents.END.register(context -> resetWorld());
    }

    public static class_4588 getBuffer(class_4597 original, class_2960 texture) {
        return select(original, canopyType(texture), true);
    }

    public static class_4588 getDeferredBuffer(class_4597 original, class_1921 type) {
        return select(original, type, false);
    }

    /**
     * Every vertex call returns itself or does nothing, so callers can chain writes while no
     * geometry is emitted.
     */
    private final static class_4588 DISCARD = new class_4588() {
        public class_4588 method_22912(double x, double y, double z) { return this; }
        public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        public class_4588 method_22913(float u, float v) { return this; }
        public class_4588 method_22917(int u, int v) { return this; }
        public class_4588 method_22921(int u, int v) { return this; }
        public class_4588 method_22914(float x, float y, float z) { return this; }
        public void method_1344() {}
        public void method_22901(int r, int g, int b, int a) {}
        public void method_35666() {}
    };

    private FighterCanopyPass() {}
}
