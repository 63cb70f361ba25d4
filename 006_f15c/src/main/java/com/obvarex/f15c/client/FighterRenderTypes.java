/*
 * Builds the translucent layer types used for fighter canopies, nozzle exhaust, exhaust glow, soft
 * plumes and afterburner interiors, each keyed by texture. Every public field is a Function from
 * texture to layer. Most wrap their factory with class_156.method_34866, while JET_EXHAUST chooses
 * between two such wrapped functions on each call. Two custom blend phases, JET_GLOW and
 * PLUME_ADDITIVE, set their blend on entry and restore the default function afterwards. Extending
 * class_1921 lets the static code here name inherited phase constants such as field_29407 and
 * field_21370 without a prefix.
 */
package com.obvarex.f15c.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.function.Function;

import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4668;

/**
 * Render types for fighter canopies, exhausts and plumes.
 */
public abstract class FighterRenderTypes extends class_1921 {
    private FighterRenderTypes() {
        // Being private, this constructor means the class serves only as a holder of static
        // factories. The super call passes empty setup and teardown lambdas.
        super("fighter_material", class_290.field_1580, class_293.class_5596.field_27382, 1536,
                false, true, () -> { }, () -> { });
    }

    /** The canopy render type; {@code cull} selects the paired-faces cull state. */
    private static class_1921 canopy(class_2960 texture, boolean fabulous) {
        // This delegates with cull false, so CANOPY's layers are named fighter_canopy and use
        // field_21345.
        return canopy(texture, fabulous, false);
    }

    /**
     * cull true builds CANOPY_PAIRED's layer and cull false builds CANOPY's.
     */
    private static class_1921 canopy(class_2960 texture, boolean fabulous, boolean cull) {
        // The layer name changes with cull, so the two cull states become separately named layers
        // even for the same texture. The only phase that differs between them is the one passed to
        // method_23603. Unlike every other layer here, the first flag after 1536 is true.
        return method_24049(
                cull ? "fighter_canopy_paired_faces" : "fighter_canopy",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                1536,
                true,
                true, // translucent
                class_1921.class_4688.method_23598()
                        .method_34578(field_29407)
                        .method_34577(new class_4668.class_4683(texture, false, false))
                        .method_23615(field_21370)
                        .method_23603(cull ? field_21344 : field_21345)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23616(field_21350)
                        .method_23610(field_21358)
                        .method_23617(false)
        );
    }

    private static final java.util.function.Function<class_2960, class_1921> CANOPY_MAIN = class_156.method_34866(texture -> canopy(texture, false));

    private static final java.util.function.Function<class_2960, class_1921> CANOPY_FABULOUS = class_156.method_34866(texture -> canopy(texture, true));

    /**
     * CANOPY always resolves to the main-mode function, whatever the current graphics mode.
     */
    public static final java.util.function.Function<class_2960, class_1921> CANOPY = CANOPY_MAIN;

    /** Canopy glass with the same phases as {@link #CANOPY} but the other cull state. */
    public static final java.util.function.Function<class_2960, class_1921> CANOPY_PAIRED = class_156.method_34866(texture -> canopy(texture, false, true));

    /** Nozzle exhaust. */
    public static final java.util.function.Function<class_2960, class_1921> EXHAUST = class_156.method_34866(texture -> method_24049(
            "fighter_exhaust",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            1536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(FighterRenderTypes.field_38344)
                    .method_34577(new class_4668.class_4683(texture, false, false))
                    .method_23615(FighterRenderTypes.field_21370)
                    .method_23603(FighterRenderTypes.field_21345)
                    .method_23616(FighterRenderTypes.field_21349)
                    .method_23610(FighterRenderTypes.field_25643)
                            .method_23617(false)
    ));

