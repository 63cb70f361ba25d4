/*
 * Remembers each vehicle's selected fire mode and lets callers read it, step through it or set it,
 * with SINGLE as the fallback for unknown vehicles and null input. Client and server values sit in
 * separate maps chosen by the vehicle's level, so a change on one side is not seen on the other
 * until set is called there.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

/** Per-vehicle fire-mode selection, kept separately for each logical side. */
public final class FireModeSelection {

    private static final SideScopedCache<InventoryVehicleEntity, FireMode> MODES =
            new SideScopedCache<>();

    private FireModeSelection() {}

    public static synchronized FireMode current(InventoryVehicleEntity vehicle) {
        return MODES.on(vehicle.method_37908().field_9236).getOrDefault(vehicle, FireMode.SINGLE);
    }

    public static synchronized FireMode cycle(InventoryVehicleEntity vehicle) {
        FireMode[] modes = FireMode.values();
        // Steps in declaration order and wraps around, so RIPPLE (ordinal 2) plus one, modulo 3,
        // gives SINGLE again.
        FireMode next = modes[(current(vehicle).ordinal() + 1) % modes.length];
        MODES.on(vehicle.method_37908().field_9236).put(vehicle, next);
        return next;
    }

    public static synchronized void set(InventoryVehicleEntity vehicle, FireMode mode) {
        MODES.on(vehicle.method_37908().field_9236).put(vehicle, mode == null ? FireMode.SINGLE : mode);
    }

    public enum FireMode {
        SINGLE("SGL"),
        PAIR("PAIR"),
        RIPPLE("RPL");

        private final String hudLabel;

        FireMode(String hudLabel) {
            this.hudLabel = hudLabel;
        }

        public String hudLabel() {
            return hudLabel;
        }

        /**
         * Out-of-range ordinals, such as ones decoded from bad input, fall back to SINGLE instead
         * of throwing.
         */
        public static FireMode byOrdinal(int ordinal) {
            FireMode[] modes = values();
            return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : SINGLE;
        }
    }
}
