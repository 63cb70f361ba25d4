/*
 * Runs a single-player blackjack table that stakes and pays out items from the player's own
 * inventory. Everything the getters report lives in the integer data slots: currency, bet, state,
 * result, payout, balance, round counter, hand sizes and totals, and card codes. The deck, hands
 * and stake stay only in this object. The path of a round is method_7604 → deal → hit / doubleDown
 * / stand, then advanceDealer on each later method_7623 call, and finally settle. The state slot
 * decides which buttons are accepted at each step.
 */
package com.obvarex.orecasino.menu;

import com.obvarex.orecasino.CasinoMachineBlockEntity;
import com.obvarex.orecasino.OreCasinoMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3913;
import net.minecraft.class_3914;
import net.minecraft.class_3919;
import net.minecraft.class_7923;

public final class BlackjackMachineMenu extends class_1703 {
	public static final int BUTTON_PREVIOUS_CURRENCY = 0;
	public static final int BUTTON_NEXT_CURRENCY = 1;
	public static final int BUTTON_DECREASE_BET = 2;
	public static final int BUTTON_INCREASE_BET = 3;
	public static final int BUTTON_DEAL = 4;
	public static final int BUTTON_HIT = 5;
	public static final int BUTTON_STAND = 6;
	public static final int BUTTON_DOUBLE = 7;
	/**
	 * In READY and ROUND_OVER only the currency, bet and deal buttons are accepted. In PLAYER_TURN
	 * only hit, stand and double are accepted, and in DEALER_TURN every button is refused.
	 */
	public static final int STATE_READY = 0;
	public static final int STATE_PLAYER_TURN = 1;
	public static final int STATE_DEALER_TURN = 2;
	public static final int STATE_ROUND_OVER = 3;
	public static final int RESULT_NONE = 0;
	public static final int RESULT_BLACKJACK = 1;
	public static final int RESULT_WIN = 2;
	public static final int RESULT_DEALER_WIN = 3;
	public static final int RESULT_PUSH = 4;
	public static final int RESULT_BUST = 5;
	public static final int RESULT_INSUFFICIENT = 6;
	/**
	 * Caps each hand and sizes both card blocks. Two capped hands draw at most 22 of the 52 cards,
	 * so draw never runs past the deck.
	 */
	public static final int MAX_CARDS = 11;

	private static final int DATA_CURRENCY = 0;
	private static final int DATA_BET = 1;
	private static final int DATA_STATE = 2;
	private static final int DATA_RESULT = 3;
	private static final int DATA_PAYOUT = 4;
	private static final int DATA_BALANCE = 5;
	private static final int DATA_ROUND_SEQUENCE = 6;
	private static final int DATA_PLAYER_COUNT = 7;
	private static final int DATA_DEALER_COUNT = 8;
	private static final int DATA_PLAYER_TOTAL = 9;
	private static final int DATA_DEALER_TOTAL = 10;
	private static final int DATA_WAGER_ITEM_ID_LOW = 11;
	private static final int DATA_WAGER_ITEM_ID_HIGH = 12;
	/**
	 * Layout: 13 scalar slots, then player cards in slots 13–23 and dealer cards in slots 24–34,
	 * giving DATA_SIZE 35.
	 */
	private static final int DATA_PLAYER_CARDS = 13;
	private static final int DATA_DEALER_CARDS = DATA_PLAYER_CARDS + MAX_CARDS;
	private static final int DATA_SIZE = DATA_DEALER_CARDS + MAX_CARDS;

	private final class_1661 playerInventory;
	private final class_3913 data;
	private final class_3914 access;
	/**
	 * The deck, hands and stake are not kept in data slots; syncHands copies only the part that
	 * may be shown.
	 */
	private final List<Integer> deck = new ArrayList<>(52);
	private final List<Integer> playerCards = new ArrayList<>();
	private final List<Integer> dealerCards = new ArrayList<>();
	private int deckIndex;
	private int roundWager;
	/**
	 * Fixed at deal time, so doubling and every payout use the item and amount actually staked,
	 * whatever the currency slot later holds.
	 */
	private class_1792 roundWagerItem;
	/**
	 * Both are compared against the player's level method_75260 value; until actionLockedUntil
	 * passes, player-turn buttons are refused.
	 */
	private long actionLockedUntil;
	private long nextDealerActionTime;

