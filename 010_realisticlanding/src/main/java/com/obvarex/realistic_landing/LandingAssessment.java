package com.obvarex.realistic_landing;

/**
 * Touchdown score out of 100 and the four penalties it is made of; the score is always 100 minus
 * their sum.
 */
public record LandingAssessment(int score, LandingRating rating, int sinkPenalty, int speedPenalty,
                                int driftPenalty, int pitchPenalty) {
    /**
     * Nothing scored yet.
     */
    public static final LandingAssessment NONE = new LandingAssessment(0, LandingRating.NONE, 0, 0, 0, 0);

    /**
     * Sink and lateral speed are per tick, pitch in degrees nose up. Each penalty is 0 in the
     * normal range and grows smoothly to its cap: sink 42 at 3 × the safe sink rate, speed 22 at a
     * ratio 0.6 off 1, drift 18 at 0.3 blocks per tick, pitch 14 at 25 degrees nose up or down.
     */
    public static LandingAssessment assess(float sinkRate, float safeSinkRate, float speedRatio,
                                           float lateralSpeed, float pitchDeg) {
        float safe = Math.max(0.01f, safeSinkRate);
        int sink = penalty(42, safe, safe * 3f, sinkRate);
        int speed = penalty(22, 0.05f, 0.60f, Math.abs(speedRatio - 1f));
        int drift = penalty(18, 0.02f, 0.30f, lateralSpeed);
        // Up to 12 degrees nose up is a normal landing attitude; nose down costs from 3 degrees.
        int pitch = Math.max(penalty(14, 12f, 25f, pitchDeg), penalty(14, 3f, 25f, -pitchDeg));
        int score = 100 - sink - speed - drift - pitch;
        return new LandingAssessment(score, LandingRating.fromScore(score), sink, speed, drift, pitch);
    }

    /**
     * 0 at or below start, the cap at or beyond end, a smoothstep in between.
     */
    private static int penalty(int cap, float start, float end, float value) {
        float progress = Math.max(0f, Math.min(1f, (value - start) / (end - start)));
        return Math.round(cap * progress * progress * (3f - 2f * progress));
    }
}
