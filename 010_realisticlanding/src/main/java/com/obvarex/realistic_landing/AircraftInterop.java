package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import java.lang.reflect.Method;

/**
 * Reads state that other addons keep on an aircraft, by reflection so those addons stay optional.
 */
final class AircraftInterop {
    /**
     * isGearRetracted of the fighter-jet addon's manual-gear aircraft, or null without that addon.
     */
    private static final Method GEAR_RETRACTED = findGearRetracted();

    private AircraftInterop() {}

    private static Method findGearRetracted() {
        try {
            return Class.forName("com.obvarex.f15c.entity.ManualGearAircraft").getMethod("isGearRetracted");
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * True only for a manual-gear aircraft whose gear is retracted.
     */
    static boolean gearUp(AirplaneEntity aircraft) {
        if (GEAR_RETRACTED == null || !GEAR_RETRACTED.getDeclaringClass().isInstance(aircraft)) return false;
        try {
            return Boolean.TRUE.equals(GEAR_RETRACTED.invoke(aircraft));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }
}
