/*
 * Server logic and synced view for the ore hunt game, where the player picks tiles that may hide
 * mines and can cash out after each safe pick. The mine board, revealed set and round id live only
 * in server fields. Twelve data slots carry the bet index, risk, state, shown masks, return, a
 * change counter, edge, balance and currency item to the screen. method_7604 checks each button id
 * against the state, drives the round through the machine's begin, checkpointOre and finish calls,
 * and then bumps the sequence slot so the screen notices the change.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoBalanceConfig;
import com.obvarex.orecasino.OreCasinoMod;
import com.obvarex.orecasino.OreHuntRules;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class OreHuntMenu extends CasinoBusinessMenu {
    /**
     * Button ids: START and CASH_OUT, RISK_BASE plus 0 to 2 for risk, and TILE_BASE plus a tile
     * index; ids 2 and 3 step the bet.
     */
    public static final int START = 4;
    public static final int CASH_OUT = 5;
    public static final int RISK_BASE = 10;
    public static final int TILE_BASE = 20;

    /**
     * Values of slot 2; the screen treats anything at or above COLLECTED as a finished round.
     */
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int COLLECTED = 2;
    public static final int TNT = 3;

    private final class_1661 inventory;
    private final class_3919 data = new class_3919(15);
    private UUID round;
    /**
     * Mine bits by tile index, kept out of the data slots until settle copies them to slot 4, so
     * the client cannot see mines mid-round.
     */
    private int board;
    private int revealed;

    public OreHuntMenu(int id, class_1661 inventory) {
        super(OreCasinoMod.ORE_HUNT_MENU, id, inventory);
        this.inventory = inventory;
        method_17360(data);
    }

    public OreHuntMenu(
            int id,
            class_1661 inventory,
            class_1937 level,
            class_2338 pos
    ) {
        this(id, inventory);
        bind(level, pos);
        // The configured edge is copied now so the screen can show it before any round starts.
        data.method_17391(7, CasinoBalanceConfig.oreHuntHouseEdgePercent());
        sync();
    }

    public UUID roundId() {
        return round;
    }

    @Override
    public int wagerAmount() {
        return CasinoWagers.amount(data.method_17390(0));
    }

    @Override
    protected int maximumPayout() {
        // Return is capped at the bet times the tile count; for example, a bet of 5 caps at 5 *
        // TILES.
        return wagerAmount() * OreHuntRules.TILES;
    }

    public int risk() {
        return data.method_17390(1);
    }

    public int state() {
        return data.method_17390(2);
    }

    public int revealedMask() {
        return data.method_17390(3) & 0xFFFF;
    }

    public int boardAfterRound() {
        return data.method_17390(4) & 0xFFFF;
    }

    public int currentReturn() {
        return data.method_17390(5);
    }

    public int balance() {
        return (data.method_17390(8) & 0xFFFF)
                | ((data.method_17390(9) & 0xFFFF) << 16);
    }

    public int sequence() {
        return data.method_17390(6);
    }

    public int edge() {
        return data.method_17390(7);
    }

    public int mines() {
        return OreHuntRules.mines(risk());
    }

    public int nextReturn() {
        return OreHuntRules.payout(
                wagerAmount(), mines(), Integer.bitCount(revealedMask()) + 1, edge());
    }

    public class_1792 wagerItem() {
        return class_7923.field_41178.method_10200(
                (data.method_17390(10) & 0xFFFF)
                        | ((data.method_17390(11) & 0xFFFF) << 16));
    }

    private void sync() {
        if (machine == null) {
            return;
        }
        // Balance and the currency's raw registry id are split into 16-bit halves, which balance()
        // and wagerItem() recombine.
        int balance = CasinoWagers.count(inventory, machine.currency());
        data.method_17391(8, balance & 0xFFFF);
        data.method_17391(9, balance >>> 16);
        int currency = class_7923.field_41178.method_10206(machine.currency());
        data.method_17391(10, currency & 0xFFFF);
        data.method_17391(11, currency >>> 16);
    }

    public boolean method_7604(class_1657 player, int id) {
        if (!authorize(player, id)) {
            return false;
        }
        if (id == MANAGE || id == HISTORY || id == COLLECT) {
            return businessAction(player, id);
        } else if (id == START && state() != ACTIVE) {
            // A null round means the machine refused to begin, so nothing changes and the sequence
            // is not bumped.
            round = machine.begin(
                    player, wagerAmount(), maximumPayout(), 10);
            if (round == null) {
                return false;
            }
            board = OreHuntRules.board(
                    mines(), bound -> player.method_37908().field_9229.method_43048(bound));
            revealed = 0;
            // The edge is re-read and stored before the checkpoint, so the checkpoint and every
            // later payout of this round use one value.
            data.method_17391(7, CasinoBalanceConfig.oreHuntHouseEdgePercent());
            machine.checkpointOre(
                    round, mines(), board, revealed, edge());
            data.method_17391(2, ACTIVE);
            data.method_17391(3, 0);
            data.method_17391(4, 0);
            // With no tiles revealed, the return starts equal to the bet.
            data.method_17391(5, wagerAmount());
        } else if (id == CASH_OUT && state() == ACTIVE && round != null) {
            settle(player, COLLECTED, currentReturn());
        } else if (id >= TILE_BASE && id < TILE_BASE + OreHuntRules.TILES
                && state() == ACTIVE && round != null
                && round.equals(machine.activeRound())) {
            // Reached only while the round still equals the machine's activeRound(), so picks for
            // a recovered or replaced round are rejected; a tile already revealed returns false.
            int bit = 1 << (id - TILE_BASE);
            if ((revealed & bit) != 0) {
                return false;
            }
            if ((board & bit) != 0) {
                // The hit tile is shown as revealed, but the server's revealed field keeps its old
                // value before settling with payout 0.
                data.method_17391(3, revealed | bit);
                settle(player, TNT, 0);
            } else {
                revealed |= bit;
                data.method_17391(3, revealed);
                data.method_17391(5, OreHuntRules.payout(
                        wagerAmount(),
                        mines(),
                        Integer.bitCount(revealed),
                        edge()));
                machine.checkpointOre(round, mines(), board, revealed, edge());
                // Ends the round automatically when the cap is reached or only mines remain; with
                // 3 mines, for example, that happens once TILES - 3 safe tiles are open.
                if (currentReturn() == maximumPayout()
                        || Integer.bitCount(revealed)
                        == OreHuntRules.TILES - mines()) {
                    settle(player, COLLECTED, currentReturn());
                }
            }
        } else if (state() != ACTIVE
                && (id == 2
                || id == 3
                || (id >= RISK_BASE && id < RISK_BASE + 3))) {
            if (id == 2
                    || id == 3) {
                data.method_17391(0, Math.max(
                        minimumBetIndex(), Math.min(maximumBetIndex(),
                                data.method_17390(0)
                                        + (id == 2 ? -1 : 1))));
            } else {
                data.method_17391(1, id - RISK_BASE);
            }
            // Changing the bet or risk clears the previous round's result from the view.
            data.method_17391(2, IDLE);
            data.method_17391(3, 0);
            data.method_17391(4, 0);
            data.method_17391(5, 0);
        } else {
            return false;
        }
        // Bumped after every accepted action and wrapped to 0 to 32767.
        data.method_17391(6, (sequence() + 1) & 0x7FFF);
        method_7623();
        return true;
    }

    private void settle(class_1657 player, int state, int payout) {
        // If the machine refuses to finish, the round and state stay as they were.
        if (!machine.finish(round, payout)) {
            return;
        }
        round = null;
        data.method_17391(2, state);
        // Only here is the board exposed in slot 4, which lets the screen mark every mine.
        data.method_17391(4, board);
        data.method_17391(5, payout);
        machine.collect(player);
    }

    @Override
    public void method_7595(class_1657 player) {
        // Closing on the server with a round still active at the machine passes it to
        // machine.recoverRound and collect, then clears the round field.
        if (!player.method_37908().field_9236 && machine != null && round != null
                && round.equals(machine.activeRound())) {
            machine.recoverRound();
            machine.collect(player);
            round = null;
        }
        super.method_7595(player);
    }

    @Override
    public void method_7623() {
        sync(); super.method_7623();
    }

    /**
     * The server copy stays valid only while the machine is usable for the player and its block
     * state still matches ORE_HUNT_MACHINE.
     */
    @Override
    public boolean method_7597(class_1657 player) {
        return machine == null
                ? player.method_37908().field_9236
                : machine.usable(player)
                && machine.method_11010()
                .method_27852(OreCasinoMod.ORE_HUNT_MACHINE);
    }

    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }
}
