/*
 * Exposes two private static pipeline snippets and the private pipeline-registration method of
 * class_10799, so custom pipelines can be built from the stock entity and emissive snippets. Mixin
 * generates the real bodies, and the AssertionError is reached only if the mixin failed to apply.
 */
package com.obvarex.f15c.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_10799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_10799.class)
public interface FighterPipelineAccess {
    @Accessor("field_56854")
    static RenderPipeline.Snippet modernFighters$entity() { throw new AssertionError(); }

    @Accessor("field_60794")
    static RenderPipeline.Snippet modernFighters$emissive() { throw new AssertionError(); }

    @Invoker("method_67887")
    static RenderPipeline modernFighters$register(RenderPipeline pipeline) { throw new AssertionError(); }
}
