/*
 * Owner management menu for a casino machine: it copies the machine's currency, balances, open
 * state, bet limits, claim state and lifetime totals into 26 data slots, and maps button ids 0 to
 * 14 to machine operations. The two-argument constructor passes a null machine; sync then writes
 * nothing, and method_7597 holds only on the client. After each handled button the server resyncs
 * through method_7623, so the getters read the latest snapshot. Ints take two slots and longs take
 * four, lowest bits first.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class CasinoOwnerMenu extends class_1703 {
	private final class_1661 inventory;
	private final CasinoMachineBlockEntity machine;
	/**
	 * Layout: 0 currency raw id, 2 bank, 4 reserved, 6 available, 8 currency count in the player's
	 * inventory (two slots each), 10 open, 11 and 12 bet indices, 13 claimed, then wagers, payouts
	 * and profit at 14, 18 and 22 (four slots each).
	 */
	private final class_3919 data = new class_3919(26);

	public CasinoOwnerMenu(int id, class_1661 inv) {
		this(id, inv, null);
	}

	public CasinoOwnerMenu(int id, class_1661 inventory, CasinoMachineBlockEntity machine) {
		super(OreCasinoMod.OWNER_MENU, id);
		this.inventory = inventory;
		this.machine = machine;
		method_17360(data);
		sync();
	}

	// Data slots carry 16 bits each, so wider values span consecutive slots
	private void putInt(int i, int v) {
		data.method_17391(i, v & 0xFFFF);
		data.method_17391(i + 1, v >>> 16);
	}

	private void putLong(int i, long v) {
		// Slot i gets bits 0 to 15, slot i+1 bits 16 to 31, and so on; for example, 0x100000002
		// stores 2, 0, 1, 0 in slots i to i+3.
		for(int p = 0; p < 4; p++) data.method_17391(i + p, (int) (v >>> (p * 16)) & 0xFFFF);
	}
	/**
	 * Masking each half with 0xFFFF stops the sign bits of a slot read back as negative from
	 * spreading into the result.
	 */
	public int number(int i) { return data.method_17390(i) & 0xFFFF | (data.method_17390(i + 1) & 0xFFFF) << 16; }
	/**
	 * The cast to long before shifting is needed, because an int shifted by 32 or 48 wraps and
	 * loses the upper halves.
	 */
	public long total(int i) { long v = 0; for(int p = 0; p < 4; p++) v |= (long) (data.method_17390(i + p) & 0xFFFF) << (p * 16); return v; }
	public class_1792 currency() { return class_7923.field_41178.method_10200(number(0)); }
	public int bank() { return number(2); }
	public int reserved() { return number(4); }
	public int available() { return number(6); }
	public int inventoryBalance() { return number(8); }
	public boolean isOpen() { return data.method_17390(10) != 0; }
	/**
	 * Slots 11 and 12 hold bet indices, which CasinoWagers.amount turns into amounts.
	 */
	public int minBet() { return CasinoWagers.amount(data.method_17390(11)); }
	public int maxBet() { return CasinoWagers.amount(data.method_17390(12)); }
	public boolean claimed() { return data.method_17390(13) != 0; }
	public long wagers() { return total(14); }
	public long payouts() { return total(18); }
	public long profit() { return total(22); }

	private void sync() {
		// Players without manage rights get no update, so the slots keep what they last held.
		if(machine == null || !machine.canManage(inventory.field_7546)) return;
		putInt(0, class_7923.field_41178.method_10206(machine.currency()));
		putInt(2, machine.bank());
		putInt(4, machine.reserved());
		putInt(6, machine.available());
		putInt(8, CasinoWagers.count(inventory, machine.currency()));
		data.method_17391(10, machine.isOpen() ? 1 : 0);
		data.method_17391(11, machine.minimumBet());
		data.method_17391(12, machine.maximumBet());
		data.method_17391(13, machine.owner() != null ? 1 : 0);
		putLong(14, machine.wagers());
		putLong(18, machine.payouts());
		putLong(22, machine.profit());
	}

	@Override
	public boolean method_7604(class_1657 player, int id) {
		// With a null machine, method_7597 is false on the server, so this guard also keeps the
		// switch from dereferencing null.
		if(player.method_37908().field_9236 || player != inventory.field_7546 || !method_7597(player)) return false;
		switch(id) {
			case 0 -> machine.deposit(player, 16);
			case 1 -> machine.deposit(player, 64);
			case 2 -> machine.deposit(player, 1000000);
			case 3 -> machine.withdraw(player, 16);
			case 4 -> machine.withdraw(player, 64);
			case 5 -> machine.withdraw(player, 1000000);
			case 6 -> machine.toggle(player);
			case 7 -> machine.changeCurrency(player, -1);
			case 8 -> machine.changeCurrency(player, 1);
			case 9 -> machine.changeLimit(player, true, -1);
			case 10 -> machine.changeLimit(player, true, 1);
			case 11 -> machine.changeLimit(player, false, -1);
			case 12 -> machine.changeLimit(player, false, 1);
			case 13 -> machine.claimLegacy(player);
			// The cast relies on the player being server-side, which the client check above
			// requires.
			case 14 -> ((class_3222) player).method_7346();
			// Unknown ids return false without a resync.
			default -> { return false; }
		}
		// Every handled id triggers a resync so the client sees the effect of the operation.
		method_7623();
		return true;
	}

	@Override
	public void method_7623() {
		sync();
		super.method_7623();
	}

	@Override
	public boolean method_7597(class_1657 player) {
		if(machine == null) return player.method_37908().field_9236;
		// Losing manage rights or usability ends access on the next check.
		return player == inventory.field_7546 && machine.usable(player) && machine.canManage(player);
	}

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		return class_1799.field_8037;
	}
}
