// Stand-in for Immersive Aircraft's InventoryVehicleEntity: a vehicle with an inventory, and the
// per-tick loss of speed to drag.
package immersive_aircraft.entity;

import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public abstract class InventoryVehicleEntity extends VehicleEntity implements class_1263 {
    private final class_1277 inventory = new class_1277(16);

    protected InventoryVehicleEntity(class_1299<? extends InventoryVehicleEntity> type, class_1937 world) {
        super(type, world);
    }

    public class_1277 getInventory() {
        return inventory;
    }

    @Override
    public int method_5439() {
        return inventory.method_5439();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return inventory.method_5438(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        inventory.method_5447(slot, stack);
    }

    /** Drag: horizontal speed decays by the vehicle's decay stat, vertical speed a little. */
    protected void applyFriction() {
        float decay = getProperties().get(VehicleStat.HORIZONTAL_DECAY);
        var velocity = method_18798();
        method_18800(velocity.field_1352 * decay, velocity.field_1351 * 0.98, velocity.field_1350 * decay);
    }
}
