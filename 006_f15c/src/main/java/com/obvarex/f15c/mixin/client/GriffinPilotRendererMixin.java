package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the player's pose to {@link FighterPilotFit} at the start of the
 * player render so the pilot can be fitted before it is drawn.
 */
@Mixin(class_1007.class)
public abstract class GriffinPilotRendererMixin {
    /**
     * Injecting at HEAD runs the fit before the renderer draws anything with this matrix stack.
     * The descriptor must match the target signature exactly, or the injection does not apply.
     */
    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"))
    private void fitPilot(class_742 player, float yaw, float tickDelta,
                          class_4587 matrices, class_4597 vertexConsumers, int light,
                          CallbackInfo ci) {
        // Any transform applied to matrices here carries into the player draw that follows.
        FighterPilotFit.apply(player, matrices, tickDelta);
    }
}
