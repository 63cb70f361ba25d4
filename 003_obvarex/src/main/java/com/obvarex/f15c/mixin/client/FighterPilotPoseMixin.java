/*
 * Poses player models as seated pilots while they ride a fighter. At the end of each setupAnim it
 * saves the legs' y offset and scale, then overrides the legs, arms and head. At the start of the
 * next setupAnim it puts those saved values back, so that call begins from them rather than from
 * the seated values, whichever entity it is for.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class FighterPilotPoseMixin {
	/** Leg values overwritten by the seated pose, restored at the start of the next setupAnim. */
	@Unique private boolean f15c$fighterPoseApplied;
	@Unique private float f15c$leftLegY;
	@Unique private float f15c$rightLegY;
	@Unique private float f15c$leftLegScale;
	@Unique private float f15c$rightLegScale;

	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("HEAD"))
	private void restorePose(LivingEntity pilot, float walkAnimation, float walkSpeed,
	                         float entityAge, float headYaw, float headPitch, CallbackInfo ci) {
		// There is nothing to undo unless the previous call applied the seated pose; clearing the
		// flag makes the restore happen only once.
		if (!f15c$fighterPoseApplied) return;
		HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
		model.f_102814_.f_104201_ = f15c$leftLegY;
		model.f_102813_.f_104201_ = f15c$rightLegY;
		model.f_102814_.f_233554_ = f15c$leftLegScale;
		model.f_102813_.f_233554_ = f15c$rightLegScale;
		f15c$fighterPoseApplied = false;
	}

	@Inject(method = "setupAnim(Lnet/minecraft/world/entity/LivingEntity;FFFFF)V", at = @At("TAIL"))
	private void seatedPose(LivingEntity pilot, float walkAnimation, float walkSpeed,
	                        float entityAge, float headYaw, float headPitch, CallbackInfo ci) {
		// Values are saved before any override, so the restore puts back what this setupAnim call
		// computed.
		if (!FighterPilotFit.isFighter(pilot.m_20202_())) return;
		HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
		f15c$leftLegY = model.f_102814_.f_104201_;
		f15c$rightLegY = model.f_102813_.f_104201_;
		f15c$leftLegScale = model.f_102814_.f_233554_;
		f15c$rightLegScale = model.f_102813_.f_233554_;
		f15c$fighterPoseApplied = true;

		// Seated legs: lowered and shortened, thighs raised to horizontal with a slight yaw.
		// The head is limited to a small look range.
		model.f_102814_.f_104201_ = model.f_102813_.f_104201_ = 10.0F;
		model.f_102814_.f_233554_ = model.f_102813_.f_233554_ = 0.65F;
		// The pitch of f_102808_ is clamped to ±0.0698 and copied to f_102809_ as well, keeping
		// the two aligned; the yaw below is treated the same way with ±0.2094.
		model.f_102809_.f_104203_ = model.f_102808_.f_104203_ = Mth.m_14036_(model.f_102808_.f_104203_, -0.06981317F, 0.06981317F);
		model.f_102814_.f_104203_ = model.f_102813_.f_104203_ = -1.5707964F;
		// Opposite signs give the two legs mirrored yaw.
		model.f_102814_.f_104204_ = -0.12F;
		model.f_102813_.f_104204_ = 0.12F;
		model.f_102814_.f_104205_ = model.f_102813_.f_104205_ = 0.0F;
		model.f_102809_.f_104204_ = model.f_102808_.f_104204_ = Mth.m_14036_(model.f_102808_.f_104204_, -0.20943952F, 0.20943952F);

		// Both arms forward, as if holding the stick.
		model.f_102812_.f_104203_ = model.f_102811_.f_104203_ = -1.05F;
		model.f_102812_.f_104204_ = -0.10F;
		model.f_102811_.f_104204_ = 0.10F;
		model.f_102812_.f_104205_ = model.f_102811_.f_104205_ = 0.0F;
	}
}
