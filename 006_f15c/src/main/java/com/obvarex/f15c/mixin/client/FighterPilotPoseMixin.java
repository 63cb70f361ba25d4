/*
 * Poses players riding fighters as seated pilots by overriding limb and head angles after each
 * humanoid animation setup. Before overriding, the tail hook saves the legs' vertical offset and
 * scale and sets a flag. On the next setup call, the head hook restores those saved values and
 * clears the flag. This order keeps the shared model from carrying a squashed or shifted leg into
 * entities that are not flying. Rotations are not saved and are simply overwritten each time.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;

import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_572;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_572.class)
public abstract class FighterPilotPoseMixin {
    @Unique
    private boolean fighterPoseApplied;
    /**
     * The leg values seen just before the seated pose replaced them.
     */
    @Unique
    private float originalLeftLegY, originalRightLegY, originalLeftLegScale, originalRightLegScale;

    // Undo the seated leg offsets before the next animation setup, since the model and its
    // parts persist between renders.
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("HEAD"))
    private void restorePose(class_1309 entity, float limbSwing, float limbSwingAmount,
                             float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // With no pose pending, the saved fields are stale and must not be written back.
        if (!fighterPoseApplied) return;
        class_572<?> model = (class_572<?>)(Object)this;
        model.field_3397.field_3656 = originalLeftLegY;
        model.field_3392.field_3656 = originalRightLegY;
        model.field_3397.field_37939 = originalLeftLegScale;
        model.field_3392.field_37939 = originalRightLegScale;
        fighterPoseApplied = false;
    }

    // Fighter pilots sit with legs stretched forward, arms raised to the controls and a
    // limited head turn.
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void seatedPose(class_1309 entity, float limbSwing, float limbSwingAmount,
                            float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Any entity whose vehicle is not a fighter keeps the vanilla pose, and the flag stays
        // clear.
        if (!FighterPilotFit.isFighter(entity.method_5854())) return;
        class_572<?> model = (class_572<?>)(Object)this;
        // The values are captured after vanilla setup and before any overwrite, so the restore
        // brings back exactly what this frame's animation produced.
        originalLeftLegY = model.field_3397.field_3656;
        originalRightLegY = model.field_3392.field_3656;
        originalLeftLegScale = model.field_3397.field_37939;
        originalRightLegScale = model.field_3392.field_37939;
        fighterPoseApplied = true;
        // Both legs get the same offset and a 0.65 scale, which shortens them to fit the seat.
        model.field_3392.field_3656 = model.field_3397.field_3656 = 10.0F;
        model.field_3392.field_37939 = model.field_3397.field_37939 = 0.65F;
        // Head and hat yaw are clamped to ±0.2094 rad, which is 12°. For example, a 0.5 rad turn
        // is held at 0.2094.
        model.field_3394.field_3675 = model.field_3398.field_3675 = class_3532.method_15363(model.field_3398.field_3675,
                -0.20943952F, 0.20943952F);
        // Pitch is clamped to ±0.0698 rad, which is 4°.
        model.field_3394.field_3654 = model.field_3398.field_3654 = class_3532.method_15363(model.field_3398.field_3654,
                -0.06981317F, 0.06981317F);
        // A −π/2 pitch swings both legs straight forward. The ±0.12 yaw spreads them slightly
        // apart.
        model.field_3392.field_3654 = model.field_3397.field_3654 = -1.5707964F;
        model.field_3397.field_3675 = -0.12F;
        model.field_3392.field_3675 = 0.12F;
        model.field_3392.field_3674 = model.field_3397.field_3674 = 0.0F;
        // A −1.05 rad pitch, about 60°, raises both arms forward. The ±0.1 yaw angles them
        // slightly, and roll is cleared.
        model.field_3401.field_3654 = model.field_27433.field_3654 = -1.05F;
        model.field_27433.field_3675 = -0.1F;
        model.field_3401.field_3675 = 0.1F;
        model.field_3401.field_3674 = model.field_27433.field_3674 = 0.0F;
    }
}
