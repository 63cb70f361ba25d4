/*
 * Supplies the FULCRUM_F squadron type and the MIG35 item to SquadronJetEntity, which holds all
 * the flight, gear and rendering behaviour.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

public final class Mig35Entity extends SquadronJetEntity {
    public Mig35Entity(class_1299<? extends AircraftEntity> type, class_1937 level) {
        super(type, level);
    }

    @Override
    public SquadronType typeProfile() {
        return SquadronType.FULCRUM_F;
    }

    @Override
    protected class_1792 aircraftItem() {
        return F15CImmersiveAircraft.MIG35_ITEM.get();
    }
}
