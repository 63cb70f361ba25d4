/*
 * Client-side store of the latest FlightState for each coordinate missile, used to show a
 * countdown for an aircraft's newest missile. sync runs first in every entry point and wipes the
 * store on a new session. Only once the game time passes nextExpiry does it sweep out expired
 * samples and reset nextExpiry to the earliest remaining deadline, which keeps regular ticks
 * cheap. receive stamps each sample with the level clock, and latest ages its seconds field by the
 * time elapsed since then.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.VehicleEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_638;

public final class CoordinateFlightHud {
  private record Sample(CoordinateNetworking.FlightState state, long received) {
    /**
     * Samples with outcome 0 last 60 ticks after arrival, and those with any other outcome last
     * 80.
     */
    long expiresAfter() { return received + (state.outcome() == 0 ? 60L : 80L); }
  }

  private static final Map<Integer, Sample> FLIGHTS = new HashMap<>();
  private static final HudPresentationCache.Session SESSION = new HudPresentationCache.Session();
  /**
   * Long.MAX_VALUE means nothing is due; receive can only lower it, and only a sweep raises it
   * again.
   */
  private static long nextExpiry = Long.MAX_VALUE;

  private CoordinateFlightHud() {}

  private static class_638 sync() {
    class_310 client = class_310.method_1551();
    class_638 level = client.field_1687;
    long now = level == null ? 0L : level.method_8510();
    if (SESSION.advance(level, client.field_1724, now)) {
      FLIGHTS.clear();
      nextExpiry = Long.MAX_VALUE;
    }
    if (now > nextExpiry) {
      nextExpiry = Long.MAX_VALUE;
      Iterator<Sample> it = FLIGHTS.values().iterator();
      while (it.hasNext()) {
        Sample sample = it.next();
        if (now > sample.expiresAfter()) it.remove();
        else nextExpiry = Math.min(nextExpiry, sample.expiresAfter());
      }
    }
    // Returns null when there is no player, even though the level clock still drove the cleanup
    // above.
    return client.field_1724 == null ? null : level;
  }

  static void tick() {
    sync();
  }

  public static void receive(CoordinateNetworking.FlightState state) {
    class_638 level = sync();
    if (level == null) return;
    Sample sample = new Sample(state, level.method_8510());
    // Keyed by missile id, so a later state replaces the earlier one for the same missile.
    FLIGHTS.put(state.missile(), sample);
    nextExpiry = Math.min(nextExpiry, sample.expiresAfter());
  }

  public static CoordinateNetworking.FlightState latest(VehicleEntity vehicle) {
    class_638 level = sync();
    if (level == null || vehicle.method_37908() != level) return null;
    Sample newest = null;
    for (Sample sample : FLIGHTS.values()) {
      if (sample.state().vehicle() != vehicle.method_5628()) continue;
      // The newest is the highest missile id for this vehicle, not the sample received last.
      if (newest == null || sample.state().missile() > newest.state().missile()) newest = sample;
    }
    if (newest == null) return null;
    CoordinateNetworking.FlightState s = newest.state();
    // Counts down by whole 20-tick steps since arrival, floored at 0: 10 seconds received 45 ticks
    // ago shows 8. Any negative value becomes -1.
    int seconds = s.seconds() < 0 ? -1 : Math.max(0, s.seconds() - (int) ((level.method_8510() - newest.received()) / 20L));
    return new CoordinateNetworking.FlightState(s.missile(), s.vehicle(), s.phase(), seconds, s.waiting(), s.outcome());
  }

  public static String label(CoordinateNetworking.FlightState s) {
    if (s.outcome() == 1) return "TARGET REACHED";
    if (s.outcome() == 2) return "MISSILE LOST";
    if (s.waiting()) return "CHECKING ROUTE";
    if (s.seconds() < 0) return "IMPACT / CALCULATING";
    // Outcome checks come first, so a finished flight never shows a time; 125 seconds is written
    // as "IMPACT ~2:05".
    int remainder = s.seconds() % 60;
    return "IMPACT ~" + (s.seconds() / 60) + ":" + (remainder < 10 ? "0" : "") + remainder;
  }
}
