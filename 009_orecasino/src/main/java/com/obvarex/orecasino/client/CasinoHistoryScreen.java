/*
 * Draws a player's recent wagers from CasinoHistoryMenu as a table with bet, returned and net
 * columns. Its one button sends id 0, which the menu's method_7604 treats as the request to close.
 * All values come from the menu's count(), wager() and payout() accessors, so the screen keeps no
 * state of its own.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoHistoryMenu;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class CasinoHistoryScreen
        extends CasinoPanelScreen<CasinoHistoryMenu> {
    public CasinoHistoryScreen(CasinoHistoryMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        button(204, 196, 88, text("done"), () -> send(0));
    }

    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        panel(graphics);
        line(graphics, text("history_bet"), 44, 36, GOLD);
        line(graphics, text("history_returned"), 126, 36, GOLD);
        line(graphics, text("history_net"), 228, 36, GOLD);
        if (field_2797.count() == 0) {
            line(graphics, text("history_empty"), 12, 64, MUTED);
        }
        for (int i = 0; i < field_2797.count(); i++) {
            // Net is returned minus bet: a wager of 10 with a payout of 25 shows +15 in GREEN, a
            // payout of 0 shows -10 in RED, and an even result stays MUTED.
            int net = field_2797.payout(i) - field_2797.wager(i);
            // Rows sit 16 pixels apart starting at 58, so the eighth row, the most count() allows,
            // lands at 170, above the hint at 188.
            int yRow = 58 + i * 16;
            int color = net > 0 ? GREEN
                    : net < 0 ? RED : MUTED;
            line(graphics, class_2561.method_43470((i + 1) + "."), 12, yRow, MUTED);
            line(graphics, class_2561.method_43470(field_2797.wager(i) + ""), 44, yRow, color);
            line(graphics, class_2561.method_43470(field_2797.payout(i) + ""), 126, yRow, color);
            line(graphics, class_2561.method_43470((net > 0 ? "+" : "") + net), 228, yRow, color);
        }
        line(graphics, text("history_hint"), 12, 188, MUTED);
    }
}
