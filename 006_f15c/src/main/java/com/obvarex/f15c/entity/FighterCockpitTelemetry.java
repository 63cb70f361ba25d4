/*
 * Holds one snapshot of flight readouts. sample builds it from raw velocity, height, attitude and
 * control inputs, and the text methods format the fields into fixed labels. sample clamps each
 * input before use and leaves the throttle, gear, fuel and power formatting to
 * FighterPresentationState.
 */
package com.obvarex.f15c.entity;

/** Cockpit telemetry snapshot with formatted readouts. */
public record FighterCockpitTelemetry(
        double speed, double altitude, double verticalSpeed, float heading, float pitch, float bank,
        int throttle, int power, boolean afterburner, String gear, String fuel, boolean powered) {
    private static double bounded(double value, double low, double high) {
        // Non-finite values become 0 before clamping.
        if (!Double.isFinite(value)) return 0; return Math.max(low, Math.min(high, value));
    }
    public static float angle(float degrees) {
        // Wraps an angle into [-180, 180). For example, 270 becomes -90 and -190 becomes 170.
        if (!Float.isFinite(degrees)) return 0; float a = degrees % 360f;
        return a >= 180 ? a - 360 : a < -180 ? a + 360 : a;
    }
    public static FighterCockpitTelemetry sample(double vx, double vy, double vz, double y,
                                                 float yaw, float aircraftPitch, float aircraftBank,
                                                 float target, float actual, boolean burner,
                                                 float gearPosition, float fuelFraction, boolean fuelLow) {
        vx = bounded(vx, -500, 500); vy = bounded(vy, -500, 500); vz = bounded(vz, -500, 500);
        // Heading is the wrapped yaw shifted by 180 into 0..360. A yaw of 0 reads 180, and a yaw
        // of -90 reads 90.
        float hdg = (angle(yaw) + 180f) % 360f;
        // Speed is the magnitude of the clamped velocity times 20, and vertical speed is vy times
        // 20, matching the B/S labels. The sign of pitch is inverted.
        return new FighterCockpitTelemetry(Math.sqrt(vx * vx + vy * vy + vz * vz) * 20, bounded(y, -9999, 99999),
            vy * 20, hdg, -angle(aircraftPitch), angle(aircraftBank),
            FighterPresentationState.percent(target), FighterPresentationState.percent(actual),
            burner, FighterPresentationState.gear(gearPosition), FighterPresentationState.fuel(fuelFraction, fuelLow),
            FighterPresentationState.powered(target, actual));
    }
    private static String integer(double value, int low, int high) { return Long.toString(Math.round(bounded(value, low, high))); }
    public String speedText() { return "SPD" + integer(speed, 0, 999) + "B/S"; }
    public String altitudeText() { return "Y " + integer(altitude, -9999, 99999) + "B"; }
    /**
     * The heading is zero-padded to three digits. A heading of 359.6 rounds to 360, and floorMod
     * turns that into "HDG000".
     */
    public String headingText() { int h = Math.floorMod(Math.round(heading), 360); return "HDG" + (h < 10 ? "00" : h < 100 ? "0" : "") + h; }
    /**
     * A plus sign is added for zero and for climbing values.
     */
    public String verticalText() { return "VS" + (verticalSpeed >= 0 ? "+" : "") + integer(verticalSpeed, -999, 999) + "B/S"; }
}
