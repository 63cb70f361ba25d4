package com.obvarex.orecasino;

import java.util.function.IntUnaryOperator;

/**
 * Rules of the ore hunt board: 16 tiles in a 4 by 4 grid, some of them TNT. Tile i is bit 1 << i of
 * every board mask, row by row.
 */
public final class OreHuntRules {
    public static final int TILES = 16;
    /**
     * TNT on the board for each risk, lowest first.
     */
    public static final int[] MINES = {1, 3, 5};

    private OreHuntRules() {
    }

    /** Out-of-range risks take the nearest one, so a fresh client's risk 0 reads the first count. */
    public static int mines(int risk) {
        return MINES[Math.max(0, Math.min(MINES.length - 1, risk))];
    }

    /**
     * Picks the TNT tiles, each board equally likely, drawing only through random (bound -> a value
     * in 0..bound-1). For example, mines 2 might give 0b100000000001, TNT on tiles 0 and 11.
     */
    public static int board(int mines, IntUnaryOperator random) {
        int[] tiles = new int[TILES];
        for (int i = 0; i < TILES; i++) tiles[i] = i;
        int board = 0;
        // A partial shuffle: the first mines places get a tile each from those not yet taken.
        for (int i = 0; i < mines; i++) {
            int pick = i + random.applyAsInt(TILES - i);
            int tile = tiles[pick];
            tiles[pick] = tiles[i];
            tiles[i] = tile;
            board |= 1 << tile;
        }
        return board;
    }

    /**
     * Total return, stake included, after safeRevealed safe tiles. The fair multiplier is the
     * inverse of the chance of finding that many safe tiles in a row; the house keeps edgePercent
     * of the win above the stake, rounded down, and the return never passes 16 times the wager.
     * For example, wager 10, 3 TNT, 2 safe tiles, edge 5: fair 16*15 / (13*12) = 1.538..., win
     * 5.38... less 5% gives 5, so 15. No tile found yet returns the stake.
     */
    public static int payout(int wager, int mines, int safeRevealed, int edgePercent) {
        long fairNumerator = 1;
        long fairDenominator = 1;
        for (int i = 0; i < safeRevealed; i++) {
            // More safe tiles than the board has cannot be found: the cap applies.
            if (TILES - mines - i <= 0) return wager * TILES;
            fairNumerator *= TILES - i;
            fairDenominator *= TILES - mines - i;
        }
        long win = wager * (fairNumerator - fairDenominator) * (100 - edgePercent) / (fairDenominator * 100);
        return (int) Math.min((long) wager * TILES, wager + win);
    }

    /** Chance in percent that the next tile is safe, with revealed safe tiles already found. */
    public static double nextSafeChance(int mines, int revealed) {
        int hidden = TILES - revealed;
        return hidden <= 0 ? 0.0 : Math.max(0, hidden - mines) * 100.0 / hidden;
    }
}
