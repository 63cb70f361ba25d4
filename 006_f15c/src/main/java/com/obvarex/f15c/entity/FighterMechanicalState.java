/*
 * Maps raw aircraft inputs to bounded animation values for struts, nose-wheel steering,
 * control-surface authority, nozzles and engine heat. Every input first passes through unit, which
 * clamps to [0,1] and turns NaN or infinity into 0, so outputs stay finite. Values that depend on
 * the gear use a smoothstep over the last 6% of deployment, so they only take effect once the gear
 * is nearly down. Gear extension, door closure and carrier deployment come from
 * FighterHydraulicTimeline. heatStep keeps no state of its own and expects its previous result to
 * be passed back on each call.
 */
package com.obvarex.f15c.entity;

/** Bounded, finite-clamped mechanical animation state for gear, control surfaces and engines. */
public final class FighterMechanicalState {
	private FighterMechanicalState() {}

	/**
	 * Reuses the presentation clamp so both classes share one rule for turning non-finite input
	 * into 0.
	 */
	private static float unit(float value) {return FighterPresentationState.unit(value);}
	private static float smooth(float value) {
		float progress = unit(value);
		// Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
		return progress * progress * (3F - 2F * progress);
	}

	/** O(1) position mapping; nose=0, left=1, right=2. */
	public static int wheel(String landingGear) {
		// Substring tests run in order, so an id containing both "nose" and "left" gives 0, and an
		// id containing neither falls through to 2.
		return landingGear.contains("nose") ? 0 : landingGear.contains("left") ? 1 : 2;
	}

	public static float extension(String modelId, String landingGear, float gear) {
		return FighterHydraulicTimeline.extension(modelId, landingGear, gear);
	}

	public static float doorClosure(String modelId, String landingGear, float gear) {
		return FighterHydraulicTimeline.doorClosure(modelId, landingGear, gear);
	}

	public static float carrierDeployment(String modelId, String assemblyId, float controllerProgress) {
		return FighterHydraulicTimeline.carrierDeployment(modelId, assemblyId, controllerProgress);
	}

	/** O(1) compression from wheel contact and gear state. */
	public static float compression(float wheelContact, float gearDeployment) {
		// Contact at or below 0.45 gives no load; for example, contact 0.725 gives (0.725 - 0.45)
		// / 0.55 = 0.5.
		float load = unit((unit(wheelContact) - 0.45F) / 0.55F);
		// This stays zero until the gear passes 0.94 and is full at 1; for example, gear 0.97
		// gives smooth(0.5) = 0.5.
		float deployment = smooth((unit(gearDeployment) - 0.94F) / 0.06F);
		return load * deployment;
	}

	/** O(1) exposed strut travel, capped at 0.05625. */
	public static float oleoTravel(float restingStrutExtension, float compression) {
		// Travel is limited to 30% of the resting length and never exceeds about 0.05625; for
		// example, resting 0.1 gives min(0.05625, 0.03) = 0.03.
		float maximum = Math.min(0.056250002F, Math.abs(restingStrutExtension) * 0.3F);
		return maximum * unit(compression);
	}

	/** O(1) piston ratio for visual ground support. */
	public static float oleoPistonRatio(float restingStrutExtension, float compression) {
		// The length floor keeps the divisor positive, and because travel is at most 30% of the
		// resting length, the ratio never drops below 0.7; for example, resting 0.1 with full
		// compression gives 1 - 0.03 / 0.1 = 0.7.
		float strutLength = Math.max(0.074999996F, Math.abs(restingStrutExtension));
		return 1F - oleoTravel(restingStrutExtension, compression) / strutLength;
	}

	/** O(1) nose-wheel steering angle, only active with the gear fully down. */
	public static float steeringDegrees(String modelId, float yawInput, float gear) {
		// Steering lock in degrees; any model id other than these two uses 22.
		float limit = modelId.equals("f14") ? 24F : modelId.equals("fa18e") ? 28F : 22F;
		// A non-finite yaw gives no steering. For example, fa18e with yaw 0.5 and gear 1 gives 0.5
		// × 28 × 1 = 14 degrees.
		float command = Float.isFinite(yawInput) ? Math.max(-1F, Math.min(1F, yawInput)) : 0F;
		return command * limit * smooth((unit(gear) - 0.94F) / 0.06F);
	}

	/** O(1) F-14 sweep-dependent authority envelope; other aircraft keep full authority. */
	public static float rollAuthority(String modelId, String kind, float sweep) {
		// Only f14 varies with sweep; every other model returns full authority whatever kind is.
		if (!modelId.equals("f14")) return 1F;
		// At full sweep, "roll" keeps 28% and any other kind keeps 82%; for example, roll at sweep
		// 0.5 gives 1 - 0.36 = 0.64.
		return kind.equals("roll") ? 1F - 0.72F * unit(sweep) : 1F - 0.18F * unit(sweep);
	}

	/** O(1) differential-stabilizer authority reduced by pitch deflection. */
	public static float mixedRollAuthority(String kind, float pitchDeflection) {
		// Only "tail" is reduced; full pitch deflection of either sign leaves 65%.
		return kind.equals("tail") ? 1F - 0.35F * unit(Math.abs(pitchDeflection)) : 1F;
	}

	/** O(1) nozzle opening: closes with dry thrust, opens fully with afterburner. */
	public static float nozzleAperture(float thrust, float afterburner) {
		// Dry aperture falls from 0.78 at thrust 0.12 or below to 0.58 at thrust 0.9 or above.
		float dry = 0.78F - 0.2F * smooth((unit(thrust) - 0.12F) / 0.78F);
		// Afterburner blends from the dry value toward 0.9, whatever the thrust.
		return dry + (0.9F - dry) * smooth(afterburner);
	}

	/** O(1); [0,1] engine heat state, heating faster than it cools. */
	public static float heatStep(float previousHeat, float thrust, float afterburner) {
		// Thrust contributes at most 0.27 and afterburner at most 0.73, so the target stays within
		// [0,1].
		float target = 0.27F * smooth((unit(thrust) - 0.1F) / 0.9F) + 0.73F * unit(afterburner);
		float current = unit(previousHeat);
		// Heating closes 7.5% of the gap per call and cooling 1.8%; for example, going from 0
		// toward a target of 1 gives 0.075 after one call.
		float rate = target > current ? 0.075F : 0.018F;
		// Once within 0.0003, the value snaps to the target so it settles exactly instead of
		// creeping toward it forever.
		return Math.abs(target - current) < 0.0003F ? target : current + (target - current) * rate;
	}
}
