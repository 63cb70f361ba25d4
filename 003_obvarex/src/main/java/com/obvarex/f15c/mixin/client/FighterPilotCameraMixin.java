/*
 * Adjusts the first-person camera while seated in a fighter. After vanilla camera setup finishes,
 * it rotates the world up vector by the aircraft's interpolated yaw, pitch and roll. It then asks
 * FighterCameraPosition for a distance along that axis, given the eye's offset from the aircraft
 * and the pilot's eye target, and moves the camera by that distance.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;
import com.obvarex.f15c.entity.FighterCameraPosition;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Shifts the first-person eye along the fighter's up axis by the correction from {@code
 *  FighterCameraPosition}. Third-person views are untouched. */
@Mixin(value = Camera.class, priority = 1100)
public abstract class FighterPilotCameraMixin {
	@Shadow
	protected abstract void m_90581_(Vec3 position);

	@Inject(method = "setup", at = @At("TAIL"))
	private void seatedEyes(BlockGetter world, Entity pilot, boolean thirdPerson, boolean reverseView, float partialTick,
	                        CallbackInfo ci) {
		if (thirdPerson || !(pilot.m_20202_() instanceof AirplaneEntity aircraft)
				|| !FighterPilotFit.isFighter(aircraft)) return;
		// Yaw is negated and all three angles are converted from degrees to radians; applied in
		// YXZ order, they give the aircraft's local up axis.
		Quaternionf craft = new Quaternionf()
				.rotationYXZ(-aircraft.m_5675_(partialTick) * ((float) Math.PI / 180F),
						aircraft.m_5686_(partialTick) * ((float) Math.PI / 180F),
						aircraft.getRoll(partialTick) * ((float) Math.PI / 180F));
		Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F).rotate(craft);
		Camera camera = (Camera) (Object) this;
		Vec3 eye = camera.m_90583_();
		Vec3 relative = eye.m_82546_(aircraft.m_20318_(partialTick));
		double correction = FighterCameraPosition.correction(
				relative.f_82479_, relative.f_82480_, relative.f_82481_, up.x, up.y, up.z, FighterPilotFit.cameraEyeTarget(pilot));
		// Only the position along up changes, so a correction of zero leaves the camera where
		// vanilla put it.
		m_90581_(eye.m_82520_(up.x * correction, up.y * correction, up.z * correction));
	}
}
