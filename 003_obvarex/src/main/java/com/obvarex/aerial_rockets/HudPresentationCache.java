/*
 * Keeps HUD data that is rebuilt only when something relevant changes. Session remembers the world
 * and local player last seen and tells callers when cached state must be dropped. Rows reuses one
 * built row list while the subject, tick and flags stay the same. All references are weak, so the
 * cache never keeps a departed world, player or vehicle alive.
 */
package com.obvarex.aerial_rockets;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Reusable presentation objects with explicit lifecycle boundaries. */
final class HudPresentationCache {
	private HudPresentationCache() {
	}

	/** Observes world or local-player changes and reports when cached state must be reset. */
	static final class Session {
		private WeakReference<Object> world = new WeakReference<>(null);
		private WeakReference<Object> player = new WeakReference<>(null);
		private boolean active;
		private long previousTick;

		/**
		 * Returns true once on the switch to inactive, then false while still inactive. Returns
		 * true on first activation, a new world or player, or a tick that goes backwards (for
		 * example, 500 then 20).
		 */
		boolean advance(Object level, Object localPlayer, long tick) {
			if (level == null || localPlayer == null) {
				if (!active) return false;
				active = false;
				world.clear();
				player.clear();
				return true;
			}
			boolean changed = !active || world.get() != level || player.get() != localPlayer;
			boolean reset = changed || tick < previousTick;
			if (changed) {
				world = new WeakReference<>(level);
				player = new WeakReference<>(localPlayer);
				active = true;
			}
			previousTick = tick;
			return reset;
		}
	}

	/** Stores immutable rows for at most the current tick and mode. */
	static final class Rows<T> {
		private WeakReference<T> vehicle = new WeakReference<>(null);
		private long time;
		private int mode;
		private List<Map<String, Object>> value = List.of();

		List<Map<String, Object>> get(T subject, long tick, int flags, Function<T, List<Map<String, Object>>> builder) {
			if (subject == null) {
				clear();
				return value;
			}
			boolean changed = vehicle.get() != subject;
			if (changed || time != tick || mode != flags) {
				// The builder runs before any field changes, so a throwing builder leaves the
				// previous state intact. copyOf stores an unmodifiable snapshot.
				List<Map<String, Object>> next = List.copyOf(builder.apply(subject));
				if (changed) vehicle = new WeakReference<>(subject);
				time = tick;
				mode = flags;
				value = next;
			}
			return value;
		}

		/**
		 * time and mode are kept, but the cleared vehicle makes the next get rebuild.
		 */
		void clear() {
			vehicle.clear();
			value = List.of();
		}
	}
}
