/*
 * Binds the shared squadron jet behaviour to the RAFALE profile and the registered Rafale item,
 * passing construction straight to the parent class.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.F15CImmersiveAircraft;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;

public final class RafaleEntity extends SquadronJetEntity {

    public RafaleEntity(final class_1299<? extends AircraftEntity> entityType, final class_1937 level) {
        super(entityType, level);
    }

    @Override
    public SquadronType typeProfile() {
        return SquadronType.RAFALE;
    }

    @Override
    protected class_1792 aircraftItem() {
        return F15CImmersiveAircraft.RAFALE_ITEM.get();
    }
}
