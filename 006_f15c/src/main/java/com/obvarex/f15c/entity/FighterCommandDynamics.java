/*
 * Smooths the lateral and pitch command axes toward their targets each tick. Each axis has limits
 * on its rate, its acceleration and its deceleration, set per profile. update runs once per
 * distinct tick. When flight is not eligible, or a tick was skipped, both axes snap to the native
 * values and smoothing is re-armed. Smoothing resumes only on the next consecutive eligible tick.
 * All limits are scaled down by load and speed, and for TOMCAT also by wing sweep.
 */
package com.obvarex.f15c.entity;

/**
 * Smoothed presentation of the lateral and pitch control commands. Outside eligible flight the axes
 * follow the native values directly.
 */
public final class FighterCommandDynamics {
    public record Frame(float lateral, float pitch) { }
    /**
     * rate caps the velocity, acceleration limits speeding up, and arrest limits slowing down or
     * reversing.
     */
    private record AxisTuning(float rate, float acceleration, float arrest) { }
    private record Tuning(AxisTuning lateral, AxisTuning pitch) { }
    private static AxisTuning axis(float rate, float acceleration, float arrest) {
        return new AxisTuning(rate, acceleration, arrest);
    }

    // Per-profile limits per tick: maximum rate, acceleration and arresting deceleration.
    private static final Tuning EAGLE = new Tuning(axis(.145f, .026f, .039f), axis(.126f, .025f, .042f));
    private static final Tuning FALCON = new Tuning(axis(.205f, .051f, .069f), axis(.174f, .04f, .060f));
    private static final Tuning GRIFFIN = new Tuning(axis(.235f, .063f, .081f), axis(.188f, .048f, .071f));
    private static final Tuning FULCRUM = new Tuning(axis(.164f, .034f, .052f), axis(.195f, .051f, .063f));
    private static final Tuning HORNET = new Tuning(axis(.123f, .024f, .046f), axis(.177f, .043f, .069f));
    private static final Tuning TOMCAT = new Tuning(axis(.092f, .015f, .025f), axis(.109f, .020f, .032f));
    private static final Tuning LIGHTNING = new Tuning(axis(.139f, .032f, .066f), axis(.143f, .036f, .073f));
    private static final Tuning TYPHOON = new Tuning(axis(.218f, .054f, .074f), axis(.213f, .056f, .079f));
    private static final Tuning FLANKER = new Tuning(axis(.119f, .023f, .037f), axis(.207f, .048f, .057f));
    private static final Tuning RAPTOR = new Tuning(axis(.181f, .041f, .067f), axis(.196f, .047f, .069f));
    private static final Tuning FULCRUM_F = new Tuning(axis(.184f, .042f, .058f), axis(.191f, .047f, .061f));
    private static final Tuning FELON = new Tuning(axis(.151f, .031f, .047f), axis(.203f, .053f, .065f));
    private static final Tuning RAFALE = new Tuning(axis(.222f, .057f, .076f), axis(.183f, .043f, .066f));

    /**
     * The enum switch has no default, so every FighterProfile constant must be listed here or the
     * switch will not compile.
     */
    private static Tuning tuning(FighterProfile p) {
        return switch (p) {
            case EAGLE -> EAGLE; case FALCON -> FALCON; case GRIFFIN -> GRIFFIN; case FULCRUM -> FULCRUM;
            case SUPER_HORNET -> HORNET; case TOMCAT -> TOMCAT; case LIGHTNING -> LIGHTNING;
            case TYPHOON -> TYPHOON; case SUPER_FLANKER -> FLANKER; case RAPTOR -> RAPTOR;
            case FULCRUM_F -> FULCRUM_F; case FELON -> FELON; case RAFALE -> RAFALE;
        };
    }

