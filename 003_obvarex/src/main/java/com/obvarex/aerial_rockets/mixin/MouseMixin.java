/*
 * Hooks the start of method_1601 in class_312 so AerialRocketsControls.handleMouse sees each
 * call's window, button and action before the original code does.
 */
package com.obvarex.aerial_rockets.mixin;

import com.obvarex.aerial_rockets.AerialRocketsControls;

import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
public abstract class MouseMixin {

    @Inject(method = "method_1601(JIII)V", at = @At("HEAD"), cancellable = true)
    private void homing$input(long window, int button, int action, int mods, CallbackInfo callback) {
        // Returning true cancels the original method entirely; mods is dropped, so modifier state
        // plays no part in the decision.
        if (AerialRocketsControls.handleMouse(window, button, action)) {
            callback.cancel();
        }
    }
}
