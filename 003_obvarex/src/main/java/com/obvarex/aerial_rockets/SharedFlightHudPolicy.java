/*
 * Holds the pure decision rules for a flight HUD shared between mods: when it is visible, how the
 * inbound-missile label reads, which installed mod hosts it, and which rows appear. selectRows
 * merges the rows from every provider, orders them, and keeps at most two rows, of which at most
 * one is a warning.
 */
package com.obvarex.aerial_rockets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public final class SharedFlightHudPolicy {
    // Rows at or above this priority count as warnings; at most one is shown.
    public static final int WARNING_PRIORITY = 100;

    private SharedFlightHudPolicy() {
        // Pure policy class.
    }

    /**
     * Visible only with a player present, the HUD not hidden and no screen open.
     */
    public static boolean visible(
        boolean hasPlayer, boolean hidden, boolean hasScreen
    ) {
        return hasPlayer && !hidden && !hasScreen;
    }

    /**
     * Appends a one-decimal ETA only for finite values from 0 up to but not including 99. For
     * example, 3.26 gives " · 3.3 s", while NaN or 120 add nothing; Locale.ROOT keeps the decimal
     * point a dot.
     */
    static String inboundLabel(double seconds, String defensePrompt) {
        String eta = Double.isFinite(seconds) && seconds >= 0 && seconds < 99.0
            ? String.format(Locale.ROOT, " · %.1f s", seconds) : "";
        return "MISSILE INBOUND" + eta + " · " + defensePrompt;
    }

    /**
     * Returns the first candidate, in list order, that isInstalled accepts, or null if there is
     * none, so callers given the same list elect the same host.
     */
    public static String electHost(
        List<String> candidates, Predicate<String> isInstalled
    ) {
        for (String candidate : candidates) {
            if (isInstalled.test(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Rows without non-blank text, a numeric priority and a numeric color are dropped, yet they
     * still advance order so positions match the provider's list. For example, rows at 120, 100
     * and 10 yield the 120 warning and the 10 row, because the second warning is skipped.
     */
    public static List<Map<String, Object>> selectRows(
        Map<String, List<Map<String, Object>>> providerRows
    ) {
        record Entry(
            String provider, int order, String text, int color, int priority
        ) {
        }
        List<Entry> entries = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> provider
            : providerRows.entrySet()) {
            // A null list from a provider is skipped rather than failing the whole selection.
            if (provider.getValue() == null) continue;
            int order = 0;
            for (Map<String, Object> row : provider.getValue()) {
                if (row != null
                    && row.get("text") instanceof String text
                    && !text.isBlank()
                    && row.get("priority") instanceof Number priority
                    && row.get("color") instanceof Number color) {
                    entries.add(new Entry(
                        provider.getKey(), order, text, color.intValue(),
                        priority.intValue()
                    ));
                }
                order++;
            }
        }
        // Ties in priority are broken by provider name and then by position, so the result does
        // not depend on map iteration order.
        entries.sort(Comparator
            .comparingInt(Entry::priority).reversed()
            .thenComparing(Entry::provider)
            .thenComparingInt(Entry::order));
        List<Map<String, Object>> selected = new ArrayList<>(2);
        boolean warning = false;
        for (Entry entry : entries) {
            if (entry.priority >= WARNING_PRIORITY && warning) {
                continue;
            }
            selected.add(Map.of(
                "text", entry.text,
                "color", entry.color,
                "priority", entry.priority
            ));
            warning |= entry.priority >= WARNING_PRIORITY;
            if (selected.size() == 2) {
                break;
            }
        }
        return List.copyOf(selected);
    }
}
