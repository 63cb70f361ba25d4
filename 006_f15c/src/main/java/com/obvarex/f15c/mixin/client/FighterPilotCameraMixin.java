/*
 * Adjusts the first-person camera for pilots of fighter aircraft after the camera's normal setup
 * has run. It builds the aircraft's interpolated orientation, takes that orientation's up axis,
 * and measures the camera offset from the aircraft's interpolated position.
 * FighterCameraPosition.correction then turns that offset, the up axis and the pilot's eye target
 * into a distance. The camera is moved that distance along the up axis. Third-person views and
 * non-fighter vehicles are left as they are.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;
import com.obvarex.f15c.entity.FighterCameraPosition;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_4184.class, priority = 1100)
public abstract class FighterPilotCameraMixin {
    @Shadow protected abstract void method_19322(class_243 position);

    @Inject(method = "method_19321", at = @At("TAIL"))
    private void seatedEyes(class_1937 level, class_1297 entity, boolean detached, boolean mirrored,
            float tickDelta, CallbackInfo ci) {
        // Shifts the first-person eye along the aircraft's interpolated up axis.
        if (!detached && entity.method_5854() instanceof AirplaneEntity aircraft
                && FighterPilotFit.isFighter(aircraft)) {
            // Yaw is negated and all three angles are converted from degrees to radians, then
            // applied in Y, X, Z order.
            Quaternionf frame = new Quaternionf().rotationYXZ(
                    -aircraft.method_5705(tickDelta) * (float)(Math.PI / 180.0),
                    aircraft.method_5695(tickDelta) * (float)(Math.PI / 180.0),
                    aircraft.getRoll(tickDelta) * (float)(Math.PI / 180.0));
            // Rotating the world up vector by the aircraft frame gives the cockpit's current up
            // direction.
            Vector3f up = new Vector3f(0F, 1F, 0F).rotate(frame);
            class_243 position = ((class_4184)(Object)this).method_19326();
            // The offset is taken from the aircraft's position at the same tickDelta, so the
            // correction follows the rendered aircraft instead of its last tick.
            class_243 relative = position.method_1020(aircraft.method_30950(tickDelta));
            double lift = FighterCameraPosition.correction(
                    relative.field_1352, relative.field_1351, relative.field_1350, up.x, up.y, up.z,
                    FighterPilotFit.cameraEyeTarget(entity));
            // The move is only along the up axis, so a positive lift raises the eye toward the
            // canopy and a negative one lowers it.
            method_19322(position.method_1031(up.x * lift, up.y * lift, up.z * lift));
        }
    }
}
