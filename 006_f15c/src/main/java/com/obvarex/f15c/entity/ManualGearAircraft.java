package com.obvarex.f15c.entity;

import net.minecraft.class_1657;

/** Aircraft whose landing gear the pilot raises and lowers by hand. */
public interface ManualGearAircraft {
    /**
     * Called with the player asking to move the gear.
     */
    void toggleLandingGear(class_1657 player);
    boolean isGearRetracted();
}
