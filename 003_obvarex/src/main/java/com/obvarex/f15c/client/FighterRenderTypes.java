/*
 * Defines the texture-to-RenderType functions used for fighter canopies, exhaust, jet glow,
 * afterburner plume and burner interior. Each one is built through Util.m_143827_ around a lambda
 * that calls m_173215_ with a QUADS layout, the f_85812_ vertex format, a 1536 buffer size and a
 * composite of shard fields. Two custom transparency shards, JET_GLOW and PLUME_ADDITIVE, set
 * their own blend functions on setup. On clear they disable blending and restore the default blend
 * function, so later draws do not inherit them.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public abstract class FighterRenderTypes extends RenderType {
    /**
     * Never instantiated; the no-op setup and clear lambdas only satisfy the RenderType
     * constructor, and extending RenderType lets the static members below use its inherited shard
     * fields and m_173215_ unqualified.
     */
    private FighterRenderTypes() { super("fighter_material", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true, () -> {}, () -> {}); }

    /**
     * The two-argument overload passes cull as false, which selects the fighter_canopy name and
     * the f_110110_ shard.
     */
    private static RenderType canopy(ResourceLocation texture, boolean fabulous) { return canopy(texture, fabulous, false); }
    /**
     * The cull flag both renames the type and swaps the shard given to m_110661_ between f_110158_
     * and f_110110_, so the two variants never share a name; unlike every other type here, the
     * canopy passes true as the fifth m_173215_ argument.
     */
    private static RenderType canopy(ResourceLocation texture, boolean fabulous, boolean cull) {
        return m_173215_(cull ? "fighter_canopy_paired_faces" : "fighter_canopy", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, true, true,
            CompositeState.m_110628_().m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(cull ? f_110158_ : f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110675_(f_110123_)
                .m_110691_(false));
    }

    private static final java.util.function.Function<ResourceLocation, RenderType> CANOPY_MAIN = Util.m_143827_(texture -> canopy(texture, false));
    private static final java.util.function.Function<ResourceLocation, RenderType> CANOPY_FABULOUS = Util.m_143827_(texture -> canopy(texture, true));
    /**
     * CANOPY is the same function object as CANOPY_MAIN, so both give identical results for a
     * texture.
     */
    public static final java.util.function.Function<ResourceLocation, RenderType> CANOPY = CANOPY_MAIN;
    /**
     * Built with cull true, giving the fighter_canopy_paired_faces type and the f_110158_ shard.
     */
    public static final java.util.function.Function<ResourceLocation, RenderType> CANOPY_PAIRED = Util.m_143827_(texture -> canopy(texture, false, true));

    /**
     * Shares the canopy's f_110139_ transparency but uses the f_234323_ shader shard, sets no
     * m_110671_ or m_110677_ shard, and uses f_110114_ and f_110129_ for the last two state calls.
     */
    public static final java.util.function.Function<ResourceLocation, RenderType> EXHAUST = Util.m_143827_(texture -> m_173215_(
        "fighter_exhaust", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true,
        CompositeState.m_110628_().m_173292_(f_234323_)
            .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
            .m_110685_(f_110139_)
            .m_110661_(f_110110_)
            .m_110687_(f_110114_)
            .m_110675_(f_110129_)
            .m_110691_(false)));

    private static final RenderStateShard.TransparencyStateShard JET_GLOW = new RenderStateShard.TransparencyStateShard(
        "jet_glow",
        () -> {
            RenderSystem.enableBlend();
            // Colour uses ordinary alpha blending, while the separate alpha factors ONE and
            // ONE_MINUS_SRC_ALPHA let destination alpha build up coverage instead of being
            // replaced by the source alpha.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        },
        () -> {
            RenderSystem.disableBlend();
            // Restoring the default function matters because the next type's setup may enable
            // blending without setting its own factors.
            RenderSystem.defaultBlendFunc();
        }
    );

    /**
     * Matches the canopy's shard list except for JET_GLOW transparency and the f_110114_ and
     * f_110129_ pair, and it always passes false as the fifth m_173215_ argument.
     */
    private static RenderType jetExhaust(ResourceLocation texture, boolean fabulous) {
        return m_173215_("fighter_exhaust_glow", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true,
            CompositeState.m_110628_().m_173292_(f_173066_)
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                .m_110685_(JET_GLOW)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110114_)
                .m_110675_(f_110129_)
                .m_110691_(false));
    }
    private static final java.util.function.Function<ResourceLocation, RenderType> JET_MAIN =
        Util.m_143827_(texture -> jetExhaust(texture, false));
    private static final java.util.function.Function<ResourceLocation, RenderType> JET_FABULOUS =
        Util.m_143827_(texture -> jetExhaust(texture, true));
    /**
     * Chooses between JET_FABULOUS and JET_MAIN on every call from Minecraft.m_91085_(), so a
     * change in that flag takes effect without rebuilding JET_EXHAUST.
     */
    public static final java.util.function.Function<ResourceLocation, RenderType> JET_EXHAUST =
        texture -> (Minecraft.m_91085_() ? JET_FABULOUS : JET_MAIN).apply(texture);

    private static final RenderStateShard.TransparencyStateShard PLUME_ADDITIVE = new RenderStateShard.TransparencyStateShard(
        "fighter_plume_additive",
        () -> {
            RenderSystem.enableBlend();
            // Source colour times alpha is added to the destination while destination alpha stays
            // untouched (ZERO, ONE); for example red 0.5 at alpha 0.5 over a destination red of
            // 0.2 gives 0.45, so overlapping plume quads only brighten what lies behind them.
            RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        },
        () -> {
            RenderSystem.disableBlend();
            // Same restore as JET_GLOW, so the additive factors never leak into later draws.
            RenderSystem.defaultBlendFunc();
        }
    );

    /** Additively blended, blurred-texture quad for the afterburner plume. */
    public static final java.util.function.Function<ResourceLocation, RenderType> SOFT_PLUME = Util.m_143827_(texture -> m_173215_(
        "fighter_soft_plume", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true,
        CompositeState.m_110628_().m_173292_(f_234323_)
            .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
            .m_110685_(PLUME_ADDITIVE)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110675_(f_110123_)
            .m_110691_(false)));

    /** Additively blended render type for the afterburner interior. */
    public static final java.util.function.Function<ResourceLocation, RenderType> BURNER_INTERIOR = Util.m_143827_(texture -> m_173215_(
        "fighter_burner_interior", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 1536, false, true,
        CompositeState.m_110628_().m_173292_(f_234323_)
            .m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
            .m_110685_(PLUME_ADDITIVE)
            .m_110661_(f_110110_)
            .m_110663_(f_110113_)
            .m_110687_(f_110115_)
            .m_110675_(f_110123_)
            .m_110691_(false)));

}
