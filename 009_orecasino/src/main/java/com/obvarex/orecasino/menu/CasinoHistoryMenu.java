/*
 * Server and client copies of a history menu that carries up to eight past rounds of one player at
 * a machine through 33 integer data slots. On the server, sync() reads the machine's history for
 * the player's UUID when the menu is built and each time method_7623 runs. The client copy has no
 * machine, so sync() does nothing there and the slots are only read. CasinoHistoryScreen reads
 * rows through count(), wager() and payout().
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3919;

public final class CasinoHistoryMenu extends class_1703 {
    private final class_1661 inventory;
    private final CasinoMachineBlockEntity machine;
    /**
     * Slot 0 holds the row count, and each row uses four slots from 1 + row * 4, two for the wager
     * and two for the payout, so 33 slots cover eight rows.
     */
    private final class_3919 data = new class_3919(33);

    public CasinoHistoryMenu(int id, class_1661 inventory) {
        this(id, inventory, null);
    }

    public CasinoHistoryMenu(
            int id,
            class_1661 inventory,
            CasinoMachineBlockEntity machine
    ) {
        super(OreCasinoMod.HISTORY_MENU, id);
        this.inventory = inventory;
        this.machine = machine;
        method_17360(data);
        sync();
    }

    private void sync() {
        if (machine == null || !machine.usable(inventory.field_7546)) {
            return;
        }
        var history = machine.history(inventory.field_7546.method_5667());
        data.method_17391(0, history.size());
        for (int i = 0; i < history.size(); i++) {
            var entry = history.get(i);
            put(1 + i * 4, entry.wager());
            put(3 + i * 4, entry.payout());
        }
    }

    /**
     * Splits a value into 16-bit halves; for example, 70000 is stored as 4464 and 1.
     */
    private void put(int i, int value) {
        data.method_17391(i, value & 0xFFFF);
        data.method_17391(i + 1, value >>> 16);
    }

    private int number(int i) {
        // Each half is masked before combining, so a slot read back as negative cannot set bits
        // outside its own half.
        return (data.method_17390(i) & 0xFFFF)
                | ((data.method_17390(i + 1) & 0xFFFF) << 16);
    }

    public int count() {
        // Clamped to 0 to 8 so the screen never indexes past the eight rows the slots hold.
        return Math.min(8, Math.max(0, data.method_17390(0)));
    }

    public int wager(int row) {
        return number(1 + row * 4);
    }

    public int payout(int row) {
        return number(3 + row * 4);
    }

    @Override
    public void method_7623() {
        sync();
        super.method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Without a machine the result is the level's field_9236 flag, the same flag method_7604
        // requires to be false before casting the player to class_3222; with a machine, only the
        // owning player passes, and only while machine.usable holds.
        return machine == null
                ? player.method_37908().field_9236
                : player == inventory.field_7546 && machine.usable(player);
    }

    public boolean method_7604(class_1657 player, int id) {
        // Id 0 is the only handled button and is the one the history screen's done button sends.
        if (!player.method_37908().field_9236 && method_7597(player)
                && id == 0) {
            ((class_3222) player).method_7346();
            return true;
        }
        return false;
    }

    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }
}
