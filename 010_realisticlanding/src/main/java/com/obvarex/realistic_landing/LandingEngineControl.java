/*
 * Limits changes to an airplane's engine target to those the mod's engine switch allows. filter
 * returns the requested value unchanged unless every gate holds. Otherwise it asks
 * LandingMotionModel.engineTarget, passing the current target, the configured idle throttle and
 * whether toggle is running. toggle marks its own setEngineTarget call through SWITCH.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

public final class LandingEngineControl {
	// Set while the engine switch itself changes the target, so the filter lets it through
	private static final ThreadLocal<Boolean> SWITCH = ThreadLocal.withInitial(() -> false);

	private LandingEngineControl() {}

	/**
	 * Depends only on the enabled flag, not on engineSwitch.
	 */
	public static boolean ownsEngineControl() {
		return RealisticLanding.CONFIG.enabled;
	}

	public static float filter(EngineVehicle engine, float requested) {
		if (!RealisticLanding.CONFIG.enabled || !RealisticLanding.CONFIG.engineSwitch || !(engine instanceof AirplaneEntity) || !engine.method_37908().field_9236 || !engine.method_5787() || !engine.method_5782()) {
			return requested;
		}
		return LandingMotionModel.engineTarget(engine.getEngineTarget(), requested, RealisticLanding.CONFIG.idleThrottle, SWITCH.get());
	}

	public static void toggle(AirplaneEntity aircraft) {
		if (!RealisticLanding.CONFIG.enabled || !RealisticLanding.CONFIG.engineSwitch) return;
		SWITCH.set(true);
		try {
			// A target above 0 goes to 0, and 0 or less goes to idleThrottle.
			aircraft.setEngineTarget(aircraft.getEngineTarget() > 0 ? 0 : RealisticLanding.CONFIG.idleThrottle);
		} finally {
			// Running in finally puts the flag back to false even if setEngineTarget throws, so
			// later changes on this thread are not treated as switch changes.
			SWITCH.remove();
		}
	}
}
