/*
 * Base for casino machine menus: it binds to a casino block entity at a position, copies that
 * machine's business state for this menu's player into eight data slots, and handles the manage,
 * history and collect buttons. Subclasses call bind once a level and position are known and supply
 * wagerAmount and maximumPayout, which syncBusiness passes to the machine's ready and status
 * checks. The accessors only read back what the last sync wrote, and the method_7623 override
 * refreshes the slots before the superclass runs.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3917;
import net.minecraft.class_3919;
import net.minecraft.class_747;

public abstract class CasinoBusinessMenu extends class_1703 {
	/**
	 * Button ids that businessAction handles; authorize refuses ids 0 and 1 but lets these
	 * through.
	 */
	public static final int MANAGE = 100;
	public static final int COLLECT = 101;
	public static final int HISTORY = 102;
	protected CasinoMachineBlockEntity machine;
	private final class_1661 inventory;
	/**
	 * Slot layout: 0 ready, 1 can manage, 2 claimed, 3 and 4 low and high halves of owed, 5 and 6
	 * bet indices, 7 status.
	 */
	private final class_3919 business = new class_3919(8);

	protected CasinoBusinessMenu(class_3917<?> type, int id, class_1661 inventory) {
		super(type, id);
		this.inventory = inventory;
		method_17360(business);
	}

	protected void bind(class_1937 level, class_2338 pos) {
		// If no casino block entity is at pos, machine is left unchanged; collecting before the
		// sync makes the first owed value reflect the collection.
		if((level.method_8321(pos) instanceof CasinoMachineBlockEntity found) ) machine = found;
		if(machine != null) machine.collect(inventory.field_7546);
		syncBusiness();
	}

	public CasinoMachineBlockEntity machine() {
		return machine;
	}

	public boolean canManage() {
		return business.method_17390(1) != 0;
	}

	public boolean claimed() {
		return business.method_17390(2) != 0;
	}

	public boolean ready() {
		return business.method_17390(0) != 0;
	}

	public int status() {
		return business.method_17390(7);
	}

	// The owed amount is split across two 16-bit data slots
	public int owed() {
		// For example, slot 3 = 0x86A0 and slot 4 = 0x0001 give 0x186A0, which is 100000.
		return business.method_17390(3) & 0xFFFF | (business.method_17390(4) & 0xFFFF) << 16;
	}

	public int minimumBetIndex() {
		return business.method_17390(5);
	}

	public int maximumBetIndex() {
		return business.method_17390(6);
	}

	public abstract int wagerAmount();

	protected abstract int maximumPayout();

	protected boolean authorize(class_1657 player, int id) {
		// Refuses the client side, any player other than this menu's own, a missing machine, or a
		// failed method_7597 or usable check.
		if(player.method_37908().field_9236 || player != this.inventory.field_7546 || machine == null || !method_7597(player) || !machine.usable(player))
			return false;
		// Ids 0 and 1 are refused even when every check above passes.
		return id != 0 && id != 1;
	}

	/**
	 * Relies on machine being non-null, which authorize checks; returns false for ids it does not
	 * handle and for MANAGE without manage rights.
	 */
	protected boolean businessAction(class_1657 player, int id) {
		if(id == MANAGE && machine.canManage(player)) {
			// Management cannot be opened while a blackjack round is in progress, that is, while
			// roundId is non-null.
			if((Object) this instanceof BlackjackMachineMenu blackjack && blackjack.roundId() != null) return false;
			player.method_17355(new class_747((menuId, inv, p) -> new CasinoOwnerMenu(menuId, inv, machine), class_2561.method_43471("business.ore_casino.management")));
			return true;
		}
		if(id == HISTORY) {
			player.method_17355(new class_747((menuId, inv, p) -> new CasinoHistoryMenu(menuId, inv, machine), class_2561.method_43471("business.ore_casino.history")));
			return true;
		}
		if(id == COLLECT) {
			machine.collect(player);
			// Resends the slots so the owed value reflects the collection.
			method_7623();
			return true;
		}
		return false;
	}

	private void syncBusiness() {
		// With no bound machine the slots keep their previous values, which are zero if never
		// written.
		if(machine == null) return;
		class_1657 player = inventory.field_7546;
		business.method_17391(0, machine.ready(wagerAmount(), maximumPayout()) ? 1 : 0);
		business.method_17391(1, machine.canManage(player) ? 1 : 0);
		business.method_17391(2, machine.owner() != null ? 1 : 0);
		business.method_17391(3, machine.owed(player) & 0xFFFF);
		// The unsigned shift puts bits 16 to 31 in slot 4 without sign extension, matching how
		// owed() reassembles them.
		business.method_17391(4, machine.owed(player) >>> 16);
		business.method_17391(5, machine.minimumBet());
		business.method_17391(6, machine.maximumBet());
		business.method_17391(7, machine.status(wagerAmount(), maximumPayout()));
	}

	@Override
	public void method_7623() {
		// The sync runs first so the superclass call sends fresh slot values.
		syncBusiness();
		super.method_7623();
	}
}
