/*
 * Fueling screen for one drop tank held in a given hand. open checks the hand and builds a menu
 * bound to that exact stack. The client builds its own copy with no hand and only mirrors the
 * quantity and feedback data slots. Slot clicks and shift-moves do nothing, so m_6366_ is the only
 * way to change anything: it decodes a button id, moves fuel items from an inventory index into
 * the bound stack one at a time, then publishes the new fuel amount and a status code.
 */
package com.obvarex.f15c.item;

import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterDropTank;

import immersive_aircraft.cobalt.registration.CobaltFuelRegistry;
import immersive_aircraft.util.Utils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu for the hand fuel tank.
 *
 * <p>Button ids below 36 convert exactly one fuel item from that inventory slot into external
 * jet fuel and consume it; ids 36 to 71 convert up to 64 items from the slot. The bound hand
 * is validated on every message, so switching hotbar slots prevents fueling through a stale
 * menu from another drop tank.</p>
 */
public final class HandTankMenu extends AbstractContainerMenu {
	public static final int CAPACITY = 4_000;

	public static final int READY = 0;
	public static final int ADDED = 1;
	public static final int NOT_FUEL = 2;
	public static final int NO_ROOM = 3;
	public static final int FULL = 4;

	public final DataSlot quantity = DataSlot.m_39401_();
	public final DataSlot feedback = DataSlot.m_39401_();

	private final Inventory inventory;
	private final InteractionHand hand;
	/**
	 * The exact stack held when the menu opened; the validity checks and fuel writes use this
	 * instance by identity.
	 */
	private final ItemStack bound;

	/** Client-side menu. The server owns every fuel mutation. */
	public HandTankMenu(int id, Inventory inventory) {
		this(id, inventory, null);
	}

	private HandTankMenu(int id, Inventory inventory, InteractionHand hand) {
		super(F15CImmersiveAircraft.TANK_MENU.get(), id);
		this.inventory = inventory;
		this.hand = hand;
		// A client menu has no hand, so bound is empty and quantity is never read from a stack
		// here; its value arrives through the data slot.
		this.bound = hand == null ? ItemStack.f_41583_ : inventory.f_35978_.m_21120_(hand);
		m_38895_(quantity);
		m_38895_(feedback);
		if (hand != null) {
			quantity.m_6422_(FighterDropTank.fuel(bound));
		}

		// Main rows use inventory indices 9–35 and the hotbar uses 0–8, the same indices that
		// button ids address.
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 9; column++) {
				m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 74 + row * 18));
			}
		}
		for (int column = 0; column < 9; column++) {
			m_38897_(new Slot(inventory, column, 8 + column * 18, 132));
		}
	}

	/** Server entry point used by the drop-tank item. */
	public static void open(ServerPlayer player, InteractionHand hand) {
		if (player.m_5833_() || !player.m_6084_() || !(player.m_21120_(hand).m_41720_() instanceof DropTankItem)
				|| player.m_21120_(hand).m_41613_() != 1) return;
		player.m_5893_(new SimpleMenuProvider(
				(id, inventory, ignored) -> new HandTankMenu(id, inventory, hand),
				Component.m_237115_("gui.modern_fighters.hand_tank")));
	}

	@Override
	public boolean m_6875_(Player player) {
		// With a hand bound, the menu stays valid only while that same stack instance, with count
		// 1 and still a DropTankItem, is in that hand; swapping or splitting it makes the menu
		// invalid.
		return inventory.f_35978_ == player && player.m_6084_() && !player.m_5833_()
				&& (hand == null || (!bound.m_41619_() && bound.m_41613_() == 1
						&& player.m_21120_(hand) == bound && bound.m_41720_() instanceof DropTankItem));
	}

	@Override
	public void m_150399_(int slotIndex, int button, ClickType clickType, Player player) {
		// Never execute an inventory transaction in response to a GUI slot click.
	}

	@Override
	public ItemStack m_7648_(Player player, int slotIndex) {
		return ItemStack.f_41583_;
	}

	@Override
	public boolean m_6366_(Player player, int id) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.f_36096_ != this
				|| hand == null || !m_6875_(player)) return false;

		// Ids 0–35 move one item from that index and ids 36–71 move up to 64, so id 40 drains
		// index 4. A negative or too-large id is rejected by the next check before containerIndex
		// is used.
		int containerIndex = id % 36;
		int amount = id < 36 ? 1 : 64;
		if (id < 0 || id >= 72) return false;

		// The bound tank itself is never a fuel source.
		ItemStack fuel = inventory.m_8020_(containerIndex);
		if (fuel == bound || fuel.m_41619_()) return false;

		int added = 0;
		int result = NOT_FUEL;
		for (int i = 0; i < amount; i++) {
			ItemStack current = inventory.m_8020_(containerIndex);
			// Stops once the slot is emptied or holds a different stack, so the loop never draws
			// from another item.
			if (current.m_41619_() || current != fuel || current == bound) break;
			int storedBefore = FighterDropTank.fuel(bound);
			if (storedBefore >= CAPACITY) {
				result = FULL;
				break;
			}

			// The fuel value and remainder are taken from a one-item copy, so they describe a
			// single unit whatever the stack size.
			ItemStack oneUnit = current.m_255036_(1);
			int buckets = Utils.getFuelTime(oneUnit);
			if (buckets <= 0) {
				result = NOT_FUEL;
				break;
			}
			// A unit that would overflow is refused whole: with 3,900 stored, a unit worth 200
			// gives NO_ROOM and nothing is taken.
			if (buckets > CAPACITY - storedBefore) {
				result = NO_ROOM;
				break;
			}
			int transfer = buckets;
			ItemStack returned = CobaltFuelRegistry.INSTANCE.getCraftingRemainingItem(oneUnit);
			if (transfer <= 0) {
				result = NOT_FUEL;
				break;
			}
			if (transfer > CAPACITY - storedBefore) {
				result = NO_ROOM;
				break;
			}

			current.m_41774_(1);
			FighterDropTank.setFuel(bound, storedBefore + transfer);
			if (current.m_41619_()) {
				// Preserve vanilla crafting-remainder behavior, like empty buckets.
				inventory.m_6836_(containerIndex, returned);
			} else if (!returned.m_41619_() && !inventory.m_36054_(returned)) {
				serverPlayer.m_36176_(returned, false);
			}
			result = ADDED;
			added++;
		}

		quantity.m_6422_(FighterDropTank.fuel(bound));
		// If anything was added, the status is FULL when fuel now equals CAPACITY and ADDED
		// otherwise; if nothing was added, it is the reason the first attempt stopped.
		feedback.m_6422_(added > 0 ? (quantity.m_6501_() == CAPACITY ? FULL : ADDED) : result);
		inventory.m_6596_();
		m_38946_();
		return added > 0;
	}
}
