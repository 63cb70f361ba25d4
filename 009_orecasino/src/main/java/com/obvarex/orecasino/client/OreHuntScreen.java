/*
 * Client screen for the ore hunt game that switches between a game view and a rules view and turns
 * each click into a button id sent to OreHuntMenu. It keeps no game state of its own: update()
 * recomputes every button's label and flags from the menu's synced values. method_37432 first
 * compares the menu's sequence counter with the last value seen and plays a sound when a new
 * action has been applied, then calls update(). method_2389 draws the texts, and method_25394
 * overlays item icons on known tiles.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.OreHuntRules;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;

public final class OreHuntScreen
        extends CasinoPanelScreen<OreHuntMenu> {
    /**
     * Tile buttons in tile index order, so index i matches bit 1 << i of the menu's masks.
     */
    private final List<CasinoButton> tiles = new ArrayList<>();
    /**
     * The three risk buttons come first at indexes 0 to 2, which update() relies on, followed by
     * the bet minus and plus buttons.
     */
    private final List<CasinoButton> options = new ArrayList<>();
    private CasinoButton start;
    private CasinoButton cash;
    private CasinoButton manage;
    private CasinoButton history;
    private CasinoButton sound;
    private boolean rules;
    /**
     * Last sequence value seen from the menu; a change means the server applied a new action.
     */
    private int sequence;

    public OreHuntScreen(
            OreHuntMenu menu,
            class_1661 inventory,
            class_2561 title
    ) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Cleared so a repeated call starts from empty lists instead of keeping buttons from an
        // earlier call next to the new ones.
        tiles.clear();
        options.clear();
        button(12, 28, 48, text("game"), () -> {
            rules = false;
            update();
        });
        button(64, 28, 48, text("rules"), () -> {
            rules = true;
            update();
        });
        history = button(116, 28, 58, text("history"),
                () -> send(OreHuntMenu.HISTORY));
        sound = button(178, 28, 50,
                text("volume", CasinoSoundSettings.volume()),
                () -> { CasinoSoundSettings.cycle(); update(); });
        manage = button(232, 28, 60, text("manage"),
                () -> send(OreHuntMenu.MANAGE));
        // Tiles form a grid four wide with a 24 pixel pitch: tile 5 sits in column 1, row 1,
        // offset 36 and 80 from field_2776 and field_2800, and sends TILE_BASE + 5, that is 25.
        for (int i = 0; i < OreHuntRules.TILES; i++) {
            int tile = i;
            tiles.add(method_37063(new CasinoButton(
                    field_2776 + 12 + (i % 4) * 24,
                    field_2800 + 56 + (i / 4) * 24,
                    22, 22,
                    class_2561.method_43470("?"),
                    () -> send(OreHuntMenu.TILE_BASE + tile))));
        }
        for (int i = 0; i < 3; i++) {
            int risk = i;
            options.add(button(116 + i * 59, 144, 55,
                    text("tnt_count", OreHuntRules.MINES[i]),
                    () -> send(OreHuntMenu.RISK_BASE + risk)));
        }
        // Ids 2 and 3 are what OreHuntMenu handles as one step down or up the bet index.
        options.add(button(12, 164, 24, class_2561.method_43470("-"),
                () -> send(2)));
        options.add(button(84, 164, 24, class_2561.method_43470("+"),
                () -> send(3)));
        start = button(116, 168, 84, text("start"),
                () -> send(OreHuntMenu.START));
        cash = button(204, 168, 88, text("cash_out"),
                () -> send(OreHuntMenu.CASH_OUT));
        // Taking the current value here keeps the next method_37432 call from playing a sound for
        // an action that happened before the screen opened.
        sequence = field_2797.sequence();
        update();
    }

    private void update() {
        boolean active = field_2797.state() == OreHuntMenu.ACTIVE;
        for (int i = 0; i < tiles.size(); i++) {
            var tile = tiles.get(i);
            int bit = 1 << i;
            // A tile is known once its bit is revealed or the round has ended; COLLECTED and TNT,
            // the states at or above COLLECTED, both expose the board.
            boolean known =
                    (field_2797.revealedMask() & bit) != 0
                            || field_2797.state() >= OreHuntMenu.COLLECTED;
            tile.field_22764 = !rules;
            tile.field_22763 = active && !known;
            // boardAfterRound() is zero until the round settles, so during play revealed tiles
            // read "+", and "X" appears only on mines shown after the end, including the one that
            // was hit.
            tile.method_25355(class_2561.method_43470(known
                    ? (field_2797.boardAfterRound() & bit) != 0 ? "X" : "+"
                    : "?"));
        }
        for (var option : options) {
            option.field_22764 = !rules;
            // Bet and risk changes are blocked during a round; the next loop also disables the
            // button for the risk already chosen, leaving the other two clickable.
            option.field_22763 = !active;
        }
        for (int i = 0; i < 3; i++) {
            options.get(i).field_22763 = !active && field_2797.risk() != i;
        }
        start.field_22764 = cash.field_22764 = !rules;
        // Start needs no round in progress, the menu's ready() flag and enough currency to cover
        // the current bet.
        start.field_22763 = !active && field_2797.ready()
                && field_2797.balance() >= field_2797.wagerAmount();
        cash.field_22763 = active;
        manage.field_22764 = field_2797.canManage();
        manage.field_22763 = history.field_22763 = !active;
        sound.method_25355(text("volume", CasinoSoundSettings.volume()));
    }

    @Override
    public void method_37432() {
        super.method_37432();
        // Compared for inequality rather than order because the menu wraps the counter at 0x7FFF.
        if (sequence != field_2797.sequence()) {
            // The sound follows the state reached: field_15102 for TNT, field_14627 for COLLECTED,
            // and field_15026 for every other action, including safe picks and bet changes.
            CasinoSoundSettings.play(
                    field_2797.state() == OreHuntMenu.TNT
                            ? class_3417.field_15102
                            : field_2797.state() == OreHuntMenu.COLLECTED
                            ? class_3417.field_14627
                            : class_3417.field_15026,
                    1.0F);
            sequence = field_2797.sequence();
        }
        update();
    }

    protected void method_2389(
            class_332 graphics,
            float partialTick,
            int mouseX,
            int mouseY
    ) {
        panel(graphics);
        if (rules) {
            int row = 58;
            // Each of the five rule paragraphs is formatted with the house edge, wrapped at 280
            // pixels and drawn 12 pixels per line from 58; the return then skips all game text.
            for (int i = 0; i < 5; i++) {
                for (var line : field_22793.method_1728(
                        text("ore_rules." + i, field_2797.edge()), 280)
                ) {
                    graphics.method_51430(field_22793, line,
                            field_2776 + 12, field_2800 + row, MUTED,
                            false);
                    row += 12;
                }
            }
            return;
        }
        int count = Integer.bitCount(field_2797.revealedMask());
        line(graphics, text("tnt_count", field_2797.mines()),
                116, 58, GOLD);
        line(graphics, text(field_2797.state() >= OreHuntMenu.COLLECTED
                        ? "ore_returned" : "ore_return",
                field_2797.currentReturn()),
                116, 76, GREEN);
        if (field_2797.state() == OreHuntMenu.IDLE
                || field_2797.state() == OreHuntMenu.ACTIVE) {
            line(graphics, text("ore_next", field_2797.nextReturn()),
                    116, 94, TEXT);
            // Locale.ROOT keeps a dot as the decimal separator whatever the client's locale.
            line(graphics, text("ore_chance", String.format(Locale.ROOT,
                            "%.1f", OreHuntRules.nextSafeChance(
                                    field_2797.mines(), count))),
                    116, 112, MUTED);
        } else {
            line(graphics, text(field_2797.state() == OreHuntMenu.TNT
                    ? "ore_tnt" : "ore_collected"), 116, 104,
                    field_2797.state() == OreHuntMenu.TNT
                            ? RED : GREEN);
            // After a round, net is the final return minus the bet; for example, a bet of 8 ending
            // in TNT shows -8 in RED.
            int net = field_2797.currentReturn() - field_2797.wagerAmount();
            line(graphics, text("ore_net", net > 0 ? "+" + net : net + ""),
                    116, 118, net > 0 ? GREEN
                            : net < 0 ? RED : MUTED);
        }
        line(graphics, text("ore_cap"), 116, 130, MUTED);
        line(graphics, text("bet", field_2797.wagerAmount()),
                40, 170, TEXT);
        graphics.method_51427(
                new class_1799(field_2797.wagerItem()),
                field_2776 + 12, field_2800 + 194);
        line(graphics, text("balance", field_2797.balance()),
                32, 198, MUTED);
        // The bottom line shows one message by priority: the leave warning during a round, then
        // any owed amount, then no_items when the balance cannot cover the bet and status is 0,
        // and otherwise the status text.
        if (field_2797.state() == OreHuntMenu.ACTIVE) {
            line(graphics, text("ore_leave"), 12, 212, MUTED);
        } else if (field_2797.owed() > 0) {
            line(graphics, text("owed", field_2797.owed()),
                    12, 212, GOLD);
        } else {
            line(graphics, field_2797.balance() < field_2797.wagerAmount()
                    && field_2797.status() == 0
                    ? text("no_items")
                    : text("status." + field_2797.status()),
                    12, 212, MUTED);
        }
    }

    @Override
    public void method_25394(
            class_332 graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        if (rules) {
            return;
        }
        // Drawn after super so the icons land on top of what super renders, 3 pixels inside each
        // 22 pixel tile, with field_8626 on mines and field_8687 on safe tiles.
        for (int i = 0; i < OreHuntRules.TILES; i++) {
            if ((field_2797.revealedMask() & (1 << i)) != 0
                    || field_2797.state() >= OreHuntMenu.COLLECTED) {
                boolean tnt = (field_2797.boardAfterRound() & (1 << i)) != 0;
                graphics.method_51427(
                        new class_1799(tnt ? class_1802.field_8626 : class_1802.field_8687),
                        field_2776 + 15 + (i % 4) * 24,
                        field_2800 + 59 + (i / 4) * 24);
            }
        }
    }
}
