/*
 * Gates and shapes engine target requests for airplanes, and toggles the engine between off and
 * idle throttle. SWITCH marks that a setEngineTarget call comes from toggle, so filter can pass
 * that fact to TakeoffMotionModel.engineTarget.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.EngineVehicle;

/** Applies the optional fine idle detent only when Realistic Landing is absent. */
public final class TakeoffEngineControl {
  /**
   * True only for the duration of toggle's setter call on this thread.
   */
  private static final ThreadLocal<Boolean> SWITCH = ThreadLocal.withInitial(() -> false);

  private TakeoffEngineControl() {
  }

  public static float filter(EngineVehicle engine, float requested) {
    // Any failed gate returns the request unchanged.
    if (!RealisticTakeoff.CONFIG.enabled || !RealisticTakeoff.CONFIG.engineSwitch
        || LandingInterop.engineControlAvailable()
        || !(engine instanceof AirplaneEntity)
        || !engine.method_37908().field_9236 || !engine.method_5787() || !engine.method_5782()) {
      return requested;
    }
    return TakeoffMotionModel.engineTarget(
        engine.getEngineTarget(), requested, RealisticTakeoff.CONFIG.idleThrottle,
        SWITCH.get());
  }

  public static void toggle(AirplaneEntity plane) {
    if (!RealisticTakeoff.CONFIG.enabled || !RealisticTakeoff.CONFIG.engineSwitch
        || LandingInterop.engineControlAvailable()) {
      return;
    }
    SWITCH.set(true);
    try {
      // A positive target switches off to 0; zero or below goes to idle throttle.
      plane.setEngineTarget(plane.getEngineTarget() > 0
          ? 0 : RealisticTakeoff.CONFIG.idleThrottle);
    } finally {
      // Runs even if the setter throws, so later calls see false again.
      SWITCH.remove();
    }
  }
}
