package com.obvarex.realistic_landing;

import java.util.Locale;

/**
 * Grade of a scored landing; NONE means nothing has been scored.
 */
public enum LandingRating {
	NONE(0xFFA5B5C1),
	EXCELLENT(0xFF70DDA0),
	GOOD(0xFF62DDF5),
	FAIR(0xFFFFD45A),
	POOR(0xFFFFA84A),
	FAILED(0xFFFF6572);

	/**
	 * ARGB.
	 */
	public final int color;
	/**
	 * The language key of the grade name, e.g. {@code realistic_landing.rating.excellent}.
	 */
	public final String translationKey;

	LandingRating(int color) {
		this.color = color;
		this.translationKey = "realistic_landing.rating." + name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Grades a score out of 100, e.g. 90 is excellent and a gear-up landing, capped at 20, fails.
	 */
	public static LandingRating fromScore(int score) {
		if (score >= 90) return EXCELLENT;
		if (score >= 75) return GOOD;
		if (score >= 60) return FAIR;
		if (score >= 40) return POOR;
		return FAILED;
	}
}
