/*
 * Keeps the controller's last touchdown report across entity save and load, using the NBT key
 * "RealisticLandingReport" in both directions. Saving adds the entry only when a report exists.
 * Loading always hands restoreReport whatever LandingReport.load builds from that key's entry,
 * even if the key was never written. Entities that do not implement LandingStateAccess are skipped
 * both ways.
 */
package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingReport;
import com.obvarex.realistic_landing.LandingStateAccess;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Touchdown-report persistence: write the controller's last {@link LandingReport} into the entity's NBT
 * on save ({@code method_5647}) and read it back on load ({@code method_5651}).
 */
@Mixin(class_1297.class)
public abstract class LandingSaveMixin {
    /**
     * The injection runs at RETURN, so the report is added to the tag the save method has already
     * filled and is returning.
     */
    @Inject(method = "method_5647(Lnet/minecraft/class_2487;)Lnet/minecraft/class_2487;", at = @At("RETURN"))
    private void realisticLanding$saveReport(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        // With no report, no key is written at all.
        if (this instanceof LandingStateAccess access && access.realisticLanding$getController().lastReport() != null) {
            tag.method_10566("RealisticLandingReport", access.realisticLanding$getController().lastReport().save());
        }
    }

    @Inject(method = "method_5651(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void realisticLanding$loadReport(class_2487 tag, CallbackInfo ci) {
        if (this instanceof LandingStateAccess access) {
            // This runs at TAIL, after the entity's own load has finished. It runs whether or not
            // the key is present.
            access.realisticLanding$getController().restoreReport(LandingReport.load(tag.method_10562("RealisticLandingReport")));
        }
    }
}
