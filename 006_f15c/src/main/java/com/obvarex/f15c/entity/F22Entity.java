/*
 * Squadron jet entity that always reports the RAPTOR squadron profile and names the F22_ITEM item
 * as its aircraft item.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

/**
 * F-22 Raptor squadron jet with internal weapon bays.
 */
public final class F22Entity extends SquadronJetEntity implements InternalBayAircraft {

    public F22Entity(class_1299<? extends AircraftEntity> type, class_1937 world) {
        super(type, world);
    }

    /**
     * Constant profile: every instance returns RAPTOR whatever its state.
     */
    @Override public SquadronType typeProfile() { return SquadronType.RAPTOR; }

    /**
     * Fetched through F22_ITEM.get() on every call instead of being stored in a field.
     */
    @Override
    protected class_1792 aircraftItem() { return F15CImmersiveAircraft.F22_ITEM.get(); }
}
