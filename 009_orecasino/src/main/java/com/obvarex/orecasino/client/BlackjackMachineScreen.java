/*
 * Draws a two-panel blackjack table from the state held in the menu field_2797, and replays each
 * round as a tick-driven card animation that lags behind that state. A change in roundSequence
 * resets the presentation. Cards then fly one at a time from a deck point to their hand slots,
 * each move lasting CARD_MOVE_TICKS and followed by CARD_PAUSE_TICKS. The counters
 * presentedPlayerCards and presentedDealerCards, plus dealerCardBack, record what has visibly
 * landed. Drawing, totals, the result line and button states all read these instead of the menu's
 * raw counts, while buttons forward their ids through sendButton.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;

public final class BlackjackMachineScreen extends class_465<BlackjackMachineMenu> {
    /**
     * Colours are ARGB ints; PANEL's 0xF0 alpha makes the panel fill slightly translucent, while
     * the others are opaque.
     */
    private static final int PANEL = 0xF02A1912;
    private static final int PANEL_LIGHT = 0xFF68432C;
    private static final int BORDER = 0xFFB47B3D;
    private static final int GOLD = 0xFFFFD45A;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD6C3A5;
    private static final int FELT = 0xFF18543B;
    private static final int FELT_DARK = 0xFF0E3527;
    private static final int CARD = 0xFFF4ECD8;
    private static final int CARD_EDGE = 0xFFCABF9F;
    /**
     * A card flight lasts 10 ticks and each landing is followed by a 3-tick pause, so counting the
     * tick that starts it, every card takes 14 ticks end to end.
     */
    private static final int CARD_MOVE_TICKS = 10;
    private static final int CARD_PAUSE_TICKS = 3;

    /**
     * Every button built in method_25426 is added here through control.
     */
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton previousCurrency;
    private CasinoButton nextCurrency;
    private CasinoButton decreaseBet;
    private CasinoButton increaseBet;
    private CasinoButton dealButton;
    private CasinoButton hitButton;
    private CasinoButton standButton;
    private CasinoButton doubleButton;

    /**
     * Starts at 0, so the first tick starts a new round whenever the menu reports a nonzero
     * roundSequence.
     */
    private int lastRoundSequence;
    /**
     * Result shown on screen; it follows the menu's result only once the cards have landed, except
     * for RESULT_INSUFFICIENT.
     */
    private int presentedResult = 0;
    private int presentedPlayerCards;
    private int presentedDealerCards;
    /**
     * Stages 0 to 3 are the four opening cards, and 4 means no opening deal is pending; it keeps
     * that value until beginRoundPresentation sets it to 0.
     */
    private int initialDealStage = 4;
    private int cardMoveTicks;
    private int cardPauseTicks;
    /**
     * Face value of the card in flight, or -1 when nothing moves or when the face-down card is
     * moving; drawCard draws nothing for negative values.
     */
    private int movingCard = -1;
    /**
     * Hand slot the flying card is headed for; finishCardMove raises the matching presented
     * counter to at least this value plus one.
     */
    private int movingCardIndex;
    private boolean movingToDealer;
    private boolean movingCardBack;
    /**
     * Set for the flip of the dealer's hidden card, whose landing clears dealerCardBack.
     */
    private boolean movingReveal;
    /**
     * True while the dealer's second slot shows a card back instead of dealerCard(1).
     */
    private boolean dealerCardBack;
    /**
     * Counts ticks since the screen opened; drawCardBack uses it to shift its dot pattern every 8
     * ticks.
     */
    private int screenTicks;

    /**
     * The width of 382 covers the 264-wide table panel, a 6-pixel gap and the 112-wide rules panel
     * drawn in method_2389; 236 is the height those panels read back through field_2779.
     */
    public BlackjackMachineScreen(BlackjackMachineMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        this.field_2792 = 382;
        this.field_2779 = 236;
        this.field_25270 = 1000;
    }

    /**
     * Builds the buttons relative to field_2776 and field_2800, the same origin the background
     * drawing uses. controls is cleared first so that running this again does not keep earlier
     * buttons in the list.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        this.controls.clear();
        int x = this.field_2776;
        int y = this.field_2800;
        this.previousCurrency = control(new CasinoButton(x + 14, y + 168, 20, 18, class_2561.method_43470("<"), () -> sendButton(BlackjackMachineMenu.BUTTON_PREVIOUS_CURRENCY)));
        this.nextCurrency = control(new CasinoButton(x + 230, y + 168, 20, 18, class_2561.method_43470(">"), () -> sendButton(BlackjackMachineMenu.BUTTON_NEXT_CURRENCY)));
        this.decreaseBet = control(new CasinoButton(x + 14, y + 189, 20, 18, class_2561.method_43470("-"), () -> sendButton(BlackjackMachineMenu.BUTTON_DECREASE_BET)));
        this.increaseBet = control(new CasinoButton(x + 230, y + 189, 20, 18, class_2561.method_43470("+"), () -> sendButton(BlackjackMachineMenu.BUTTON_INCREASE_BET)));
        // Deal sits on the same row as Hit, Stand and Double. updateControls shows Deal only
        // outside STATE_PLAYER_TURN and the other three only inside it, so they never overlap.
        this.dealButton = control(new CasinoButton(x + 77, y + 211, 110, 18, class_2561.method_43471("gui.ore_casino.blackjack.deal"), () -> sendButton(BlackjackMachineMenu.BUTTON_DEAL)));
        this.hitButton = control(new CasinoButton(x + 14, y + 211, 68, 18, class_2561.method_43471("gui.ore_casino.blackjack.hit"), () -> sendButton(BlackjackMachineMenu.BUTTON_HIT)));
        this.standButton = control(new CasinoButton(x + 90, y + 211, 76, 18, class_2561.method_43471("gui.ore_casino.blackjack.stand"), () -> sendButton(BlackjackMachineMenu.BUTTON_STAND)));
        this.doubleButton = control(new CasinoButton(x + 174, y + 211, 76, 18, class_2561.method_43471("gui.ore_casino.blackjack.double"), () -> sendButton(BlackjackMachineMenu.BUTTON_DOUBLE)));
        playSound(class_3417.field_48793, 0.4F, 1.1F);
        // Must run after every button field is assigned, because updateControls writes to each of
        // them.
        updateControls();
    }

    /**
     * Keeps the button in controls and registers it through method_37063, returning that call's
     * result so the caller can store it.
     */
    private CasinoButton control(CasinoButton button) {
        this.controls.add(button);
        return this.method_37063(button);
    }

    /**
     * Sends the button id together with the menu's field_7763 through field_1761.method_2900. When
     * field_22787 or field_1761 is null, nothing is sent and no sound plays.
     */
    private void sendButton(int id) {
        if (this.field_22787 == null || this.field_22787.field_1761 == null) {
            return;
        }
        this.field_22787.field_1761.method_2900(this.field_2797.field_7763, id);
        // Deal, Stand and Double get an immediate sound here; Hit gets none, and its card sounds
        // only when the animation lands it.
        if (id == BlackjackMachineMenu.BUTTON_DEAL) {
            playSound(class_3417.field_34376, 0.55F, 0.82F);
        } else if (id == BlackjackMachineMenu.BUTTON_STAND || id == BlackjackMachineMenu.BUTTON_DOUBLE) {
            playSound(class_3417.field_14962, 0.55F, 0.95F);
        }
    }

    /**
     * Order matters each tick: a new round resets the animation first, then the animation
     * advances, the result is checked against the new busy state, and the controls are refreshed
     * last so they reflect both.
     */
    @Override
    protected void method_37432() {
        super.method_37432();
        this.screenTicks++;
        if (this.field_2797.roundSequence() != this.lastRoundSequence) {
            this.lastRoundSequence = this.field_2797.roundSequence();
            beginRoundPresentation();
        }
        tickCardPresentation();
        updatePresentedResult();
        updateControls();
    }

    /**
     * Clears everything shown from the previous round and starts the opening deal at stage 0
     * behind a CARD_PAUSE_TICKS pause. Because the same tick already spends one pause step, the
     * first card leaves on the third tick after the new round is seen.
     */
    private void beginRoundPresentation() {
        this.presentedResult = 0;
        this.presentedPlayerCards = 0;
        this.presentedDealerCards = 0;
        this.dealerCardBack = false;
        this.initialDealStage = 0;
        this.cardMoveTicks = 0;
        this.cardPauseTicks = CARD_PAUSE_TICKS;
        this.movingCard = -1;
    }

    /**
     * Runs one step per tick: a card in flight finishes first, then the pause runs out, and only
     * then may a new move begin, so at most one card moves at a time.
     */
    private void tickCardPresentation() {
        if (this.cardMoveTicks > 0) {
            this.cardMoveTicks--;
            // Returning after the landing makes the next move wait out the pause that
            // finishCardMove sets.
            if (this.cardMoveTicks == 0) {
                finishCardMove();
            }
            return;
        }
        if (this.cardPauseTicks > 0) {
            this.cardPauseTicks--;
            return;
        }
        // Opening deal: player, dealer, player, then the dealer's face-down card
        if (this.initialDealStage < 4) {
            // Stages 0 to 2 return without advancing while the menu does not yet hold the needed
            // card, so the deal waits for that data. Stage 3 always runs and flies a card back,
            // with card -1, to dealer slot 1.
            switch (this.initialDealStage) {
                case 0 -> {
                    if (this.field_2797.playerCardCount() <= 0) {
                        return;
                    }
                    startCardMove(false, false, false, 0, this.field_2797.playerCard(0));
                }
                case 1 -> {
                    if (this.field_2797.dealerCardCount() <= 0) {
                        return;
                    }
                    startCardMove(true, false, false, 0, this.field_2797.dealerCard(0));
                }
                case 2 -> {
                    if (this.field_2797.playerCardCount() <= 1) {
                        return;
                    }
                    startCardMove(false, false, false, 1, this.field_2797.playerCard(1));
                }
                case 3 -> startCardMove(true, true, false, 1, -1);
                default -> {
                }
            }
            // Advanced as soon as a move starts, so stage 3 sets it to 4 while the face-down card
            // is still in flight.
            this.initialDealStage++;
            return;
        }
        // After the opening deal presentedPlayerCards is 2. Each hit raises playerCardCount, and
        // the next free tick animates that one card.
        if (this.presentedPlayerCards < this.field_2797.playerCardCount()) {
            int index = this.presentedPlayerCards;
            startCardMove(false, false, false, index, this.field_2797.playerCard(index));
            return;
        }
        // After the opening deal, dealer cards are shown only in STATE_DEALER_TURN or
        // STATE_ROUND_OVER. The face-down card at slot 1 is flipped first, then any further cards
        // fly in from presentedDealerCards onward.
        if (this.field_2797.state() == BlackjackMachineMenu.STATE_DEALER_TURN || this.field_2797.state() == BlackjackMachineMenu.STATE_ROUND_OVER) {
            if (this.dealerCardBack && this.field_2797.dealerCardCount() > 1) {
                startCardMove(true, false, true, 1, this.field_2797.dealerCard(1));
                return;
            }
            if (this.presentedDealerCards < this.field_2797.dealerCardCount()) {
                int index = this.presentedDealerCards;
                startCardMove(true, false, false, index, this.field_2797.dealerCard(index));
            }
        }
    }

    /**
     * Arms a 10-tick flight: dealer picks the hand, cardBack flies a back instead of a face, and
     * reveal marks the flip of the hidden card.
     */
    private void startCardMove(boolean dealer, boolean cardBack, boolean reveal, int index, int card) {
        this.movingToDealer = dealer;
        this.movingCardBack = cardBack;
        this.movingReveal = reveal;
        this.movingCardIndex = index;
        this.movingCard = card;
        this.cardMoveTicks = CARD_MOVE_TICKS;
    }

    /**
     * Counters grow through Math.max, so they never shrink. Example: the flip lands at index 1
     * while presentedDealerCards is 1, giving 2 and clearing dealerCardBack. movingToDealer stays
     * set, so the landing sound reads it and is pitched 0.88 for the dealer and 1.02 for the
     * player.
     */
    private void finishCardMove() {
        if (this.movingCardBack) {
            this.dealerCardBack = true;
        } else if (this.movingToDealer) {
            if (this.movingReveal) {
                this.dealerCardBack = false;
            }
            this.presentedDealerCards = Math.max(this.presentedDealerCards, this.movingCardIndex + 1);
        } else {
            this.presentedPlayerCards = Math.max(this.presentedPlayerCards, this.movingCardIndex + 1);
        }
        this.movingCard = -1;
        this.movingCardBack = false;
        this.movingReveal = false;
        this.cardPauseTicks = CARD_PAUSE_TICKS;
        playSound(class_3417.field_14667, 0.58F, this.movingToDealer ? 0.88F : 1.02F);
    }

    /**
     * RESULT_NONE clears the shown result at once. Other results wait until presentationBusy is
     * false, and the sound plays only when the shown value changes, so each result sounds once.
     */
    private void updatePresentedResult() {
        int serverResult = this.field_2797.result();
        if (serverResult == BlackjackMachineMenu.RESULT_NONE) {
            this.presentedResult = 0;
            return;
        }
        // A rejected deal is shown at once; other results wait for the cards to land
        if (serverResult == BlackjackMachineMenu.RESULT_INSUFFICIENT || !presentationBusy()) {
            if (this.presentedResult != serverResult) {
                playResultSound(serverResult);
            }
            this.presentedResult = serverResult;
        }
    }

    /**
     * True while a card moves or pauses, during the opening deal, while player cards remain to
     * land and during the whole dealer turn. At round end it stays true until the hidden card is
     * flipped and every dealer card has landed.
     */
    private boolean presentationBusy() {
        if (this.cardMoveTicks > 0 || this.cardPauseTicks > 0 || this.initialDealStage < 4) {
            return true;
        }
        if (this.presentedPlayerCards < this.field_2797.playerCardCount()) {
            return true;
        }
        if (this.field_2797.state() == BlackjackMachineMenu.STATE_DEALER_TURN) {
            return true;
        }
        return this.field_2797.state() == BlackjackMachineMenu.STATE_ROUND_OVER
                && (this.dealerCardBack || this.presentedDealerCards < this.field_2797.dealerCardCount());
    }

    /**
     * The currency and bet buttons and Deal are usable only outside STATE_PLAYER_TURN and
     * STATE_DEALER_TURN, with no animation running. Hit and Stand stay visible for the whole
     * player turn but take clicks only when nothing is animating, since field_22763 gates clicks
     * in CasinoButton. Double's field_22763 follows canDoubleDown instead of the state.
     */
    private void updateControls() {
        boolean playing = this.field_2797.state() == BlackjackMachineMenu.STATE_PLAYER_TURN;
        boolean resolving = this.field_2797.state() == BlackjackMachineMenu.STATE_DEALER_TURN;
        boolean busy = presentationBusy();

        this.previousCurrency.field_22763 = !playing && !resolving && !busy;
        this.nextCurrency.field_22763 = !playing && !resolving && !busy;
        this.decreaseBet.field_22763 = !playing && !resolving && !busy;
        this.increaseBet.field_22763 = !playing && !resolving && !busy;
        this.dealButton.field_22764 = !playing && !resolving && !busy;

        this.hitButton.field_22764 = playing;
        this.standButton.field_22764 = playing;
        this.doubleButton.field_22764 = playing;
        this.hitButton.field_22763 = playing && !busy;
        this.standButton.field_22763 = playing && !busy;
        this.doubleButton.field_22763 = this.field_2797.canDoubleDown() && !busy;
    }

    /**
     * The default branch covers every other result, including RESULT_DEALER_WIN and RESULT_BUST.
     */
    private void playResultSound(int result) {
        switch (result) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> playSound(class_3417.field_14709, 0.9F, 1.18F);
            case BlackjackMachineMenu.RESULT_WIN -> playSound(class_3417.field_14627, 0.8F, 1.12F);
            case BlackjackMachineMenu.RESULT_PUSH -> playSound(class_3417.field_14793.comp_349(), 0.6F, 0.9F);
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> playSound(class_3417.field_48792, 0.65F, 1.0F);
            default -> playSound(class_3417.field_14701, 0.5F, 0.92F);
        }
    }

    /**
     * Sound is skipped when field_22787 or its field_1724 is null.
     */
    private void playSound(class_3414 sound, float volume, float pitch) {
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_5783(sound, volume, pitch);
        }
    }

    /**
     * Calls method_2380 after super, so what it draws lands on top of the screen.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        this.method_2380(graphics, mouseX, mouseY);
    }

    /**
     * Empty override; the title field_22785 is drawn in the header by method_2389 instead.
     */
    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
    }

    /**
     * Draws back to front: panels, header, felt, hands with their totals, the card in flight, the
     * result line, the wager box and then the rules panel.
     */
    @Override
    protected void method_2389(class_332 graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;

        panel(graphics, x, y, 264, this.field_2779);
        panel(graphics, x + 270, y, 112, this.field_2779);

        graphics.method_25294(x + 8, y + 8, x + 256, y + 31, PANEL_LIGHT);
        graphics.method_25294(x + 10, y + 10, x + 254, y + 11, 0xFFB07A48);
        graphics.method_25294(x + 8, y + 29, x + 256, y + 32, GOLD);
        graphics.method_51439(this.field_22793, this.field_22785, x + 16, y + 15, TEXT, false);
        graphics.method_51439(this.field_22793, class_2561.method_43470("21"), x + 236, y + 15, GOLD, false);

        graphics.method_25294(x + 9, y + 37, x + 255, y + 160, FELT_DARK);
        graphics.method_25294(x + 12, y + 40, x + 252, y + 157, FELT);
        drawTableArc(graphics, x, y);

        // visibleTotal counts only landed cards, so while the hidden card shows its back, the
        // dealer total covers the up card alone.
        graphics.method_51439(this.field_22793, class_2561.method_43469("gui.ore_casino.blackjack.dealer", visibleTotal(true)), x + 20, y + 43, MUTED, false);
        drawDealerHand(graphics, x + 20, y + 55);
        graphics.method_51439(this.field_22793, class_2561.method_43469("gui.ore_casino.blackjack.player", visibleTotal(false)), x + 20, y + 99, TEXT, false);
        drawPlayerHand(graphics, x + 20, y + 111);
        // Drawn after both hands, so the flying card passes over cards already on the table.
        drawMovingCard(graphics, x, y, partialTick);

        drawResult(graphics, x + 132, y + 148);

        graphics.method_25294(x + 38, y + 165, x + 226, y + 208, 0xB019120E);
        graphics.method_25294(x + 39, y + 166, x + 225, y + 167, BORDER);
        class_1799 wager = new class_1799(this.field_2797.wagerItem());
        graphics.method_51427(wager, x + 45, y + 169);
        graphics.method_27534(this.field_22793, this.field_2797.wagerItem().method_63680(), x + 132, y + 172, TEXT);
        graphics.method_51439(this.field_22793, class_2561.method_43469("gui.ore_casino.balance", this.field_2797.balance()), x + 45, y + 190, MUTED, false);
        class_2561 bet = class_2561.method_43469("gui.ore_casino.bet", this.field_2797.wagerAmount());
        // Right-aligns the bet text so that it ends at x + 218, using the width that method_27525
        // reports.
        graphics.method_51439(this.field_22793, bet, x + 218 - this.field_22793.method_27525(bet), y + 190, GOLD, false);

        drawRules(graphics, x + 270, y);
    }

    /**
     * targetCount is at least 2, so slot 1 keeps its place for the face-down card even before the
     * menu reports a second dealer card.
     */
    private void drawDealerHand(class_332 graphics, int x, int y) {
        int targetCount = Math.max(2, this.field_2797.dealerCardCount());
        for (int index = 0; index < this.presentedDealerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, this.field_2797.dealerCard(index));
        }
        if (this.dealerCardBack) {
            drawCardBack(graphics, x + cardOffset(1, targetCount), y);
        }
    }

    /**
     * Spacing uses the menu's full count, so cards already shown use the same spacing as the ones
     * still arriving.
     */
    private void drawPlayerHand(class_332 graphics, int x, int y) {
        int targetCount = this.field_2797.playerCardCount();
        for (int index = 0; index < this.presentedPlayerCards; index++) {
            drawCard(graphics, x + cardOffset(index, targetCount), y, this.field_2797.playerCard(index));
        }
    }

    /**
     * progress runs from 0 to 1 across the 10 ticks, with partialTick filling in between ticks and
     * smoothstep easing both ends. Example: cardMoveTicks 5 and partialTick 0.5 give 1 - 4.5/10 =
     * 0.55, eased to 0.3025 * 1.9 = 0.575. Flights start at x + 225, y + 51, the top right of the
     * felt.
     */
    private void drawMovingCard(class_332 graphics, int x, int y, float partialTick) {
        if (this.cardMoveTicks <= 0) {
            return;
        }
        float progress = 1.0F - Math.max(0.0F, this.cardMoveTicks - partialTick) / CARD_MOVE_TICKS;
        // Smoothstep easing
        progress = progress * progress * (3.0F - 2.0F * progress);
        int sourceX = x + 225;
        int sourceY = y + 51;
        // Uses the same target count and cardOffset as the hand drawing, so the card ends exactly
        // on its slot.
        int targetCount = this.movingToDealer ? Math.max(2, this.field_2797.dealerCardCount()) : this.field_2797.playerCardCount();
        int targetX = x + 20 + cardOffset(this.movingCardIndex, targetCount);
        int targetY = y + (this.movingToDealer ? 55 : 111);
        int cardX = Math.round(sourceX + (targetX - sourceX) * progress);
        int cardY = Math.round(sourceY + (targetY - sourceY) * progress);
        if (this.movingCardBack) {
            drawCardBack(graphics, cardX, cardY);
        } else {
            drawCard(graphics, cardX, cardY, this.movingCard);
        }
    }

    /**
     * Negative card values are skipped before BlackjackMachineMenu.handTotal sums the list.
     */
    private int visibleTotal(boolean dealer) {
        List<Integer> cards = new ArrayList<>();
        int count = dealer ? this.presentedDealerCards : this.presentedPlayerCards;
        for (int index = 0; index < count; index++) {
            int card = dealer ? this.field_2797.dealerCard(index) : this.field_2797.playerCard(index);
            if (card >= 0) {
                cards.add(card);
            }
        }
        return BlackjackMachineMenu.handTotal(cards);
    }

    /**
     * Cards sit 25 pixels apart, or 18 once the hand holds more than 8. Example: in a 9-card hand
     * the last card, index 8, sits 144 pixels from the first.
     */
    private static int cardOffset(int index, int count) {
        return index * (count > 8 ? 18 : 25);
    }

    /**
     * Cards are ints with 13 ranks per suit. Example: 27 gives rank 27 % 13 + 1 = 2 and suit 27 /
     * 13 = 2, drawn as a red "2" over "D". Negative values draw nothing, and suits above 3 fall
     * through to "C".
     */
    private void drawCard(class_332 graphics, int x, int y, int card) {
        if (card < 0) {
            return;
        }
        graphics.method_25294(x, y, x + 22, y + 34, 0xFF241913);
        graphics.method_25294(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.method_25294(x + 2, y + 2, x + 20, y + 32, CARD);
        int rank = card % 13 + 1;
        int suit = card / 13;
        boolean red = suit == 1 || suit == 2;
        int color = red ? 0xFFB12828 : 0xFF25211F;
        String rankText = switch (rank) {
            case 1 -> "A";
            case 11 -> "J";
            case 12 -> "Q";
            case 13 -> "K";
            default -> Integer.toString(rank);
        };
        String suitText = switch (suit) {
            case 0 -> "S";
            case 1 -> "H";
            case 2 -> "D";
            default -> "C";
        };
        graphics.method_51433(this.field_22793, rankText, x + 4, y + 4, color, false);
        graphics.method_25300(this.field_22793, suitText, x + 11, y + 19, color);
    }

    /**
     * Draws three gold dots per row over five rows. shift is (row + screenTicks / 8) & 1, because
     * + binds tighter than &, so neighbouring rows alternate and the whole pattern flips every 8
     * ticks.
     */
    private void drawCardBack(class_332 graphics, int x, int y) {
        graphics.method_25294(x, y, x + 22, y + 34, 0xFF241913);
        graphics.method_25294(x + 1, y + 1, x + 21, y + 33, CARD_EDGE);
        graphics.method_25294(x + 3, y + 3, x + 19, y + 31, 0xFF7A2226);
        for (int row = 0; row < 5; row++) {
            int shift = row + this.screenTicks / 8 & 1;
            for (int column = 0; column < 3; column++) {
                int px = x + 5 + column * 5 + shift * 2;
                int py = y + 6 + row * 5;
                graphics.method_25294(px, py, px + 2, py + 2, GOLD);
            }
        }
    }

    /**
     * While presentationBusy is true, the dealing text replaces any result; payouts are shown for
     * blackjack, win and push.
     */
    private void drawResult(class_332 graphics, int centerX, int y) {
        if (presentationBusy()) {
            graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.dealing"), centerX, y, GOLD);
            return;
        }
        class_2561 result = switch (this.presentedResult) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> class_2561.method_43469("gui.ore_casino.blackjack.blackjack", this.field_2797.payout());
            case BlackjackMachineMenu.RESULT_WIN -> class_2561.method_43469("gui.ore_casino.blackjack.win", this.field_2797.payout());
            case BlackjackMachineMenu.RESULT_DEALER_WIN -> class_2561.method_43471("gui.ore_casino.blackjack.dealer_win");
            case BlackjackMachineMenu.RESULT_PUSH -> class_2561.method_43469("gui.ore_casino.blackjack.push", this.field_2797.payout());
            case BlackjackMachineMenu.RESULT_BUST -> class_2561.method_43471("gui.ore_casino.blackjack.bust");
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> class_2561.method_43471("gui.ore_casino.need_items");
            // With no result, the line prompts for a move during STATE_PLAYER_TURN and shows the
            // ready text otherwise.
            default -> this.field_2797.state() == BlackjackMachineMenu.STATE_PLAYER_TURN
                    ? class_2561.method_43471("gui.ore_casino.blackjack.your_move")
                    : class_2561.method_43471("gui.ore_casino.blackjack.ready");
        };
        int color = switch (this.presentedResult) {
            case BlackjackMachineMenu.RESULT_BLACKJACK -> GOLD;
            case BlackjackMachineMenu.RESULT_WIN -> 0xFF7FE6A2;
            case BlackjackMachineMenu.RESULT_PUSH -> 0xFF8FD6FF;
            case BlackjackMachineMenu.RESULT_INSUFFICIENT -> 0xFFFF7777;
            default -> MUTED;
        };
        graphics.method_27534(this.field_22793, result, centerX, y, color);
    }

    /**
     * Static text for the right panel; below each payout label is a line drawn from its
     * translation key.
     */
    private void drawRules(class_332 graphics, int x, int y) {
        graphics.method_25294(x + 7, y + 8, x + 105, y + 31, PANEL_LIGHT);
        graphics.method_25294(x + 7, y + 29, x + 105, y + 32, GOLD);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.rules"), x + 56, y + 15, TEXT);

        graphics.method_27534(this.field_22793, class_2561.method_43470("BLACKJACK"), x + 56, y + 44, GOLD);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_blackjack"), x + 56, y + 58, MUTED);
        graphics.method_27534(this.field_22793, class_2561.method_43470("WIN"), x + 56, y + 82, 0xFF7FE6A2);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_win"), x + 56, y + 96, MUTED);
        graphics.method_27534(this.field_22793, class_2561.method_43470("PUSH"), x + 56, y + 120, 0xFF8FD6FF);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.pays_push"), x + 56, y + 134, MUTED);

        graphics.method_25294(x + 11, y + 155, x + 101, y + 156, BORDER);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.dealer_rule"), x + 56, y + 166, TEXT);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.blackjack.double_rule"), x + 56, y + 187, MUTED);
        graphics.method_27534(this.field_22793, class_2561.method_43471("gui.ore_casino.server_random"), x + 56, y + 216, 0xFF9F8B74);
    }

    /**
     * Three translucent stripes, shorter and fainter toward the top, mark the space between the
     * dealer and player rows.
     */
    private static void drawTableArc(class_332 graphics, int x, int y) {
        graphics.method_25294(x + 37, y + 91, x + 227, y + 93, 0x8078B890);
        graphics.method_25294(x + 48, y + 88, x + 216, y + 90, 0x5078B890);
        graphics.method_25294(x + 62, y + 85, x + 202, y + 87, 0x3078B890);
    }

    /**
     * Layers a dark outline, a BORDER ring and the PANEL fill, then a light line near the top edge
     * and a dark line near the bottom edge.
     */
    private static void panel(class_332 graphics, int x, int y, int width, int height) {
        graphics.method_25294(x, y, x + width, y + height, 0xE0000000);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.method_25294(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.method_25294(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.method_25294(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }
}
