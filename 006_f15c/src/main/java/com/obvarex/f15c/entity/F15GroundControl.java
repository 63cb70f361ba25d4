/*
 * Stateless ground-handling helpers: one decides whether the deployed gear holds the aircraft up,
 * the other eases ground pitch toward a speed-gated rotation target.
 */
package com.obvarex.f15c.entity;

public final class F15GroundControl {
	private F15GroundControl() {}

	public static boolean supported(boolean nativeSupport, float gearDeployment, double verticalMotion, double groundDistance) {
		return nativeSupport
			|| (gearDeployment > 0.95f && verticalMotion <= 0.06 && groundDistance <= 0.16);
	}

	public static float pitch(float currentPitch, float pitchInput, float speed, float rotationSpeed) {
		if (!Float.isFinite(currentPitch)) currentPitch = 0.0f;
		if (!Float.isFinite(pitchInput)) pitchInput = 0.0f;
		if (Float.isFinite(speed) && Float.isFinite(rotationSpeed)) {
			// Authority rises from 0 at rotationSpeed to 1 at rotationSpeed+0.30. For example,
			// 0.15 over gives smooth(0.5)=0.5, so full back stick (pitchInput -1) targets -4,
			// approached by at most 0.60 per call.
			float authority = smooth((speed - rotationSpeed) / 0.30f);
			float desired = -8.0f * authority * Math.max(0.0f, Math.min(1.0f, -pitchInput));
			return currentPitch + Math.max(-0.60f, Math.min(0.60f, desired - currentPitch));
		} else {
			return currentPitch;
		}
	}

	private static float smooth(float value) {
		float x = Math.max(0.0f, Math.min(1.0f, value));
		return x * x * (3.0f - 2.0f * x);
	}
}
