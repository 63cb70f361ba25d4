/*
 * Keeps one casino machine's owner, currency, bet limits and item bank, and handles the items of
 * each blackjack or ore hunt round. A round runs begin, which takes the stake and reserves the
 * maximum payout. Then comes an optional doubleWager, checkpoint or checkpointOre during play, and
 * finally finish, which records the payout as a claim that collect later hands out. available() is
 * the bank minus the reserve and all claims, and begin, doubleWager and withdraw stay within it.
 * tick settles a round through recoverRound once its player leaves the round's menu.
 */
package com.obvarex.orecasino;

import com.obvarex.orecasino.menu.BlackjackMachineMenu;
import com.obvarex.orecasino.menu.CasinoWagers;
import com.obvarex.orecasino.menu.OreHuntMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class CasinoMachineBlockEntity extends class_2586 {
    /**
     * Upper bound on bank. deposit fills only up to it, and status refuses a wager that would push
     * the bank past it.
     */
    public static final int CAPACITY = 1_000_000;

    private UUID owner;
    private String ownerName = "Unclaimed";
    /**
     * Stored as a registry id and resolved again on each currency() call. The default is
     * class_1802.field_8687.
     */
    private class_2960 currency = class_7923.field_41178.method_10221(class_1802.field_8687);
    private boolean open;
    /**
     * Both limits are indices into CasinoWagers.AMOUNTS, not item counts, and betAllowed converts
     * them with CasinoWagers.amount.
     */
    private int minimumBet;
    private int maximumBet = CasinoWagers.AMOUNTS.length - 1;
    /**
     * Every item the machine holds, including the part reserved for claims and for the running
     * round.
     */
    private int bank;
    /**
     * Lifetime totals of staked and paid items. profit() is their difference, and changeCurrency
     * resets both.
     */
    private long wagers;
    private long payouts;
    /**
     * Game time before which status reports 2. begin sets it to the current time plus the round's
     * ticks.
     */
    private long cooldown;
    /**
     * Player id to items owed from finished rounds, kept in insertion order, which is also the
     * save order. status refuses new rounds once 256 players are owed.
     */
    private final Map<UUID, Integer> claims = new LinkedHashMap<>();
    private UUID activeRound;
    private UUID activePlayer;
    private int activeWager;
    /**
     * Maximum payout of the running round. reserved() subtracts it, so the same items cannot be
     * promised twice.
     */
    private int activeReserve;
    /**
     * Blackjack checkpoint: the whole deck, the index of the next card, and both hands, replayed
     * by recoverRound.
     */
    private int[] savedDeck = new int[0];
    private int deckIndex;
    private int[] savedPlayer = new int[0];
    private int[] savedDealer = new int[0];
    /**
     * Ore hunt checkpoint: mines, board, revealed mask and edge, or empty.
     */
    private int[] savedOre = new int[0];
    /**
     * Each player's last rounds here, newest first, at most 8. Kept while the machine is loaded.
     */
    private final Map<UUID, List<HistoryEntry>> history = new HashMap<>();
    /**
     * Set only from the Locked flag of the client update tag. canBreak reads it on the client,
     * where bank and claims are not known.
     */
    private boolean clientLocked;

    /** One finished round: what was staked and what came back. */
    public record HistoryEntry(int wager, int payout) {
    }

    public CasinoMachineBlockEntity(class_2338 pos, class_2680 state) {
        super(OreCasinoMod.MACHINE_ENTITY, pos, state);
    }

    /**
     * Sets the owner only once and only on the server. Later calls on an owned machine do nothing.
     */
    public void assignPlacer(class_1657 player) {
        if (this.owner == null && this.field_11863 != null && !this.field_11863.field_9236) {
            this.owner = player.method_5667();
            this.ownerName = player.method_7334().getName();
            this.changed();
        }
    }

    /**
     * The owner, or any player passing the level 2 permission check, may manage the machine.
     */
    public boolean canManage(class_1657 player) {
        return player.method_5667().equals(this.owner) || player.method_5687(2);
    }

    /**
     * Requires the server side, a machine still present and not removed, and a living,
     * non-spectator player in the same level. The player must also be within squared distance 64
     * of the block centre, that is 8 blocks.
     */
    public boolean usable(class_1657 player) {
        return this.field_11863 != null
            && !this.field_11863.field_9236
            && !this.method_11015()
            && player.method_5805()
            && !player.method_7325()
            && this.field_11863.method_8321(this.field_11867) == this
            && player.method_37908() == this.field_11863
            && player.method_5707(this.field_11867.method_46558()) <= 64.0D;
    }

    /**
     * The client relies on clientLocked, while the server requires an empty bank, no claims and no
     * round. A level 2 player may also break an unowned machine.
     */
    public boolean canBreak(class_1657 player) {
        boolean empty = this.field_11863 != null && this.field_11863.field_9236
            ? !this.clientLocked
            : this.bank == 0 && this.claims.isEmpty() && this.activeRound == null;
        return empty && (this.canManage(player) || this.owner == null && player.method_5687(2));
    }

    public class_1792 currency() { return class_7923.field_41178.method_10223(this.currency); }
    public String ownerName() { return this.ownerName; }
    public UUID owner() { return this.owner; }
    public int bank() { return this.bank; }
    public long wagers() { return this.wagers; }
    public long payouts() { return this.payouts; }
    public long profit() { return this.wagers - this.payouts; }
    public boolean isOpen() { return this.open && this.owner != null && this.currency() != class_1802.field_8162; }
    public int minimumBet() { return this.minimumBet; }
    public int maximumBet() { return this.maximumBet; }
    public UUID activeRound() { return this.activeRound; }
    public int owed(class_1657 player) { return this.claims.getOrDefault(player.method_5667(), 0); }
    /**
     * For example, a bank of 500 with a reserve of 40 and claims of 60 leaves available() at 400.
     */
    public int reserved() { return this.activeReserve + this.claims.values().stream().mapToInt(Integer::intValue).sum(); }
    public int available() { return this.bank - this.reserved(); }

    /**
     * The wager must be one of the listed amounts and lie between the amounts at the two limit
     * indices.
     */
    public boolean betAllowed(int wager) {
        return Arrays.stream(CasinoWagers.AMOUNTS).anyMatch(value -> value == wager)
            && wager >= CasinoWagers.amount(this.minimumBet)
            && wager <= CasinoWagers.amount(this.maximumBet);
    }

    public boolean ready(int wager, int maximumPayout) {
        return this.status(wager, maximumPayout) == 0;
    }

    /**
     * Codes in checking order: 1 for closed or unowned, 2 for a running round, no level or
     * cooldown, 3 for a bet not allowed, 4 for a bank that cannot cover, 5 for capacity or a full
     * claim list, and 0 for ready. Code 4 counts the wager as already in the bank. With available
     * 30, wager 10 and maximum payout 50, 40 < 50 gives 4.
     */
    public int status(int wager, int maximumPayout) {
        if (!this.isOpen()) return 1;
        if (this.activeRound != null || this.field_11863 == null || this.field_11863.method_8510() < this.cooldown) return 2;
        if (!this.betAllowed(wager)) return 3;
        if (this.available() + wager < maximumPayout) return 4;
        if (this.bank + wager > CAPACITY || this.claims.size() >= 256) return 5;
        return 0;
    }

    /**
     * Returns the new round id, or null. Only the first refusal sends the player a message; a
     * failed take returns null silently. The stake enters bank and wagers before the round becomes
     * active.
     */
    public UUID begin(class_1657 player, int wager, int maximumPayout, int ticks) {
        if (maximumPayout < wager || !this.usable(player) || !this.ready(wager, maximumPayout)) {
            player.method_7353(class_2561.method_43471("business.ore_casino.unavailable"), true);
            return null;
        }
        if (!CasinoWagers.take(player.method_31548(), this.currency(), wager)) return null;
        this.bank += wager;
        this.wagers += wager;
        this.activeRound = UUID.randomUUID();
        this.activePlayer = player.method_5667();
        this.activeWager = wager;
        this.activeReserve = maximumPayout;
        this.cooldown = this.field_11863.method_8510() + ticks;
        this.changed();
        return this.activeRound;
    }

    /**
     * Doubles the stake and reserves four times the old wager, which is twice the new one. The
     * current reserve is added back because the change releases it, and the extra is added because
     * it joins the bank. With wager 10, reserve 20, bank 100 and no claims, available is 80, and
     * 80 + 20 + 10 = 110 ≥ 40.
     */
    public boolean doubleWager(class_1657 player, UUID round) {
        if (!this.usable(player) || !this.ownsRound(player, round)) return false;
        int extra = this.activeWager;
        int newReserve = extra * 4;
        if (this.bank + extra > CAPACITY || this.available() + this.activeReserve + extra < newReserve
                || !CasinoWagers.take(player.method_31548(), this.currency(), extra)) return false;
        this.bank += extra;
        this.wagers += extra;
        this.activeWager *= 2;
        this.activeReserve = newReserve;
        this.changed();
        return true;
    }

    private boolean ownsRound(class_1657 player, UUID round) {
        return round != null && round.equals(this.activeRound) && player.method_5667().equals(this.activePlayer);
    }

    /**
     * Settles only the current round, for 0 up to the reserved amount; anything else returns false
     * and changes nothing. The payout becomes a claim for activePlayer rather than a direct gift,
     * so the bank holds it until collect.
     */
    public boolean finish(UUID round, int payout) {
        if (round == null || !round.equals(this.activeRound) || payout < 0 || payout > this.activeReserve) return false;
        if (payout > 0) this.claims.merge(this.activePlayer, payout, Integer::sum);
        this.payouts += payout;
        List<HistoryEntry> rounds = this.history.computeIfAbsent(this.activePlayer, player -> new ArrayList<>());
        // Newest first. Removing index 8 keeps at most eight entries.
        rounds.add(0, new HistoryEntry(this.activeWager, payout));
        if (rounds.size() > 8) rounds.remove(8);
        this.activeRound = null;
        this.activePlayer = null;
        this.activeWager = 0;
        this.activeReserve = 0;
        // Clears the checkpoints so recoverRound cannot replay stale cards or tiles.
        this.savedDealer = this.savedPlayer = this.savedDeck = this.savedOre = new int[0];
        this.changed();
        return true;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot edit the stored list.
     */
    public List<HistoryEntry> history(UUID player) {
        return List.copyOf(this.history.getOrDefault(player, List.of()));
    }

    /**
     * Hands over as much of the claim as fits, and the rest stays owed. Owed 100 with room for 64
     * leaves a claim of 36. When nothing is handed over, nothing changes.
     */
    public int collect(class_1657 player) {
        if (!this.usable(player) || this.currency() == class_1802.field_8162) return 0;
        int owed = this.owed(player);
        int given = CasinoWagers.giveToInventory(player, this.currency(), owed);
        if (given == 0) return 0;
        this.bank -= given;
        if (given == owed) this.claims.remove(player.method_5667());
        else this.claims.put(player.method_5667(), owed - given);
        this.changed();
        return given;
    }

    /**
     * Moves the smallest of the request, the room left under CAPACITY and the items held. With
     * bank 999,990, a request of 50 and 30 held, it moves 10.
     */
    public int deposit(class_1657 player, int amount) {
        if (!this.usable(player) || !this.canManage(player) || this.owner == null || this.currency() == class_1802.field_8162) return 0;
        int actual = Math.min(Math.min(amount, CAPACITY - this.bank), CasinoWagers.count(player.method_31548(), this.currency()));
        if (actual <= 0 || !CasinoWagers.take(player.method_31548(), this.currency(), actual)) return 0;
        this.bank += actual;
        this.changed();
        return actual;
    }

    /**
     * Capped at available(), so items owed to players or reserved for a round stay in the bank.
     * The bank falls only by what the inventory took.
     */
    public int withdraw(class_1657 player, int amount) {
        if (!this.usable(player) || !this.canManage(player) || this.currency() == class_1802.field_8162) return 0;
        int actual = CasinoWagers.giveToInventory(player, this.currency(), Math.min(amount, this.available()));
        this.bank -= actual;
        if (actual > 0) this.changed();
        return actual;
    }

    public boolean toggle(class_1657 player) {
        if (!this.usable(player) || !this.canManage(player) || this.owner == null) return false;
        this.open = !this.open;
        this.changed();
        return true;
    }

    /**
     * Steps by direction from the current currency's position in the CasinoWagers list, or from 0
     * if it is not found. The machine must be closed, empty and idle. Wagers and payouts reset
     * because they counted the old item.
     */
    public boolean changeCurrency(class_1657 player, int direction) {
        if (!this.usable(player) || !this.canManage(player) || this.open || this.bank != 0 || this.activeRound != null) return false;
        int index = 0;
        for (int i = 0; i < CasinoWagers.itemCount(); i++) {
            if (CasinoWagers.item(i) == this.currency()) index = i;
        }
        this.currency = class_7923.field_41178.method_10221(
            CasinoWagers.item(index + direction));
        this.payouts = this.wagers = 0;
        this.changed();
        return true;
    }

    /**
     * The minimum is clamped to 0..maximumBet and the maximum to minimumBet..last index, so the
     * pair never crosses. With both at 2, lowering the maximum keeps it at 2.
     */
    public boolean changeLimit(class_1657 player, boolean minimum, int direction) {
        if (!this.usable(player) || !this.canManage(player) || this.open || this.activeRound != null) return false;
        if (minimum) this.minimumBet = Math.max(0, Math.min(this.maximumBet, this.minimumBet + direction));
        else this.maximumBet = Math.max(this.minimumBet, Math.min(CasinoWagers.AMOUNTS.length - 1, this.maximumBet + direction));
        this.changed();
        return true;
    }

    public boolean transfer(class_1657 actor, class_1657 nextOwner) {
        if (!this.usable(actor) || !this.canManage(actor) || this.open || this.activeRound != null) return false;
        this.owner = nextOwner.method_5667();
        this.ownerName = nextOwner.method_7334().getName();
        this.changed();
        return true;
    }

    /**
     * Only for an unowned machine and a level 2 player. usable already ensures the server side
     * that assignPlacer needs.
     */
    public boolean claimLegacy(class_1657 player) {
        if (!this.usable(player) || this.owner != null || !player.method_5687(2)) return false;
        this.assignPlacer(player);
        return true;
    }

    /**
     * Refused while the machine is open, holds items or has a round running. The owner name goes
     * back to the default.
     */
    public boolean unclaim(class_1657 player) {
        if (!this.usable(player) || !this.canManage(player) || this.open || this.bank != 0 || this.activeRound != null) return false;
        this.owner = null;
        this.ownerName = "Unclaimed";
        this.changed();
        return true;
    }

    /**
     * Ignored for any round but the current one. It calls method_5431 alone instead of changed(),
     * so each card only marks the machine for saving, without a block update.
     */
    public void checkpoint(UUID round, List<Integer> deck, int index, List<Integer> hand, List<Integer> dealer) {
        if (round == null || !round.equals(this.activeRound)) return;
        this.savedDeck = deck.stream().mapToInt(Integer::intValue).toArray();
        this.deckIndex = index;
        this.savedPlayer = hand.stream().mapToInt(Integer::intValue).toArray();
        this.savedDealer = dealer.stream().mapToInt(Integer::intValue).toArray();
        this.method_5431();
    }

    /**
     * Like checkpoint, for an ore hunt round: a stale or null round is ignored, and the state is
     * only marked for saving.
     */
    public void checkpointOre(UUID round, int mines, int board, int revealed, int edge) {
        if (round == null || !round.equals(this.activeRound)) return;
        this.savedOre = new int[] {mines, board, revealed, edge};
        this.method_5431();
    }

    /**
     * Settles an abandoned round. An ore hunt round is cashed out at what its revealed tiles
     * return. Otherwise it is settled as if the player stood. If the checkpoint is missing or
     * short, the wager is refunded as a claim. Otherwise the dealer draws to 17. A player bust
     * pays 0, a push refunds, a dealer bust or a lower dealer total pays double. For example,
     * wager 10, player 19 and dealer 23 gives 20.
     */
    public void recoverRound() {
        if (this.activeRound == null) return;
        // An ore hunt round is known by its four-value checkpoint. It is paid through OreHuntRules
        // from the mine count, the number of set bits in the revealed mask, and the edge.
        if (this.savedOre.length == 4) {
            this.finish(this.activeRound, OreHuntRules.payout(this.activeWager, this.savedOre[0],
                Integer.bitCount(this.savedOre[2]), this.savedOre[3]));
            return;
        }
        // A deck of other than 52 cards, or a hand shorter than two, means there is no usable
        // blackjack state.
        if (this.savedPlayer.length < 2 || this.savedDealer.length < 2 || this.savedDeck.length != 52) {
            this.finish(this.activeRound, this.activeWager);
            return;
        }
        List<Integer> dealer = new ArrayList<>();
        for (int card : this.savedDealer) dealer.add(card);
        // The draw also stops at MAX_CARDS or at the end of the deck, so a bad index cannot loop
        // forever or overrun the array.
        while (BlackjackMachineMenu.handTotal(dealer) < 17 && dealer.size() < BlackjackMachineMenu.MAX_CARDS
                && this.deckIndex < this.savedDeck.length) dealer.add(this.savedDeck[this.deckIndex++]);
        int playerTotal = BlackjackMachineMenu.handTotal(Arrays.stream(this.savedPlayer).boxed().toList());
        int dealerTotal = BlackjackMachineMenu.handTotal(dealer);
        // A player bust is tested first and loses even when the dealer also busts. A dealer over
        // 21 falls through to the double payout.
        int payout = playerTotal > 21 ? 0
            : dealerTotal <= 21 && playerTotal <= dealerTotal
            ? (playerTotal == dealerTotal ? this.activeWager : 0)
            : this.activeWager * 2;
        this.finish(this.activeRound, payout);
    }

    /**
     * Does nothing unless a player is bound to a round. && binds tighter than ||, so the round
     * survives only while the player's open menu is this machine's blackjack or ore hunt menu with
     * this round id.
     */
    public static void tick(class_1937 level, class_2338 pos, class_2680 state, CasinoMachineBlockEntity machine) {
        if (machine.activePlayer == null) return;
        class_1657 player = level.method_18470(machine.activePlayer);
        if (player == null || !player.method_5805() || !machine.usable(player)
                || !(player.field_7512 instanceof BlackjackMachineMenu menu
                    && menu.machine() == machine && machine.activeRound.equals(menu.roundId())
                || player.field_7512 instanceof OreHuntMenu ore
                    && ore.machine() == machine && machine.activeRound.equals(ore.roundId()))) {
            machine.recoverRound();
        }
    }

    /**
     * Marks the machine for saving and also notifies the level of a block update at this position
     * with flags 3. checkpoint and checkpointOre skip this second step.
     */
    private void changed() {
        this.method_5431();
        if (this.field_11863 != null) this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
    }

    /**
     * Round fields, including both checkpoints, are written only while a round is active.
     */
    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        if (this.owner != null) tag.method_25927("Owner", this.owner);
        tag.method_10582("OwnerName", this.ownerName);
        tag.method_10582("Currency", this.currency.toString());
        tag.method_10556("Open", this.open);
        tag.method_10569("MinimumBet", this.minimumBet);
        tag.method_10569("MaximumBet", this.maximumBet);
        tag.method_10569("Bank", this.bank);
        tag.method_10544("Wagers", this.wagers);
        tag.method_10544("Payouts", this.payouts);
        tag.method_10544("Cooldown", this.cooldown);
        class_2499 storedClaims = new class_2499();
        this.claims.forEach((player, amount) -> {
            class_2487 claim = new class_2487();
            claim.method_25927("Player", player);
            claim.method_10569("Amount", amount);
            storedClaims.add(claim);
        });
        tag.method_10566("Claims", storedClaims);
        if (this.activeRound != null) {
            tag.method_25927("Round", this.activeRound);
            tag.method_25927("Player", this.activePlayer);
            tag.method_10569("Wager", this.activeWager);
            tag.method_10569("Reserve", this.activeReserve);
            tag.method_10539("Deck", this.savedDeck);
            tag.method_10569("DeckIndex", this.deckIndex);
            tag.method_10539("Hand", this.savedPlayer);
            tag.method_10539("Dealer", this.savedDealer);
            tag.method_10539("Ore", this.savedOre);
        }
    }

    /**
     * Owner data and the lock are read first because the client update tag carries only those, and
     * a tag marked Public stops there. Loaded limits are clamped to 0..3, a missing maximum
     * defaults to 3, and a negative bank becomes 0.
     */
    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        this.owner = tag.method_25928("Owner") ? tag.method_25926("Owner") : null;
        this.ownerName = tag.method_10545("OwnerName") ? tag.method_10558("OwnerName") : "Unclaimed";
        this.clientLocked = tag.method_10577("Locked");
        if (tag.method_10577("Public")) return;
        class_2960 id = class_2960.method_12829(tag.method_10558("Currency"));
        if (id != null) this.currency = id;
        this.open = tag.method_10577("Open");
        this.minimumBet = Math.max(0, Math.min(3, tag.method_10550("MinimumBet")));
        this.maximumBet = Math.max(this.minimumBet, Math.min(3,
            tag.method_10545("MaximumBet") ? tag.method_10550("MaximumBet") : 3));
        this.bank = Math.max(0, tag.method_10550("Bank"));
        this.wagers = tag.method_10537("Wagers");
        this.payouts = tag.method_10537("Payouts");
        this.cooldown = tag.method_10537("Cooldown");
        this.claims.clear();
        // 10 is the compound tag type. Entries without a player or with an amount of 0 or less are
        // dropped, and repeated players are summed.
        class_2499 storedClaims = tag.method_10554("Claims", 10);
        for (int i = 0; i < storedClaims.size(); i++) {
            class_2487 claim = storedClaims.method_10602(i);
            if (claim.method_25928("Player") && claim.method_10550("Amount") > 0) {
                this.claims.merge(claim.method_25926("Player"), claim.method_10550("Amount"), Integer::sum);
            }
        }
        // Missing round keys load as null or 0 and missing arrays as empty. recoverRound then
        // refunds the wager.
        this.activeRound = tag.method_25928("Round") ? tag.method_25926("Round") : null;
        this.activePlayer = tag.method_25928("Player") ? tag.method_25926("Player") : null;
        this.activeWager = tag.method_10550("Wager");
        this.activeReserve = tag.method_10550("Reserve");
        this.savedDeck = tag.method_10561("Deck");
        this.deckIndex = tag.method_10550("DeckIndex");
        this.savedPlayer = tag.method_10561("Hand");
        this.savedDealer = tag.method_10561("Dealer");
        this.savedOre = tag.method_10561("Ore");
    }

    /**
     * The client view holds only Public, Locked, owner and name. Locked is true exactly when the
     * server-side test in canBreak would find the machine not empty.
     */
    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        tag.method_10556("Public", true);
        tag.method_10556("Locked", this.bank > 0 || this.activeRound != null || !this.claims.isEmpty());
        if (this.owner != null) tag.method_25927("Owner", this.owner);
        tag.method_10582("OwnerName", this.ownerName);
        return tag;
    }

    /**
     * Builds the block entity data packet for this machine, and method_38235 returns it.
     */
    public class_2622 getUpdatePacket() { return class_2622.method_38585(this); }

    @Override
    public class_2596 method_38235() { return this.getUpdatePacket(); }
}