    /** Rate-limited follower with an arrival-deceleration cap and overshoot suppression. */
    private static final class Axis {
        /**
         * value is the current output in [-1, 1]; velocity is its change per tick.
         */
        float value, velocity;
        /**
         * Dropping velocity makes the next step start from rest at the native value.
         */
        void reset(float target) { value = command(target); velocity = 0f; }
        float step(float rawTarget, AxisTuning tuning, float responseScale) {
            float target = command(rawTarget);
            float displacement = target - value;
            float responseRate = tuning.rate * responseScale, acceleration = tuning.acceleration * responseScale;
            float arrival = tuning.arrest * responseScale;
            // The desired velocity is capped by the rate and by sqrt(2 * arrest * distance), the
            // speed from which the arrest deceleration stops exactly at the target. For EAGLE
            // lateral at scale 1 with displacement 0.1, sqrt(0.0078) ≈ 0.088, which is below the
            // rate of 0.145.
            float desired = Math.copySign(Math.min(responseRate, (float) Math.sqrt(2f * arrival
                * Math.abs(displacement))), displacement);
            // Reversing or slowing down uses the arrest limit; speeding up uses the acceleration
            // limit.
            boolean resistance = velocity * desired < 0f || Math.abs(desired) < Math.abs(velocity);
            velocity = approach(velocity, desired, resistance ? arrival : acceleration);
            float next = value + velocity;
            // Reaching or passing the target snaps the axis onto it with zero velocity, so it
            // never overshoots.
            if (displacement == 0f || (target - next) * displacement <= 0f) { next = target; velocity = 0f; }
            value = command(next);
            // If clamping to [-1, 1] moved the value, its velocity is cleared.
            if (value != next) velocity = 0f;
            return value;
        }
    }

    private final Axis lateral = new Axis(), pitch = new Axis();
    /**
     * MIN_VALUE makes the first update never count as consecutive.
     */
    private int lastTick = Integer.MIN_VALUE;
    /**
     * active means the previous tick was eligible; smoothing needs that flag and an elapsed time
     * of exactly 1.
     */
    private boolean active;
    private Frame frame = new Frame(0f, 0f);

    public Frame update(int tick, FighterProfile profile, boolean enabled, boolean grounded,
                        boolean companionOwns, double horizontalSpeedSquared, float gear, float load, float wingSweep,
                        float targetLateral, float targetPitch, float nativeLateral, float nativePitch) {
        if (tick == lastTick) return frame;
        long elapsed = (long) tick - lastTick; lastTick = tick;
        // An eligible tick needs control enabled, airborne, not owned by a companion, horizontal
        // speed squared above 0.09 (speed above 0.3), and a finite gear value below 0.65.
        boolean eligible = enabled && !grounded && !companionOwns && Double.isFinite(horizontalSpeedSquared)
            && horizontalSpeedSquared > .09 && Float.isFinite(gear) && gear >= 0f && gear < .65f;
        // On the first eligible tick active is still false, so the axes snap and only then is
        // active set; stepping starts on the next tick.
        if (!eligible || !active || elapsed != 1L) {
            lateral.reset(nativeLateral); pitch.reset(nativePitch); active = eligible;
            return frame = new Frame(lateral.value, pitch.value);
        }

        float clampedLoad = Float.isFinite(load) ? Math.max(0f, Math.min(2f, load)) : 0f;
        float sweep = Float.isFinite(wingSweep) ? Math.max(0f, Math.min(1f, wingSweep)) : 0f;
        // Load is clamped to 0..2, and load 2 gives a scale of 1 / 1.36 ≈ 0.735.
        float scale = 1f / (1f + .18f * clampedLoad);
        if (profile == FighterProfile.TOMCAT) scale *= 1f - .28f * sweep; // slower response with wings swept
        // Slightly soften the response at higher speeds.
        scale *= 1f - .16f * smooth(2.25, 9.0, horizontalSpeedSquared);
        Tuning t = tuning(profile);
        return frame = new Frame(lateral.step(targetLateral, t.lateral, scale), pitch.step(targetPitch, t.pitch, scale));
    }

    /**
     * Hermite smoothstep of value between the edges, clamped to 0..1.
     */
    private static float smooth(double edge0, double edge1, double value) {
        float x = (float) Math.max(0, Math.min(1, (value - edge0) / (edge1 - edge0)));
        return x * x * (3f - 2f * x);
    }
    /**
     * Clamps a command to [-1, 1] and maps non-finite values to 0.
     */
    private static float command(float value) { return Float.isFinite(value) ? Math.max(-1f, Math.min(1f, value)) : 0f; }
    private static float approach(float value, float target, float limit) { return value + Math.max(-limit, Math.min(limit, target - value)); }
}
