package com.obvarex.realistic_landing.mixin;

import com.obvarex.realistic_landing.LandingStateAccess;

import immersive_aircraft.entity.AirplaneEntity;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remote-pilot observation (TAIL of the entity tick): on the server, when an {@link AirplaneEntity} is
 * controlled by a server player and this instance does not drive its own movement, the landing controller
 * observes the pilot.
 */
@Mixin(class_1297.class)
public abstract class LandingObservationMixin {
    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void realisticLanding$observeRemotePilot(CallbackInfo ci) {
        Object self = this;
        // This mixin targets every entity, so anything that is not an airplane with landing state
        // returns at once.
        if (!(self instanceof AirplaneEntity plane) || !(self instanceof LandingStateAccess access)) return;
        // Returns on the client and whenever the controlling passenger is not a server player.
        if (plane.method_37908().field_9236 || !(plane.method_5642() instanceof class_3222)) return;
        // Skip when this instance is the one updating the movement itself.
        if (plane.method_5787()) return;
        // Reached only on the server for a player-piloted plane whose movement this instance does
        // not drive.
        access.realisticLanding$getController().observeRemotePilot(plane);
    }
}
