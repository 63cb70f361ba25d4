/*
 * Runs a three-reel slot game inside a menu whose state sits in a 12-slot int array, data, read
 * back through the public getters. method_7604 refuses every button but spin while a lock is
 * active; otherwise it steps currency or bet with wraparound and clears the last result, or spins.
 * A spin takes the wager and draws each reel by weight from SYMBOLS. It may rewrite a pair or
 * triple into three distinct symbols according to the configured win chance scale. It then pays a
 * symbol multiplier for three of a kind, or one and a half times the stake for a pair.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3913;
import net.minecraft.class_3914;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class SlotMachineMenu extends class_1703 {
    /**
     * Ids 0 to 4 are the only ones the switch accepts; any other id returns false without touching
     * data.
     */
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_SPIN = 4;
    /**
     * RESULT_PAIR covers exactly two matching reels, and RESULT_TRIPLE covers all three.
     */
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_PAIR = 2;
    public static final int RESULT_TRIPLE = 3;
    public static final int RESULT_INSUFFICIENT = 4;

    /**
     * DATA_SIZE sizes the class_3919 array and is passed to method_17361; a new slot needs an
     * index below it.
     */
    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_REEL_ONE = 2;
    private static final int DATA_REEL_TWO = 3;
    private static final int DATA_REEL_THREE = 4;
    private static final int DATA_RESULT = 5;
    private static final int DATA_PAYOUT = 6;
    private static final int DATA_SPIN_SEQUENCE = 7;
    private static final int DATA_BALANCE = 8;
    private static final int DATA_ODDS_SCALE = 9;
    private static final int DATA_WAGER_ITEM_ID_LOW = 10;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 11;
    private static final int DATA_SIZE = 12;

    /**
     * The weights total 100 (26+22+18+14+10+7+3), so each weight reads as a percent chance per
     * reel before the scale check. For example, the last entry's 3 gives a natural triple chance
     * of 0.03^3 = 0.0027%.
     */
    public static final Symbol[] SYMBOLS = {
            new Symbol(class_1802.field_8279, 26, 3, 0xFFD7D7D7, "Apple", "Common"),
            new Symbol(class_1802.field_8229, 22, 4, 0xFFD7D7D7, "Bread", "Common"),
            new Symbol(class_1802.field_8777, 18, 5, 0xFF55FF55, "Slimeball", "Uncommon"),
            new Symbol(class_1802.field_8634, 14, 7, 0xFF55FFFF, "Ender Pearl", "Rare"),
            new Symbol(class_1802.field_8894, 10, 10, 0xFFFFAA00, "Blaze Rod", "Epic"),
            new Symbol(class_1802.field_8463, 7, 15, 0xFFFF55FF, "Golden Apple", "Mythic"),
            new Symbol(class_1802.field_8288, 3, 30, 0xFFFFFF55, "Totem", "Legendary")
    };

    private final class_1661 playerInventory;
    private final class_3913 data;
    private final class_3914 access;
    /**
     * This is a method_75260 time until which only spin passes method_7604, and spin itself then
     * does nothing.
     */
    private long spinLockedUntil;

    public SlotMachineMenu(int containerId, class_1661 inventory) {
        // Leaves the odds scale, wager item id and balance unwritten; the four-argument form
        // writes them.
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
    }

    public SlotMachineMenu(int containerId, class_1661 inventory, class_1937 level, class_2338 pos) {
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
        this.data.method_17391(DATA_ODDS_SCALE, CasinoBalanceConfig.slotWinChanceScalePercent());
        // Must precede updateBalance, which counts the item decoded from the id slots.
        syncWagerItem();
        updateBalance();
    }

    private SlotMachineMenu(int containerId, class_1661 inventory, class_3913 data, class_3914 access) {
        super(OreCasinoMod.SLOT_MACHINE_MENU, containerId);
        method_17361(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        method_17360(data);
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // Spin passes this check and relies on its own lock test; during the lock a spin press
        // still returns true after refreshing the balance.
        if (id != BUTTON_SPIN && player.method_73183().method_75260() < spinLockedUntil) return false;
        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_SPIN -> spin(player);
            default -> {
                return false;
            }
        }
        updateBalance();
        method_7623();
        return true;
    }

    private void changeCurrency(int amount) {
        // Example: with 3 wager items, index 2 stepped by +1 wraps to 0.
        int next = Math.floorMod(data.method_17390(DATA_CURRENCY) + amount, CasinoWagers.itemCount());
        data.method_17391(DATA_CURRENCY, next);
        // The resync comes before anything reads wagerItem(), because the balance and the next
        // spin use the id slots, not DATA_CURRENCY.
        syncWagerItem();
        data.method_17391(DATA_RESULT, RESULT_IDLE);
        data.method_17391(DATA_PAYOUT, 0);
    }

    // The item id is split into two 16-bit halves so it fits the synced data slots.
    private void syncWagerItem() {
        int itemId = class_7923.field_41178.method_10206(CasinoWagers.item(data.method_17390(DATA_CURRENCY)));
        data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(int amount) {
        // DATA_BET indexes CasinoWagers.AMOUNTS; wagerAmount() maps it to the stake.
        int next = Math.floorMod(data.method_17390(DATA_BET) + amount, CasinoWagers.AMOUNTS.length);
        data.method_17391(DATA_BET, next);
        data.method_17391(DATA_RESULT, RESULT_IDLE);
        data.method_17391(DATA_PAYOUT, 0);
    }

    private void spin(class_1657 player) {
        // Returns with no change when method_8608() is true or the lock has not expired.
        if (player.method_73183().method_8608() || player.method_73183().method_75260() < spinLockedUntil) return;

        class_1792 wagerItem = wagerItem();
        int wager = wagerAmount();
        // On a failed take no lock is set and the reels keep their last values; only result and
        // payout change.
        if (!CasinoWagers.take(playerInventory, wagerItem, wager)) {
            data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
            data.method_17391(DATA_PAYOUT, 0);
            return;
        }

        // The lock runs 34 past the current method_75260 value, far shorter than the roulette lock
        // of 128.
        spinLockedUntil = player.method_73183().method_75260() + 34L;
        int first = roll(player);
        int second = roll(player);
        int third = roll(player);
        // Any two matching reels count as a win, so pairs and triples both go through the scale
        // check below.
        boolean rolledWin = first == second || first == third || second == third;
        // A natural win may still be turned into three distinct symbols by the configured win chance scale.
        if (rolledWin && !CasinoBalanceConfig.allowsWin(player.method_59922(), CasinoBalanceConfig.slotWinChanceScalePercent())) {
            // Keeps first and redraws the others: second avoids first (-1 matches no index) and
            // third avoids both, giving three distinct reels and a loss. The redraws use the same
            // weights, so rarer symbols stay rare.
            second = rollDifferent(player, first, -1);
            third = rollDifferent(player, first, second);
        }
        data.method_17391(DATA_REEL_ONE, first);
        data.method_17391(DATA_REEL_TWO, second);
        data.method_17391(DATA_REEL_THREE, third);

        int payout = 0;
        int result = RESULT_LOSS;
        // Example: a wager of 10 with three of the index 4 symbol pays 10 * 10 = 100.
        if (first == second && second == third) {
            payout = wager * SYMBOLS[first].multiplier();
            result = RESULT_TRIPLE;
        } else if (first == second || first == third || second == third) {
            // A pair pays 1.5 times the stake with integer division: a wager of 5 pays 5 + 2 = 7,
            // and a wager of 1 pays back only 1.
            payout = wager + wager / 2;
            result = RESULT_PAIR;
        }

        if (payout > 0) CasinoWagers.give(player, wagerItem, payout);
        data.method_17391(DATA_RESULT, result);
        data.method_17391(DATA_PAYOUT, payout);
        // Masked to 31 bits after the increment, so it wraps from 2147483647 to 0 and changes on
        // every completed spin.
        data.method_17391(DATA_SPIN_SEQUENCE, data.method_17390(DATA_SPIN_SEQUENCE) + 1 & 0x7FFFFFFF);
        updateBalance();
    }

    /**
     * Weighted draw: it picks a value in [0, total) and subtracts each weight until the value goes
     * negative. With total 100 and value 50, 50 - 26 = 24, 24 - 22 = 2, then 2 - 18 is negative,
     * so index 2. The trailing return 0 is reached only if no weight pushes the value below zero.
     */
    private static int roll(class_1657 player) {
        int totalWeight = 0;
        for (Symbol symbol : SYMBOLS) totalWeight += symbol.weight();
        int value = player.method_59922().method_43048(totalWeight);
        for (int index = 0; index < SYMBOLS.length; index++) {
            value -= SYMBOLS[index].weight();
            if (value < 0) return index;
        }
        return 0;
    }

    /**
     * Loops until a weighted draw avoids both first and second; at least five of the seven symbols
     * always remain allowed.
     */
    private static int rollDifferent(class_1657 player, int first, int second) {
        while (true) {
            int result = roll(player);
            if (result != first && result != second) return result;
        }
    }

    private void updateBalance() {
        // Stores the count of the decoded wager item in playerInventory.
        data.method_17391(DATA_BALANCE, playerInventory.method_18861(wagerItem()));
    }

    @Override
    public void method_7623() {
        // Refreshed first, so the balance slot is current whenever method_7623 runs.
        updateBalance();
        super.method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return method_17695(access, player, OreCasinoMod.SLOT_MACHINE);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    public class_1792 wagerItem() {
        // Rejoins the two 16-bit halves written by syncWagerItem, masking each before the shift
        // and the or.
        int itemId = (data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF) | ((data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16);
        return class_7923.field_41178.method_10200(itemId);
    }
    public int wagerAmount() { return CasinoWagers.amount(data.method_17390(DATA_BET)); }
    /**
     * Any index other than 0 or 1, including a negative one, reads the third reel.
     */
    public int reel(int index) { return switch (index) { case 0 -> data.method_17390(DATA_REEL_ONE); case 1 -> data.method_17390(DATA_REEL_TWO); default -> data.method_17390(DATA_REEL_THREE); }; }
    public int result() { return data.method_17390(DATA_RESULT); }
    public int payout() { return data.method_17390(DATA_PAYOUT); }
    public int spinSequence() { return data.method_17390(DATA_SPIN_SEQUENCE); }
    public int balance() { return data.method_17390(DATA_BALANCE); }
    public int winChanceScalePercent() { return data.method_17390(DATA_ODDS_SCALE); }

    /**
     * weight drives roll's draw and multiplier only the triple payout; name() takes its text from
     * item, not from label.
     */
    public record Symbol(class_1792 item, int weight, int multiplier, int color, String label, String rarity) {
        public class_2561 name() { return item.method_63680(); }
    }
}
