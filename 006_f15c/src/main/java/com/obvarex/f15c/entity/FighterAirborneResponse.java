/*
 * Scales yaw, pitch or roll control input for an airborne fighter by a per-airframe gain chosen
 * from horizontal speed and landing-gear deployment. gain first returns the neutral 1.0 for
 * remote, grounded, slow or gear-down cases. Otherwise it picks the airframe's Response table and
 * blends between its low, cruise and fast Gain rows with a smoothstep over speed-squared bands. It
 * then fades the result back toward 1.0 as deployment rises. All tables are immutable statics
 * built once through response.
 */
package com.obvarex.f15c.entity;

/**
 * Speed-scheduled control gain for flight already in progress. Low-speed
 * control anchors blend from 1.0 so handoffs stay smooth.
 */
final class FighterAirborneResponse {
    enum Axis { YAW, PITCH, ROLL }

    private record Gain(float yaw, float pitch, float roll) {
        /**
         * Selects one component; the switch is exhaustive over Axis, so a new axis needs a case
         * here.
         */
        float forAxis(Axis axis) {
            return switch (axis) {
                case YAW -> yaw;
                case PITCH -> pitch;
                case ROLL -> roll;
            };
        }
    }
    private record Response(Gain low, Gain cruise, Gain fast) {}

    /* Per-airframe yaw, pitch and roll gains at low, cruise and fast speed. */
    private static final Response EAGLE = response(
            0.960f, 0.980f, 0.930f, 1.020f, 1.000f, 0.970f, 0.980f, 0.940f, 0.940f);
    private static final Response FALCON = response(
            1.000f, 1.040f, 1.040f, 1.060f, 1.100f, 1.140f, 1.040f, 0.970f, 1.080f);
    private static final Response GRIFFIN = response(
            1.140f, 1.100f, 1.190f, 1.130f, 1.050f, 1.150f, 0.960f, 0.900f, 0.980f);
    private static final Response FULCRUM = response(
            1.070f, 1.150f, 1.040f, 1.060f, 1.090f, 1.060f, 0.980f, 0.920f, 0.990f);
    private static final Response SUPER_HORNET = response(
            1.130f, 1.090f, 0.910f, 1.030f, 1.040f, 0.940f, 0.930f, 0.920f, 0.920f);
    private static final Response TOMCAT = response(
            0.900f, 0.930f, 0.820f, 0.940f, 0.960f, 0.880f, 0.950f, 0.970f, 0.930f);
    private static final Response LIGHTNING = response(
            0.990f, 1.020f, 0.930f, 0.980f, 0.990f, 0.950f, 0.990f, 0.990f, 0.980f);
    private static final Response TYPHOON = response(
            1.040f, 1.080f, 1.030f, 1.080f, 1.150f, 1.120f, 1.090f, 1.080f, 1.140f);
    private static final Response SUPER_FLANKER = response(
            1.040f, 1.220f, 0.980f, 1.020f, 1.140f, 0.990f, 0.940f, 1.020f, 0.960f);
    private static final Response RAPTOR = response(
            1.070f, 1.160f, 1.020f, 1.100f, 1.120f, 1.090f, 1.030f, 1.010f, 1.030f);
    private static final Response FULCRUM_F = response(
            1.090f, 1.130f, 1.080f, 1.070f, 1.100f, 1.090f, 0.990f, 0.960f, 1.000f);
    private static final Response FELON = response(
            1.060f, 1.200f, 0.990f, 1.050f, 1.150f, 1.020f, 0.970f, 1.040f, 0.990f);
    private static final Response RAFALE = response(
            1.110f, 1.100f, 1.130f, 1.100f, 1.120f, 1.130f, 1.020f, 1.010f, 1.050f);

    private FighterAirborneResponse() {}

    static float gain(FighterProfile profile, Axis axis, boolean localControl,
                      boolean grounded, double horizontalSpeedSquared, float deployment) {
        // Non-finite inputs, speed squared at or below 0.09, and deployment outside [0, 0.65) all
        // yield neutral gain. At both band edges the later blends already give exactly 1.0, so the
        // gain has no jump there.
        if (!localControl || grounded
                || !Double.isFinite(horizontalSpeedSquared) || !Float.isFinite(deployment)
                || horizontalSpeedSquared <= 0.09D
                || deployment >= 0.65F
                || deployment < 0.0F) {
            return 1.0f;
        }
        // This switch expression has no default, so adding a FighterProfile constant requires a
        // matching case here.
        final Response response = switch (profile) {
            case EAGLE -> EAGLE;
            case FALCON -> FALCON;
            case GRIFFIN -> GRIFFIN;
            case FULCRUM -> FULCRUM;
            case SUPER_HORNET -> SUPER_HORNET;
            case TOMCAT -> TOMCAT;
            case LIGHTNING -> LIGHTNING;
            case TYPHOON -> TYPHOON;
            case SUPER_FLANKER -> SUPER_FLANKER;
            case RAPTOR -> RAPTOR;
            case FULCRUM_F -> FULCRUM_F;
            case FELON -> FELON;
            case RAFALE -> RAFALE;
        };
        final float flight;
        // Each band starts at the gain the previous band ends on, so the bands meet without a
        // jump. Example: speed squared 0.255 gives weight 0.5, so EAGLE yaw is 1.0 + (0.96 − 1.0)
        // × 0.5 = 0.98. Above 5.76 the weight stays 1 and the fast row applies unchanged.
        if (horizontalSpeedSquared < 0.42D) {
            flight = blend(1.0F, response.low.forAxis(axis),
                    smooth(0.09D, 0.42D, horizontalSpeedSquared));
        } else if (horizontalSpeedSquared < 1.96D) {
            flight = blend(response.low.forAxis(axis), response.cruise.forAxis(axis),
                    smooth(0.42D, 1.96D, horizontalSpeedSquared));
        } else {
            flight = blend(response.cruise.forAxis(axis), response.fast.forAxis(axis),
                    smooth(1.96D, 5.76D, horizontalSpeedSquared));
        }
        // Fade back to neutral gain while the landing gear is still partly deployed.
        final float suspension = smooth(0.08F, 0.65F, deployment);
        // Deployment at or below 0.08 keeps the full flight gain; between 0.08 and 0.65 the weight
        // 1 − suspension slides it to 1.0.
        return blend(1.0F, flight, 1.0F - suspension);
    }

    /**
     * Arguments are read as low, cruise, fast, each as yaw, pitch, roll, which is how the nine
     * numbers in every table above map to gains.
     */
    private static Response response(
            float lowYaw, float lowPitch, float lowRoll,
            float cruiseYaw, float cruisePitch, float cruiseRoll,
            float fastYaw, float fastPitch, float fastRoll
    ) {
        return new Response(
                new Gain(lowYaw, lowPitch, lowRoll),
                new Gain(cruiseYaw, cruisePitch, cruiseRoll),
                new Gain(fastYaw, fastPitch, fastRoll));
    }

    private static float blend(float start, float end, float weight) {
        return start + (end - start) * weight;
    }

    /**
     * Maps value's position within [start, end] to [0, 1] and applies 3u² − 2u³, so the weight has
     * zero slope at both ends.
     */
    private static float smooth(double start, double end, double value) {
        final float unit = (float) Math.max(0.0D, Math.min(1.0D, (value - start) / (end - start)));
        return unit * unit * (3.0F - 2.0F * unit);
    }
}
