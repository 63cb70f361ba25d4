/*
 * Exposes the hidden factory that builds a named class_1921 from a class_12247 state. Mixin
 * supplies the real body.
 */
package com.obvarex.f15c.mixin.client;

import net.minecraft.class_12247;
import net.minecraft.class_1921;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1921.class)
public interface FighterRenderTypeAccess {
    @Invoker("method_75940")
    static class_1921 modernFighters$create(String name, class_12247 state) { throw new AssertionError(); }
}
