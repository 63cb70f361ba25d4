/*
 * Says whether Immersive Aircraft's own fire input (its use key, or a gamepad button that presses
 * it) may fire the selected rocket pods. It may: the pods answer that input as the host's weapons
 * do, and the addon's own fire key fires them as well.
 */
package com.obvarex.aerial_rockets;

final class ControllerFireCompatibility {
    private ControllerFireCompatibility() {}

    static boolean ownsAircraftFireInput() {
        return true;
    }
}
