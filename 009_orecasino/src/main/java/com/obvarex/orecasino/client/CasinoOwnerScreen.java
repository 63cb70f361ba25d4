/*
 * Lets the owner of a casino business claim it, open or close it, move currency in and out of its
 * bank and adjust bet limits, each by sending a numeric button id to the server. Every tick,
 * update reads the synced menu state to decide which buttons are shown and enabled, and the
 * background pass draws the bank figures from the same menu.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.CasinoOwnerMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;

public final class CasinoOwnerScreen extends CasinoPanelScreen<CasinoOwnerMenu> {
    private final List<CasinoButton> currency = new ArrayList<>();
    private final List<CasinoButton> limits = new ArrayList<>();
    private CasinoButton toggle;
    private CasinoButton claim;

    public CasinoOwnerScreen(CasinoOwnerMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        currency.clear();
        limits.clear();
        currency.add(button(12, 28, 24, class_2561.method_43470("<"),
            () -> send(7)));
        currency.add(button(268, 28, 24, class_2561.method_43470(">"),
            () -> send(8)));

        for (int i = 0; i < 3; i++) {
            int index = i;
            // The third amount label is resolved from the translation once, at init.
            String amount = i == 0 ? "16" : i == 1 ? "64" : text("all").getString();
            // Deposit buttons send ids 0 to 2 and withdraw buttons 3 to 5; neither is stored, so
            // update never disables them.
            button(12 + i * 96, 112, 88, text("deposit", amount),
                () -> send(index));
            button(12 + i * 96, 136, 88, text("withdraw", amount),
                () -> send(3 + index));
        }

        toggle = button(12, 160, 88, text("open"), () -> send(6));
        // Toggle and claim share one spot, and update shows exactly one of them depending on
        // whether the business is claimed.
        claim = button(12, 160, 88, text("claim"), () -> send(13));
        // Ids 9 and 10 flank the minimum bet label at x 132, and ids 11 and 12 flank the maximum
        // label at x 228.
        limits.add(button(108, 160, 20, class_2561.method_43470("-"), () -> send(9)));
        limits.add(button(174, 160, 20, class_2561.method_43470("+"), () -> send(10)));
        limits.add(button(204, 160, 20, class_2561.method_43470("-"), () -> send(11)));
        limits.add(button(272, 160, 20, class_2561.method_43470("+"), () -> send(12)));
        update();
    }

    @Override
    public void method_37432() {
        super.method_37432();
        update();
    }

    private void update() {
        toggle.field_22764 = field_2797.claimed();
        claim.field_22764 = !field_2797.claimed();
        toggle.method_25355(text(field_2797.isOpen() ? "close" : "open"));

        for (CasinoButton b : currency) {
            // Switching currency needs a claimed, closed business with an empty bank, so the bank
            // never holds a mix of items.
            b.field_22763 = field_2797.claimed() && !field_2797.isOpen() && field_2797.bank() == 0;
        }
        for (CasinoButton b : limits) {
            // Bet limits can be changed only while the business is claimed and closed.
            b.field_22763 = field_2797.claimed() && !field_2797.isOpen();
        }
    }

    @Override
    protected void method_2389(class_332 graphics, float partial, int mouseX, int mouseY) {
        panel(graphics);
        graphics.method_51427(new class_1799(field_2797.currency()), field_2776 + 44, field_2800 + 30);
        line(graphics, field_2797.currency().method_7848(), 68, 34, TEXT);
        line(graphics, text("bank", field_2797.bank()), 12, 58, GOLD);
        line(graphics, text("reserved", field_2797.reserved()), 156, 58, MUTED);
        line(graphics, text("available", field_2797.available()), 12, 74, GREEN);
        line(graphics, text("balance", field_2797.inventoryBalance()), 156, 74, MUTED);
        line(graphics, text("profit", field_2797.profit()), 12, 94, TEXT);
        line(graphics, text("minimum", field_2797.minBet()), 132, 166, TEXT);
        line(graphics, text("maximum", field_2797.maxBet()), 228, 166, TEXT);
        line(graphics, text("accounting", field_2797.wagers(), field_2797.payouts()), 12, 190, MUTED);
        line(graphics, text(field_2797.isOpen() ? "manage_hint_open" : "manage_hint_closed"),
            12, 206, MUTED);
    }
}
