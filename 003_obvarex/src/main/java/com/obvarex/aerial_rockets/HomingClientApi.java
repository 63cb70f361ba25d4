/*
 * The few client facts the shared flight HUD reads: whether the player hid the HUD (F1), and the
 * screen that is open, if any.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_310;
import net.minecraft.class_437;

final class HomingClientApi {
    private HomingClientApi() {}

    static boolean hudHidden(class_310 client) {
        return client.field_1690.field_1842;
    }

    static class_437 screen(class_310 client) {
        return client.field_1755;
    }
}
