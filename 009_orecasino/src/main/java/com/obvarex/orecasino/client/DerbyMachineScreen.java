/*
 * Client-side screen for a racer-betting machine. Buttons and the clickable payout rows send
 * numbered ids to the server, and the menu's synced balance, wager, result, winner and race
 * sequence drive a race that is only drawn, never decided, here. Each client tick counts raceTicks
 * down from RACE_DURATION, plays sounds at fixed ticks, and holds the shown balance until the
 * animation ends. Rendering reads the same counter: the first COUNTDOWN_TICKS ticks show the
 * countdown and start lights, and the rest move each racer toward the final order the menu
 * reports. While raceTicks is above zero, buttons are deactivated and clicks are ignored.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.DerbyMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

public final class DerbyMachineScreen extends class_465<DerbyMachineMenu> {
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton raceButton;
    /**
     * lastRaceSequence holds the menu's raceSequence as last seen, so that a change can be
     * detected in the tick handler; lastResult does the same for result.
     */
    private int lastRaceSequence, lastResult = 0;
    /**
     * raceTicks counts down from RACE_DURATION to 0 while a race animates; visibleBalance is -1
     * until first read, and celebrationTicks counts down the confetti time.
     */
    private int raceTicks, screenTicks, visibleBalance = -1, celebrationTicks;

    public DerbyMachineScreen(DerbyMachineMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        // A width of 372 fits the two panels drawn in method_2389: 228, plus a 6 px gap, plus 138.
        field_2792 = 372;
        field_2779 = 238;
        field_25270 = 1000;
    }

    @Override protected void method_25426() {
        super.method_25426();
        // Emptied first so that a repeated call does not leave buttons from an earlier call in the
        // list that the tick handler toggles.
        controls.clear();
        int x = field_2776, y = field_2800;
        control(new CasinoButton(x + 12, y + 149, 20, 18, class_2561.method_43470("<"), () -> sendButton(DerbyMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(x + 196, y + 149, 20, 18, class_2561.method_43470(">"), () -> sendButton(DerbyMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, class_2561.method_43470("-"), () -> sendButton(DerbyMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(x + 196, y + 176, 20, 18, class_2561.method_43470("+"), () -> sendButton(DerbyMachineMenu.BUTTON_INCREASE_BET, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, class_2561.method_43470("<"), () -> sendButton(DerbyMachineMenu.BUTTON_PREVIOUS_RACER, false)));
        control(new CasinoButton(x + 196, y + 197, 20, 18, class_2561.method_43470(">"), () -> sendButton(DerbyMachineMenu.BUTTON_NEXT_RACER, false)));
        // Only this button passes true, so it is the only one that can start the animation locally
        // before the server's sequence changes.
        raceButton = control(new CasinoButton(x + 69, y + 218, 90, 18, class_2561.method_43471("gui.ore_casino.race"), () -> sendButton(DerbyMachineMenu.BUTTON_RACE, true)));
        visibleBalance = field_2797.balance();
        playSound(class_3417.field_48793, 0.45F, 1.20F);
    }

    /**
     * Keeps the button in controls, so the tick handler can deactivate it, and also hands it to
     * method_37063, whose result is returned.
     */
    private CasinoButton control(CasinoButton button) { controls.add(button); return method_37063(button); }

    private void sendButton(int id, boolean startsRace) {
        // Returning while raceTicks > 0 drops all input during an animation, including bet and
        // racer changes.
        if (field_22787 == null || field_22787.field_1761 == null || raceTicks > 0) return;
        // The animation starts locally only when the balance covers the wager; otherwise the id is
        // still sent, and any new result is picked up in the tick handler.
        if (startsRace && field_2797.balance() >= field_2797.wagerAmount()) {
            visibleBalance = field_2797.balance();
            raceTicks = RACE_DURATION;
            playSound(class_3417.field_14962, 0.80F, 0.78F);
        }
        field_22787.field_1761.method_2900(field_2797.field_7763, id);
    }

    @Override public boolean method_25402(class_11909 click, boolean doubleClick) {
        double mouseX = click.comp_4798(), mouseY = click.comp_4799();
        // The x range 240 to 366 matches the payout rows in drawPayouts, which span x + 6 to x +
        // 132 on the panel that starts at field_2776 + 234.
        if (raceTicks <= 0 && mouseX >= field_2776 + 240 && mouseX < field_2776 + 366) {
            for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
                // Rows are 38 px apart but 33 px tall, so a click in the 5 px gaps between rows
                // falls through to super.
                int rowY = field_2800 + 49 + racer * 38;
                if (mouseY >= rowY && mouseY < rowY + 33) {
                    if (field_22787 != null && field_22787.field_1761 != null) {
                        field_22787.field_1761.method_2900(field_2797.field_7763, DerbyMachineMenu.BUTTON_SELECT_RACER_BASE + racer);
                        playSound(class_3417.field_15015.comp_349(), 0.50F, 1.10F);
                    }
                    // The click is consumed even when no id could be sent.
                    return true;
                }
            }
        }
        return super.method_25402(click, doubleClick);
    }

    @Override protected void method_37432() {
        super.method_37432();
        screenTicks++;
        if (celebrationTicks > 0) celebrationTicks--;
        // Fills the -1 start value in case method_25426 has not set it.
        if (visibleBalance < 0) visibleBalance = field_2797.balance();
        int sequence = field_2797.raceSequence();
        // A new server sequence restarts the animation from full length, even if sendButton
        // already started it locally.
        if (sequence != lastRaceSequence) {
            lastRaceSequence = sequence;
            raceTicks = RACE_DURATION;
        } else if (raceTicks > 0) {
            // These ticks are elapsed 8, 16 and 24 of the countdown, so the pitch rises 0.72,
            // 0.92, 1.12; tick 104 is elapsed 28, when COUNTDOWN_TICKS ends.
            if (raceTicks == 124 || raceTicks == 116 || raceTicks == 108)
                playSound(class_3417.field_14622.comp_349(), 0.55F, 0.72F + (124 - raceTicks) * 0.025F);
            else if (raceTicks == 104) playSound(class_3417.field_14962, 0.85F, 1.35F);
            // Fires every 7th tick with the pitch rising 0.0035 per elapsed tick, for example
            // raceTicks 126 gives elapsed 6 and a pitch of about 0.781.
            if (raceTicks % 7 == 0)
                playSound(class_3417.field_15204.comp_349(), 0.20F, 0.76F + (RACE_DURATION - raceTicks) * 0.0035F);
            // These ticks are elapsed 54, 84 and 110, giving pitches of about 1.12, 1.30 and 1.46.
            if (raceTicks == 78 || raceTicks == 48 || raceTicks == 22)
                playSound(class_3417.field_14622.comp_349(), 0.42F, 0.80F + (RACE_DURATION - raceTicks) * 0.006F);
            // The balance shown stays frozen through the race and is updated only here, so a
            // payout is not revealed before the racers finish.
            if (--raceTicks == 0) {
                visibleBalance = field_2797.balance();
                playResultSound(field_2797.result());
                // A win gives 60 ticks of confetti; any other result clears it.
                celebrationTicks = field_2797.result() == DerbyMachineMenu.RESULT_WIN ? 60 : 0;
                lastResult = field_2797.result();
            }
        } else if (field_2797.result() != lastResult) {
            // This branch handles a result change with no animation running, such as the
            // insufficient-items result after a race request.
            if (field_2797.result() == DerbyMachineMenu.RESULT_INSUFFICIENT)
                playSound(class_3417.field_48792, 0.65F, 1.0F);
            visibleBalance = field_2797.balance();
            lastResult = field_2797.result();
        } else visibleBalance = field_2797.balance();

        // Every control, raceButton included, is active only while no animation runs.
        boolean active = raceTicks <= 0;
        for (CasinoButton control : controls) control.field_22763 = active;
        if (raceButton != null) raceButton.field_22763 = active;
    }

    private void playResultSound(int result) {
        // Codes 2 and 1 are the codes drawResult shows as the win and loss texts; any other code
        // plays nothing.
        if (result == 2) playSound(class_3417.field_14709, 0.95F, 1.12F);
        else if (result == 1) playSound(class_3417.field_14701, 0.55F, 0.95F);
    }

    private void playSound(class_3414 sound, float volume, float pitch) {
        // Skipped when either field_22787 or its field_1724 is null.
        if (field_22787 != null && field_22787.field_1724 != null)
            field_22787.field_1724.method_5783(sound, volume, pitch);
    }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        method_2380(graphics, mouseX, mouseY);
    }

    @Override protected void method_2388(class_332 graphics, int mouseX, int mouseY) { }

    @Override protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        int x = field_2776, y = field_2800;
        // Two framed panels of the same height: the race area on the left and the payout list on
        // the right.
        panel(graphics, x, y, 228, field_2779);
        panel(graphics, x + 234, y, 138, field_2779);
        graphics.method_25294(x + 8, y + 8, x + 220, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 10, y + 10, x + 218, y + 11, 0xFFB77A43);
        graphics.method_25294(x + 8, y + 28, x + 220, y + 31, COPPER);
        graphics.method_51439(field_22793, field_22785, x + 15, y + 15, TEXT, false);
        drawBulbs(graphics, x + 13, y + 34, 202);

        drawTrack(graphics, x + 15, y + 40, 198, partialTick);
        drawResult(graphics, x + 114, y + 136);
        graphics.method_25294(x + 35, y + 147, x + 193, y + 216, 0xB01F1711);
        graphics.method_25294(x + 36, y + 148, x + 192, y + 149, BORDER);
        class_1799 wager = new class_1799(field_2797.wagerItem());
        graphics.method_51427(wager, x + 42, y + 150);
        graphics.method_51431(field_22793, wager, x + 42, y + 150);
        graphics.method_27534(field_22793, field_2797.wagerItem().method_63680(), x + 114, y + 153, TEXT);
        // Math.max hides the -1 start value of visibleBalance.
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.balance", Math.max(0, visibleBalance)), x + 114, y + 165, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount()), x + 114, y + 181, GOLD);
        // selectedRacer is used directly as an index into RACERS.
        DerbyMachineMenu.Racer selected = DerbyMachineMenu.RACERS[field_2797.selectedRacer()];
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet_on", selected.name()), x + 114, y + 202, selected.color());
        drawPayouts(graphics, x + 234, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    private void drawTrack(class_332 graphics, int x, int y, int width, float partialTick) {
        graphics.method_25294(x - 3, y - 3, x + width + 3, y + 94, 0xFF251810);
        graphics.method_25294(x, y - 1, x + width, y + 2, 0xFF76BDF0);
        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            // Lanes are 23 px apart and 21 px tall, leaving a 2 px dark gap; even and odd lanes
            // alternate grass shades.
            int laneY = y + racer * 23;
            graphics.method_25294(x, laneY, x + width, laneY + 21, (racer & 1) == 0 ? GRASS : GRASS_DARK);
            graphics.method_25294(x, laneY + 7, x + width, laneY + 9, 0xFFB8B8B8);
            graphics.method_25294(x, laneY + 14, x + width, laneY + 16, 0xFF8A8A8A);
            for (int tieX = x + 4; tieX < x + width; tieX += 12)
                graphics.method_25294(tieX, laneY + 5, tieX + 3, laneY + 18, 0xFF6B3E22);
            // A 2 by 2 checker at the right end; adding racer flips the pattern on alternate
            // lanes.
            for (int check = 0; check < 4; check++)
                graphics.method_25294(x + width - 14 + (check & 1) * 6, laneY + (check / 2) * 10,
                        x + width - 8 + (check & 1) * 6, laneY + 10 + (check / 2) * 10, (((check + racer) & 1) == 0) ? 0xFFFFFFFF : 0xFF202020);
            double progress = displayedProgress(racer, partialTick);
            // progress 0 to 1 maps over width - 32 px, so with width 198, a progress of 0.5 puts
            // the cart at x + 1 + 83.
            int cartX = x + 1 + (int) Math.round(progress * (width - 32));
            // Carts move only after the countdown, when raceTicks is between 104 and 1.
            boolean moving = raceTicks > 0 && raceTicks <= 104;
            // The sine is rounded, so the cart bobs by -1, 0 or 1 px, with the phase shifted per
            // racer so lanes do not bob together.
            int bob = moving ? (int) Math.round(Math.sin((screenTicks + partialTick) * 0.72 + racer * 1.9)) : 0;
            if (moving && progress > 0.04) {
                for (int dust = 0; dust < 3; dust++) {
                    // Dust specks cycle 3 to 17 px behind the cart, with offsets that shift every
                    // tick.
                    int dustX = cartX - 3 - Math.floorMod(screenTicks * 2 + dust * 7 + racer * 3, 15);
                    int dustY = laneY + 15 + Math.floorMod(screenTicks + dust * 5 + racer, 5);
                    graphics.method_25294(dustX, dustY, dustX + 2, dustY + 2, dust == 1 ? 0xFFC7AA78 : 0xFF8C704C);
                }
            }
            graphics.method_51427(new class_1799(DerbyMachineMenu.RACERS[racer].item()), cartX, laneY + 2 + bob);
            int color = DerbyMachineMenu.RACERS[racer].color();
            graphics.method_25294(cartX + 3, laneY + 18 + bob, cartX + 14, laneY + 20 + bob, color);
            // Racer 2 shows a grey puff on even ticks and racer 3 a gold spark every fourth tick,
            // only while moving.
            if (moving && racer == 2 && (screenTicks & 1) == 0)
                graphics.method_25294(cartX - 3, laneY + 5 + bob, cartX, laneY + 8 + bob, 0xFF555555);
            if (moving && racer == 3 && (screenTicks % 4) == 0)
                graphics.method_25294(cartX - 2, laneY + 15 + bob, cartX, laneY + 17 + bob, GOLD);
            // A gold bar at the lane's left edge marks the racer that was bet on.
            if (racer == field_2797.selectedRacer())
                graphics.method_25294(x + 1, laneY + 1, x + 4, laneY + 20, GOLD);
        }
        drawStartLights(graphics, x + 77, y + 34);
    }

    private double displayedProgress(int racer, float partialTick) {
        // Outside an animation, idle or insufficient results leave every cart at the start;
        // otherwise carts rest at their final positions.
        if (raceTicks <= 0) {
            if (field_2797.result() == DerbyMachineMenu.RESULT_IDLE || field_2797.result() == DerbyMachineMenu.RESULT_INSUFFICIENT) return 0;
            return racer == field_2797.winner() ? 1.0 : loserFinish(racer);
        }
        // partialTick lets the carts move smoothly between ticks; at raceTicks 104, elapsed equals
        // COUNTDOWN_TICKS.
        double elapsed = RACE_DURATION - raceTicks + partialTick;
        if (elapsed < COUNTDOWN_TICKS) return 0;
        // t runs from 0 to 1 over the 104 ticks after the countdown.
        double t = Math.max(0, Math.min(1, (elapsed - COUNTDOWN_TICKS)
                / (RACE_DURATION - COUNTDOWN_TICKS)));
        // Each racer has its own curve: linear, slow start, fast start, or an S-curve with a small
        // wobble; any other index is linear.
        double style = switch (racer) {
            case 0 -> t;
            case 1 -> Math.pow(t, 1.18);
            case 2 -> 1 - Math.pow(1 - t, 2.15);
            case 3 -> t * t * (3 - 2 * t) + 0.025 * Math.sin(t * 35);
            default -> t;
        };
        // Adds a wave of up to about ±0.031 (±0.04 for racer 3) so positions swap during the race.
        double surge = 0.022 * Math.sin(t * (15 + racer * 2) + racer * 1.75)
                + (racer == 3 ? 0.018 : 0.009) * Math.sin(t * 31 + racer * 2.4);
        // Scaling by 0.81 keeps the pack near the losers' finishing range before the final settle.
        double pack = style * (0.81 + surge);
        double finish = racer == field_2797.winner() ? 1 : loserFinish(racer);
        // Over the last third of the race, ease every racer toward its final position.
        double settle = Math.max(0, Math.min(1, (t - 0.66) / 0.34));
        // Smoothstep of the clamped value: t = 0.83 gives 0.5, and after smoothing it stays 0.5,
        // so at that point each cart is halfway to its finish.
        settle = settle * settle * (3 - 2 * settle);
        // At t = 1, settle is 1 and the result equals finish exactly, so the winner reaches 1.0.
        return Math.max(0, Math.min(1, pack + (finish - pack) * settle));
    }

    private double loserFinish(int racer) {
        // floorMod gives 0, 1 or 2, so losers end at 0.81, 0.745 or 0.68, always short of the
        // winner's 1.0; for example, racer 1 with winner 0 gives 7 mod 3 = 1, so 0.745.
        return 0.81 - Math.floorMod(racer * 7 + field_2797.winner() * 3, 3) * 0.065;
    }

    private void drawStartLights(class_332 graphics, int x, int y) {
        // The lights are drawn only during the countdown, while raceTicks is above 104.
        if (raceTicks <= 0 || raceTicks <= 104) return;
        int elapsed = RACE_DURATION - raceTicks;
        graphics.method_25294(x - 4, y - 3, x + 49, y + 10, 0xE0181410);
        for (int light = 0; light < 4; light++) {
            // Light i turns on at elapsed 7 * i, that is 0, 7, 14 and 21; the fourth lights green,
            // in step with the "go" stage in drawResult.
            boolean lit = elapsed >= light * 7;
            int color = light == 3 ? (lit ? 0xFF55FF70 : 0xFF24482A) : (lit ? 0xFFFF5D4A : 0xFF5A2924);
            int lightX = x + light * 12;
            graphics.method_25294(lightX, y, lightX + 7, y + 7, color);
            if (lit) graphics.method_25294(lightX + 2, y + 1, lightX + 5, y + 3, 0x90FFFFFF);
        }
    }

    private void drawPayouts(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        graphics.method_25294(x + 7, y + 8, x + 131, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 7, y + 28, x + 131, y + 31, GOLD);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.derby_payouts"), x + 69, y + 15, TEXT);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.choose_racer"), x + 69, y + 35, MUTED);
        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            DerbyMachineMenu.Racer entry = DerbyMachineMenu.RACERS[racer];
            int rowY = y + 49 + racer * 38;
            boolean selected = racer == field_2797.selectedRacer();
            // Same rectangle as the click test in method_25402, so the highlighted row is the one
            // a click would select.
            boolean hovered = mouseX >= x + 6 && mouseX < x + 132 && mouseY >= rowY && mouseY < rowY + 33;
            graphics.method_25294(x + 6, rowY, x + 132, rowY + 33, selected ? 0xFF5A5630 : (hovered ? 0xFF4C3825 : 0xFF2B2018));
            graphics.method_25294(x + 6, rowY, x + 10, rowY + 33, entry.color());
            graphics.method_51427(new class_1799(entry.item()), x + 15, rowY + 8);
            graphics.method_25294(x + 18, rowY + 25, x + 29, rowY + 27, entry.color());
            graphics.method_51439(field_22793, entry.name(), x + 37, rowY + 7, entry.color(), false);
            String multiplier = "x" + entry.multiplier();
            // Right-aligned so that the text ends at x + 125.
            graphics.method_51433(field_22793, multiplier, x + 125 - field_22793.method_1727(multiplier), rowY + 19, GOLD, false);
            if (selected) graphics.method_51439(field_22793, class_2561.method_43470("\u2713"), x + 114, rowY + 6, GOLD, false);
        }
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.server_race"), x + 69, y + 207, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.equal_value"), x + 69, y + 219, COPPER);
    }

    private void drawResult(class_332 graphics, int centerX, int y) {
        class_2561 result;
        int color;
        if (raceTicks > 0) {
            int elapsed = RACE_DURATION - raceTicks;
            if (elapsed < COUNTDOWN_TICKS) {
                // elapsed / 7 picks the stage: 0 to 6 shows 3, 7 to 13 shows 2, 14 to 20 shows 1,
                // and 21 to 27 shows the go text.
                int stage = Math.min(3, elapsed / 7);
                result = stage < 3 ? class_2561.method_43470(Integer.toString(3 - stage)) : class_2561.method_43471("gui.ore_casino.go");
            } else result = class_2561.method_43471("gui.ore_casino.racing");
            color = GOLD;
        } else {
            result = switch (field_2797.result()) {
                case 2 -> class_2561.method_43469("gui.ore_casino.derby_win", field_2797.payout());
                case 1 -> class_2561.method_43469("gui.ore_casino.derby_loss", DerbyMachineMenu.RACERS[field_2797.winner()].name());
                case 3 -> class_2561.method_43471("gui.ore_casino.need_items");
                default -> class_2561.method_43471("gui.ore_casino.derby_ready");
            };
            // Gold for a win, red for insufficient items, and muted for any other result.
            color = field_2797.result() == DerbyMachineMenu.RESULT_WIN ? GOLD
                    : field_2797.result() == DerbyMachineMenu.RESULT_INSUFFICIENT ? 0xFFFF7777 : MUTED;
        }
        graphics.method_27534(field_22793, result, centerX, y, color);
    }

    private void drawBulbs(class_332 graphics, int x, int y, int width) {
        // With width 202, index runs 0 to 18, giving 19 bulbs; every third bulb is dim, and the
        // pattern shifts every 3 ticks.
        for (int index = 0; index <= width / 11; index++) {
            int color = (Math.floorMod(index + screenTicks / 3, 3) == 0) ? 0xFF7A5730 : GOLD;
            graphics.method_25294(x + index * 11, y, x + index * 11 + 4, y + 4, color);
        }
    }

    private void drawConfetti(class_332 graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 26; index++) {
            // Pieces drift 2 px right per tick, wrapping within 212 px of the panel.
            int px = x + 8 + Math.floorMod(index * 47 + screenTicks * 2, 212);
            // Pieces fall 3 px per tick as celebrationTicks drops from 60, wrapping within 195 px
            // below the header.
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + index * 19, 195);
            graphics.method_25294(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    /**
     * Draws nested fills, inset 0, 1 and 3 px, with a light top line and a dark bottom line.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * The countdown takes 28 ticks of the 132, leaving 104 for racing; several tick checks above
     * use 104 as that boundary.
     */
    private static final int RACE_DURATION = 132;
    private static final int COUNTDOWN_TICKS = 28;
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int GRASS = 0xFF4C8B45, GRASS_DARK = 0xFF326538;
}
