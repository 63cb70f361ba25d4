/*
 * Builds a scope picture for one aircraft from a list of tracked contacts. sample picks the
 * detection mode from the viewer's style and radar switch: active radar range, a short passive
 * range for FULCRUM types, or extra contacts relayed through a nearby friendly GRIFFIN. It then
 * rotates each detected contact into the viewer's heading frame, scales it by the scope extent and
 * trims the list to the style's capacity. Button turns a held input into short-press or long-hold
 * actions tick by tick. Selection keeps a chosen contact id across successive views and cycles
 * through plots in their sorted order.
 */
package com.obvarex.f15c.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class FighterArcadeScope {
    public enum Mark {
            UNKNOWN, FRIEND, FAINT, RELAY, PASSIVE
    }

    /**
     * Each style fixes its active radar range in blocks and the number of plots kept after
     * sorting; sample does not read refresh.
     */
    public enum Style {
            EAGLE(144, 8, 7), FALCON(96, 6, 3), GRIFFIN(96, 7, 5), FULCRUM(80, 4, 7), HORNET(112, 8, 5), TOMCAT(128, 12,
                    6), LIGHTNING(104, 8, 5), TYPHOON(108, 8, 5), FLANKER(132, 7, 6), RAPTOR(123, 8, 4), FULCRUM_F(102,
                            9, 4), FELON(115, 8, 6), RAFALE(106, 8, 4), OTHER(80, 4, 7);
        public final int range, capacity, refresh;

        Style(int range, int capacity, int refresh) {
            this.range = range;
            this.capacity = capacity;
            this.refresh = refresh;
        }
    }

    /**
     * World position of one aircraft. yaw is in degrees and orients the scope when the dot is the
     * viewer; friend and occupied drive the marks and the relay choice.
     */
    public record Dot(UUID id, double x, double y, double z, float yaw, Style style, boolean friend,
            boolean occupied) {
    }

    /**
     * side and forward are block offsets divided by the view extent, so contacts inside the extent
     * land within ±1. blocks is the rounded straight-line distance and is the primary sort key.
     */
    public record Plot(UUID id, float side, float forward, Mark mark, int blocks) {
    }

    public record View(List<Plot> plots, int extent) {
    }

    /**
     * Keeps one input's state across ticks, so step must be called exactly once per tick.
     */
    public static final class Button {
        private boolean pressed, toggled;
        private int ticks;

        /** Returns 1 for a short press, 2 once a hold reaches 12 ticks, otherwise 0. */
        public int step(boolean held, boolean clicked) {
            if (!held) {
                // On release, a press that ended before the hold fired yields 1 and a release
                // after the hold fired yields 0. The state is cleared in every case.
                int action = pressed && !toggled || !pressed && clicked ? 1 : 0;
                reset();
                return action;
            }
            // A press only starts counting if clicked is set on its first held tick; once pressed
            // is recorded, clicked no longer matters.
            if (!pressed && !clicked)
                return 0;
            pressed = true;
            // The long-hold action fires once, on the twelfth held tick counted from the first.
            // toggled blocks further 2s until release.
            if (!toggled && ++ticks >= 12) {
                toggled = true;
                return 2;
            }
            return 0;
        }

        public void reset() {
            pressed = toggled = false;
            ticks = 0;
        }
    }

    /**
     * Stores the selected contact by id so the choice survives resampling; null means nothing is
     * selected.
     */
    public static class Selection {
        private UUID selected;

        public UUID id() {
            return selected;
        }

        public void reset() {
            selected = null;
        }

        public void retain(List<Plot> plots) {
            // Clears the selection when no plot carries the id, which includes an empty list.
            if (plots.stream().noneMatch(p -> p.id.equals(selected)))
                reset();
        }

        public void cycle(List<Plot> plots) {
            // Advances to the plot after the selected one and wraps at the end; with three plots
            // and the third selected, (2 + 1) % 3 picks index 0. If the id is absent, the first
            // plot is chosen, or null when the list is empty.
            for (int i = 0; i < plots.size(); i++)
                if (plots.get(i).id.equals(selected)) {
                    selected = plots.get((i + 1) % plots.size()).id;
                    return;
                }
            selected = plots.isEmpty() ? null : plots.get(0).id;
        }
    }

    private FighterArcadeScope() {
    }

    public static View sample(Dot own, List<Dot> tracks, boolean radar, long tick) {
        // Passive mode needs radar off and a FULCRUM or FULCRUM_F viewer. Any other style with
        // radar off gets an empty view sized to its range.
        boolean passive = !radar && (own.style == Style.FULCRUM || own.style == Style.FULCRUM_F);
        int passiveRange = own.style == Style.FULCRUM_F ? 42 : 30;
        if (!radar && !passive)
            return new View(List.of(), own.style.range);
        // A nearby crewed friendly GRIFFIN shares its radar picture
        Dot relay = null;
        // Among qualifying GRIFFINs the nearest one wins, and exact distance ties go to the
        // smaller UUID, so track order never changes the choice.
        if (radar && own.style == Style.GRIFFIN)
            for (Dot t : tracks)
                if (t.style == Style.GRIFFIN && t.friend && t.occupied && !t.id.equals(own.id)
                        && squared(own, t) <= 48.0 * 48.0)
                    if (relay == null || squared(own, t) < squared(own, relay)
                            || squared(own, t) == squared(own, relay) && t.id.compareTo(relay.id) < 0)
                        relay = t;
        // Passive extent is 30, or 42 for FULCRUM_F. Active extent is range + 20, or range + 68
        // with a relay; a GRIFFIN gets 96 + 68 = 164.
        int extent = passive ? passiveRange : own.style.range + (relay == null ? 20 : 68);
        List<Plot> plots = new ArrayList<>();
        double yaw = Math.toRadians(own.yaw);
        double cos = Math.cos(yaw), sin = Math.sin(yaw);
        for (Dot target : tracks) {
            if (target.id.equals(own.id))
                continue;
            double distanceSquared = squared(own, target);
            // Skips tracks with NaN or infinite coordinates, which would yield unusable positions
            // and sort keys.
            if (!Double.isFinite(distanceSquared))
                continue;
            double offsetX = target.x - own.x, offsetZ = target.z - own.z;
            // Rotates the world offset by the viewer yaw. At yaw 0, a target 10 blocks along +z
            // gives side 0 and forward 10, and one along +x gives side -10.
            double sideBlocks = -offsetX * cos - offsetZ * sin;
            double forwardBlocks = -offsetX * sin + offsetZ * cos;
            // Passive detection checks only passive range and ignores stealth cycles. Active
            // detection goes to visible and passes the viewer's forward offset.
            Mark mark,
                    detected = passive ? (distanceSquared <= (double) passiveRange * passiveRange
                            ? (target.friend ? Mark.FRIEND : Mark.PASSIVE)
                            : null) : visible(own, target, tick, forwardBlocks);
            // A contact the viewer misses can still appear through the relay, judged with the
            // relay's range and blink cycles. Forward 0 is passed, so the rear-view limit never
            // applies, and the relay itself is never plotted this way.
            if (detected == null && relay != null) {
                Mark relayed = visible(relay, target, tick, 0.0);
                if (relayed != null && !relay.id.equals(target.id))
                    detected = target.friend ? Mark.FRIEND
                            : relayed == Mark.FAINT ? Mark.FAINT : Mark.RELAY;
            }
            if (detected == null)
                continue;
            mark = detected;
            // Dividing by extent rather than the style range means a relay shrinks every plot
            // toward the centre.
            plots.add(new Plot(target.id, (float) (sideBlocks / extent), (float) (forwardBlocks / extent), mark,
                    (int) Math.round(Math.sqrt(distanceSquared))));
        }
        // Sorting nearest first, with ties broken by UUID, makes truncation keep the closest
        // contacts deterministically.
        plots.sort(Comparator.comparingInt(Plot::blocks).thenComparing(Plot::id));
        if (plots.size() > own.style.capacity) {
            // RAFALE keeps at least one friendly contact in its last slot
            if (own.style == Style.RAFALE
                    && plots.subList(0, own.style.capacity).stream().noneMatch(p -> p.mark == Mark.FRIEND))
                for (int i = own.style.capacity; i < plots.size(); i++)
                    if (plots.get(i).mark == Mark.FRIEND) {
                        // The nearest dropped friendly overwrites the last kept slot, so the final
                        // list may no longer be strictly sorted by distance.
                        plots.set(own.style.capacity - 1, plots.get(i));
                        break;
                    }
            plots.subList(own.style.capacity, plots.size()).clear();
        }
        // Returns an unmodifiable copy, so callers cannot alter the view.
        return new View(List.copyOf(plots), extent);
    }

    /**
     * Returns null when the viewer cannot see the target, FRIEND for friendlies, FAINT for stealth
     * types inside their blink window, and UNKNOWN otherwise. A hostile FLANKER is seen from 20
     * blocks farther away, and a FALCON loses contacts behind it beyond 28 blocks.
     */
    private static Mark visible(Dot viewer, Dot target, long tick, double forwardBlocks) {
        double distanceSquared = squared(viewer, target);
        int range = viewer.style.range
                + (target.style == Style.FLANKER && !target.friend ? 20 : 0);
        if (distanceSquared > (double) range * range
                || viewer.style == Style.FALCON && forwardBlocks < 0.0 && distanceSquared > 28.0 * 28.0)
            return null;
        if (target.friend)
            return Mark.FRIEND;
        // Low-observable types only blink onto the scope during part of a per-contact cycle
        if (target.style == Style.RAPTOR && distanceSquared > 28.0 * 28.0) {
            // The phase offset comes from the UUID's low bits, so separate contacts blink out of
            // step, and floorMod keeps negative values in 0..39. A RAPTOR shows steadily between
            // 28 and 64 blocks and beyond that for 7 of every 40 ticks.
            long pulse = Math.floorMod(
                    tick + Math.floorMod(target.id.getLeastSignificantBits(), 40L), 40L);
            return distanceSquared <= 64.0 * 64.0 || pulse < 7L ? Mark.FAINT : null;
        }
        if (target.style == Style.FELON && distanceSquared > 38.0 * 38.0) {
            long pulse = Math.floorMod(
                    tick + Math.floorMod(target.id.getLeastSignificantBits(), 32L), 32L);
            // Beyond 38 blocks a FELON appears in two 7-tick windows per 32 ticks: pulse 0–6 and
            // 15–21.
            return pulse < 7L || pulse >= 15L && pulse < 22L ? Mark.FAINT : null;
        }
        if (target.style == Style.LIGHTNING && distanceSquared > 32.0 * 32.0) {
            long pulse = Math.floorMod(
                    tick + Math.floorMod(target.id.getLeastSignificantBits(), 36L), 36L);
            // Beyond 32 blocks a LIGHTNING appears for 10 of every 36 ticks.
            return pulse < 10L ? Mark.FAINT : null;
        }
        return Mark.UNKNOWN;
    }

    /**
     * Squared distance avoids a square root; every caller compares it against squared ranges.
     */
    private static double squared(Dot a, Dot b) {
        double dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
