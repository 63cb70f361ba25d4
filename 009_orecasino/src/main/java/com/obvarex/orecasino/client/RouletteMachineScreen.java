/*
 * Client screen for a roulette table. It draws a wheel and a payout list, sends button ids to the
 * server with field_22787.field_1761.method_2900, and animates a spin only once
 * field_2797.spinSequence() changes. Each tick, method_37432 compares the sequence and result with
 * the last values seen. A new sequence starts a cubic-eased ball run that lands on
 * field_2797.winningSegment(). The shown balance and result are held back until the ball stops,
 * and every control is disabled while a spin runs or a reply is awaited.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.RouletteMachineMenu;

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

/** Roulette table screen; the ball animation lands on the segment chosen by the server. */
public final class RouletteMachineScreen extends class_465<RouletteMachineMenu> {
    /**
     * Length of one spin animation in client ticks; spinTicks counts down from this value to zero.
     */
    private static final int SPIN_DURATION = 128;
    private static final double TAU = Math.PI * 2.0;
    private static final int PANEL = 0xF0342319, PANEL_LIGHT = 0xFF654329, BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A, COPPER = 0xFFE8844A, TEXT = 0xFFFFF5DE, MUTED = 0xFFD8C6A6;
    private static final int FELT = 0xFF24543E, WHEEL_RED = 0xFFB3262E, WHEEL_BLACK = 0xFF151515;
    private static final int WHEEL_GREEN = 0xFF187B46, WHEEL_WOOD = 0xFF704225;
    private static final int WHEEL_RADIUS = 50;
    /**
     * Built once in the static initializer from WHEEL_RADIUS and the segment table, so the 101x101
     * wheel image is never rebuilt per frame.
     */
    private static final int[][] WHEEL_PIXELS = createWheelPixels();
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    /**
     * visibleBalance starts at -1 to mean "not read yet"; method_37432 fills it on the first tick,
     * and the render clamps it to 0 so the sentinel is never shown.
     */
    private int lastSpinSequence, lastResult = 0, spinTicks, screenTicks, visibleBalance = -1;
    private int celebrationTicks;
    /**
     * Set when a spin is requested and the shown balance covers the bet. While true,
     * visibleBalance stays frozen and input is ignored.
     */
    private boolean awaitingResult;
    /**
     * Angles are in radians, with -π/2 pointing straight up because screen y grows downward;
     * ballAngle is the resting position between spins.
     */
    private double ballAngle = -Math.PI / 2.0, ballStartAngle = -Math.PI / 2.0, ballTargetAngle = -Math.PI / 2.0;
    /**
     * Pocket under the ball at the last tick-sound check; a sound plays only when this index
     * changes.
     */
    private int lastTickingPocket = -1;

