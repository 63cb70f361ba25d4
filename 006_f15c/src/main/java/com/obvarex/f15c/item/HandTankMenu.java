/*
 * Lets a player pour burnable items from their own inventory into the drop tank held in one hand.
 * Each item's fuel time is added to the fuel count stored on that tank stack. The server builds
 * the menu with a hand and binds it to that exact held stack. The client builds it without a hand
 * and shows only the player inventory and the two synced data values. Fuel moves only through
 * button actions. Slot clicks and quick moves do nothing, so the tank cannot be taken out or
 * swapped while the menu is open.
 */
package com.obvarex.f15c.item;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterDropTank;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;
import immersive_aircraft.util.Utils;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3915;
import net.minecraft.class_747;

public final class HandTankMenu extends class_1703 {
    /**
     * READY through FULL are the codes sent through feedback. CAPACITY caps the fuel per tank.
     */
    public static final int CAPACITY = 4_000, READY = 0, ADDED = 1, NOT_FUEL = 2, NO_ROOM = 3, FULL = 4;
    /**
     * Both values are registered as menu data slots, so the server's values are synced to the
     * client screen.
     */
    public final class_3915 quantity = class_3915.method_17403(), feedback = class_3915.method_17403();
    private final class_1661 inventory;
    private final class_1268 hand;
    /**
     * The held tank stack at open time. Later checks compare it by reference, so a replaced or
     * copied stack ends the session.
     */
    private final class_1799 bound;

    /**
     * Client-side constructor. It has no hand, so bound is empty and quantity stays at zero until
     * the server syncs it.
     */
    public HandTankMenu(int id, class_1661 inv) { this(id, inv, null); }

    private HandTankMenu(int id, class_1661 inv, class_1268 hand) {
        super(F15CImmersiveAircraft.TANK_MENU.get(), id);
        inventory = inv;
        this.hand = hand;
        bound = hand == null ? class_1799.field_8037 : inv.field_7546.method_5998(hand);
        method_17362(quantity);
        method_17362(feedback);
        // Only the server-side menu reads the starting fuel from the bound stack.
        if (hand != null) quantity.method_17404(FighterDropTank.fuel(bound));
        // Inventory indices 9 to 35 form three rows of 18-pixel slots starting at y = 74. Indices
        // 0 to 8, the hotbar, go in their own row at y = 132.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) method_7621(new class_1735(inv, 9 + row * 9 + col, 8 + 18 * col, 74 + row * 18));
        }
        for (int col = 0; col < 9; col++) method_7621(new class_1735(inv, col, 8 + 18 * col, 132));
    }

    public static void open(class_3222 player, class_1268 hand) {
        // Refuses spectators, dead players, items that are not drop tanks, and held stacks larger
        // than one.
        if (player.method_7325() || !player.method_5805() || !(player.method_5998(hand).method_7909() instanceof DropTankItem)
                || player.method_5998(hand).method_7947() != 1) return;
        player.method_17355(new class_747(
                (id, inv, ignored) -> new HandTankMenu(id, inv, hand),
                class_2561.method_43471("gui.modern_fighters.hand_tank")));
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // A hand-less client menu only needs a living, non-spectating owner. The server menu also
        // needs the same one-item drop-tank stack, by reference, still in that hand.
        return inventory.field_7546 == player && player.method_5805() && !player.method_7325() && (hand == null
                || !bound.method_7960() && bound.method_7947() == 1 && player.method_5998(hand) == bound
                && bound.method_7909() instanceof DropTankItem);
    }

    /**
     * Slot clicks are ignored and quick move returns empty, so the inventory slots are for display
     * only.
     */
    @Override public void method_7593(int slot, int button, class_1713 type, class_1657 player) { }
    @Override public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    @Override
    public boolean method_7604(class_1657 player, int action) {
        // Only the server copy of this menu takes actions, only while it is the player's open menu
        // and still valid, and only for codes 0 to 71.
        if (!(player instanceof class_3222) || player.field_7512 != this || hand == null
                || !method_7597(player) || action < 0 || action >= 72) return false;
        // Actions 0-35 move one item from that inventory slot, 36-71 up to a stack.
        int inventorySlot = action % 36, requested = action < 36 ? 1 : 64;
        int added = 0, state = NOT_FUEL;
        class_1799 original = inventory.method_5438(inventorySlot);
        // The tank cannot be poured into itself, and an empty slot has nothing to give.
        if (original == bound || original.method_7960()) return false;
        for (int affected = 0; affected < requested; affected++) {
            class_1799 stack = inventory.method_5438(inventorySlot);
            // The loop ends once the slot no longer holds the same stack. This happens after the
            // last item is used and the remainder takes its place.
            if (stack.method_7960() || stack != original || stack == bound) break;
            int stored = FighterDropTank.fuel(bound);
            if (stored >= CAPACITY) {
                state = FULL;
                break;
            }
            // Fuel time is looked up on a one-item copy, so the amount is per item and does not
            // depend on the stack size.
            class_1799 one = stack.method_46651(1);
            int amount = Utils.getFuelTime(one);
            if (amount <= 0) {
                state = NOT_FUEL;
                break;
            }
            // There are no partial fills. For example, with 3900 stored, an item worth 200 needs
            // more than the 100 of room left, so it is refused with NO_ROOM.
            if (amount > CAPACITY - stored) {
                state = NO_ROOM;
                break;
            }
            // The remainder is looked up on the copy before the real stack shrinks.
            class_1799 remainder = CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(one);
            stack.method_7934(1);
            FighterDropTank.setFuel(bound, stored + amount);
            // An emptied slot takes the remainder directly. Otherwise a non-empty remainder goes
            // into the inventory, or is dropped beside the player if it does not fit.
            if (stack.method_7960()) inventory.method_5447(inventorySlot, remainder);
            else if (!remainder.method_7960() && !inventory.method_7394(remainder)) player.method_7328(remainder, false);
            state = ADDED;
            added++;
        }
        quantity.method_17404(FighterDropTank.fuel(bound));
        // If at least one item was added, feedback reports FULL when the tank is exactly at
        // capacity and ADDED otherwise. If none was added, it reports the state that stopped the
        // loop, such as NOT_FUEL or NO_ROOM.
        feedback.method_17404(added > 0 ? quantity.method_17407() == CAPACITY ? FULL : ADDED : state);
        inventory.method_5431();
        // The inventory is marked changed and then the changes are broadcast, so the client sees
        // both the new slots and the new data values.
        method_7623();
        return added > 0;
    }
}
