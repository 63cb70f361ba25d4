/*
 * After method_19321 of class_4184 finishes, moves the third-person camera by the mod's rendered
 * offset while the entity rides a vehicle that CameraZoomClient accepts. Outward moves are limited
 * by method_19318 and smoothed through smoothObstacleOffset. Inward moves, zero offsets and every
 * early exit reset the obstacle recovery state.
 */
package com.obvarex.camera_zoom.mixin;

import com.obvarex.camera_zoom.CameraZoomClient;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public abstract class CameraMixin {
	@Shadow
	protected abstract void method_19324(float distanceOffset, float verticalOffset, float horizontalOffset);

	@Shadow
	private float method_19318(float desiredCameraDistance) {
		throw new AssertionError();
	}

	@Inject(method = "method_19321", at = @At("TAIL"))
	private void cameraZoom$applyOffset(class_1937 level, class_1297 entity, boolean thirdPerson, boolean inverseView, float partialTick, CallbackInfo ci) {
		if (!thirdPerson || entity == null) {
			CameraZoomClient.resetObstacleRecovery();
			return;
		}
		class_1297 vehicle = entity.method_5854();
		if (!CameraZoomClient.isSupportedVehicle(vehicle)) {
			CameraZoomClient.resetObstacleRecovery();
			return;
		}
		double baseZoom = CameraZoomClient.getBaseZoom(vehicle);
		double requestedOffset = CameraZoomClient.getRenderedOffset(partialTick);
		// The offset can shorten the camera by at most baseZoom - 0.5, so a base zoom of 4 turns a
		// requested -6 into -3.5.
		float adjustedOffset = (float) Math.max(-baseZoom + 0.5, requestedOffset);

		if (adjustedOffset > 0.0001F) {
			// Zooming out is limited by obstacles behind the camera
			float safeOffset = method_19318(adjustedOffset);
			// The smoothed outward amount is passed negated, while the inward branch passes a
			// positive amount; only the sign separates the two directions.
			method_19324((float) -CameraZoomClient.smoothObstacleOffset(adjustedOffset, safeOffset), 0, 0);
		} else if (adjustedOffset < -0.0001F) {
			CameraZoomClient.resetObstacleRecovery();
			method_19324(-adjustedOffset, 0, 0);
		} else {
			CameraZoomClient.resetObstacleRecovery();
		}
	}
}
