package com.obvarex.realistic_takeoff;

/**
 * Takeoff score out of 100 and the four penalties it is made of; the score is always 100 minus
 * their sum. The tip names the largest single fault.
 */
public record TakeoffAssessment(int score, TakeoffRating rating, int runwayPenalty, int rotationPenalty,
                                int controlPenalty, int climbPenalty, String tipTranslationKey) {
    /**
     * Nothing scored yet.
     */
    public static final TakeoffAssessment NONE =
            new TakeoffAssessment(0, TakeoffRating.NONE, 0, 0, 0, 0, "realistic_takeoff.tip.clean");

    /**
     * Distances in blocks, speeds as ratios, rates in degrees per tick, angles in degrees.
     * <ul>
     * <li>runway (≤ 18): ground run over the required distance, 0 up to 10 % over, 12 at 60 % over;
     * plus runway left ahead at liftoff, 0 from half the ground run, 8 at a tenth of it or less
     * (an unlimited runway costs nothing).</li>
     * <li>rotation (≤ 27): rotating early, 0 down to 0.97 × Vr, 12 at 0.80 × Vr; late, 0 up to
     * 1.12 × Vr, 9 at 1.40 × Vr; a peak pitch rate 0 up to 1.5 × the profile's rate, 8 at 3 ×;
     * over-rotation, 0 up to 14 degrees nose up, 10 at 24.</li>
     * <li>control (≤ 24): largest centreline offset, 0 up to 1 block, 14 at 4; largest heading
     * error, 0 up to 3 degrees, 10 at 15.</li>
     * <li>climb (≤ 25): lowest speed against V2, 0 down to 0.97 × V2, 13 at 0.75 × V2; largest sink,
     * 0 up to 0.01 blocks a tick, 12 at 0.08; settling back onto the wheels costs the full 12.</li>
     * </ul>
     */
    public static TakeoffAssessment assess(float groundRun, float requiredRun, float runwayMargin,
                                           float rotationSpeedRatio, float peakRotationRate, float profileRotationRate,
                                           float peakPitch, float centrelineDeviation, float headingDeviation,
                                           float minimumV2Ratio, float maximumSink, boolean settledBack) {
        int overrun = penalty(12, 0.10f, 0.60f, groundRun / Math.max(1f, requiredRun) - 1f);
        int margin = Float.isFinite(runwayMargin)
                ? penalty(8, -0.50f, -0.10f, -runwayMargin / Math.max(1f, groundRun)) : 0;
        // A rotation that was never seen counts as rotating at Vr.
        float ratio = Float.isFinite(rotationSpeedRatio) ? rotationSpeedRatio : 1f;
        int early = penalty(12, 0.03f, 0.20f, 1f - ratio);
        int late = penalty(9, 0.12f, 0.40f, ratio - 1f);
        int rate = penalty(8, 1.5f, 3.0f, peakRotationRate / Math.max(0.05f, profileRotationRate));
        int over = penalty(10, 14f, 24f, peakPitch);
        int centreline = penalty(14, 1.0f, 4.0f, Math.abs(centrelineDeviation));
        int heading = penalty(10, 3f, 15f, Math.abs(headingDeviation));
        int speed = penalty(13, 0.03f, 0.25f, 1f - minimumV2Ratio);
        int sink = settledBack ? 12 : penalty(12, 0.01f, 0.08f, maximumSink);

        int runway = Math.min(18, overrun + margin);
        int rotation = Math.min(27, early + late + rate + over);
        int control = Math.min(24, centreline + heading);
        int climb = Math.min(25, speed + sink);
        int score = 100 - runway - rotation - control - climb;

        // The largest single penalty picks the tip; ties go to the earlier one in this list.
        int[] penalties = {overrun, margin, early, late, rate, over, centreline, heading, speed, sink};
        String[] tips = {"runway_long", "runway_margin", "early_rotation", "late_rotation", "rotation_rate",
                "over_rotation", "centreline", "heading", "below_v2", "sink"};
        String tip = "clean";
        int worst = 0;
        for (int index = 0; index < penalties.length; index++) {
            if (penalties[index] > worst) {
                worst = penalties[index];
                tip = tips[index];
            }
        }
        return new TakeoffAssessment(score, TakeoffRating.fromScore(score), runway, rotation, control, climb,
                "realistic_takeoff.tip." + tip);
    }

    /**
     * 0 at or below start, the cap at or beyond end, a smoothstep in between; NaN costs nothing.
     */
    private static int penalty(int cap, float start, float end, float value) {
        if (Float.isNaN(value)) return 0;
        float progress = Math.max(0f, Math.min(1f, (value - start) / (end - start)));
        return Math.round(cap * progress * progress * (3f - 2f * progress));
    }
}
