/*
 * Gear interlock: the gear may retract only when no wheel supports the aircraft and the ground
 * probe found nothing, which the caller reports as an infinite clearance. Lowering is never
 * checked here.
 */
package com.obvarex.f15c.entity;

/** Weight-on-wheels and ground-proximity retract lock. */
public final class EagleGearControl {
    private EagleGearControl() {}

    public static boolean canRetract(boolean wheelSupport, double groundClearance) {
        return !wheelSupport && groundClearance == Double.POSITIVE_INFINITY;
    }
}
