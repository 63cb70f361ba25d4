/*
 * Routes translucent fighter geometry (canopy glass, burner plume, burner interior and the trail)
 * to one of three places. These are the caller's buffer source, a private set of buffers flushed
 * after the level is drawn, or a consumer that drops every vertex during shadow passes. At the
 * first AFTER_SKY stage the event handler builds the private buffers. Each frame it then picks the
 * route from the mods present. At AFTER_LEVEL it flushes the private buffers when the late route
 * was in force, then resets to PREVIEW. Optional counters record how many requests took each path.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "f15c_immersive_aircraft",
    value = Dist.CLIENT
)
public final class FighterCanopyPass {
    /**
     * Only the jas39 canopy texture gets the paired canopy type. Every other texture uses the
     * plain one.
     */
    private static RenderType canopyType(ResourceLocation texture) {
        return texture.m_135815_().endsWith("jas39_canopy.png")
            ? FighterRenderTypes.CANOPY_PAIRED.apply(texture)
            : FighterRenderTypes.CANOPY.apply(texture);
    }
    /**
     * One dedicated builder for each render type that may take the late route, kept in insertion
     * order.
     */
    private static final LinkedHashMap<RenderType, BufferBuilder> STORAGE =
        new LinkedHashMap<>();
    /**
     * Private buffer source over STORAGE. It stays null until initialize runs, and every late path
     * checks it before use.
     */
    private static MultiBufferSource.BufferSource buffers;
    /**
     * Route for the current frame. It is PREVIEW outside a level pass.
     */
    private static FighterTranslucencyPolicy.Route route =
        FighterTranslucencyPolicy.Route.PREVIEW;
    /**
     * True when exterior geometry should be drawn after Distant Horizons terrain for this frame.
     */
    private static boolean afterDhTerrain;
    private static RenderType trailType;
    private static boolean routeDiagnostics;
    private static long nativeGlass;
    private static long nativeGlow;
    private static long lateGlass;
    private static long lateGlow;
    private static long nativeTrail;
    private static long lateTrail;
    /**
     * Accepts every call and keeps nothing. It is returned for geometry the policy drops during
     * shadow passes.
     */
    private static final VertexConsumer DISCARD =
        new VertexConsumer() {
            @Override
            public VertexConsumer m_5483_(
                double x,
                double y,
                double z
            ) {
                return this;
            }

            @Override
            public VertexConsumer m_6122_(
                int r,
                int g,
                int b,
                int a
            ) {
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                return this;
            }

            @Override
            public VertexConsumer m_7122_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_7120_(int u, int v) {
                return this;
            }

            @Override
            public VertexConsumer m_5601_(
                float x,
                float y,
                float z
            ) {
                return this;
            }

            @Override
            public void m_5752_() {
            }

            @Override
            public void m_7404_(
                int r,
                int g,
                int b,
                int a
            ) {
            }

            @Override
            public void m_141991_() {
            }
        };

    /**
     * Switching diagnostics either way also zeroes all six counters.
     */
    public static void setRouteDiagnostics(boolean enabled) {
        routeDiagnostics = enabled;
        nativeGlass = nativeGlow = lateGlass = lateGlow = 0L;
        nativeTrail = lateTrail = 0L;
    }

    public static long nativeCanopyAcquisitions() { return nativeGlass; }
    public static long nativeGlowAcquisitions() { return nativeGlow; }
    public static long lateCanopyAcquisitions() { return lateGlass; }
    public static long lateGlowAcquisitions() { return lateGlow; }
    public static long nativeTrailAcquisitions() { return nativeTrail; }
    public static long lateTrailAcquisitions() { return lateTrail; }

    private static boolean loaded(String id) {
        return ModList.get().isLoaded(id);
    }

    /**
     * Mod presence is checked every frame at AFTER_SKY. Whether Iris or Oculus is loaded is passed
     * to JetShaderCompat, which decides whether a shader pack counts.
     */
    private static void startWorld(boolean advancedTranslucency) {
        boolean horizons = loaded("distanthorizons");
        boolean shaderPack = JetShaderCompat.shaderPackOrUnknown(
            loaded("iris") || loaded("oculus")
        );
        route = FighterTranslucencyPolicy.world(horizons, shaderPack);
        afterDhTerrain = FighterTranslucencyPolicy.afterTerrain(
            horizons, shaderPack, advancedTranslucency
        );
    }

    /**
     * The route is read before resetWorld overwrites it with PREVIEW. If late drawing was in
     * force, the private buffers are flushed here, drawing everything collected during the level
     * pass.
     */
    private static void finishWorld() {
        var finished = afterDhTerrain
            ? FighterTranslucencyPolicy.Route.LATE_WORLD : route;
        resetWorld();
        if (
            finished == FighterTranslucencyPolicy.Route.LATE_WORLD
                && buffers != null
        ) buffers.m_109911_();
    }

    /**
     * Geometry drawn outside the level pass, such as previews, stays on the PREVIEW route.
     */
    private static void resetWorld() {
        route = FighterTranslucencyPolicy.Route.PREVIEW;
        afterDhTerrain = false;
    }

    private static VertexConsumer select(
        MultiBufferSource original,
        RenderType type,
        boolean glass
    ) {
        // Glass and the plume count as exterior and follow the after-terrain override. The burner
        // interior and other types always use the frame route.
        boolean exterior = glass
            || type == FighterBurnerRenderer.plumeType();
        var chosen = afterDhTerrain && exterior
            ? FighterTranslucencyPolicy.Route.LATE_WORLD
            : route;
        var pass = FighterTranslucencyPolicy.geometry(
            chosen,
            JetShaderCompat.inShadowPass()
        );
        // Geometry the policy rejects during a shadow pass goes to DISCARD, so it reaches neither
        // buffer source.
        if (pass ==
            FighterTranslucencyPolicy.Route.DISCARD_SHADOW) {
            return DISCARD;
        }
        // A late route without initialized buffers falls through to the caller's source. Glass and
        // glow are counted separately, and only while diagnostics are on.
        if (pass == FighterTranslucencyPolicy.Route.LATE_WORLD
            && buffers != null) {
            if (routeDiagnostics) {
                if (glass) lateGlass++;
                else lateGlow++;
            }
            return buffers.m_6299_(type);
        }
        // Native counts are kept only for ENTITY_WORLD. Other passes that reach the caller's
        // source are not counted.
        if (routeDiagnostics
            && pass ==
                FighterTranslucencyPolicy
                    .Route.ENTITY_WORLD) {
            if (glass) nativeGlass++;
            else nativeGlow++;
        }
        return original.m_6299_(type);
    }

    /**
     * Sends the trail render type to the late buffers while drawing after
     * Distant Horizons terrain; every other render type resolves through
     * the original source.
     */
    public static MultiBufferSource trailBuffers(
        MultiBufferSource original) {
        // Returns the original source unchanged outside a FighterFastFaces scope, or when neither
        // late drawing nor diagnostics is on. The && binds before the ||.
        if (!afterDhTerrain && !routeDiagnostics
            || FighterFastFaces.scopeDepth() == 0) return original;
        return type -> {
            // trailType is compared by identity and stays null until initialize runs, so before
            // that no type matches. Shadow-pass trails always use the original source.
            if (type == trailType
                && !JetShaderCompat.inShadowPass()) {
                if (afterDhTerrain && buffers != null) {
                    if (routeDiagnostics) lateTrail++;
                    return buffers.m_6299_(type);
                }
                if (routeDiagnostics) nativeTrail++;
            }
            return original.m_6299_(type);
        };
    }

    /**
     * Returns at once when buffers is already set. It builds 65536-byte builders for each aircraft
     * canopy, the plume, the interior and the trail, plus a 4096-byte builder for any other type
     * the private source is asked for.
     */
    public static void initialize() {
        if (buffers != null) return;
        for (String id : new String[] {
            "f15c",
            "f16",
            "jas39",
            "mig29",
            "fa18e",
            "f14",
            "f35",
            "typhoon",
            "su35",
            "f22",
            "mig35",
            "su57",
            "rafale"
        }) {
            STORAGE.put(
                canopyType(new ResourceLocation(
                    "f15c_immersive_aircraft",
                    "textures/entity/" + id + "_canopy.png"
                )),
                new BufferBuilder(65536)
            );
        }
        STORAGE.put(
            FighterBurnerRenderer.plumeType(),
            new BufferBuilder(65536)
        );
        STORAGE.put(
            FighterBurnerRenderer.interiorType(),
            new BufferBuilder(65536)
        );
        // The trail render type is created once here and reused, so trailBuffers can recognise it
        // by identity.
        trailType = RenderType.m_110460_(
            ResourceLocation.m_135820_(
                "immersive_aircraft:textures/entity/trail.png"
            ),
            true
        );
        STORAGE.put(trailType, new BufferBuilder(65536));
        buffers = MultiBufferSource.m_109900_(
            STORAGE,
            new BufferBuilder(4096)
        );
    }

    @SubscribeEvent
    public static void stage(RenderLevelStageEvent event) {
        // initialize runs before startWorld, so the private buffers exist before any late route is
        // chosen.
        if (event.getStage()
            == RenderLevelStageEvent.Stage.AFTER_SKY) {
            initialize();
            startWorld(Minecraft.m_91085_());
        }
        if (event.getStage()
            == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
            finishWorld();
        }
    }

    /**
     * Canopy requests count as glass, which makes them exterior for the after-terrain override and
     * counts them as canopy in diagnostics.
     */
    public static VertexConsumer getBuffer(
        MultiBufferSource original,
        ResourceLocation texture
    ) {
        return select(original, canopyType(texture), true);
    }

    /**
     * Non-glass requests: the plume is still exterior through its type check, while the interior
     * follows the frame route.
     */
    public static VertexConsumer getDeferredBuffer(
        MultiBufferSource original,
        RenderType type
    ) {
        return select(original, type, false);
    }

    private FighterCanopyPass() {
    }
}
