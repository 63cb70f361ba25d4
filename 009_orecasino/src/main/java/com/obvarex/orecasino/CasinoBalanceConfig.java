/*
 * Holds the casino's tunable balance in static fields and fills them from a JSON file under
 * config. load reads the file if it exists, clamps each percentage to 0..100 and checks each wager
 * item ID against the item registry. It then rewrites the file in normalized form. Machines read
 * the values through the static getters, use allowsWin for weighted win checks and pick wager
 * items by index through wagerItem.
 */
package com.obvarex.orecasino;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

public final class CasinoBalanceConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = Path.of("config", "block-jackpot-casino-machines.json");

    /**
     * These are the values used until load runs. A key that is missing or unreadable falls back to
     * them on the first load.
     */
    private static int slotWinChanceScalePercent = 65;
    private static int derbyWinChanceScalePercent = 75;
    private static int rouletteWinChanceScalePercent = 75;
    /**
     * Share of an ore hunt win above the stake that the house keeps.
     */
    private static int oreHuntHouseEdgePercent = 5;
    /**
     * Built-in wager list in a fixed order. load returns to it when the file has no wagerItems
     * array or the array has no valid entry.
     */
    private static final List<class_1792> DEFAULT_WAGER_ITEMS = List.of(
            class_1802.field_8713,
            class_1802.field_27022,
            class_1802.field_8620,
            class_1802.field_8695,
            class_1802.field_8725,
            class_1802.field_8759,
            class_1802.field_8477,
            class_1802.field_8687,
            class_1802.field_22020
    );

    /**
     * Never empty, since every assignment uses the defaults or a non-empty accepted list. This
     * keeps the floorMod in wagerItem from dividing by zero.
     */
    private static List<class_1792> wagerItems = DEFAULT_WAGER_ITEMS;

    private CasinoBalanceConfig() {
    }

    public static synchronized void load() {
        try {
            // Only the wager list is reset before reading. The percentages keep their current
            // values, so a key that is missing on a later reload keeps the previously loaded
            // number rather than the built-in default.
            wagerItems = DEFAULT_WAGER_ITEMS;
            Files.createDirectories(FILE.getParent());
            if (Files.isRegularFile(FILE)) {
                try (Reader reader = Files.newBufferedReader(FILE)) {
                    // If the top level is not an object, getAsJsonObject throws and the catch
                    // below runs. The fields keep whatever was already assigned, and the file is
                    // not rewritten.
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    slotWinChanceScalePercent = readPercent(root, "slotWinChanceScalePercent", slotWinChanceScalePercent);
                    derbyWinChanceScalePercent = readPercent(root, "derbyWinChanceScalePercent", derbyWinChanceScalePercent);
                    rouletteWinChanceScalePercent = readPercent(root, "rouletteWinChanceScalePercent", rouletteWinChanceScalePercent);
                    oreHuntHouseEdgePercent = readPercent(root, "oreHuntHouseEdgePercent", oreHuntHouseEdgePercent);
                    wagerItems = readWagerItems(root);
                }
            }
            // Also runs when no file exists, so the first start creates it with the defaults.
            // Later it writes clamped numbers back (150 becomes 100) and drops rejected wager IDs.
            saveNormalized();
            System.out.println("[Block Jackpot: Casino Machines] Balance config: slot=" + slotWinChanceScalePercent
                    + "%, derby=" + derbyWinChanceScalePercent + "%, roulette=" + rouletteWinChanceScalePercent
                    + "%, wager items=" + wagerItems.size() + ".");
        } catch (Exception exception) {
            System.err.println("[Block Jackpot: Casino Machines] Could not load " + FILE
                    + "; using safe defaults. " + exception.getMessage());
        }
    }

    /**
     * Returns fallback for an absent key or for a value getAsInt cannot read, such as "abc".
     * Otherwise the value is clamped, so -5 reads as 0.
     */
    private static int readPercent(JsonObject root, String key, int fallback) {
        if (!root.has(key)) return fallback;
        try {
            return clamp(root.get(key).getAsInt());
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * The LinkedHashSet keeps the first occurrence of each item in file order, so an ID listed
     * twice yields one entry.
     */
    private static List<class_1792> readWagerItems(JsonObject root) {
        if (!root.has("wagerItems") || !root.get("wagerItems").isJsonArray()) {
            return DEFAULT_WAGER_ITEMS;
        }
        Set<class_1792> accepted = new LinkedHashSet<>();
        List<String> rejected = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray("wagerItems")) {
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                rejected.add(element.toString());
                continue;
            }
            String value = element.getAsString();
            class_2960 id = class_2960.method_12829(value);
            // A null id means the string did not parse. An id that parses but is not in the item
            // registry is rejected as well.
            if (id == null || !class_7923.field_41178.method_10250(id)) {
                rejected.add(value);
                continue;
            }
            class_1792 item = class_7923.field_41178.method_63535(id);
            // An ID that resolves to class_1802.field_8162 is rejected too, even though the
            // registry contains it.
            if (item == class_1802.field_8162) {
                rejected.add(value);
            } else {
                accepted.add(item);
            }
        }
        if (!rejected.isEmpty()) {
            System.err.println("[Block Jackpot: Casino Machines] Ignored invalid wager item IDs: "
                    + String.join(", ", rejected));
        }
        if (accepted.isEmpty()) {
            System.err.println("[Block Jackpot: Casino Machines] wagerItems contained no valid items; "
                    + "restoring the default wager list.");
            return DEFAULT_WAGER_ITEMS;
        }
        return List.copyOf(accepted);
    }

    /**
     * Every key is written, plus a fixed description. The wager IDs are taken back from the
     * registry, so they come out fully namespaced.
     */
    private static void saveNormalized() throws java.io.IOException {
        JsonObject root = new JsonObject();
        root.addProperty("_description", "Win chance and house edge values use 0-100. wagerItems accepts namespaced vanilla or modded item IDs. Invalid entries are ignored; an empty valid list restores defaults. Restart after editing.");
        root.addProperty("slotWinChanceScalePercent", slotWinChanceScalePercent);
        root.addProperty("derbyWinChanceScalePercent", derbyWinChanceScalePercent);
        root.addProperty("rouletteWinChanceScalePercent", rouletteWinChanceScalePercent);
        root.addProperty("oreHuntHouseEdgePercent", oreHuntHouseEdgePercent);
        JsonArray configuredWagerItems = new JsonArray();
        for (class_1792 item : wagerItems) {
            configuredWagerItems.add(class_7923.field_41178.method_10221(item).toString());
        }
        root.add("wagerItems", configuredWagerItems);
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            GSON.toJson(root, writer);
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    public static boolean allowsWin(class_5819 random, int scalePercent) {
        // At 100 or more this returns true without drawing, and at 0 or less it returns false.
        // Otherwise it returns true when method_43048(100) is below scalePercent, so a scale of 65
        // allows a win on draws 0 to 64.
        return scalePercent >= 100 || (scalePercent > 0 && random.method_43048(100) < scalePercent);
    }

    public static int slotWinChanceScalePercent() {
        return slotWinChanceScalePercent;
    }

    public static int derbyWinChanceScalePercent() {
        return derbyWinChanceScalePercent;
    }

    public static int rouletteWinChanceScalePercent() {
        return rouletteWinChanceScalePercent;
    }

    public static int oreHuntHouseEdgePercent() {
        return oreHuntHouseEdgePercent;
    }

    public static int wagerItemCount() {
        return wagerItems.size();
    }

    /**
     * floorMod wraps any index onto the list: with nine items, index 10 gives entry 1 and index -1
     * gives entry 8.
     */
    public static class_1792 wagerItem(int index) {
        return wagerItems.get(Math.floorMod(index, wagerItems.size()));
    }
}
