/*
 * Su57Entity is a thin SquadronJetEntity subclass: it passes construction to the parent, reports
 * SquadronType.FELON and SU57_ITEM, and implements InternalBayAircraft.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

public final class Su57Entity extends SquadronJetEntity
        implements InternalBayAircraft {
    public Su57Entity(class_1299<? extends AircraftEntity> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public SquadronType typeProfile() { return SquadronType.FELON; }

    @Override
    protected class_1792 aircraftItem() {
        return F15CImmersiveAircraft.SU57_ITEM.get();
    }
}
