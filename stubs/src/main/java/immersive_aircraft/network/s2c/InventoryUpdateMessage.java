// Stand-in for Immersive Aircraft's inventory update message: the server tells a client what one slot
// of a vehicle's inventory holds.
package immersive_aircraft.network.s2c;

import immersive_aircraft.cobalt.network.Message;
import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public class InventoryUpdateMessage extends Message {
    private final int vehicleId;
    private final int index;
    private final class_1799 stack;

    public InventoryUpdateMessage(int vehicleId, int index, class_1799 stack) {
        this.vehicleId = vehicleId;
        this.index = index;
        this.stack = stack;
    }

    @Override
    public void receive(class_1657 player) {
        if (player.method_37908().method_8469(vehicleId) instanceof InventoryVehicleEntity vehicle) {
            vehicle.getInventory().method_5447(index, stack);
        }
    }
}
