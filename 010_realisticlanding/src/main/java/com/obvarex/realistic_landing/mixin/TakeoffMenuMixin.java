package com.obvarex.realistic_landing.mixin;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hide the takeoff HUD panel whenever a screen is open.
 *
 * <p>{@code TakeoffHud} belongs to a separate mod, so it is targeted through {@code @Pseudo} with a string
 * target and {@code require=0}: the injection does nothing when that mod is not loaded.
 */
@Pseudo
@Mixin(targets = "com/obvarex/realistic_takeoff/TakeoffHud", remap = false)
public abstract class TakeoffMenuMixin {
    @Inject(method = "renderHud", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void realisticLanding$hideTakeoffInMenus(class_332 graphics, CallbackInfo ci) {
        // A non-null current screen means a menu is open; cancelling at HEAD skips the whole
        // takeoff panel for that frame.
        if (class_310.method_1551().field_1755 != null) {
            ci.cancel();
        }
    }
}
