// Stand-in for Immersive Aircraft's TypedSlotDescription: a slot that takes only items of one
// class, up to a number of items.
package immersive_aircraft.entity.inventory.slots;

import com.google.gson.JsonObject;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.screen.slot.TypedSlot;

import net.minecraft.class_1263;
import net.minecraft.class_1735;

public class TypedSlotDescription extends SlotDescription {
    private final Class<?> clazz;
    private final int maxStack;

    public TypedSlotDescription(String type, int index, int x, int y, JsonObject json, Class<?> clazz, int maxStack) {
        super(type, index, x, y, json);
        this.clazz = clazz;
        this.maxStack = maxStack;
    }

    @Override
    public class_1735 getSlot(InventoryVehicleEntity entity, class_1263 inventory) {
        return new TypedSlot(clazz, maxStack, inventory, index(), x(), y());
    }
}