	public BlackjackMachineMenu(int containerId, class_1661 inventory) {
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.field_17304);
	}

	public BlackjackMachineMenu(int containerId, class_1661 inventory, class_1937 level, class_2338 pos) {
		this(containerId, inventory, new class_3919(DATA_SIZE), class_3914.method_17392(level, pos));
		// Fills the item-id and balance slots for currency index 0, so the getters have values
		// before any button is pressed.
		syncWagerItem();
		updateBalance();
	}

	private BlackjackMachineMenu(int containerId, class_1661 inventory, class_3913 data, class_3914 access) {
		super(OreCasinoMod.BLACKJACK_MACHINE_MENU, containerId);
		method_17361(data, DATA_SIZE);
		this.playerInventory = inventory;
		this.data = data;
		this.access = access;
		this.method_17360(data);
	}

	@Override
	public boolean method_7604(class_1657 player, int id) {
		// When method_8608 is true the click is accepted and nothing changes; the game logic runs
		// only where it is false.
		if (player.method_73183().method_8608()) {
			return true;
		}
		if (state() == STATE_PLAYER_TURN) {
			if (player.method_73183().method_75260() < actionLockedUntil) {
				return false;
			}
			switch (id) {
				case BUTTON_HIT -> hit(player);
				case BUTTON_STAND -> stand(player);
				case BUTTON_DOUBLE -> doubleDown(player);
				default -> {
					return false;
				}
			}
		} else if (state() == STATE_DEALER_TURN) {
			return false;
		} else {
			// Reached in READY and ROUND_OVER, so a new deal or bet change can follow a finished
			// round directly.
			switch (id) {
				case BUTTON_PREVIOUS_CURRENCY -> changeCurrency(-1);
				case BUTTON_NEXT_CURRENCY -> changeCurrency(1);
				case BUTTON_DECREASE_BET -> changeBet(-1);
				case BUTTON_INCREASE_BET -> changeBet(1);
				case BUTTON_DEAL -> deal(player);
				default -> {
					return false;
				}
			}
		}
		// Runs after every accepted action so the balance slot reflects items just taken or paid.
		this.updateBalance();
		this.method_7623();
		return true;
	}

	private void changeCurrency(int amount) {
		// floorMod wraps both ways: with 3 wager items, index 0 minus 1 gives 2.
		data.method_17391(DATA_CURRENCY,
				Math.floorMod(data.method_17390(DATA_CURRENCY) + amount, CasinoWagers.itemCount()));
		this.syncWagerItem();
		this.resetResult();
	}

	private void changeBet(int amount) {
		// With 4 amounts, index 3 plus 1 wraps to 0, so a bet of 16 goes back to 2.
		data.method_17391(DATA_BET, Math.floorMod(data.method_17390(DATA_BET) + amount, CasinoWagers.AMOUNTS.length));
		this.resetResult();
	}

	/**
	 * Any currency or bet change discards the last outcome and its cards and returns to READY.
	 */
	private void resetResult() {
		data.method_17391(DATA_STATE, STATE_READY);
		data.method_17391(DATA_RESULT, RESULT_NONE);
		data.method_17391(DATA_PAYOUT, 0);
		playerCards.clear();
		dealerCards.clear();
		syncHands(true);
	}

	private void syncWagerItem() {
		// The raw item id is split over two 16-bit data slots.
		int itemId = class_7923.field_41178.method_10206(CasinoWagers.item(data.method_17390(DATA_CURRENCY)));
		// Example: id 70000 stores 4464 low and 1 high; wagerItem rebuilds it as 4464 | 1 << 16.
		data.method_17391(DATA_WAGER_ITEM_ID_LOW, itemId & 0xFFFF);
		data.method_17391(DATA_WAGER_ITEM_ID_HIGH, itemId >>> 16 & 0xFFFF);
	}

	private void deal(class_1657 player) {
		class_1792 selectedItem = wagerItem();
		int selectedWager = wagerAmount();
		// take checks the count before removing anything, so on a shortfall the inventory, state
		// and hands are left as they were.
		if (!CasinoWagers.take(playerInventory, selectedItem, selectedWager)) {
			data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
			data.method_17391(DATA_PAYOUT, 0);
			return;
		}
		roundWagerItem = selectedItem;
		roundWager = selectedWager;
		// Blocks hit, stand and double for 40 counter steps after the deal.
		actionLockedUntil = player.method_73183().method_75260() + 40L;

		shuffle(player);
		playerCards.clear();
		dealerCards.clear();
		// Cards go out alternately, player first, as two cards each.
		playerCards.add(draw());
		dealerCards.add(draw());
		playerCards.add(draw());
		dealerCards.add(draw());
		data.method_17391(DATA_RESULT, RESULT_NONE);
		data.method_17391(DATA_PAYOUT, 0);
		// Masked to stay non-negative: Integer.MAX_VALUE plus 1 becomes 0.
		data.method_17391(DATA_ROUND_SEQUENCE, data.method_17390(DATA_ROUND_SEQUENCE) + 1 & 0x7FFFFFFF);

		boolean playerBlackjack = isBlackjack(playerCards);
		boolean dealerBlackjack = isBlackjack(dealerCards);
		// Two-card 21s are settled at once and the round never enters PLAYER_TURN.
		if (playerBlackjack || dealerBlackjack) {
			if (playerBlackjack && dealerBlackjack) {
				settle(RESULT_PUSH, roundWager);
			} else if (playerBlackjack) {
				// Payouts include the stake taken by deal: a wager of 4 pays 10 and a wager of 2
				// pays 5, because of integer division.
				settle(RESULT_BLACKJACK, roundWager * 5 / 2);
			} else {
				settle(RESULT_DEALER_WIN, 0);
			}
		} else {
			data.method_17391(DATA_STATE, STATE_PLAYER_TURN);
			syncHands(false);
		}
	}

	private void hit(class_1657 player) {
		// A full hand cannot draw, so it stands instead.
		if (playerCards.size() >= MAX_CARDS) {
			stand(player);
			return;
		}
		data.method_17391(DATA_RESULT, RESULT_NONE);
		actionLockedUntil = player.method_73183().method_75260() + 12L;
		playerCards.add(draw());
		int total = handTotal(playerCards);
		if (total > 21) {
			settle(RESULT_BUST, 0);
		} else if (total == 21) {
			stand(player);
		} else {
			syncHands(false);
		}
	}

	private void doubleDown(class_1657 player) {
		// Allowed only as the first decision, and only after a deal in this menu has set
		// roundWagerItem.
		if (playerCards.size() != 2 || roundWagerItem == null) {
			return;
		}
		// On failure the state stays PLAYER_TURN, so hit or stand remain possible.
		if (!CasinoWagers.take(playerInventory, roundWagerItem, roundWager)) {
			data.method_17391(DATA_RESULT, RESULT_INSUFFICIENT);
			data.method_17391(DATA_PAYOUT, 0);
			syncHands(false);
			return;
		}
		data.method_17391(DATA_RESULT, RESULT_NONE);
		actionLockedUntil = player.method_73183().method_75260() + 12L;
		// Example: a stake of 8 becomes 16, and a win then pays 32.
		roundWager *= 2;
		playerCards.add(draw());
		if (handTotal(playerCards) > 21) {
			settle(RESULT_BUST, 0);
		} else {
			// Exactly one card is drawn, and the turn ends whether or not the hand busts.
			stand(player);
		}
	}

	private void stand(class_1657 player) {
		data.method_17391(DATA_STATE, STATE_DEALER_TURN);
		data.method_17391(DATA_RESULT, RESULT_NONE);
		// Reveals the full dealer hand. The dealer's draws wait for advanceDealer after the
		// 14-step delay.
		syncHands(true);
		nextDealerActionTime = player.method_73183().method_75260() + 14L;
	}

	private void advanceDealer(class_1657 player) {
		// Driven by method_7623. Drawing one card per interval lets each dealer card appear
		// separately.
		if (state() != STATE_DEALER_TURN || player.method_73183().method_75260() < nextDealerActionTime) {
			return;
		}
		// Also stands on a soft 17, because handTotal keeps an ace at 11 unless that would bust.
		if (handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) {
			dealerCards.add(draw());
			syncHands(true);
			nextDealerActionTime = player.method_73183().method_75260() + 14L;
		} else {
			settleDealerResult();
		}
	}

	private void settleDealerResult() {
		// Finishes any remaining dealer draws at once. Used both when advanceDealer stops and when
		// the menu closes mid-round.
		while (handTotal(dealerCards) < 17 && dealerCards.size() < MAX_CARDS) {
			dealerCards.add(draw());
		}
		int playerTotal = handTotal(playerCards);
		int dealerTotal = handTotal(dealerCards);
		// The player total is at most 21 here, because busts are settled in hit and doubleDown.
		// Example: player 18 against dealer 22 pays twice the stake.
		if (dealerTotal > 21 || playerTotal > dealerTotal) {
			settle(RESULT_WIN, roundWager * 2);
		} else if (playerTotal == dealerTotal) {
			settle(RESULT_PUSH, roundWager);
		} else {
			settle(RESULT_DEALER_WIN, 0);
		}
	}

	private void settle(int result, int payout) {
		if (payout > 0 && roundWagerItem != null) {
			// Losses pay 0 and give nothing; give splits the payout into stacks and drops what
			// does not fit.
			CasinoWagers.give(playerInventory.field_7546, roundWagerItem, payout);
		}
		data.method_17391(DATA_STATE, STATE_ROUND_OVER);
		data.method_17391(DATA_RESULT, result);
		data.method_17391(DATA_PAYOUT, payout);
		syncHands(true);
	}

	private void shuffle(class_1657 player) {
		deck.clear();
		for (int card = 0; card < 52; card++) {
			deck.add(card);
		}
		// Fisher–Yates shuffle over a fresh 52-card deck, with method_43048(index + 1) choosing
		// the swap index.
		for (int index = deck.size() - 1; index > 0; index--) {
			int swapIndex = player.method_59922().method_43048(index + 1);
			int card = deck.get(index);
			deck.set(index, deck.get(swapIndex));
			deck.set(swapIndex, card);
		}
		deckIndex = 0;
	}

	private int draw() {
		return deck.get(deckIndex++);
	}

	private void syncHands(boolean revealDealer) {
		data.method_17391(DATA_PLAYER_COUNT, playerCards.size());
		// While hidden, the dealer count is at most 1 and the total covers only the first card.
		data.method_17391(DATA_DEALER_COUNT, revealDealer ? dealerCards.size() : Math.min(1, dealerCards.size()));
		data.method_17391(DATA_PLAYER_TOTAL, handTotal(playerCards));
		data.method_17391(DATA_DEALER_TOTAL, revealDealer ? handTotal(dealerCards) : visibleDealerTotal());
		// Cards are stored shifted by one so that 0 means an empty slot.
		for (int index = 0; index < MAX_CARDS; index++) {
			data.method_17391(DATA_PLAYER_CARDS + index,
					index < playerCards.size() ? playerCards.get(index) + 1 : 0);
			// While hidden, only dealer slot 0 is filled and the rest read 0.
			data.method_17391(DATA_DEALER_CARDS + index, revealDealer && index < dealerCards.size()
					? dealerCards.get(index) + 1
					: index == 0 && !dealerCards.isEmpty() ? dealerCards.get(0) + 1 : 0);
		}
	}

	private int visibleDealerTotal() {
		return dealerCards.isEmpty() ? 0 : handTotal(List.of(dealerCards.get(0)));
	}

	public static int handTotal(List<Integer> cards) {
		int total = 0;
		int aces = 0;
		for (int card : cards) {
			// Cards 0–51 map to ranks 1–13 by card % 13 + 1; rank 1 is an ace, and ranks 11–13
			// count as 10.
			int rank = card % 13 + 1;
			if (rank == 1) {
				aces++;
				total += 11;
			} else {
				total += Math.min(rank, 10);
			}
		}
		// Aces drop from 11 to 1 one at a time while bust: ace, ace, 9 gives 31, then 21.
		while (total > 21 && aces-- > 0) {
			total -= 10;
		}
		return total;
	}

	private static boolean isBlackjack(List<Integer> cards) {
		// A 21 reached with three or more cards is not a blackjack.
		return cards.size() == 2 && handTotal(cards) == 21;
	}

	private void updateBalance() {
		data.method_17391(DATA_BALANCE, playerInventory.method_18861(wagerItem()));
	}

	@Override
	public void method_7623() {
		if (!playerInventory.field_7546.method_73183().method_8608()) {
			// Outside DEALER_TURN, advanceDealer returns immediately, so this call is cheap.
			advanceDealer(playerInventory.field_7546);
		}
		this.updateBalance();
		super.method_7623();
	}

	@Override
	public boolean method_7597(class_1657 player) {
		return method_17695(access, player, OreCasinoMod.BLACKJACK_MACHINE);
	}

	@Override
	public void method_7595(class_1657 player) {
		// Closing during a round settles it at once against the current player hand, so the stake
		// is not left unresolved.
		if (!player.method_73183().method_8608() && (state() == STATE_PLAYER_TURN || state() == STATE_DEALER_TURN)) {
			settleDealerResult();
		}
		super.method_7595(player);
	}

	@Override
	public class_1799 method_7601(class_1657 player, int index) {
		return class_1799.field_8037;
	}

	/**
	 * This table stakes and pays from the player's inventory, so it plays against no owned machine
	 * and holds no machine round: both are null.
	 */
	public CasinoMachineBlockEntity machine() {
		return null;
	}

	public UUID roundId() {
		return null;
	}

	public class_1792 wagerItem() {
		int itemId = (data.method_17390(DATA_WAGER_ITEM_ID_LOW) & 0xFFFF)
				| (data.method_17390(DATA_WAGER_ITEM_ID_HIGH) & 0xFFFF) << 16;
		return class_7923.field_41178.method_10200(itemId);
	}

	public int wagerAmount() {
		return CasinoWagers.amount(data.method_17390(DATA_BET));
	}

	public int state() {
		return data.method_17390(DATA_STATE);
	}

	public int result() {
		return data.method_17390(DATA_RESULT);
	}

	public int payout() {
		return data.method_17390(DATA_PAYOUT);
	}

	public int balance() {
		return data.method_17390(DATA_BALANCE);
	}

	public int roundSequence() {
		return data.method_17390(DATA_ROUND_SEQUENCE);
	}

	public int playerCardCount() {
		// Clamped so a client reading the slot never indexes past the card block.
		return Math.min(MAX_CARDS, data.method_17390(DATA_PLAYER_COUNT));
	}

	public int dealerCardCount() {
		return Math.min(MAX_CARDS, data.method_17390(DATA_DEALER_COUNT));
	}

	public int playerCard(int index) {
		// Empty slots hold 0, so this returns -1 for them.
		return data.method_17390(DATA_PLAYER_CARDS + index) - 1;
	}

	public int dealerCard(int index) {
		return data.method_17390(DATA_DEALER_CARDS + index) - 1;
	}

	public int playerTotal() {
		return data.method_17390(DATA_PLAYER_TOTAL);
	}

	public int dealerTotal() {
		return data.method_17390(DATA_DEALER_TOTAL);
	}

	public boolean canDoubleDown() {
		// Compares the selected item's balance with the selected amount, which match the round's
		// values because both are locked during play.
		return state() == STATE_PLAYER_TURN && playerCardCount() == 2 && balance() >= wagerAmount();
	}
}
