/*
 * Two independent predicates for static mesh batching. target accepts only the airframe and
 * cockpit bone names listed for each aircraft id. identity accepts only a visible, exported
 * ordinary mesh with no custom handler and a zero offset and rotation.
 */
package com.obvarex.f15c.entity;

/** Selects bones whose geometry can be batched as immutable static meshes. */
public final class FighterStaticBatchPolicy {
	private FighterStaticBatchPolicy() {}

	public static boolean target(String aircraftId, String boneId) {
		// A null id never matches.
		if (aircraftId == null || boneId == null) return false;
		return switch (aircraftId) {
			case "f14" -> boneId.equals("f14a-airframe") || boneId.equals("f14a-cockpit");
			case "f22", "mig35", "su57", "rafale" ->
					boneId.equals(aircraftId + "-airframe") || boneId.equals(aircraftId + "-cockpit");
			case "f35" -> boneId.equals("F-35-airframe") || boneId.equals("F-35-cockpit");
			case "su35" -> boneId.equals("SU-35-airframe") || boneId.equals("SU-35-cockpit");
			// typhoon uses unprefixed, capitalised names. Any id not listed, such as "f16", is
			// rejected.
			case "typhoon" -> boneId.equals("Airframe") || boneId.equals("Cockpit");
			default -> false;
		};
	}

	/** True only for a visible, exported mesh without a custom handler and with no offset or rotation. */
	public static boolean identity(boolean ordinaryMesh, boolean visible,
								   boolean exported, boolean hasCustomHandler,
								   float offsetX, float offsetY, float offsetZ,
								   float rotationX, float rotationY, float rotationZ) {
		// Exact comparisons: -0F counts as zero, and a NaN offset or rotation makes the result
		// false.
		return ordinaryMesh && visible && exported && !hasCustomHandler
				&& offsetX == 0F && offsetY == 0F && offsetZ == 0F
				&& rotationX == 0F && rotationY == 0F && rotationZ == 0F;
	}
}
