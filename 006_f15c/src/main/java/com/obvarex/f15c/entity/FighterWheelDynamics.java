/*
 * Keeps spin state for three wheels, indexed by contact bit as nose, left and right. tick should
 * run once per game tick; it moves each wheel's speed toward the ground speed while grounded, or
 * lets it decay, then adds the speed to the wheel's travel. rotation interpolates between the
 * previous and current travel with the render fraction alpha, and speed reports the current speed.
 */
package com.obvarex.f15c.entity;

/** O(1), allocation-free wheel spin state for ground manoeuvring. */
public final class FighterWheelDynamics {
	private final double[] speed = new double[3];
	private final double[] travel = new double[3];
	private final double[] previousTravel = new double[3];

	public void tick(String modelId, double rollerSpeed, int contacts, float gear) {
		// The target speed is clamped to ±3, and a non-finite value becomes 0.
		double targetSpeed = Double.isFinite(rollerSpeed) ? Math.max(-3. , Math.min(3., rollerSpeed)) : 0.;
		float deployment = Float.isFinite(gear) ? Math.max(0F, Math.min(1F, gear)) : 0F;
		// Per-aircraft spin-up response toward ground speed.
		float response = switch (modelId) {
		case "f16", "jas39" -> 0.66F; case "rafale" -> 0.62F; case "mig35" -> 0.59F;
		case "su57" -> 0.49F; case "f14", "su35" -> 0.48F; case "f22" -> 0.52F;
		default -> 0.57F;
		};
		for (int wheel = 0; wheel < 3; wheel++) {
			// Travel is saved before the update so rotation can interpolate across this tick.
			previousTravel[wheel] = travel[wheel];
			// A wheel counts as grounded only if its contact bit is set and the gear is past 0.94.
			boolean grounded = (contacts & (1 << wheel)) != 0 && deployment > 0.94F;
			if (grounded) {
				// For example, target 1, speed 0 and response 0.57 give 0.57, which the next line
				// caps at 0.55.
				double acceleration = (targetSpeed - speed[wheel]) * response;
				speed[wheel] += Math.max(-0.55D, Math.min(0.55D, acceleration));
			} else {
				// Airborne wheels spin down, losing 7.5% per tick when the gear is below 0.2 and
				// 1.6% otherwise.
				speed[wheel] *= deployment < 0.2F ? 0.925D : 0.984D;
			}
			// Tiny speeds snap to zero so a stopped wheel does not creep forever.
			if (Math.abs(speed[wheel]) < 0.00001D) speed[wheel] = 0.;
			travel[wheel] += speed[wheel];
			// If travel becomes non-finite, the wheel's state is reset to zero.
			if (!Double.isFinite(travel[wheel])) speed[wheel] = previousTravel[wheel] = travel[wheel] = 0.;
		}
	}

	/** Wheel rotation angle from interpolated travel. */
	public float rotation(int wheel, float alpha, float radius) {
		// An out-of-range wheel index or a non-finite or near-zero radius returns 0 instead of
		// dividing.
		if (wheel < 0 || wheel >= 3 || !Float.isFinite(radius) || radius <= 0.00001F) return 0F;
		float clampedAlpha = Float.isFinite(alpha) ? Math.max(0F, Math.min(1F, alpha)) : 0F;
		double interpolatedTravel = previousTravel[wheel] + (travel[wheel] - previousTravel[wheel]) * clampedAlpha;
		// The angle in radians is travel divided by radius, wrapped to one turn; Java's % keeps
		// the sign, so negative travel gives a negative angle.
		return (float) ((interpolatedTravel / radius) % (Math.PI * 2.));
	}

	public double speed(int wheel) { return wheel >= 0 && wheel < 3 ? speed[wheel] : 0.; }
}
