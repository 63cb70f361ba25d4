/*
 * Client screen for a slot machine that lays out wager and spin buttons and sends their ids
 * through field_22787.field_1761. It animates three reels, a lever, marquee bulbs and confetti
 * from what field_2797 reports: balance, wager, reel values, result and spin sequence.
 * method_37432 acts as the clock. It counts animationTicks down from 38 when a spin starts, plays
 * ticker and reel-stop sounds, and publishes the new balance and result only when the count
 * reaches zero. The drawing methods read animationTicks, celebrationTicks, screenTicks and
 * visibleBalance to place reels, text and effects.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

public final class SlotMachineScreen extends class_465<SlotMachineMenu> {
    /**
     * The top byte is alpha: PANEL uses 0xF0 while these named colours otherwise use 0xFF.
     */
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int WOOD_DARK = 0xFF26170F;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int CREAM = 0xFFFFE8B0;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int FELT = 0xFF285D42;

    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    /**
     * Last spinSequence() value seen by method_37432; a change in it restarts the reel animation.
     */
    private int lastSpinSequence;
    private int lastResult = 0;
    /**
     * Counts down from 38 to 0 during a spin. Above 0 the buttons are disabled, the result line
     * reads as spinning, and each reel moves until its stop threshold (19, 10, 2).
     */
    private int animationTicks;
    private int screenTicks;
    /**
     * Balance shown on screen, with -1 meaning not yet read. It stays at the pre-spin value during
     * the animation so the payout is not revealed before the reels stop.
     */
    private int visibleBalance = -1;
    /**
     * Remaining confetti counts: 55 after a triple, 24 after a pair.
     */
    private int celebrationTicks;

    public SlotMachineScreen(SlotMachineMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        // 342 is the full width drawn in method_2389: a 204-wide machine panel, a 6-pixel gap and
        // a 132-wide paytable. 194 is the height both panels use.
        this.field_2792 = 342;
        this.field_2779 = 194;
        this.field_25270 = 1000;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Cleared first so repeated calls leave only this call's buttons in controls for the
        // enable/disable loop.
        controls.clear();
        int left = field_2776;
        int top = field_2800;

        // Button ids: 0/1 previous/next wager item, 2/3 lower/raise bet, 4 spin
        control(new CasinoButton(left + 16, top + 122, 20, 18,
                class_2561.method_43470("<"), () -> sendButton(SlotMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(left + 177, top + 122, 20, 18,
                class_2561.method_43470(">"), () -> sendButton(SlotMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(left + 16, top + 146, 20, 18,
                class_2561.method_43470("-"), () -> sendButton(SlotMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(left + 177, top + 146, 20, 18,
                class_2561.method_43470("+"), () -> sendButton(SlotMachineMenu.BUTTON_INCREASE_BET, false)));
        // Only spin passes true, which lets sendButton start the animation before any new
        // spinSequence() arrives.
        spinButton = control(new CasinoButton(left + 64, top + 168, 86, 18,
                class_2561.method_43471("gui.ore_casino.spin"),
                () -> sendButton(SlotMachineMenu.BUTTON_SPIN, true)));
        // Re-read so each layout pass starts from the current balance instead of a frozen one.
        visibleBalance = field_2797.balance();
        playSound(class_3417.field_48793, 0.45F, 1.35F);
    }

    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        // spinButton ends up holding whatever method_37063 returns here.
        return method_37063(button);
    }

    private void sendButton(int buttonId, boolean spinning) {
        // Without field_22787 or its field_1761 the press is dropped entirely, including the local
        // animation.
        if (field_22787 == null || field_22787.field_1761 == null) {
            return;
        }
        // Local affordability check: with balance 5 and wager 8 no animation starts, and any later
        // result change goes through the idle branch of method_37432.
        if (spinning && field_2797.balance() >= field_2797.wagerAmount()) {
            visibleBalance = field_2797.balance();
            animationTicks = 38;
            playSound(class_3417.field_14962, 0.75F, 0.72F);
        }
        // The outcome comes back through field_2797's accessors, not through a return value.
        field_22787.field_1761.method_2900(field_2797.field_7763, buttonId);
    }

    @Override
    protected void method_37432() {
        super.method_37432();
        screenTicks++;
        if (celebrationTicks > 0) {
            celebrationTicks--;
        }
        if (visibleBalance < 0) {
            visibleBalance = field_2797.balance();
        }

        // A new sequence number restarts the full 38-count countdown even if sendButton already
        // started one, so the animation lines up with the new result.
        int sequence = field_2797.spinSequence();
        if (sequence != lastSpinSequence) {
            lastSpinSequence = sequence;
            animationTicks = 38;
        } else if (animationTicks > 0) {
            // Ticker every third count while above 3, rising in pitch as the spin slows. At 36 the
            // pitch is 0.86 + 2 * 0.012 = 0.884; at 6 it is 1.244.
            if (animationTicks > 3 && animationTicks % 3 == 0) {
                playSound(class_3417.field_15204.comp_349(), 0.23F,
                        0.86F + (38 - animationTicks) * 0.012F);
            }
            // One tick per reel as it stops
            if (animationTicks == 19) {
                // These counts match reelStopThreshold, so each click coincides with that reel
                // landing on its final symbol.
                playSound(class_3417.field_14622.comp_349(), 0.55F, 0.82F);
            } else if (animationTicks == 10) {
                playSound(class_3417.field_14622.comp_349(), 0.62F, 1.02F);
            } else if (animationTicks == 2) {
                playSound(class_3417.field_14622.comp_349(), 0.72F, 1.24F);
            }

            // The decrement comes after the sound checks, so they see 38 down to 1, and the
            // end-of-spin block runs on the call that reaches 0.
            animationTicks--;
            if (animationTicks == 0) {
                // Balance and result are revealed together only here. lastResult is stored so the
                // idle branch does not treat the same result as new.
                visibleBalance = field_2797.balance();
                playResultSound(field_2797.result());
                celebrationTicks = field_2797.result() == SlotMachineMenu.RESULT_TRIPLE ? 55
                        : field_2797.result() == SlotMachineMenu.RESULT_PAIR ? 24 : 0;
                lastResult = field_2797.result();
            }
        } else if (field_2797.result() != lastResult) {
            if (field_2797.result() == SlotMachineMenu.RESULT_INSUFFICIENT) {
                playSound(class_3417.field_48792, 0.65F, 1.0F);
            }
            visibleBalance = field_2797.balance();
            lastResult = field_2797.result();
        } else {
            // Keeps tracking balance() so changes made without a spin appear on the next call.
            visibleBalance = field_2797.balance();
        }

        // All buttons, spin included, stay disabled for the whole countdown, so no wager change or
        // second spin is sent mid-animation.
        boolean interactive = animationTicks <= 0;
        for (CasinoButton control : controls) {
            control.field_22763 = interactive;
        }
        if (spinButton != null) {
            spinButton.field_22763 = interactive;
        }
    }

    private void playResultSound(int result) {
        // Only codes 1, 2 and 3 have a sound; any other code is silent.
        switch (result) {
            case 1 -> playSound(class_3417.field_14701, 0.55F, 1.0F);
            case 2 -> playSound(class_3417.field_14627, 0.75F, 1.22F);
            case 3 -> playSound(class_3417.field_14709, 0.9F, 1.08F);
            default -> {
            }
        }
    }

    private void playSound(class_3414 sound, float volume, float pitch) {
        // Skipped when there is no field_22787 or no field_1724 to play on.
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_5783(sound, volume, pitch);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The screen contents, with the background that super draws first, then tooltips on top.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        method_2380(graphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        int x = field_2776;
        int y = field_2800;

        // The machine panel is 204 wide at x and the paytable 132 wide at x + 210, both field_2779
        // tall.
        panel(graphics, x, y, 204, field_2779);
        panel(graphics, x + 210, y, 132, field_2779);

        graphics.method_25294(x + 8, y + 8, x + 196, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 10, y + 10, x + 194, y + 11, 0xFFB77A43);
        graphics.method_25294(x + 8, y + 28, x + 196, y + 31, COPPER);
        graphics.method_51439(field_22793, field_22785, x + 15, y + 15, TEXT, false);
        drawMarqueeBulbs(graphics, x + 14, y + 34, 176);

        graphics.method_25294(x + 15, y + 39, x + 189, y + 110, WOOD_DARK);
        graphics.method_25294(x + 18, y + 42, x + 186, y + 107, FELT);
        for (int reel = 0; reel < 3; reel++) {
            // Reels sit 55 pixels apart at x + 23, x + 78 and x + 133, each 47 wide inside the
            // felt from x + 18 to x + 186.
            int reelX = x + 23 + reel * 55;
            drawReel(graphics, reel, reelX, y, partialTick);
        }
        drawLever(graphics, x, y);

        graphics.method_25294(x + 38, y + 119, x + 176, y + 164, 0xB01F1711);
        graphics.method_25294(x + 39, y + 120, x + 175, y + 121, BORDER);
        class_1799 wager = new class_1799(field_2797.wagerItem());
        graphics.method_51427(wager, x + 45, y + 123);
        graphics.method_51431(field_22793, wager, x + 45, y + 123);

        graphics.method_27534(field_22793, field_2797.wagerItem().method_63680(), x + 107, y + 126, TEXT);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.balance",
                Math.max(0, visibleBalance)), x + 107, y + 137, MUTED);
        graphics.method_27534(field_22793, class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount()),
                x + 107, y + 151, GOLD);
        drawResult(graphics, x + 107, y + 112);

        drawPaytable(graphics, x + 210, y);
        // Confetti comes last so it lies over the reels and text.
        drawConfetti(graphics, x, y);
    }

    private void drawReel(class_332 graphics, int reel, int reelX, int y, float partialTick) {
        graphics.method_25294(reelX, y + 48, reelX + 47, y + 101, CREAM);
        graphics.method_25294(reelX + 2, y + 50, reelX + 45, y + 99, BORDER);
        graphics.method_25294(reelX + 4, y + 52, reelX + 43, y + 97, 0xFF17221D);
        graphics.method_25294(reelX + 5, y + 53, reelX + 42, y + 55, 0xFF406A52);
        graphics.method_25294(reelX + 5, y + 94, reelX + 42, y + 96, 0xFF0D1511);

        int threshold = reelStopThreshold(reel);
        // floorMod keeps the index in range for negative values: with N symbols, -1 becomes N - 1.
        int finalIndex = Math.floorMod(field_2797.reel(reel), SlotMachineMenu.SYMBOLS.length);
        double phase = finalIndex;
        int bounce = 0;
        if (animationTicks > threshold) {
            // Spin offset shrinks toward the final symbol as the reel's stop tick nears
            double remaining = Math.max(0.0D, animationTicks - threshold - partialTick);
            // For reel 0 at animationTicks 38 and partialTick 0, remaining is 19, and 19^1.34 ≈
            // 51.7 times 0.53 ≈ 27.4 symbols ahead. At remaining 1 the offset is only 0.53, so the
            // motion eases into the final index.
            phase += Math.pow(remaining, 1.34D) * 0.53D;
        } else if (animationTicks > 0) {
            // After stopping, a reel bounces +3, -2, +1 pixels over the three counts from its
            // threshold. Reel 2 (threshold 2) gets only the first two before the countdown ends.
            bounce = switch (threshold - animationTicks) {
                case 0 -> 3;
                case 1 -> -2;
                case 2 -> 1;
                default -> 0;
            };
        }

        int base = (int) Math.floor(phase);
        double fraction = phase - Math.floor(phase);
        // Symbols are drawn between method_44379 over the inner window (x + 4 to x + 43, y + 52 to
        // y + 97) and method_44380.
        graphics.method_44379(reelX + 4, y + 52, reelX + 43, y + 97);
        for (int offset = -2; offset <= 2; offset++) {
            int symbolIndex = Math.floorMod(base + offset, SlotMachineMenu.SYMBOLS.length);
            // Symbols sit 24 pixels apart around the centre row at y + 69. With fraction 0.5,
            // offset 0 lands at y + 57 and offset 1 at y + 81.
            int itemY = y + 69 + bounce + (int) Math.round((offset - fraction) * 24.0D);
            class_1799 symbol = new class_1799(SlotMachineMenu.SYMBOLS[symbolIndex].item());
            // Push and pop keep each symbol's translate and 1.3 scale from piling onto the next.
            graphics.method_51448().pushMatrix();
            graphics.method_51448().translate(reelX + 13, itemY);
            graphics.method_51448().scale(1.3F, 1.3F);
            graphics.method_51427(symbol, 0, 0);
            graphics.method_51448().popMatrix();
        }
        graphics.method_44380();
        graphics.method_25294(reelX + 5, y + 73, reelX + 42, y + 74, 0x50FFE8B0);
    }

    private void drawLever(class_332 graphics, int x, int y) {
        // The lever drops 2 pixels per count from 38, capped at 9 (0, 2, 4, 6, 8, then 9 at 33 and
        // 32), and snaps back to 0 from 31 on.
        int pull = animationTicks > 31
                ? Math.min(9, (38 - animationTicks) * 2) : 0;
        graphics.method_25294(x + 191, y + 52, x + 195, y + 92, 0xFF5C321F);
        graphics.method_25294(x + 192, y + 54 + pull, x + 194, y + 75 + pull, COPPER);
        graphics.method_25294(x + 188, y + 48 + pull, x + 198, y + 58 + pull, 0xFF8E2D2D);
        graphics.method_25294(x + 190, y + 49 + pull, x + 196, y + 52 + pull, 0xFFFF6B55);
    }

    private void drawConfetti(class_332 graphics, int x, int y) {
        if (celebrationTicks <= 0) {
            return;
        }
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 22; index++) {
            // Each of 22 pieces drifts sideways with screenTicks, wrapping in 186 pixels, and
            // falls 3 pixels per count, wrapping in 130. A pair starts at 55 - 24 = 31 counts, so
            // its pieces begin further along the fall.
            int px = x + 9 + Math.floorMod(index * 43 + screenTicks, 186);
            int py = y + 31 + Math.floorMod((55 - celebrationTicks) * 3 + index * 17, 130);
            int color = colors[index % colors.length];
            // Odd-indexed pieces are 3 wide and even ones 2.
            graphics.method_25294(px, py, px + 2 + (index & 1), py + 3, color);
        }
    }

    private void drawMarqueeBulbs(class_332 graphics, int x, int y, int width) {
        // width / 11 with width 176 gives 16, so 17 bulbs 11 pixels apart, in two rows 72 pixels
        // apart above and below the reels.
        for (int index = 0; index <= width / 11; index++) {
            // Every third bulb is dim, and the pattern shifts one bulb every 3 screenTicks.
            int color = Math.floorMod(index + screenTicks / 3, 3) == 0 ? 0xFF7A5730 : GOLD;
            int bulbX = x + index * 11;
            graphics.method_25294(bulbX, y, bulbX + 4, y + 4, color);
            graphics.method_25294(bulbX, y + 72, bulbX + 4, y + 76, color);
        }
    }

    private void drawPaytable(class_332 graphics, int x, int y) {
        graphics.method_25294(x + 7, y + 8, x + 125, y + 30, PANEL_LIGHT);
        graphics.method_25294(x + 7, y + 28, x + 125, y + 31, GOLD);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.info"),
                x + 66, y + 15, TEXT);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.three_rule"),
                x + 66, y + 35, MUTED);

        int rowY = y + 48;
        int row = 0;
        for (SlotMachineMenu.Symbol symbol : SlotMachineMenu.SYMBOLS) {
            // row++ tests the pre-increment value, so rows 0, 2, 4 and so on get the shaded band.
            if ((row++ & 1) == 0) {
                graphics.method_25294(x + 8, rowY - 6, x + 124, rowY + 12, 0x404F8A55);
            }
            class_1799 stack = new class_1799(symbol.item());
            graphics.method_51427(stack, x + 12, rowY - 4);
            graphics.method_51433(field_22793, symbol.label(), x + 32, rowY, symbol.color(), false);
            String multiplier = "x" + symbol.multiplier();
            // Subtracting method_1727 of the text lines multipliers of any length up on their
            // right at x + 119.
            graphics.method_51433(field_22793, multiplier, x + 119 - field_22793.method_1727(multiplier), rowY, GOLD, false);
            rowY += 19;
        }
        graphics.method_25294(x + 9, y + 175, x + 123, y + 176, BORDER);
        graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.pair_rule"),
                x + 66, y + 180, COPPER);
    }

    private void drawResult(class_332 graphics, int centerX, int y) {
        // During the countdown only the spinning label shows, so the outcome cannot be read early.
        if (animationTicks > 0) {
            graphics.method_27534(field_22793, class_2561.method_43471("gui.ore_casino.spinning"),
                    centerX, y, GOLD);
            return;
        }
        class_2561 result = switch (field_2797.result()) {
            case 1 -> class_2561.method_43471("gui.ore_casino.loss");
            case 2 -> class_2561.method_43469("gui.ore_casino.pair", field_2797.payout());
            case 3 -> class_2561.method_43469("gui.ore_casino.win", field_2797.payout());
            case 4 -> class_2561.method_43471("gui.ore_casino.need_items");
            // Code 0 and any unknown code fall back to the server_random text.
            default -> class_2561.method_43471("gui.ore_casino.server_random");
        };
        int color = switch (field_2797.result()) {
            case 2 -> 0xFF7FE6A2;
            case 3 -> GOLD;
            case 4 -> 0xFFFF7777;
            default -> MUTED;
        };
        graphics.method_27534(field_22793, result, centerX, y, color);
    }

    /**
     * Must stay in step with the stop sounds at 19, 10 and 2 in method_37432; any reel index above
     * 1 uses 2.
     */
    private static int reelStopThreshold(int reel) {
        return switch (reel) {
            case 0 -> 19;
            case 1 -> 10;
            default -> 2;
        };
    }

    /**
     * Nested rectangles inset by 1, 3 and 4 pixels give the edge, border and body, then one-pixel
     * strips run along the inside top and bottom.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * Empty and with no super call, so super's method_2388 does not run.
     */
    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
    }
}
