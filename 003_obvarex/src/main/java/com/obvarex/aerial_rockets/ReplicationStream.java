/*
 * Remembers what was last sent to one viewer and lets reserve decide whether a new update goes
 * out. The values are recorded only when it does, so changes are always measured against the last
 * values sent.
 */
package com.obvarex.aerial_rockets;

import java.lang.ref.WeakReference;

/** Throttles updates of one guidance stream to one viewer, resending unchanged state only on a heartbeat. */
final class ReplicationStream {
	private WeakReference<Object> recipient = new WeakReference<>(null);
	private long sentAt;
	private int target;
	private int phase;
	private int quality;
	private int signal;
	private int progress;

	boolean reserve(Object viewer, long tick, int target, int phase, float quality, float signal,
		float progress, int changePeriod, int heartbeat) {
		int qualityBits = Float.floatToIntBits(quality);
		int signalBits = Float.floatToIntBits(signal);
		int progressBits = Float.floatToIntBits(progress);
		boolean newRecipient = recipient.get() != viewer;
		long age = tick - sentAt;
		// A new viewer, a tick earlier than sentAt, or a new target or phase sends at once.
		// Otherwise, after a send at tick 100 with changePeriod 2 and heartbeat 20, changed values
		// go out at 102 and unchanged ones at 120.
		if (!newRecipient && age >= 0 && this.target == target && this.phase == phase) {
			boolean changed = this.quality != qualityBits
				|| this.signal != signalBits
				|| this.progress != progressBits;
			if (age < (changed ? changePeriod : heartbeat)) return false;
		}
		if (newRecipient) recipient = new WeakReference<>(viewer);
		sentAt = tick;
		this.target = target;
		this.phase = phase;
		this.quality = qualityBits;
		this.signal = signalBits;
		this.progress = progressBits;
		return true;
	}
}
