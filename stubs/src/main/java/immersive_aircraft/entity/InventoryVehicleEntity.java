// Stand-in for Immersive Aircraft's InventoryVehicleEntity: a vehicle with an inventory laid out by
// its data (boiler, weapon, upgrade slots, ...), its mounted weapons, and the per-tick loss of speed
// to drag. A weapon is mounted from each weapon slot's item (by the weapon registry) on each mount of
// that slot, and ticks with the vehicle; on the pilot's client, holding the host's fire input fires
// them. The server tells the clients what the slots hold, as the host's inventory messages do.
package immersive_aircraft.entity;

import immersive_aircraft.WeaponRegistry;
import immersive_aircraft.client.FallbackKeyMapping;
import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.cobalt.network.NetworkHandler;
import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import immersive_aircraft.entity.inventory.slots.SlotDescription;
import immersive_aircraft.entity.weapon.Weapon;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.network.s2c.InventoryUpdateMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_304;
import net.minecraft.class_3222;
import net.minecraft.class_746;

public abstract class InventoryVehicleEntity extends VehicleEntity implements class_1263 {
    private final class_1277 inventory = new class_1277(Math.max(16, getVehicleData().getInventoryDescription().getInventorySize()));
    private final Map<Integer, List<Weapon>> weapons = new HashMap<>();
    /** The stack each weapon slot's weapons were made from, and whether it was empty then. */
    private final Map<Integer, class_1799> weaponStacks = new HashMap<>();
    private final Map<Integer, Boolean> weaponStacksEmpty = new HashMap<>();
    /** On the server: what the clients were last told each slot holds. */
    private final Map<Integer, class_1799> sentStacks = new HashMap<>();

    protected InventoryVehicleEntity(class_1299<? extends InventoryVehicleEntity> type, class_1937 world) {
        super(type, world);
    }

    public class_1277 getInventory() {
        return inventory;
    }

    /** The layout of the inventory, from the vehicle's data. */
    public VehicleInventoryDescription getInventoryDescription() {
        return getVehicleData().getInventoryDescription();
    }

    /** The stacks in the slots of one type. */
    public List<class_1799> getSlots(String type) {
        List<class_1799> stacks = new ArrayList<>();
        for (SlotDescription slot : getInventoryDescription().getSlots(type)) stacks.add(inventory.method_5438(slot.index()));
        return stacks;
    }

    /** The weapons mounted from the weapon slots, by slot index. */
    public Map<Integer, List<Weapon>> getWeapons() {
        updateWeapons();
        return weapons;
    }

    /**
     * Remakes the weapons of each weapon slot whose stack changed: one for each of the slot's mounts,
     * by the weapon registry's constructor of the stack's item; a slot without such an item has none.
     */
    private void updateWeapons() {
        for (SlotDescription slot : getInventoryDescription().getSlots(VehicleInventoryDescription.WEAPON)) {
            class_1799 stack = inventory.method_5438(slot.index());
            if (weaponStacks.get(slot.index()) == stack && weaponStacksEmpty.get(slot.index()) == stack.method_7960()) continue;
            weaponStacks.put(slot.index(), stack);
            weaponStacksEmpty.put(slot.index(), stack.method_7960());
            weapons.remove(slot.index());
            WeaponRegistry.WeaponConstructor constructor = WeaponRegistry.get(stack);
            if (constructor == null) continue;
            List<Weapon> mounted = new ArrayList<>();
            for (WeaponMount mount : getVehicleData().getWeaponMounts(slot.index())) {
                mounted.add(constructor.create(this, stack, mount, slot.index()));
            }
            weapons.put(slot.index(), mounted);
        }
    }

    /** A player's client starts showing it: it is told what every slot holds. */
    @Override
    public void method_5837(class_3222 player) {
        super.method_5837(player);
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            sentStacks.put(slot, stack.method_7972());
            if (!stack.method_7960()) NetworkHandler.sendToPlayer(new InventoryUpdateMessage(method_5628(), slot, stack.method_7972()), player);
        }
    }

    /**
     * The weapons tick. On the pilot's client, while the host's fire input is held (its use key, or
     * the game's use key it falls back to), each weapon is asked to fire; on the server, the clients
     * are told of every slot that changed.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        for (List<Weapon> group : List.copyOf(getWeapons().values())) {
            for (Weapon weapon : List.copyOf(group)) weapon.tick();
        }
        if (method_37908().field_9236) {
            class_304 use = KeyBindings.use instanceof FallbackKeyMapping fallback && KeyBindings.use.method_1427()
                    ? fallback.fallbackKey.get() : KeyBindings.use;
            if (method_5642() instanceof class_746 && use.method_1434()) {
                for (List<Weapon> group : List.copyOf(weapons.values())) {
                    for (int index = 0; index < group.size(); index++) group.get(index).clientFire(index);
                }
            }
        } else {
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                class_1799 sent = sentStacks.get(slot);
                if (sent == null ? stack.method_7960() : class_1799.method_7973(sent, stack)) continue;
                sentStacks.put(slot, stack.method_7972());
                NetworkHandler.sendToTrackingPlayers(new InventoryUpdateMessage(method_5628(), slot, stack.method_7972()), this);
            }
        }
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
