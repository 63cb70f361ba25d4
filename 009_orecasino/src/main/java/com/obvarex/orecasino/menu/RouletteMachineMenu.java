/*
 * Runs a roulette game inside a menu whose whole state lives in an 11-slot int array, data, which
 * is read back through the public getters. Button ids arrive in method_7604, which either picks an
 * option directly, steps currency, bet or option with wraparound, or spins, and every such change
 * clears the last result. A spin takes the wager from playerInventory and draws one of the
 * SEGMENTS. It may replace a natural win with a losing segment according to the configured win
 * chance scale, then pays wager times the option multiplier. It also starts a lock during which no
 * button changes the game.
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

public final class RouletteMachineMenu extends class_1703 {
    /**
     * Ids 0 to 6 go through the switch in method_7604, and any other id below 10 makes it return
     * false.
     */
    public static final int BUTTON_PREVIOUS_CURRENCY = 0;
    public static final int BUTTON_NEXT_CURRENCY = 1;
    public static final int BUTTON_DECREASE_BET = 2;
    public static final int BUTTON_INCREASE_BET = 3;
    public static final int BUTTON_PREVIOUS_OPTION = 4;
    public static final int BUTTON_NEXT_OPTION = 5;
    public static final int BUTTON_SPIN = 6;
    /**
     * Ids 10, 11 and 12 (the base plus an index into OPTIONS) select an option in one press; the
     * range ends at the base plus OPTIONS.length, so adding an option widens it.
     */
    public static final int BUTTON_SELECT_OPTION_BASE = 10;
    /**
     * These values are stored in DATA_RESULT: RESULT_INSUFFICIENT when the wager could not be
     * taken, and RESULT_IDLE after every bet, currency or option change.
     */
    public static final int RESULT_IDLE = 0;
    public static final int RESULT_LOSS = 1;
    public static final int RESULT_WIN = 2;
    public static final int RESULT_INSUFFICIENT = 3;

    /**
     * The wheel has 19 segments, each holding an OPTIONS index: one 2 at index 0 and nine each of
     * 0 and 1, matching the segments counts 9, 9 and 1 in OPTIONS. optionChancePercent divides by
     * this length, so both arrays must change together.
     */
    public static final int[] SEGMENTS = {2, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1};
    /**
     * Index order matches the values in SEGMENTS and the option-select button offsets; multiplier
     * is the amount given back including the stake, so a wager of 4 on index 0 pays 8.
     */
    public static final Option[] OPTIONS = {
            new Option(class_1802.field_8725, "gui.ore_casino.roulette.red", 2, 9, 0xFFFF5555),
            new Option(class_1802.field_8713, "gui.ore_casino.roulette.black", 2, 9, 0xFF202020),
            new Option(class_1802.field_8687, "gui.ore_casino.roulette.green", 18, 1, 0xFF4DDB78)
    };

    /**
     * These are slot indices into data; DATA_SIZE must stay one past the highest index, since it
     * sizes the array and is passed to method_17361.
     */
    private static final int DATA_CURRENCY = 0;
    private static final int DATA_BET = 1;
    private static final int DATA_SELECTED_OPTION = 2;
    private static final int DATA_WINNING_SEGMENT = 3;
    private static final int DATA_RESULT = 4;
    private static final int DATA_PAYOUT = 5;
    private static final int DATA_SPIN_SEQUENCE = 6;
    private static final int DATA_BALANCE = 7;
    private static final int DATA_ODDS_SCALE = 8;
    private static final int DATA_WAGER_ITEM_ID_LOW = 9;
    private static final int DATA_WAGER_ITEM_ID_HIGH = 10;
    private static final int DATA_SIZE = 11;

    private final class_1661 playerInventory;
    private final class_3913 data;
    private final class_3914 access;
    /**
     * This is a method_75260 time before which every button press except spin is refused and spin
     * does nothing; it is a plain field of this menu instance, not a slot in data.
     */
    private long spinLockedUntil;

    /**
     * Leaves the odds scale, wager item id and balance slots unwritten and uses
     * class_3914.field_17304; the four-argument form fills those slots.
     */
    public RouletteMachineMenu(int containerId, class_1661 inventory) {
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
    }

    public RouletteMachineMenu(int containerId, class_1661 inventory, class_1937 level, class_2338 pos) {
        this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
        this.data.method_17391(DATA_ODDS_SCALE, CasinoBalanceConfig.rouletteWinChanceScalePercent());
        // Must run before updateBalance, because updateBalance counts wagerItem(), which decodes
        // the id slots written here.
        syncWagerItem();
        updateBalance();
    }

    private RouletteMachineMenu(int containerId, class_1661 inventory, class_3913 data, class_3914 access) {
        super(OreCasinoMod.ROULETTE_MACHINE_MENU, containerId);
        // The fields are assigned before the four-argument constructor body runs, so its writes
        // land in the same array given to method_17361 and method_17360.
        method_17361(data, DATA_SIZE);
        this.playerInventory = inventory;
        this.data = data;
        this.access = access;
        method_17360(data);
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // Direct selection, for example id 11 stores option 1. It is refused while the lock holds
        // and returns before the switch, so on this path the balance is refreshed only through the
        // method_7623 override.
        if (id >= BUTTON_SELECT_OPTION_BASE && id < BUTTON_SELECT_OPTION_BASE + OPTIONS.length) {
            if (player.method_73183().method_75260() < spinLockedUntil) return false;
            data.method_17391(DATA_SELECTED_OPTION, id - BUTTON_SELECT_OPTION_BASE);
            clearResult();
            method_7623();
            return true;
        }

        // Spin is let through so spin can make its own lock check; during the lock a spin press
        // still returns true after refreshing the balance.
        if (id != BUTTON_SPIN && player.method_73183().method_75260() < spinLockedUntil) return false;

        switch (id) {
            case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
            case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
            case BUTTON_DECREASE_BET -> changeBet(-1);
            case BUTTON_INCREASE_BET -> changeBet(1);
            case BUTTON_PREVIOUS_OPTION -> changeOption(-1);
            case BUTTON_NEXT_OPTION -> changeOption(1);
            case BUTTON_SPIN -> spin(player);
            // Unknown ids report false and leave data unchanged.
            default -> {
                return false;
            }
        }

        updateBalance();
        method_7623();
        return true;
    }

    private void changeCurrency(int amount) {
        // floorMod wraps both ways: with 4 wager items, index 0 stepped by -1 becomes 3. The id
        // slots are resynced right after, since wagerItem() and updateBalance read them rather
        // than DATA_CURRENCY.
        data.method_17391(DATA_CURRENCY, Math.floorMod(data.method_17390(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
        syncWagerItem();
        clearResult();
    }

    // The item id is split into two 16-bit halves so it fits the synced data slots.
    private void syncWagerItem() {
        int itemId = class_7923.field_41178.method_10206(CasinoWagers.item(data.method_17390(DATA_CURRENCY)));
        data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
        data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
    }

    private void changeBet(int amount) {
        // DATA_BET is an index into CasinoWagers.AMOUNTS, not an item count, and wraps the same
        // way.
        data.method_17391(DATA_BET, Math.floorMod(data.method_17390(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
        clearResult();
    }

    private void changeOption(int amount) {
        data.method_17391(DATA_SELECTED_OPTION, Math.floorMod(data.method_17390(DATA_SELECTED_OPTION) + amount, OPTIONS.length));
        clearResult();
    }

    private void clearResult() {
        data.method_17391(DATA_RESULT, RESULT_IDLE);
        data.method_17391(DATA_PAYOUT, 0);
    }

    private void spin(class_1657 player) {
        // Nothing happens when method_8608() is true or the lock is still active; checking the
        // lock here covers spin presses, which method_7604 lets through.
        if (player.method_73183().method_8608() || player.method_73183().method_75260() < spinLockedUntil) return;

        class_1792 wagerItem = wagerItem();
        int wager = wagerAmount();
        // A failed take sets no lock and draws no segment, so the player can change the bet or
        // currency and press again at once.
        if (!CasinoWagers.take(playerInventory, wagerItem, wager)) {
            data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
            data.method_17391(DATA_PAYOUT, 0);
            return;
        }

        // The lock runs 128 past the current method_75260 value, counted from this spin.
        spinLockedUntil = player.method_73183().method_75260() + 128L;
        // Each segment is equally likely, so option 0 naturally lands 9 times in 19.
        int winningSegment = player.method_59922().method_43048(SEGMENTS.length);
        int winningOption = SEGMENTS[winningSegment];
        int selected = selectedOption();
        // A natural win may still be turned into a loss by the configured win chance scale.
        if (winningOption == selected && !CasinoBalanceConfig.allowsWin(player.method_59922(), CasinoBalanceConfig.rouletteWinChanceScalePercent())) {
            winningSegment = rollLosingSegment(player, selected);
            winningOption = SEGMENTS[winningSegment];
        }
        // Example: a wager of 5 on option 2 landing on segment 0 pays 5 * 18 = 90; any other
        // landing pays 0 and the stake stays taken.
        int payout = winningOption == selected ? wager * OPTIONS[selected].multiplier() : 0;

        if (payout > 0) CasinoWagers.give(player, wagerItem, payout);
        // The segment is written after any reroll, so the stored wheel position agrees with
        // DATA_RESULT.
        data.method_17391(DATA_WINNING_SEGMENT, winningSegment);
        data.method_17391(DATA_RESULT, payout > 0 ? RESULT_WIN : RESULT_LOSS);
        data.method_17391(DATA_PAYOUT, payout);
        // Because + binds tighter than &, this is (sequence + 1) masked to 31 bits: after
        // 2147483647 it wraps to 0 instead of going negative. It changes on every completed spin,
        // even when result and segment repeat.
        data.method_17391(DATA_SPIN_SEQUENCE, data.method_17390(DATA_SPIN_SEQUENCE) + 1 & 0x7FFFFFFF);
        updateBalance();
    }

    /**
     * Redraws until the segment's option differs from selected; option 2 leaves 18 of 19 segments
     * and options 0 or 1 leave 10 of 19, so each draw ends the loop with at least a 10 in 19
     * chance.
     */
    private static int rollLosingSegment(class_1657 player, int selected) {
        while (true) {
            int result = player.method_59922().method_43048(SEGMENTS.length);
            if (SEGMENTS[result] != selected) return result;
        }
    }

    private void updateBalance() {
        // Stores the count of the decoded wager item found in playerInventory by method_18861.
        data.method_17391(DATA_BALANCE, playerInventory.method_18861(wagerItem()));
    }

    @Override
    public void method_7623() {
        // Refreshing before super keeps the balance slot current whenever method_7623 runs, not
        // only after method_7604.
        updateBalance();
        super.method_7623();
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return method_17695(access, player, OreCasinoMod.ROULETTE_MACHINE);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }

    public class_1792 wagerItem() {
        // Inverse of syncWagerItem: each half is masked to 16 bits, then the high half is shifted
        // up 16. For example low 4464 and high 1 give 4464 | 65536 = 70000.
        int itemId = (data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF) | ((data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16);
        return class_7923.field_41178.method_10200(itemId);
    }
    public int wagerAmount() { return CasinoWagers.amount(data.method_17390(DATA_BET)); }
    /**
     * floorMod keeps an out-of-range slot value usable as an index: -1 maps to 2.
     */
    public int selectedOption() { return Math.floorMod(data.method_17390(DATA_SELECTED_OPTION), OPTIONS.length); }
    public int winningSegment() { return Math.floorMod(data.method_17390(DATA_WINNING_SEGMENT), SEGMENTS.length); }
    public int winningOption() { return SEGMENTS[winningSegment()]; }
    public int result() { return data.method_17390(DATA_RESULT); }
    public int payout() { return data.method_17390(DATA_PAYOUT); }
    public int spinSequence() { return data.method_17390(DATA_SPIN_SEQUENCE); }
    public int balance() { return data.method_17390(DATA_BALANCE); }
    public int winChanceScalePercent() { return data.method_17390(DATA_ODDS_SCALE); }

    /**
     * Example: option 0 has 9 segments, so 9 * 100 / 19 ≈ 47.37, and with a scale of 50 the result
     * is 23.68. The scale comes from DATA_ODDS_SCALE, so the value depends on that slot having
     * been filled.
     */
    public double optionChancePercent(int index) {
        Option option = OPTIONS[Math.floorMod(index, OPTIONS.length)];
        return option.segments() * 100.0 / SEGMENTS.length * winChanceScalePercent() / 100.0;
    }

    /**
     * segments must equal how many times this option's index appears in SEGMENTS for
     * optionChancePercent to be right.
     */
    public record Option(class_1792 item, String translationKey, int multiplier, int segments, int color) {
        public class_2561 name() { return class_2561.method_43471(translationKey); }
    }
}
