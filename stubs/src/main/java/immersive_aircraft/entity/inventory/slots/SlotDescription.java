// Stand-in for Immersive Aircraft's SlotDescription: one slot of a vehicle's inventory, its type
// (boiler, weapon, upgrade, ...), its index in the inventory and its place on the screen.
package immersive_aircraft.entity.inventory.slots;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.class_1263;
import net.minecraft.class_1735;

public class SlotDescription {
    private final String type;
    private final int index;
    private final int x;
    private final int y;

    public SlotDescription(String type, int index, int x, int y, JsonObject json) {
        this.type = type;
        this.index = index;
        this.x = x;
        this.y = y;
    }

    public String type() {
        return type;
    }

    public int index() {
        return index;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    /** The screen slot of this inventory slot. */
    public class_1735 getSlot(InventoryVehicleEntity entity, class_1263 inventory) {
        return new class_1735(inventory, index, x, y);
    }
}
