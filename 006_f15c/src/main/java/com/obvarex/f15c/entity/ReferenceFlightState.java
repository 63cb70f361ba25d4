/*
 * Describes the per-frame visual state a renderer reads from an aircraft: afterburner, landing
 * gear, wheels, control surfaces, canopy, wing sweep and suspension. Each value takes the partial
 * tick so implementers can interpolate between game ticks. Only the afterburner, gear, wheel
 * rotation and three control inputs must be implemented; the rest default to zero, false or an
 * empty mark, and the per-wheel and canopy-travel methods fall back to their single shared
 * counterparts.
 */
package com.obvarex.f15c.entity;

public interface ReferenceFlightState {
        default String squadronMark() {
                return "";
        }

        default float bayOpening(float partialTick) {
                return 0.0f;
        }

        default boolean hasVisualStoreAmmo(String ammo) {
                return false;
        }

        boolean isAfterburnerActive();

        float getAfterburnerVisualLevel(float partialTick);

        float getAfterburnerVisualLength(float partialTick);

        float getLandingGearDeployment(float partialTick);

        float getWheelRotation(float partialTick, float radius);

        /**
         * Overriding lets each wheel spin on its own; otherwise every index shares one rotation.
         */
        default float getVisualWheelRotation(int wheelIndex, float partialTick, float radius) {
                return this.getWheelRotation(partialTick, radius);
        }

        default float getVisualCanopyOpening(float partialTick) {
                return 0.0f;
        }

        default float getVisualCanopyLift(float partialTick) {
                return 0.0f;
        }

        default float getVisualCanopyTravel(float partialTick) {
                return this.getVisualCanopyOpening(partialTick);
        }

        float getVisualRollControl(float partialTick);

        float getVisualPitchControl(float partialTick);

        float getVisualRudderControl(float partialTick);

        default float getVisualWingSweep(float partialTick) {
                return 0.0f;
        }

        default float getVisualGroundCompression(float partialTick) {
                return 0.0f;
        }

        default float getVisualWheelCompression(int wheelIndex, float partialTick) {
                return this.getVisualGroundCompression(partialTick);
        }

        default float getVisualNoseWheelSteer(float partialTick) {
                return 0.0f;
        }
}
