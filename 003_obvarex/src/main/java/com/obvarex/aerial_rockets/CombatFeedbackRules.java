/*
 * Turns the server's combat codes into short notices for the pilot's HUD, and keeps them in a
 * queue that shows one at a time, each for its own lifetime, the more urgent ones first.
 */
package com.obvarex.aerial_rockets;

import java.util.ArrayDeque;
import java.util.Deque;

final class CombatFeedbackRules {
    private static final int GREEN = 0xFF88C9A2;
    private static final int AMBER = 0xFFE0C576;
    private static final int RED = 0xFFF08B8B;
    private static final int MUTED = 0xFFA5B5C1;

    private CombatFeedbackRules() {}

    /**
     * A notice's text, ARGB colour, lifetime in ticks and HUD priority.
     */
    record Notice(String text, int color, int lifetimeTicks, int priority) {}

    /**
     * Hits and decoys (0 to 5), countermeasure and launch refusals (32 to 37); any other code gets
     * a plain notice with its number.
     */
    static Notice notice(int code) {
        return switch (code) {
            case 0 -> new Notice("DIRECT HIT", GREEN, 60, 70);
            case 1 -> new Notice("PROXIMITY HIT", GREEN, 60, 70);
            case 2 -> new Notice("MISSILE DECOYED", AMBER, 60, 65);
            case 3 -> new Notice("MISS", MUTED, 50, 60);
            case 5 -> new Notice("TERRAIN IMPACT", MUTED, 50, 60);
            case 32 -> new Notice("COUNTERMEASURES COOLING DOWN", AMBER, 30, 75);
            case 33 -> new Notice("NO COUNTERMEASURE DISPENSER", RED, 50, 75);
            case 34 -> new Notice("NO CARTRIDGES LEFT", RED, 50, 75);
            case 35 -> new Notice("NO MISSILE TO DEFEND AGAINST", AMBER, 40, 75);
            case 36 -> new Notice("NO LOCK · CANNOT LAUNCH", AMBER, 40, 75);
            case 37 -> new Notice("NOT ENOUGH AMMUNITION", RED, 50, 75);
            default -> new Notice("COMBAT STATUS " + code, MUTED, 40, 45);
        };
    }

    /**
     * One notice is current until it expires; a more urgent one takes its place at once and puts
     * it back at the head of the waiting line, others wait their turn. At most eight wait.
     */
    static final class Queue {
        private static final int CAPACITY = 8;
        private final Deque<Notice> waiting = new ArrayDeque<>();
        private Notice current;
        private long expiresAt;

        void offer(Notice notice, long now) {
            current(now);
            if (current == null) {
                show(notice, now);
            } else if (notice.priority() > current.priority()) {
                waiting.addFirst(current);
                show(notice, now);
            } else {
                waiting.addLast(notice);
            }
            while (waiting.size() > CAPACITY) waiting.removeLast();
        }

        /**
         * The notice showing at this time; an expired one gives way to the next in line, which
         * starts showing now. A clock that went backwards ends the current notice too.
         */
        Notice current(long now) {
            if (current != null && (now >= expiresAt || now < expiresAt - current.lifetimeTicks())) current = null;
            if (current == null && !waiting.isEmpty()) show(waiting.removeFirst(), now);
            return current;
        }

        long expiresAt() {
            return expiresAt;
        }

        void clear() {
            waiting.clear();
            current = null;
        }

        private void show(Notice notice, long now) {
            current = notice;
            expiresAt = now + notice.lifetimeTicks();
        }
    }
}
