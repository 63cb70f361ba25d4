/*
 * Draws and runs the client screen for all four casino games. It picks layout and behaviour by
 * testing which menu type it is bound to: slots, roulette or derby, with blackjack as the
 * fallback. Each button only sends a numeric id to the server, and the menu's synced values
 * (sequence counters, reels, cards, balance, status) are read back every tick and frame. When the
 * game's sequence counter changes, the tick starts a local countdown and plays a sound. While the
 * countdown runs, controls are locked and the draw methods animate instead of showing results, and
 * a rules flag swaps the game view for a text page.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoBusinessMenu;
import com.obvarex.orecasino.menu.DerbyMachineMenu;
import com.obvarex.orecasino.menu.RouletteMachineMenu;
import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5481;

public final class CasinoGameScreen<T extends CasinoBusinessMenu> extends CasinoPanelScreen<T> {
    /**
     * Bet and option buttons that share one show/enable rule in updateControls; play, manage,
     * collect and the blackjack buttons stay out of it because each has its own rule.
     */
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton play;
    /**
     * Hit, stand and double are assigned only for blackjack menus, and updateControls treats a
     * null hit as "no blackjack buttons".
     */
    private CasinoButton hit;
    private CasinoButton stand;
    private CasinoButton doubled;
    private CasinoButton manage;
    private CasinoButton collect;
    private boolean rules;
    /**
     * Ticks left in the current play animation; 0 means idle, and every enable check in
     * updateControls requires it.
     */
    private int animation;
    /**
     * Last sequence value seen from the menu, which the tick compares against to detect that a new
     * round was played.
     */
    private int sequence;

    public CasinoGameScreen(T menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Init can run more than once on the same screen, so the list is emptied before buttons
        // are re-added, otherwise stale widgets would stay in it.
        controls.clear();
        button(12, 28, 56, text("game"), () -> {
            rules = false;
            updateControls();
        });
        button(72, 28, 56, text("rules"), () -> {
            rules = true;
            updateControls();
        });
        // Manage is kept out of controls so it stays clickable during animations and is hidden
        // only by canManage.
        manage = button(232, 28, 60, text("manage"), () -> send(CasinoBusinessMenu.MANAGE));

        // Bet down and up send ids 2 and 3, and because they sit in controls they lock during
        // animations and blackjack turns.
        controls.add(button(12, 136, 24, class_2561.method_43470("-"), () -> send(2)));
        controls.add(button(140, 136, 24, class_2561.method_43470("+"), () -> send(3)));
        if ((Object) field_2797 instanceof RouletteMachineMenu || (Object) field_2797 instanceof DerbyMachineMenu) {
            int choices = (Object) field_2797 instanceof RouletteMachineMenu ? 3 : 4;
            // Fits the choices into 280 px with 4 px gaps: roulette gives (280 - 8) / 3 = 90 px at
            // x 12, 106, 200, and derby gives (280 - 12) / 4 = 67 px at x 12, 83, 154, 225.
            int w = (280 - (choices - 1) * 4) / choices;
            for (int i = 0; i < choices; i++) {
                int index = i;
                class_2561 label = (Object) field_2797 instanceof RouletteMachineMenu
                    ? RouletteMachineMenu.OPTIONS[i].name()
                    : DerbyMachineMenu.RACERS[i].name();
                // Index is copied into a final local so each lambda sends its own id, 10 to 12 for
                // roulette or 10 to 13 for derby.
                controls.add(button(12 + i * (w + 4), 108, w, label, () -> send(10 + index)));
            }
        }
        if ((Object) field_2797 instanceof BlackjackMachineMenu) {
            play = button(12, 164, 66, text("deal"), () -> send(BlackjackMachineMenu.BUTTON_DEAL));
            hit = button(82, 164, 66, text("hit"), () -> send(BlackjackMachineMenu.BUTTON_HIT));
            stand = button(152, 164, 66, text("stand"), () -> send(BlackjackMachineMenu.BUTTON_STAND));
            doubled = button(222, 164, 70, text("double"), () -> send(BlackjackMachineMenu.BUTTON_DOUBLE));
        } else {
            // Slots send id 4, while roulette and derby share id 6.
            play = button(176, 136, 116, text((Object) field_2797 instanceof DerbyMachineMenu ? "race" : "spin"),
                () -> send((Object) field_2797 instanceof SlotMachineMenu ? 4 : 6));
        }
        collect = button(200, 196, 92, text("collect"), () -> send(CasinoBusinessMenu.COLLECT));
        // Starting from the menu's current value means that opening the screen does not replay the
        // previous round's animation.
        sequence = sequence();
        updateControls();
    }

    private int sequence() {
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            return slot.spinSequence();
        }
        if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            return roulette.spinSequence();
        }
        if ((Object) field_2797 instanceof DerbyMachineMenu derby) {
            return derby.raceSequence();
        }
        // Blackjack is the fallback in all three dispatchers, so the screen must be bound to one
        // of the four game menus or this cast throws.
        return ((BlackjackMachineMenu) (Object) field_2797).roundSequence();
    }

    private class_1792 currency() {
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            return slot.wagerItem();
        }
        if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            return roulette.wagerItem();
        }
        if ((Object) field_2797 instanceof DerbyMachineMenu derby) {
            return derby.wagerItem();
        }
        return ((BlackjackMachineMenu) (Object) field_2797).wagerItem();
    }

    private int balance() {
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            return slot.balance();
        }
        if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            return roulette.balance();
        }
        if ((Object) field_2797 instanceof DerbyMachineMenu derby) {
            return derby.balance();
        }
        return ((BlackjackMachineMenu) (Object) field_2797).balance();
    }

    @Override
    public void method_37432() {
        super.method_37432();
        int next = sequence();
        if (next != sequence) {
            // Animation length in ticks per game: 34 for slots, 40 for blackjack, 60 for roulette
            // and 128 for derby, with drawDerby's progress formula built on that 128.
            animation = (Object) field_2797 instanceof SlotMachineMenu
                ? 34
                : (Object) field_2797 instanceof BlackjackMachineMenu
                    ? 40
                    : (Object) field_2797 instanceof RouletteMachineMenu
                        ? 60
                        : 128;
            sequence = next;
            // Plays one UI sound per new round, since the sequence is overwritten just before.
            field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14962, 0.85F));
        }
        if (animation > 0) {
            animation--;
        }
        // Runs every tick so button states follow synced menu changes even when the player does
        // nothing.
        updateControls();
    }

    private void updateControls() {
        // Both the player and dealer phases of a blackjack round lock the shared controls and
        // manage, so bets cannot change mid-hand.
        boolean blackjackTurn = (Object) field_2797 instanceof BlackjackMachineMenu blackjack
            && (blackjack.state() == BlackjackMachineMenu.STATE_PLAYER_TURN || blackjack.state() == BlackjackMachineMenu.STATE_DEALER_TURN);
        for (CasinoButton b : controls) {
            b.field_22764 = !rules;
            b.field_22763 = animation == 0 && !blackjackTurn;
        }
        // Play needs, beyond the shared rule, a ready menu and a balance of at least the wager;
        // with balance 3 and wager 5 it stays disabled.
        play.field_22764 = !rules;
        play.field_22763 = animation == 0 && !blackjackTurn && field_2797.ready() && balance() >= field_2797.wagerAmount();
        manage.field_22764 = field_2797.canManage();
        manage.field_22763 = !blackjackTurn;
        // Collect shows whenever something is owed, even on the rules page, because it ignores the
        // rules flag.
        collect.field_22764 = field_2797.owed() > 0;
        if (hit != null) {
            BlackjackMachineMenu blackjack = (BlackjackMachineMenu) (Object) field_2797;
            hit.field_22764 = stand.field_22764 = doubled.field_22764 = !rules;
            // Hit and stand are enabled only in the player phase once the animation ends, and
            // double additionally needs canDoubleDown.
            hit.field_22763 = stand.field_22763 = animation == 0 && blackjack.state() == BlackjackMachineMenu.STATE_PLAYER_TURN;
            doubled.field_22763 = hit.field_22763 && blackjack.canDoubleDown();
        }
    }

    @Override
    protected void method_2389(class_332 graphics, float partial, int mouseX, int mouseY) {
        panel(graphics);
        if (rules) {
            drawRules(graphics);
            return;
        }
        // Dark game area that each game draws into, spanning panel x 12 to 292 and y 52 to 132.
        graphics.method_25294(field_2776 + 12, field_2800 + 52, field_2776 + 292, field_2800 + 132, -14398662);
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            drawSlots(graphics, slot);
        } else if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            drawRoulette(graphics, roulette);
        } else if ((Object) field_2797 instanceof DerbyMachineMenu derby) {
            drawDerby(graphics, derby);
        } else {
            drawBlackjack(graphics, (BlackjackMachineMenu) (Object) field_2797);
        }
        line(graphics, text("bet", field_2797.wagerAmount()), 44, 142, TEXT);
        // The blackjack button row occupies y 164, so currency and balance move down to 188 for
        // that game.
        int y = (Object) field_2797 instanceof BlackjackMachineMenu ? 188 : 168;
        graphics.method_51427(new class_1799(currency()), field_2776 + 12, field_2800 + y - 4);
        line(graphics, text("balance", balance()), 32, y, MUTED);
        // A zero status with too small a balance is shown as "no_items"; any owed amount then
        // overrides either message.
        class_2561 status = balance() < field_2797.wagerAmount() && field_2797.status() == 0
            ? text("no_items")
            : text("status." + field_2797.status());
        if (field_2797.owed() > 0) {
            status = text("owed", field_2797.owed());
        }
        line(graphics, status, 12, 204, field_2797.status() == 0 ? GREEN : GOLD);
        // Blackjack prints its own result inside drawBlackjack, and result() would fail its cast
        // for that menu.
        if (!((Object) field_2797 instanceof BlackjackMachineMenu)) {
            line(graphics, result(), 12, 186, TEXT);
        }
    }

    private class_2561 result() {
        int result;
        int payout;
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            result = slot.result();
            payout = slot.payout();
        } else if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            result = roulette.result();
            payout = roulette.payout();
        } else {
            DerbyMachineMenu derby = (DerbyMachineMenu) (Object) field_2797;
            result = derby.result();
            payout = derby.payout();
        }
        // During the animation the synced result is hidden so the outcome is not revealed before
        // the spin or race finishes.
        if (animation > 0) {
            return text("playing");
        }
        // A result of 0 is treated as no round played yet.
        if (result == 0) {
            return text("choose_bet");
        }
        return payout > 0 ? text("returned", payout) : text("no_win");
    }

    private void drawSlots(class_332 graphics, SlotMachineMenu slot) {
        for (int i = 0; i < 3; i++) {
            int x = field_2776 + 24 + i * 88;
            graphics.method_25294(x, field_2800 + 62, x + 80, field_2800 + 120, -6456498);
            graphics.method_25294(x + 2, field_2800 + 64, x + 78, field_2800 + 118, -1646902);
            // While animating, each reel shows a symbol that advances every 3 ticks, offset by 2
            // per reel; at animation 34 the reels show indices 11, 13, 15 modulo the symbol count,
            // and at rest the synced reel.
            int reel = animation > 0
                ? (animation / 3 + i * 2) % SlotMachineMenu.SYMBOLS.length
                : slot.reel(i);
            graphics.method_51427(new class_1799(SlotMachineMenu.SYMBOLS[reel].item()), x + 32, field_2800 + 78);
            graphics.method_25300(field_22793, "x" + SlotMachineMenu.SYMBOLS[reel].multiplier(), x + 40, field_2800 + 102, -12175831);
        }
    }

    private void drawRoulette(class_332 graphics, RouletteMachineMenu roulette) {
        int cx = field_2776 + 52;
        int cy = field_2800 + 78;
        int r = 22;
        // At rest the wheel is turned so the middle of the winning segment sits under the top pointer.
        double rotation = animation > 0
            ? animation * 0.2
            : -roulette.winningSegment() * Math.PI * 2D / 19.0
                - Math.PI / 2D
                - 0.16534698176788384;
        for (int y = -r; y <= r; y++) {
            for (int x = -r; x <= r; x++) {
                if (x * x + y * y <= r * r) {
                    // Each pixel of the disc is mapped to a wheel segment by its angle relative to
                    // the rotation, wrapped into 0 to 2π so the index falls in 0 to 18.
                    double angle = Math.atan2(y, x) - rotation;
                    angle -= Math.floor(angle / (Math.PI * 2D)) * (Math.PI * 2D);
                    int option = RouletteMachineMenu.SEGMENTS[(int) (angle * 19.0 / (Math.PI * 2D))];
                    // Segment colour follows the option the segment belongs to: 0, 1 or anything
                    // else.
                    int color = option == 0 ? -5878723 : option == 1 ? -14669017 : -11168408;
                    graphics.method_25294(cx + x, cy + y, cx + x + 1, cy + y + 1, color);
                }
            }
        }
        // Small gold pointer square at the top edge of the wheel, above the winning segment at
        // rest.
        graphics.method_25294(cx - 2, cy - r - 2, cx + 3, cy - r + 3, GOLD);
        line(graphics, text("selected", RouletteMachineMenu.OPTIONS[roulette.selectedOption()].name()), 88, 60, TEXT);
        line(graphics, text("return", RouletteMachineMenu.OPTIONS[roulette.selectedOption()].multiplier()), 88, 78, GOLD);
        line(graphics, animation > 0 ? text("playing") : text("landed", RouletteMachineMenu.OPTIONS[roulette.winningOption()].name()), 88, 92, MUTED);
    }

    private void drawDerby(class_332 graphics, DerbyMachineMenu derby) {
        for (int i = 0; i < 4; i++) {
            int y = field_2800 + 56 + i * 12;
            graphics.method_25294(field_2776 + 16, y + 7, field_2776 + 286, y + 8, -10324633);
            // Progress is 0 before any race, runs linearly with the countdown (animation 64 gives
            // 0.5) and is 1 once it ends.
            float progress = sequence == 0 ? 0F : animation == 0 ? 1F : (128 - animation) / 128.0F;
            if (i != derby.winner()) {
                // Losers are scaled to 0.67 to 0.865 of the winner's progress depending on lane,
                // so the winner always ends furthest right.
                progress *= 0.67F + i * 0.065F;
            }
            int x = field_2776 + 20 + (int) (progress * 238F);
            graphics.method_51427(new class_1799(DerbyMachineMenu.RACERS[i].item()), x, y - 2);
            graphics.method_51433(field_22793, "" + (i + 1), field_2776 + 16, y, i == derby.selectedRacer() ? GOLD : MUTED, false);
        }
    }

    private void drawBlackjack(class_332 graphics, BlackjackMachineMenu blackjack) {
        line(graphics, text("dealer", blackjack.dealerTotal()), 16, 56, MUTED);
        line(graphics, text("you", blackjack.playerTotal()), 16, 94, TEXT);
        for (int i = 0; i < blackjack.dealerCardCount(); i++) {
            card(graphics, blackjack.dealerCard(i), 16 + i * 24, 68);
        }
        if (blackjack.state() == BlackjackMachineMenu.STATE_PLAYER_TURN) {
            // During the player's turn a face-down card is drawn in the dealer's second slot at x
            // 40, over whatever card sits there.
            card(graphics, -1, 40, 68);
        }
        for (int i = 0; i < blackjack.playerCardCount(); i++) {
            card(graphics, blackjack.playerCard(i), 16 + i * 24, 106);
        }
        if (blackjack.state() == BlackjackMachineMenu.STATE_ROUND_OVER) {
            line(graphics, text("blackjack_result." + blackjack.result(), blackjack.payout()), 176, 142, GOLD);
        }
    }

    private void card(class_332 graphics, int card, int x, int y) {
        graphics.method_25294(field_2776 + x, field_2800 + y, field_2776 + x + 22, field_2800 + y + 23, card < 0 ? -7511738 : -1646902);
        if (card < 0) {
            graphics.method_51433(field_22793, "?", field_2776 + x + 8, field_2800 + y + 7, GOLD, false);
            return;
        }
        // Cards are 0 to 51 with 13 ranks per suit: card 25 gives rank 13 shown as K and suit 1
        // shown as H in the red-suit colour.
        int rank = card % 13 + 1;
        int suit = card / 13;
        String label = rank == 1 ? "A" : rank == 11 ? "J" : rank == 12 ? "Q" : rank == 13 ? "K" : "" + rank;
        int color = suit == 1 || suit == 2 ? -7061962 : -14271695;
        graphics.method_51433(field_22793, label, field_2776 + x + 3, field_2800 + y + 3, color, false);
        graphics.method_51433(field_22793, new String[] { "S", "H", "D", "C" }[suit], field_2776 + x + 12, field_2800 + y + 12, color, false);
    }

    private void drawRules(class_332 graphics) {
        int y = 60;
        List<class_2561> lines = new ArrayList<>();
        lines.add(text("rules_returns"));
        if ((Object) field_2797 instanceof SlotMachineMenu slot) {
            lines.add(text("pair"));
            for (SlotMachineMenu.Symbol symbol : SlotMachineMenu.SYMBOLS) {
                lines.add(text("triple", symbol.name(), symbol.multiplier()));
            }
            lines.add(text("win_scale", slot.winChanceScalePercent()));
        } else if ((Object) field_2797 instanceof RouletteMachineMenu roulette) {
            for (int i = 0; i < 3; i++) {
                // Locale.ROOT keeps the decimal point a dot whatever the player's locale, so 12.5
                // never renders as 12,5.
                lines.add(text("chance_return", RouletteMachineMenu.OPTIONS[i].name(),
                    String.format(Locale.ROOT, "%.1f", roulette.optionChancePercent(i)),
                    RouletteMachineMenu.OPTIONS[i].multiplier()));
            }
        } else if ((Object) field_2797 instanceof DerbyMachineMenu derby) {
            for (int i = 0; i < 4; i++) {
                lines.add(text("chance_return", DerbyMachineMenu.RACERS[i].name(),
                    String.format(Locale.ROOT, "%.1f", derby.racerChancePercent(i)),
                    DerbyMachineMenu.RACERS[i].multiplier()));
            }
        } else {
            lines.add(text("blackjack_rules.0"));
            lines.add(text("blackjack_rules.1"));
            lines.add(text("blackjack_rules.2"));
            lines.add(text("blackjack_rules.3"));
        }
        for (class_2561 component : lines) {
            // Each entry is wrapped to 280 px and every wrapped line moves down 13 px, so long
            // translations push later entries lower.
            for (class_5481 part : field_22793.method_1728(component, 280)) {
                graphics.method_51430(field_22793, part, field_2776 + 12, field_2800 + y, MUTED, false);
                y += 13;
            }
        }
    }
}
