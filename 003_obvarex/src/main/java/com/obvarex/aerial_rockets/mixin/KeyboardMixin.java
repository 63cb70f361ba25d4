/*
 * Hooks the start of method_1466 in class_312's sibling class_309 so
 * AerialRocketsControls.handleKey sees each call's window, key, scancode and action before the
 * original code does.
 */
package com.obvarex.aerial_rockets.mixin;

import com.obvarex.aerial_rockets.AerialRocketsControls;

import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_309.class)
public abstract class KeyboardMixin {

    @Inject(method = "method_1466(JIIII)V", at = @At("HEAD"), cancellable = true)
    private void homing$input(long window, int key, int scancode, int action, int mods, CallbackInfo callback) {
        // On true, cancelling at HEAD skips the whole original method body for this call; on false
        // it runs unchanged, and mods is never consulted.
        if (AerialRocketsControls.handleKey(window, key, scancode, action)) {
            callback.cancel();
        }
    }
}
