/*
 * Client half of the addon's networking. Static helpers turn local input into payloads sent to the
 * server over AerialRocketsNetworking.CHANNEL, and handlers apply server payloads to client-side
 * lock, warning and feedback state. Enums cross the wire as small integers: the profile's
 * serialized id, enum ordinals, and a -1 sentinel. The handlers map them back, falling back to
 * SEARCHING when a phase index is out of range.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class AerialRocketsClientNetworking {
    private AerialRocketsClientNetworking() {
    }

    public static void fireSelected(MissileProfile profile) {
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.FireSelectedPayload(profile.serializedId()));
    }

    public static void cycleTarget(MissileProfile profile, int direction) {
        // Direction is clamped to -1 or 1, and zero counts as forward, so the server never sees a
        // step larger than one.
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.CycleTargetPayload(profile.serializedId(), direction < 0 ? -1 : 1));
    }

    public static void selectWeapon(MissileProfile profile) {
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.SelectSeekerPayload(profile.serializedId()));
    }

    public static void setFireMode(FireModeSelection.FireMode mode) {
        // Only the ordinal is sent, so FireMode's declaration order must match on client and
        // server.
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.SetFireModePayload(mode.ordinal()));
    }

    public static void deployCountermeasure(CountermeasureEntity.CountermeasureKind kind) {
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.DeployCountermeasurePayload(kind.ordinal()));
    }

    public static void deployRecommendedCountermeasure() {
        // -1 lies outside every ordinal and asks for the recommended kind rather than a specific
        // one.
        AerialRocketsNetworking.CHANNEL.sendToServer(new AerialRocketsNetworking.DeployCountermeasurePayload(-1));
    }

    public static void handleLockState(AerialRocketsNetworking.LockStatePayload payload) {
        Minecraft client = Minecraft.m_91087_();
        // When this field is null no entity ids can be resolved, so the payload is dropped.
        if (client.f_91073_ == null) {
            return;
        }

        Entity source = client.f_91073_.m_6815_(payload.vehicleId());
        // A negative target id is sent when there is no target, and it becomes null here.
        Entity target = payload.targetEntityId() < 0 ? null : client.f_91073_.m_6815_(payload.targetEntityId());

        // Only the local pilot of the reported vehicle takes the lock snapshot
        if (!(source instanceof VehicleEntity vehicle) || client.f_91074_ == null || client.f_91074_.m_20202_() != vehicle || vehicle.m_6688_() != client.f_91074_) {
            return;
        }

        // An out-of-range phase index, for example 9 with fewer phases, falls back to SEARCHING
        // instead of throwing.
        HomingLockManager.LockPhase[] phases = HomingLockManager.LockPhase.values();
        HomingLockManager.LockPhase phase = payload.phase() >= 0 && payload.phase() < phases.length ? phases[payload.phase()] : HomingLockManager.LockPhase.SEARCHING;
        HomingLockManager.acceptServerSnapshot(vehicle, MissileProfile.byOrdinal(payload.profile()), target, payload.quality(), payload.signal(), payload.progress(), phase);
    }

    public static void handleTargetLockWarning(AerialRocketsNetworking.TargetLockWarningPayload payload) {
        HomingLockManager.LockPhase[] phases = HomingLockManager.LockPhase.values();
        // Uses the same bounds check as the lock snapshot but skips the pilot check. The raw
        // vehicle ids go to TargetLockWarning unresolved.
        HomingLockManager.LockPhase phase = payload.phase() >= 0 && payload.phase() < phases.length ? phases[payload.phase()] : HomingLockManager.LockPhase.SEARCHING;
        TargetLockWarning.accept(payload.targetVehicleId(), payload.sourceVehicleId(), MissileProfile.byOrdinal(payload.profile()), phase, payload.signal());
    }

    public static void handleCombatFeedback(AerialRocketsNetworking.CombatFeedbackPayload payload) {
        // The feedback code is passed through unchanged, and any decoding happens in
        // CombatFeedback.
        CombatFeedback.accept(payload.code());
    }
}
