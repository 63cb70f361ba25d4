/*
 * Client half of the addon's networking. Static helpers turn local input into payloads sent to the
 * server as Fabric payloads, and handlers apply server payloads to client-side
 * lock, warning and feedback state. Enums cross the wire as small integers: the profile's
 * serialized id, enum ordinals, and a -1 sentinel. The handlers map them back, falling back to
 * SEARCHING when a phase index is out of range.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_1297;

public final class AerialRocketsClientNetworking {
    private AerialRocketsClientNetworking() {
    }

    public static void fireSelected(MissileProfile profile) {
        ClientPlayNetworking.send(new AerialRocketsNetworking.FireSelectedPayload(profile.serializedId()));
    }

    public static void cycleTarget(MissileProfile profile, int direction) {
        // Direction is clamped to -1 or 1, and zero counts as forward, so the server never sees a
        // step larger than one.
        ClientPlayNetworking.send(new AerialRocketsNetworking.CycleTargetPayload(profile.serializedId(), direction < 0 ? -1 : 1));
    }

    public static void selectWeapon(MissileProfile profile) {
        ClientPlayNetworking.send(new AerialRocketsNetworking.SelectSeekerPayload(profile.serializedId()));
    }

    public static void setFireMode(FireModeSelection.FireMode mode) {
        // Only the ordinal is sent, so FireMode's declaration order must match on client and
        // server.
        ClientPlayNetworking.send(new AerialRocketsNetworking.SetFireModePayload(mode.ordinal()));
    }

    public static void deployCountermeasure(CountermeasureEntity.CountermeasureKind kind) {
        ClientPlayNetworking.send(new AerialRocketsNetworking.DeployCountermeasurePayload(kind.ordinal()));
    }

    public static void deployRecommendedCountermeasure() {
        // -1 lies outside every ordinal and asks for the recommended kind rather than a specific
        // one.
        ClientPlayNetworking.send(new AerialRocketsNetworking.DeployCountermeasurePayload(-1));
    }

    public static void handleLockState(AerialRocketsNetworking.LockStatePayload payload) {
        class_310 client = class_310.method_1551();
        // When this field is null no entity ids can be resolved, so the payload is dropped.
        if (client.field_1687 == null) {
            return;
        }

        class_1297 source = client.field_1687.method_8469(payload.vehicleId());
        // A negative target id is sent when there is no target, and it becomes null here.
        class_1297 target = payload.targetEntityId() < 0 ? null : client.field_1687.method_8469(payload.targetEntityId());

        // Only the local pilot of the reported vehicle takes the lock snapshot
        if (!(source instanceof VehicleEntity vehicle) || client.field_1724 == null || client.field_1724.method_5854() != vehicle || vehicle.method_5642() != client.field_1724) {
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
