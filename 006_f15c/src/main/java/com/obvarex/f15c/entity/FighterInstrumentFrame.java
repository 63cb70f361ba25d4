/*
 * Keeps the last two cockpit telemetry samples so that frames drawn between ticks can blend them.
 * update accepts at most one sample per tick, latest returns the newest one, and sample(partial)
 * interpolates from previous to current. update must run once before sample, which throws until it
 * has.
 */
package com.obvarex.f15c.entity;

/** Interpolates one authoritative telemetry step between fixed simulation ticks. */
public final class FighterInstrumentFrame {
    /**
     * MIN_VALUE makes the first real tick differ from the stored one.
     */
    private int tick = Integer.MIN_VALUE;
    private FighterCockpitTelemetry previous;
    private FighterCockpitTelemetry current;

    public boolean needsSample(int currentTick) {
        return current == null || tick != currentTick;
    }

    public void update(int currentTick, FighterCockpitTelemetry telemetry) {
        if (telemetry == null) throw new IllegalArgumentException("Missing native instrument data");
        if (!needsSample(currentTick)) return;
        // The long subtraction checks for consecutive ticks without int overflow. Only then is
        // vertical speed eased 35% toward the new reading, e.g. 10 then 20 gives 13.5.
        if (current != null && (long) currentTick - tick == 1L) {
            previous = current;
            current = new FighterCockpitTelemetry(
                    telemetry.speed(),
                    telemetry.altitude(),
                    current.verticalSpeed() + (telemetry.verticalSpeed()
                            - current.verticalSpeed()) * .35,
                    telemetry.heading(),
                    telemetry.pitch(),
                    telemetry.bank(),
                    telemetry.throttle(),
                    telemetry.power(),
                    telemetry.afterburner(),
                    telemetry.gear(),
                    telemetry.fuel(),
                    telemetry.powered());
        } else {
            // On the first sample or after a skipped tick, both fields point to one instance so
            // that sample returns it unblended.
            previous = current = telemetry;
        }
        tick = currentTick;
    }

    public FighterCockpitTelemetry latest() {
        return current;
    }

    private static double lerp(double from, double to, float partial) {
        return from + (to - from) * partial;
    }

    private static float angle(float from, float to, float partial) {
        return from + FighterCockpitTelemetry.angle(to - from) * partial;
    }

    public FighterCockpitTelemetry sample(float partial) {
        if (current == null) throw new IllegalStateException("Instruments have not been sampled");
        final float mix = Float.isFinite(partial) ? Math.max(0, Math.min(1, partial)) : 0;
        // The identity check catches the reset case from update.
        if (mix == 1 || current == previous) return current;
        float heading = angle(previous.heading(), current.heading(), mix) % 360;
        // The remainder can be negative, e.g. −10 becomes 350, which keeps heading in [0, 360).
        if (heading < 0) heading += 360;
        // Continuous values are blended, throttle and power are rounded, and the discrete states
        // take the current sample.
        return new FighterCockpitTelemetry(
                lerp(previous.speed(), current.speed(), mix),
                lerp(previous.altitude(), current.altitude(), mix),
                lerp(previous.verticalSpeed(), current.verticalSpeed(), mix),
                heading,
                angle(previous.pitch(), current.pitch(), mix),
                angle(previous.bank(), current.bank(), mix),
                Math.round((float) lerp(previous.throttle(), current.throttle(), mix)),
                Math.round((float) lerp(previous.power(), current.power(), mix)),
                current.afterburner(),
                current.gear(),
                current.fuel(),
                current.powered());
    }
}
