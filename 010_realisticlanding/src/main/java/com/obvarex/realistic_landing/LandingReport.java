/*
 * Holds one scored landing together with the measurements behind it. save writes it to a compound
 * tag and load rebuilds it, rejecting tags without a positive Sequence and clamping each penalty,
 * so a report that crosses the network stays in range. tipKey, score and rating turn the
 * assessment and the gear flag into what the player sees.
 */
package com.obvarex.realistic_landing;

import java.util.UUID;

import net.minecraft.class_2487;

public record LandingReport(int sequence, LandingAssessment assessment, LandingSurface surface,
                            float sink, float speedRatio, float drift, float pitch, boolean gearUp,
                            UUID pilot) {
	public String tipKey() {
		if (gearUp) return "realistic_landing.tip.gear";
		LandingAssessment scored = assessment;
		// Gear-up wins first. Next comes sink, if its penalty is at least 12 and no smaller than
		// the speed and drift penalties. For example, sink 12 with speed 15 skips this branch and
		// gives a speed tip.
		if (scored.sinkPenalty() >= 12 && scored.sinkPenalty() >= scored.speedPenalty() && scored.sinkPenalty() >= scored.driftPenalty()) {
			return "realistic_landing.tip.sink";
		}
		// A speedRatio of exactly 1 counts as slow.
		if (scored.speedPenalty() >= 7) return speedRatio > 1 ? "realistic_landing.tip.fast" : "realistic_landing.tip.slow";
		if (scored.driftPenalty() >= 5) return "realistic_landing.tip.drift";
		if (scored.pitchPenalty() >= 4) return "realistic_landing.tip.pitch";
		return "realistic_landing.tip.good";
	}

	public int score() {
		// A gear-up landing scores at most 20; an assessment of 85 becomes 20, while 15 stays 15.
		return gearUp ? Math.min(20, assessment.score()) : assessment.score();
	}

	public LandingRating rating() {
		return LandingRating.fromScore(score());
	}

	public class_2487 save() {
		class_2487 tag = new class_2487();
		tag.method_10569("Sequence", sequence);
		tag.method_10569("Score", assessment.score());
		tag.method_10569("SinkPenalty", assessment.sinkPenalty());
		tag.method_10569("SpeedPenalty", assessment.speedPenalty());
		tag.method_10569("DriftPenalty", assessment.driftPenalty());
		tag.method_10569("PitchPenalty", assessment.pitchPenalty());
		tag.method_10582("Surface", surface.name());
		tag.method_10548("Sink", sink);
		tag.method_10548("SpeedRatio", speedRatio);
		tag.method_10548("Drift", drift);
		tag.method_10548("Pitch", pitch);
		tag.method_10556("GearUp", gearUp);
		// When there is no pilot the key is left out, and load then returns a null pilot.
		if (pilot != null) tag.method_25927("Pilot", pilot);
		return tag;
	}

	public static LandingReport load(class_2487 tag) {
		if (!tag.method_10545("Sequence") || tag.method_10550("Sequence") <= 0) return null;
		// The score is recomputed from the clamped penalties rather than trusted from the tag
		int sink = clamp(tag.method_10550("SinkPenalty"), 42);
		int speed = clamp(tag.method_10550("SpeedPenalty"), 22);
		int drift = clamp(tag.method_10550("DriftPenalty"), 18);
		int pitch = clamp(tag.method_10550("PitchPenalty"), 14);
		int score = 100 - sink - speed - drift - pitch;
		LandingSurface terrain;
		try {
			// A surface name that valueOf rejects falls back to PAVED.
			terrain = LandingSurface.valueOf(tag.method_10558("Surface"));
		} catch (IllegalArgumentException ignored) {
			terrain = LandingSurface.PAVED;
		}
		return new LandingReport(tag.method_10550("Sequence"),
			new LandingAssessment(score, LandingRating.fromScore(score), sink, speed, drift, pitch),
			terrain, finite(tag.method_10583("Sink"), 0), finite(tag.method_10583("SpeedRatio"), 1),
			finite(tag.method_10583("Drift"), 0), finite(tag.method_10583("Pitch"), 0),
			tag.method_10577("GearUp"), tag.method_25928("Pilot") ? tag.method_25926("Pilot") : null);
	}

	private static int clamp(int value, int maximum) {
		return Math.max(0, Math.min(maximum, value));
	}

	private static float finite(float value, float fallback) {
		return Float.isFinite(value) ? value : fallback;
	}
}
