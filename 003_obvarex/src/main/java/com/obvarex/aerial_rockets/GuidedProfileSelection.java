/*
 * Which guided profile's lock the pilot sees marked in the world: the selected weapon, when it is
 * one that homes on a target.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

final class GuidedProfileSelection {
    private GuidedProfileSelection() {}

    /** The selected profile if it is guided; null for unguided or coordinate pods, or none. */
    static MissileProfile current(InventoryVehicleEntity vehicle) {
        MissileProfile selected = WeaponSelection.current(vehicle);
        return selected != null && selected.guided() ? selected : null;
    }
}
