/*
 * Client-side queue of short combat notices, keyed by integer codes from the server. Every entry
 * point first calls now, which reads the level's method_8510 value and clears the queue when
 * HudPresentationCache.Session reports a new session. All public methods are synchronized on the
 * class and share QUEUE.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_310;
import net.minecraft.class_638;

public final class CombatFeedback {
  public static final int DIRECT_HIT = 0;
  public static final int PROXIMITY_HIT = 1;
  public static final int DECOYED = 2;
  public static final int MISS = 3;
  public static final int TERRAIN_IMPACT = 5;

  private static final CombatFeedbackRules.Queue QUEUE = new CombatFeedbackRules.Queue();
  private static final HudPresentationCache.Session SESSION = new HudPresentationCache.Session();

  private CombatFeedback() {}

  /**
   * With no level loaded the clock reads 0.
   */
  private static long now() {
    class_310 client = class_310.method_1551();
    class_638 level = client.field_1687;
    long tick = level == null ? 0L : level.method_8510();
    // Queued notices are dropped when the client session changes.
    if (SESSION.advance(level, client.field_1724, tick)) {
      QUEUE.clear();
    }
    return tick;
  }

  static synchronized void tick() {
    QUEUE.current(now());
  }

  public static synchronized void accept(int code) {
    long time = now();
    class_310 client = class_310.method_1551();
    // A code that arrives without level or player is dropped, though now has already run.
    if (client.field_1687 == null || client.field_1724 == null) return;
    CombatFeedbackRules.Notice notice = CombatFeedbackRules.notice(code);
    // Codes 65 to 81 carry a coordinate outcome of 1 to 17, e.g. code 70 gives outcome 6, and the
    // rules' notice is replaced by CoordinateTargets.message text with a fixed color, 80 and 45.
    if (code > 64 && code <= 81) {
      int outcome = code - 64;
      notice = new CombatFeedbackRules.Notice(CoordinateTargets.message(outcome), 0xFFFFD45A, 80, 45);
    }
    QUEUE.offer(notice, time);
  }

  public static synchronized Snapshot current() {
    CombatFeedbackRules.Notice notice = QUEUE.current(now());
    // expiresAt comes from the queue's state, not from the notice.
    return notice == null ? null : new Snapshot(notice.text(), notice.color(), QUEUE.expiresAt(), notice.priority());
  }

  public record Snapshot(String text, int color, long expiresAt, int priority) {}
}
