// Stand-in for Immersive Aircraft's vehicle properties: a stat from the vehicle's data, or its
// default, times the vehicle's upgrades.
package immersive_aircraft.entity;

import immersive_aircraft.item.upgrade.VehicleStat;

public final class VehicleProperties {
    private final VehicleEntity vehicle;

    VehicleProperties(VehicleEntity vehicle) {
        this.vehicle = vehicle;
    }

    public float get(VehicleStat stat) {
        return vehicle.getVehicleData().getProperties().getOrDefault(stat, stat.defaultValue) * vehicle.getTotalUpgrade(stat);
    }
}