    // Standard alpha blending for colour, additive for alpha.
    private static final class_4668.class_4685 JET_GLOW = new class_4668.class_4685(
            "jet_glow",
            () -> {
                // Colour is src*srcAlpha + dst*(1-srcAlpha), and alpha is srcAlpha +
                // dstAlpha*(1-srcAlpha). For example, a white texel at alpha 0.5 over black gives
                // colour 0.5, and over a destination alpha of 0.4 gives alpha 0.5 + 0.2 = 0.7.
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(
                        GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.class_4535.ONE,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA
                );
            },
            () -> {
                // Teardown restores the default blend function, so layers drawn afterwards do not
                // inherit this one.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
    );

    /** Exhaust glow, drawn with the {@code jet_glow} blend. */
    private static class_1921 jetExhaust(class_2960 texture, boolean fabulous) {
        // This differs from EXHAUST in three ways: its blend phase is JET_GLOW, it uses
        // field_29407 where EXHAUST uses field_38344, and it also sets field_21383 and
        // field_21385.
        return method_24049(
                "fighter_exhaust_glow",
                class_290.field_1580,
                class_293.class_5596.field_27382,
                1536,
                false,
                true,
                class_1921.class_4688.method_23598()
                        .method_34578(field_29407)
                        .method_34577(new class_4668.class_4683(texture, false, false))
                        .method_23615(JET_GLOW)
                        .method_23603(field_21345)
                        .method_23608(field_21383)
                        .method_23611(field_21385)
                        .method_23616(field_21349)
                        .method_23610(field_25643)
                        .method_23617(false)
        );
    }

    private static final java.util.function.Function<class_2960, class_1921> JET_MAIN = class_156.method_34866(texture -> jetExhaust(texture, false));

    /**
     * JET_EXHAUST picks between this and JET_MAIN by class_310.method_29611() on every apply, so a
     * change of graphics mode takes effect at the next lookup.
     */
    private static final java.util.function.Function<class_2960, class_1921> JET_FABULOUS = class_156.method_34866(texture -> jetExhaust(texture, true));

    /** Picks the fabulous or the main exhaust glow type by the current graphics mode. */
    public static final java.util.function.Function<class_2960, class_1921> JET_EXHAUST = texture -> (
            class_310.method_29611() ? JET_FABULOUS : JET_MAIN
    ).apply(texture);

    // Additive colour scaled by source alpha; the target's alpha is kept.
    private static final class_4668.class_4685 PLUME_ADDITIVE = new class_4668.class_4685(
            "fighter_plume_additive",
            () -> {
                // Colour is src*srcAlpha + dst, so these layers only brighten. Alpha is 0*srcAlpha
                // + dstAlpha, so it stays unchanged. For example, a texel of 0.8 at alpha 0.5 over
                // 0.2 gives 0.6. Because addition commutes, draw order among these layers does not
                // change the summed colour.
                RenderSystem.enableBlend();
                RenderSystem.blendFuncSeparate(
                        GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE,
                        GlStateManager.class_4535.ZERO,
                        GlStateManager.class_4534.ONE
                );
            },
            () -> {
                // This is the same restore as JET_GLOW's teardown, so both plume layers leave
                // blending in its default state.
                RenderSystem.disableBlend();
                RenderSystem.defaultBlendFunc();
            }
    );

    /** Additive soft plume. */
    public static final java.util.function.Function<class_2960, class_1921> SOFT_PLUME = class_156.method_34866(texture -> method_24049(
            "fighter_soft_plume",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            1536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(FighterRenderTypes.field_38344)
                    .method_34577(new class_4668.class_4683(texture, true, false))
                    .method_23615(FighterRenderTypes.PLUME_ADDITIVE)
                    .method_23603(FighterRenderTypes.field_21345)
                    .method_23604(FighterRenderTypes.field_21348)
                    .method_23616(FighterRenderTypes.field_21350)
                    .method_23610(FighterRenderTypes.field_21358)
                            .method_23617(false)
    ));

    /** Afterburner interior, with the same phases as {@link #SOFT_PLUME}. */
    public static final java.util.function.Function<class_2960, class_1921> BURNER_INTERIOR = class_156.method_34866(texture -> method_24049(
            "fighter_burner_interior",
            class_290.field_1580,
            class_293.class_5596.field_27382,
            1536,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(FighterRenderTypes.field_38344)
                    .method_34577(new class_4668.class_4683(texture, true, false))
                    .method_23615(FighterRenderTypes.PLUME_ADDITIVE)
                    .method_23603(FighterRenderTypes.field_21345)
                    .method_23604(FighterRenderTypes.field_21348)
                    .method_23616(FighterRenderTypes.field_21350)
                    .method_23610(FighterRenderTypes.field_21358)
                            .method_23617(false)
    ));
}
