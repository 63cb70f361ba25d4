/*
 * Remembers the selected missile profile per vehicle, kept separately for each side through
 * SideScopedCache. Every answer is a profile that AircraftLoadout currently offers, or null when
 * the vehicle offers none.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import java.util.List;

/** Per-vehicle selected missile profile. Defaults to the first available profile. */
public final class WeaponSelection {
    private static final SideScopedCache<InventoryVehicleEntity, MissileProfile> SELECTIONS = new SideScopedCache<>();
    private WeaponSelection() { }

    public static synchronized MissileProfile current(InventoryVehicleEntity vehicle) {
        var available = AircraftLoadout.weaponProfiles(vehicle);
        return available.isEmpty() ? null : resolve(vehicle, available);
    }

    /**
     * When nothing is stored, the first available profile is stored. A stored profile that is no
     * longer offered is kept in the cache, but the first available one is returned instead.
     */
    private static MissileProfile resolve(InventoryVehicleEntity vehicle, List<MissileProfile> available) {
        var selected = SELECTIONS.on(vehicle.method_37908().field_9236).get(vehicle);
        if (selected == null) SELECTIONS.on(vehicle.method_37908().field_9236).put(vehicle, selected = available.get(0));
        return available.contains(selected) ? selected : available.get(0);
    }

    public static synchronized MissileProfile cycle(InventoryVehicleEntity vehicle, int direction) {
        var profiles = AircraftLoadout.weaponProfiles(vehicle);
        // An empty loadout forgets the selection.
        if (profiles.isEmpty()) {
            SELECTIONS.on(vehicle.method_37908().field_9236).remove(vehicle);
            return null;
        }
        // Moves one place with wraparound; with three profiles at index 2, direction 1 gives 0 and
        // direction -1 gives 1. A direction of zero counts as forward.
        int index = Math.max(0, profiles.indexOf(resolve(vehicle, profiles)));
        var selected = profiles.get(Math.floorMod(index + (direction < 0 ? -1 : 1), profiles.size()));
        SELECTIONS.on(vehicle.method_37908().field_9236).put(vehicle, selected);
        return selected;
    }

    /** Selects the requested profile only if this aircraft currently offers it. */
    public static synchronized void set(InventoryVehicleEntity vehicle, MissileProfile requested) {
        if (requested != null && AircraftLoadout.weaponProfiles(vehicle).contains(requested)) {
            SELECTIONS.on(vehicle.method_37908().field_9236).put(vehicle, requested);
        }
    }
}