    /**
     * 380x238 matches the two panels drawn in method_2389 (232 wide, plus a 142-wide panel
     * starting at offset 238).
     */
    public RouletteMachineScreen(RouletteMachineMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        field_2792 = 380;
        field_2779 = 238;
        field_25270 = 1000;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Clearing first keeps the list from collecting duplicate buttons if this runs again.
        controls.clear();
        int x = field_2776, y = field_2800;
        control(new CasinoButton(x + 12, y + 149, 20, 18, class_2561.method_43470("<"),
                () -> sendButton(RouletteMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(x + 200, y + 149, 20, 18, class_2561.method_43470(">"),
                () -> sendButton(RouletteMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, class_2561.method_43470("-"),
                () -> sendButton(RouletteMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(x + 200, y + 176, 20, 18, class_2561.method_43470("+"),
                () -> sendButton(RouletteMachineMenu.BUTTON_INCREASE_BET, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, class_2561.method_43470("<"),
                () -> sendButton(RouletteMachineMenu.BUTTON_PREVIOUS_OPTION, false)));
        control(new CasinoButton(x + 200, y + 197, 20, 18, class_2561.method_43470(">"),
                () -> sendButton(RouletteMachineMenu.BUTTON_NEXT_OPTION, false)));
        spinButton = control(new CasinoButton(x + 69, y + 218, 94, 18,
                class_2561.method_43471("gui.ore_casino.roulette.spin"),
                () -> sendButton(RouletteMachineMenu.BUTTON_SPIN, true)));
        // Starts the shown balance from the current value so nothing is hidden before the first
        // spin.
        visibleBalance = field_2797.balance();
        playSound(class_3417.field_48793, 0.45F, 1.05F);
    }

    /**
     * Keeps each button in controls so method_37432 can enable or disable them all, and returns
     * the result of method_37063 so the spin button can be kept.
     */
    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        return method_37063(button);
    }

    /**
     * Sends are dropped while a spin animates or a reply is pending, so bets and options cannot
     * change mid-spin. Only the spin button passes reservesBalance.
     */
    private void sendButton(int id, boolean reservesBalance) {
        if (field_22787 == null || field_22787.field_1761 == null || spinTicks > 0 || awaitingResult) {
            return;
        }
        // Freezes the shown balance only when the bet appears affordable. Otherwise awaitingResult
        // stays false and the balance keeps tracking field_2797 directly.
        if (reservesBalance && field_2797.balance() >= field_2797.wagerAmount()) {
            visibleBalance = field_2797.balance();
            awaitingResult = true;
            playSound(class_3417.field_14962, 0.8F, 0.82F);
        }
        field_22787.field_1761.method_2900(field_2797.field_7763, id);
    }

    /**
     * Hit-tests the payout rows on the right panel. The x range 244..374 and the rows at 50 +
     * 52·i, 44 high, match the rectangles drawDoptions draws at x + 238 + 6 to + 136. For example,
     * a click 120 px below the top lands in row 1 (102..146).
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double x = event.comp_4798(), y = event.comp_4799();
        if (spinTicks <= 0 && !awaitingResult && x >= field_2776 + 244 && x < field_2776 + 374) {
            for (int i = 0; i < RouletteMachineMenu.OPTIONS.length; i++) {
                int rowY = field_2800 + 50 + i * 52;
                if (y >= rowY && y < rowY + 44) {
                    if (field_22787 != null && field_22787.field_1761 != null) {
                        field_22787.field_1761.method_2900(field_2797.field_7763, RouletteMachineMenu.BUTTON_SELECT_OPTION_BASE + i);
                        playSound(class_3417.field_15015.comp_349(), 0.5F, 1.1F);
                    }
                    // The click is consumed even when no connection is available, so the press
                    // does not fall through to super.
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    /**
     * Per-tick state machine. A changed spin sequence starts the animation; otherwise a running
     * spin is advanced; otherwise result changes and the balance are synced.
     */
    @Override
    protected void method_37432() {
        super.method_37432();
        screenTicks++;
        if (celebrationTicks > 0) celebrationTicks--;
        if (visibleBalance < 0) visibleBalance = field_2797.balance();
        int sequence = field_2797.spinSequence();
        // The sequence is compared, not the result, so two spins in a row with the same outcome
        // still start a new animation.
        if (sequence != lastSpinSequence) {
            lastSpinSequence = sequence;
            beginSpin();
        } else if (spinTicks > 0) {
            // The pocket is sampled at partialTick 0, so the tick sound follows whole ticks; a
            // fast ball that crosses several pockets in one tick plays a single sound.
            int pocket = ballPocket(0.0F);
            if (pocket != lastTickingPocket) {
                // Progress runs from 0 to just under 1, so the tick pitch falls from 1.22 toward
                // 0.88 as the ball slows.
                double progress = (SPIN_DURATION - spinTicks) / (double) SPIN_DURATION;
                playSound(class_3417.field_15204.comp_349(), 0.18F, (float) (1.22 - progress * 0.34));
                lastTickingPocket = pocket;
            }
            spinTicks--;
            if (spinTicks == 0) {
                // Snaps to the exact target, reduced into [0, τ), so the next spin starts from a
                // small angle and the remembered pocket equals the winning one.
                ballAngle = normalize(ballTargetAngle);
                lastTickingPocket = field_2797.winningSegment();
                visibleBalance = field_2797.balance();
                awaitingResult = false;
                playResultSound(field_2797.result());
                // The confetti runs for 60 ticks only on a win; any other result clears it right
                // away.
                celebrationTicks = field_2797.result() == RouletteMachineMenu.RESULT_WIN ? 60 : 0;
                // Recording the result here keeps the result-change branch below from handling the
                // same value again.
                lastResult = field_2797.result();
            }
        } else if (field_2797.result() != lastResult) {
            // This result arrives without a new spin sequence, so awaitingResult has to be cleared
            // here or the controls would stay locked.
            if (field_2797.result() == RouletteMachineMenu.RESULT_INSUFFICIENT) {
                playSound(class_3417.field_48792, 0.65F, 1.0F);
                awaitingResult = false;
            }
            visibleBalance = field_2797.balance();
            lastResult = field_2797.result();
        } else if (!awaitingResult) {
            visibleBalance = field_2797.balance();
        }
        // spinButton is also in controls; both loops apply the same flag.
        boolean active = spinTicks <= 0 && !awaitingResult;
        for (CasinoButton control : controls) {
            control.field_22763 = active;
        }
        if (spinButton != null) {
            spinButton.field_22763 = active;
        }
    }

    /**
     * Plans the spin so the ball ends on the centre of the winning pocket after decreasing by
     * eight full turns plus the remaining gap.
     */
    private void beginSpin() {
        awaitingResult = false;
        spinTicks = SPIN_DURATION;
        double step = TAU / RouletteMachineMenu.SEGMENTS.length;
        // Example with 8 segments: step = π/4, and winning segment 2 gives a target of -π/2 +
        // 2.5·π/4 = π/8.
        double targetBall = -Math.PI / 2.0 + (field_2797.winningSegment() + 0.5) * step;
        ballStartAngle = ballAngle;
        // The gap going backward, in [0, τ). From a start of -π/2 and a target of π/8,
        // normalize(-5π/8) = 11π/8.
        double backwardDistance = normalize(ballStartAngle - targetBall);
        // Continuing the example: the end is -π/2 - 16π - 11π/8, which is the same angle as π/8,
        // the target pocket centre.
        ballTargetAngle = ballStartAngle - TAU * 8.0 - backwardDistance;
        // Seeds the pocket tracker with the start pocket so the first tick does not play a sound
        // for a pocket the ball has not left.
        lastTickingPocket = ballPocket(0.0F);
    }

    /**
     * The literal codes match drawResult: 2 plays the win sound, 1 the loss sound, and any other
     * value plays nothing.
     */
    private void playResultSound(int result) {
        if (result == 2) {
            playSound(class_3417.field_14709, 0.95F, 1.08F);
        } else if (result == 1) {
            playSound(class_3417.field_14701, 0.52F, 0.9F);
        }
    }

    private void playSound(class_3414 sound, float volume, float pitch) {
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_5783(sound, volume, pitch);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // method_2380 runs after the inherited render, so whatever it draws sits on top of the
        // screen.
        method_2380(graphics, mouseX, mouseY);
    }

    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        // All positions are offsets from field_2776/field_2800, so the layout moves as one block.
        int x = field_2776, y = field_2800;
        panel(graphics, x, y, 232, field_2779);
        panel(graphics, x + 238, y, 142, field_2779);
        header(graphics, x + 8, y + 8, 216, field_22785);
        drawBulbs(graphics, x + 15, y + 34, 202);
        graphics.method_25294(x + 53, y + 34, x + 179, y + 128, 0xFF1C120D);
        graphics.method_25294(x + 56, y + 37, x + 176, y + 125, FELT);
        drawWheel(graphics, x + 116, y + 81, partialTick);
        drawResult(graphics, x + 116, y + 133);
        graphics.method_25294(x + 34, y + 147, x + 198, y + 216, 0xB01F1711);
        graphics.method_25294(x + 35, y + 148, x + 197, y + 149, BORDER);
        class_1799 wager = new class_1799(field_2797.wagerItem());
        graphics.method_51427(wager, x + 41, y + 150);
        graphics.method_27534(field_22793, field_2797.wagerItem().method_63680(), x + 116, y + 153, TEXT);
        // Clamping to 0 hides the -1 "not read yet" value.
        graphics.method_27534(field_22793,
                class_2561.method_43469("gui.ore_casino.balance", Math.max(0, visibleBalance)),
                x + 116, y + 165, MUTED);
        graphics.method_27534(field_22793,
                class_2561.method_43469("gui.ore_casino.bet", field_2797.wagerAmount()),
                x + 116, y + 181, GOLD);
        RouletteMachineMenu.Option selected = RouletteMachineMenu.OPTIONS[field_2797.selectedOption()];
        // Option 1 is drawn in TEXT instead of its own color, the same rule drawOptions uses for
        // its labels.
        int selectedTextColor = field_2797.selectedOption() == 1 ? TEXT : selected.color();
        graphics.method_27534(field_22793,
                class_2561.method_43469("gui.ore_casino.roulette.bet_on", selected.name()),
                x + 116, y + 202, selectedTextColor);
        drawOptions(graphics, x + 238, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    private void drawWheel(class_332 graphics, int centerX, int centerY, float partialTick) {
        // Layered from back to front: an offset shadow, the cached wheel image, a hub of shrinking
        // circles with eight pegs, then the ball, so later fills cover earlier ones.
        fillCircle(graphics, centerX + 2, centerY + 3, WHEEL_RADIUS + 1, 0x70000000);
        drawWheelPixels(graphics, centerX, centerY);
        fillCircle(graphics, centerX, centerY, 19, 0xFF24140D);
        fillCircle(graphics, centerX, centerY, 16, WHEEL_WOOD);
        fillCircle(graphics, centerX, centerY, 12, 0xFF3B2015);
        // Eight pegs at 45° spacing on a 13 px ring; each is a 3x3 square centred on its rounded
        // point.
        for (int peg = 0; peg < 8; peg++) {
            double angle = peg * TAU / 8.0;
            int pegX = centerX + (int) Math.round(Math.cos(angle) * 13.0);
            int pegY = centerY + (int) Math.round(Math.sin(angle) * 13.0);
            graphics.method_25294(pegX - 1, pegY - 1, pegX + 2, pegY + 2, 0xFFD99A3C);
        }
        fillCircle(graphics, centerX, centerY, 8, 0xFF8A4A25);
        fillCircle(graphics, centerX, centerY, 5, GOLD);
        fillCircle(graphics, centerX, centerY, 2, 0xFFFFEDB2);
        graphics.method_25294(centerX - 1, centerY - 13, centerX + 2, centerY - 4, 0xFFC98030);
        // Angle and radius come from the eased animation, so the ball moves smoothly between ticks
        // using partialTick.
        double ballPosition = displayedBallAngle(partialTick);
        double ballRadius = displayedBallRadius(partialTick);
        int ballX = centerX + (int) Math.round(Math.cos(ballPosition) * ballRadius);
        int ballY = centerY + (int) Math.round(Math.sin(ballPosition) * ballRadius);
        fillCircle(graphics, ballX + 1, ballY + 2, 4, 0x90000000);
        fillCircle(graphics, ballX, ballY, 4, 0xFF5E554A);
        fillCircle(graphics, ballX, ballY, 3, 0xFFF5EBD0);
        graphics.method_25294(ballX - 1, ballY - 2, ballX + 1, ballY, 0xFFFFFFFF);
    }

    /**
     * Fills a disc one pixel row at a time.
     */
    private static void fillCircle(class_332 graphics, int centerX, int centerY, int radius, int color) {
        for (int offsetY = -radius; offsetY <= radius; offsetY++) {
            // Half-width of each row from the circle equation. For radius 4 and row offset 2:
            // sqrt(16 - 4) ≈ 3.46, which floors to 3, so the row spans 7 px.
            int halfWidth = (int) Math.floor(Math.sqrt(radius * radius - offsetY * offsetY));
            graphics.method_25294(centerX - halfWidth, centerY + offsetY,
                    centerX + halfWidth + 1, centerY + offsetY + 1, color);
        }
    }

    /** Precomputed once, then drawn efficiently as horizontal runs of identical pixels. */
    private static int[][] createWheelPixels() {
        // Each cell holds an ARGB color, or 0 for outside the disc; 0 is what drawWheelPixels
        // treats as transparent.
        int size = WHEEL_RADIUS * 2 + 1;
        int[][] pixels = new int[size][size];
        double step = TAU / RouletteMachineMenu.SEGMENTS.length;
        for (int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; y++) {
            for (int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; x++) {
                double distance = Math.sqrt(x * x + y * y);
                int color = 0;
                if (distance <= WHEEL_RADIUS) {
                    // Rings from the outside in: a dark rim at 48–50, gold at 45–48, wood at
                    // 42–45, coloured pockets at 24–42, a divider ring at 21–24, and a dark
                    // centre.
                    if (distance >= 48.0) {
                        color = 0xFF160D08;
                    } else if (distance >= 45.0) {
                        color = GOLD;
                    } else if (distance >= 42.0) {
                        color = WHEEL_WOOD;
                    } else if (distance >= 24.0) {
                        // Shifts atan2 by π/2 so angle 0 is straight up, matching ballPocket.
                        // Pocket 0 then starts at the top and the pockets run clockwise on screen.
                        double angle = Math.atan2(y, x) + Math.PI / 2.0;
                        if (angle < 0.0) angle += TAU;
                        double segmentPosition = angle / step;
                        int segment = Math.floorMod((int) Math.floor(segmentPosition),
                                RouletteMachineMenu.SEGMENTS.length);
                        double fraction = segmentPosition - Math.floor(segmentPosition);
                        // The outer 4.5% at each side of a pocket is drawn in divider color,
                        // giving thin spokes between pockets.
                        if (fraction < 0.045 || fraction > 0.955) {
                            color = 0xFFD6A13E;
                        } else {
                            // In the segment table, 0 draws red, 1 draws black, and any other
                            // value draws green.
                            color = switch (RouletteMachineMenu.SEGMENTS[segment]) {
                                case 0 -> WHEEL_RED;
                                case 1 -> WHEEL_BLACK;
                                default -> WHEEL_GREEN;
                            };
                        }
                    } else if (distance >= 21.0) {
                        color = 0xFFD6A13E;
                    } else {
                        color = 0xFF24140D;
                    }
                }
                pixels[y + WHEEL_RADIUS][x + WHEEL_RADIUS] = color;
            }
        }
        return pixels;
    }

    /**
     * Draws each row as runs of equal color, one rectangle per run, instead of one per pixel.
     */
    private static void drawWheelPixels(class_332 graphics, int centerX, int centerY) {
        for (int row = 0; row < WHEEL_PIXELS.length; row++) {
            int runColor = 0;
            int runStart = 0;
            // The loop runs one step past the last column and reads a 0 there, which flushes the
            // final run. For example, row [0,R,R,B,0] draws R over columns 1–2 and B over column
            // 3.
            for (int column = 0; column <= WHEEL_PIXELS[row].length; column++) {
                int color = column < WHEEL_PIXELS[row].length ? WHEEL_PIXELS[row][column] : 0;
                // Runs of 0 are skipped, so only pixels inside the disc are drawn.
                if (color == runColor) continue;
                if (runColor != 0) {
                    graphics.method_25294(centerX - WHEEL_RADIUS + runStart, centerY - WHEEL_RADIUS + row,
                            centerX - WHEEL_RADIUS + column, centerY - WHEEL_RADIUS + row + 1, runColor);
                }
                runStart = column;
                runColor = color;
            }
        }
    }

    /**
     * Cubic ease-out from ballStartAngle to ballTargetAngle. At progress 0.5, eased = 1 - 0.5³ =
     * 0.875, so most of the turns happen early and the ball creeps into its pocket.
     */
    private double displayedBallAngle(float partialTick) {
        if (spinTicks <= 0) return ballAngle;
        double progress = Math.max(0.0, Math.min(1.0,
                (SPIN_DURATION - spinTicks + partialTick) / (float) SPIN_DURATION));
        double eased = 1.0 - Math.pow(1.0 - progress, 3.0);
        return ballStartAngle + (ballTargetAngle - ballStartAngle) * eased;
    }

    /** Ball trajectory: orbit on the outer track, then drop into the pocket chosen by the server. */
    private double displayedBallRadius(float partialTick) {
        // 36 px is the resting radius, equal to the end of the drop (46 - 10), so the ball does
        // not jump when the spin ends.
        if (spinTicks <= 0) return 36.0;
        double progress = Math.max(0.0, Math.min(1.0,
                (SPIN_DURATION - spinTicks + partialTick) / (float) SPIN_DURATION));
        // The ball stays on the outer track for the first 52% of the spin, then drops over the
        // remaining 48%.
        double drop = Math.max(0.0, Math.min(1.0, (progress - 0.52) / 0.48));
        // Smoothstep eases the drop in and out. At progress 0.76, the raw value 0.5 stays 0.5,
        // giving a radius near 41.
        drop = drop * drop * (3.0 - 2.0 * drop);
        // Ten wobble cycles of ±0.55 px over the spin, fading to nothing as the drop finishes.
        double trackWobble = Math.sin(progress * TAU * 10.0) * 0.55 * (1.0 - drop);
        return 46.0 - drop * 10.0 + trackWobble;
    }

    private int ballPocket(float partialTick) {
        // Uses the same +π/2 shift as createWheelPixels, so the index matches the pocket drawn
        // under the ball.
        double angle = normalize(displayedBallAngle(partialTick) + Math.PI / 2.0);
        double step = TAU / RouletteMachineMenu.SEGMENTS.length;
        return Math.floorMod((int) Math.floor(angle / step), RouletteMachineMenu.SEGMENTS.length);
    }

    private void drawOptions(class_332 graphics, int x, int y, int mouseX, int mouseY) {
        header(graphics, x + 7, y + 8, 128, class_2561.method_43471("gui.ore_casino.roulette.payouts"));
        graphics.method_27534(field_22793,
                class_2561.method_43471("gui.ore_casino.roulette.choose"), x + 71, y + 35, MUTED);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            RouletteMachineMenu.Option entry = RouletteMachineMenu.OPTIONS[option];
            // The row geometry here must stay in step with the click hit-test in method_25402.
            int rowY = y + 50 + option * 52;
            boolean selected = option == field_2797.selectedOption();
            boolean hovered = mouseX >= x + 6 && mouseX < x + 136
                    && mouseY >= rowY && mouseY < rowY + 44;
            graphics.method_25294(x + 6, rowY, x + 136, rowY + 44,
                    selected ? 0xFF5A5630 : hovered ? 0xFF4C3825 : 0xFF2B2018);
            graphics.method_25294(x + 6, rowY, x + 10, rowY + 44, entry.color());
            graphics.method_51427(new class_1799(entry.item()), x + 15, rowY + 14);
            int labelColor = option == 1 ? TEXT : entry.color();
            graphics.method_51439(field_22793, entry.name(), x + 37, rowY + 9, labelColor, false);
            // The multiplier is right-aligned 7 px from the row edge by subtracting its measured
            // text width.
            String multiplier = "x" + entry.multiplier();
            graphics.method_51433(field_22793, multiplier,
                    x + 129 - field_22793.method_1727(multiplier), rowY + 27, GOLD, false);
            if (selected) {
                graphics.method_51439(field_22793, class_2561.method_43470("✓"), x + 119, rowY + 8, GOLD, false);
            }
        }
        graphics.method_27534(field_22793,
                class_2561.method_43471("gui.ore_casino.roulette.fair"), x + 71, y + 218, COPPER);
    }

    private void drawResult(class_332 graphics, int centerX, int y) {
        class_2561 result;
        int color;
        // While a spin animates or a reply is pending, a spinning label replaces the result so the
        // outcome is not revealed early.
        if (spinTicks > 0 || awaitingResult) {
            result = class_2561.method_43471("gui.ore_casino.roulette.spinning");
            color = GOLD;
        } else {
            // Code 2 shows the payout, 1 names the winning option, and 3 shows the
            // not-enough-items text.
            result = switch (field_2797.result()) {
                case 2 -> class_2561.method_43469(
                        "gui.ore_casino.roulette.win", field_2797.payout());
                case 1 -> class_2561.method_43469(
                        "gui.ore_casino.roulette.loss",
                        RouletteMachineMenu.OPTIONS[field_2797.winningOption()].name());
                case 3 -> class_2561.method_43471(
                        "gui.ore_casino.need_items");
                default -> class_2561.method_43471("gui.ore_casino.roulette.ready");
            };
            color = switch (field_2797.result()) {
                case 2 -> GOLD;
                case 1 -> MUTED;
                case 3 -> 0xFFFF7777;
                default -> MUTED;
            };
        }
        graphics.method_27534(field_22793, result, centerX, y, color);
    }

    private void drawBulbs(class_332 graphics, int x, int y, int width) {
        // Example: a width of 202 gives 202 / 11 = 18, so 19 bulbs 11 px apart.
        for (int index = 0; index <= width / 11; index++) {
            // Every third bulb is dim, and the pattern steps along one bulb every 3 screen ticks,
            // so the lights seem to chase.
            int color = Math.floorMod(index + screenTicks / 3, 3) == 0 ? 0xFF7A5730 : GOLD;
            int bulbX = x + index * 11;
            graphics.method_25294(bulbX, y, bulbX + 4, y + 4, color);
        }
    }

    private void drawConfetti(class_332 graphics, int x, int y) {
        if (celebrationTicks <= 0) return;
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 26; index++) {
            // The 26 pieces drift right 2 px per tick and wrap within 216 px; a step of 47 spreads
            // their starting columns.
            int px = x + 8 + Math.floorMod(index * 47 + screenTicks * 2, 216);
            // The pieces fall 3 px per tick as celebrationTicks counts down from 60, wrapping
            // within 195 px; a step of 19 staggers their heights.
            int py = y + 30 + Math.floorMod((60 - celebrationTicks) * 3 + index * 19, 195);
            graphics.method_25294(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    /**
     * This empty override replaces the inherited implementation, so this pass draws nothing.
     */
    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {}

    /**
     * A 22 px bar with a highlight line and a copper base line, with the label centred on it.
     */
    private void header(class_332 graphics, int x, int y, int width, class_2561 label) {
        graphics.method_25294(x, y, x + width, y + 22, PANEL_LIGHT);
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + 3, 0xFFB77A43);
        graphics.method_25294(x, y + 20, x + width, y + 23, COPPER);
        graphics.method_27534(field_22793, label, x + width / 2, y + 7, TEXT);
    }

    /**
     * Nested rectangles, each inset further: an outer shadow, a 2 px border, the fill, and
     * one-pixel light and dark lines along the top and bottom.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    private static double normalize(double angle) {
        // Java's % keeps the sign of the dividend, so negative results are shifted up by τ. For
        // example, -1 becomes τ - 1, and every result lies in [0, τ).
        double value = angle % TAU;
        return value < 0.0 ? value + TAU : value;
    }
}
