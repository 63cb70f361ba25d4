/*
 * Adds a float payload-load entry to every EngineVehicle's tracked data and implements
 * TakeoffPayloadAccess over it. The entry is registered with a default of 0 when the vehicle
 * defines its data. On ticks where method_37908().field_9236 is false, AirplaneEntity instances
 * recompute it through TakeoffController.calculatePayloadLoad whenever field_6012 is a multiple of
 * ten.
 */
package com.obvarex.realistic_takeoff.mixin;

import com.obvarex.realistic_takeoff.TakeoffController;
import com.obvarex.realistic_takeoff.TakeoffPayloadAccess;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EngineVehicle.class)
public abstract class EngineVehicleMixin implements TakeoffPayloadAccess {
    @Unique
    private static final class_2940<Float> realisticTakeoff$payload = class_2945.method_12791(EngineVehicle.class, class_2943.field_13320);

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = {"defineSynchedData", "m_8097_", "method_5693" /* Intermediary name */}, at = @At("TAIL"), remap = false)
    private void realisticTakeoff$definePayload(class_2945.class_9222 builder, CallbackInfo ci) {
        // Must run during data definition so the key exists before the getter or setter touches
        // it.
        builder.method_56912(realisticTakeoff$payload, 0.0f);
    }

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = {"tick", "m_8119_", "method_5773" /* Intermediary name */}, at = @At("TAIL"), remap = false)
    private void realisticTakeoff$syncPayload(CallbackInfo ci) {
        EngineVehicle self = (EngineVehicle) (Object) this;
        if (self instanceof AirplaneEntity && !self.method_37908().field_9236 && self.field_6012 % 10 == 0) {
            realisticTakeoff$setPayloadLoad(TakeoffController.calculatePayloadLoad((AirplaneEntity) self));
        }
    }

    @Override
    public float realisticTakeoff$getPayloadLoad() {
        return ((EngineVehicle) (Object) this).method_5841().method_12789(realisticTakeoff$payload);
    }

    @Override
    public void realisticTakeoff$setPayloadLoad(float load) {
        ((EngineVehicle) (Object) this).method_5841().method_12778(realisticTakeoff$payload, load);
    }
}
