/*
 * Holds one server's practice state: pending invites keyed by challenger, active matches indexed
 * by both pilot and aircraft ids, and per-aircraft cooldowns. Every method takes the caller's
 * current clock value. Invites last 600, the first point may count 20 after the start with later
 * points 30 apart, and aircraft cool down for 40 after a match. The caller must call expire and
 * dropInvalidInvites periodically, as nothing else removes stale entries.
 */
package com.obvarex.f15c.spar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class FighterSparBook {
    public record Pilot(UUID id, UUID air, String dimension) {}
    record Invite(Pilot from, Pilot to, long expires) {}
    public static final class Match {
        /**
         * a is always the challenger and b the accepter. nextScore is the earliest clock value at
         * which another point counts.
         */
        public final Pilot a,b; final long started; public int aScore,bScore; long nextScore;
        Match(Pilot a, Pilot b, long now) { this.a=a; this.b=b; started=now; nextScore=now+20; }
        /**
         * Null when the id belongs to neither pilot.
         */
        public Pilot rival(UUID pilot) { return a.id.equals(pilot) ? b : b.id.equals(pilot) ? a : null; }
        public boolean containsAir(UUID id) { return a.air.equals(id) || b.air.equals(id); }
    }
    /**
     * Keyed by the challenger's id, so each pilot has at most one outgoing invite.
     */
    final Map<UUID,Invite> invites = new HashMap<>();
    /**
     * Each match sits under both pilot ids and both aircraft ids; accept and leave keep all four
     * entries in step.
     */
    final Map<UUID,Match> byPilot = new HashMap<>(), byAir = new HashMap<>();
    /**
     * Maps an aircraft id to the clock value at which its cooldown ends.
     */
    final Map<UUID,Long> cool = new HashMap<>();
    public boolean busy(UUID pilot) { return byPilot.containsKey(pilot); }
    public boolean idle() { return invites.isEmpty() && byPilot.isEmpty() && cool.isEmpty(); }
    public boolean challenge(Pilot a, Pilot b, long now) {
        if (!compatible(a, b) || busy(a.id) || busy(b.id) || cool.containsKey(a.air) || cool.containsKey(b.air)) return false;
        // An unexpired outgoing invite blocks a new one; an expired one is overwritten by the put
        // below.
        Invite prev = invites.get(a.id); if (prev != null && prev.expires > now) return false;
        // A pilot can hold only one pending incoming invite.
        for (Invite i : invites.values()) if (i.to.id.equals(b.id) && i.expires > now) return false;
        invites.put(a.id, new Invite(a, b, now + 600)); return true;
    }
    public Match accept(Pilot accepter, Pilot challenger, long now) {
        if (!compatible(accepter, challenger)) return null;
        Invite i = invites.get(challenger.id);
        // The stored invite must equal both current Pilot records, so a challenger who changed
        // aircraft or dimension since inviting cannot be accepted.
        if (i == null || i.expires <= now || !i.from.equals(challenger) || !i.to.equals(accepter) || busy(accepter.id) || busy(challenger.id) || cool.containsKey(accepter.air) || cool.containsKey(challenger.air)) return null;
        // Starting the match cancels every other invite involving either pilot.
        clearInvites(challenger.id); clearInvites(accepter.id);
        Match m = new Match(challenger, accepter, now); byPilot.put(m.a.id,m); byPilot.put(m.b.id,m); byAir.put(m.a.air,m); byAir.put(m.b.air,m); return m;
    }
    /** Separate pilots in separate aircraft, both in one dimension. */
    static boolean compatible(Pilot a, Pilot b) {
        return a != null && b != null && !a.id.equals(b.id) && !a.air.equals(b.air) && a.dimension.equals(b.dimension);
    }
    public Match match(UUID aircraft) { return byAir.get(aircraft); }
    /** True while the aircraft is in a match or still cooling down after one. */
    public boolean safe(UUID air, long now) { return byAir.containsKey(air) || cool.getOrDefault(air, Long.MIN_VALUE) > now; }
    public boolean score(Match m, Pilot pilot, UUID markedAir, long now) {
        // m must still be the pilot's current match, so a Match kept after leave scores nothing.
        // For example, a match started at 100 rejects points before 120, and a point at 125 moves
        // the next to 155.
        if (m == null || pilot == null || m != byPilot.get(pilot.id) || now < m.nextScore) return false;
        Pilot other = m.rival(pilot.id);
        if (other == null || !other.air.equals(markedAir) || (!m.a.equals(pilot) && !m.b.equals(pilot))) return false;
        if (m.a.id.equals(pilot.id)) m.aScore++; else m.bScore++; m.nextScore = now + 30; return true;
    }
    public Match leave(UUID id, long now) {
        // Invites are cleared even when no match exists, which is how /spar leave withdraws an
        // invite.
        clearInvites(id); Match m = byPilot.get(id); if (m == null) return null;
        // A match ended at 1000 keeps both aircraft safe until 1040.
        byPilot.remove(m.a.id); byPilot.remove(m.b.id); byAir.remove(m.a.air); byAir.remove(m.b.air); cool.put(m.a.air, now + 40); cool.put(m.b.air, now + 40); return m;
    }
    void clearInvites(UUID id) {
        invites.values().removeIf(i -> i.from.id.equals(id) || i.to.id.equals(id));
    }
    /**
     * Entries ending exactly at now are removed, matching the strict "> now" checks elsewhere.
     */
    public void expire(long now) { invites.values().removeIf(i -> i.expires <= now); cool.values().removeIf(end -> end <= now); }
    /**
     * Each match sits under two pilot keys, so the set removes duplicates first. The copy lets
     * callers run leave while iterating.
     */
    public List<Match> matches() { return byPilot.isEmpty() ? List.of() : List.copyOf(new HashSet<>(byPilot.values())); }
    public void dropInvalidInvites(Predicate<Pilot> valid) { invites.values().removeIf(i -> !valid.test(i.from) || !valid.test(i.to)); }
}
