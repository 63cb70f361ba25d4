/*
 * Holds a single predicate, gameplay, which the scope HUD uses to skip input and drawing whenever
 * field_1755 holds a screen.
 */
package com.obvarex.f15c.client;

import net.minecraft.class_310;

/** Shared client-state predicates for native fighter cockpit overlays. */
public final class FighterScreenState {
    private FighterScreenState() {
    }

    /**
     * In-world cockpit keys and guidance overlays must be suppressed while any
     * client {@link net.minecraft.class_437} has keyboard/mouse focus.
     */
    public static boolean gameplay(class_310 client) {
        return client.field_1755 == null;
    }
}
