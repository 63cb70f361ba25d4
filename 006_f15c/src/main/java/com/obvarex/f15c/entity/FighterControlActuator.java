/*
 * Moves a control value toward a clamped target with an exact one-tick step of a critically damped
 * spring. Between ticks it draws the value along a cubic Hermite curve through the last two
 * positions and velocities. update must be called once per tick, and it saves the old position and
 * velocity that getSmooth interpolates from.
 */
package com.obvarex.f15c.entity;

/** Critically damped, per-tick second-order input shaping for a control surface.
 *  Frames between ticks are cubic-interpolated from the adjacent ticks' position and velocity. */
public final class FighterControlActuator {
    private double position, velocity, previous, previousVelocity;
    private double frequency;

    public FighterControlActuator(float responseTicks) { setSteps(responseTicks); }

    /** Sets the response time in ticks, clamped to 1..60 (6 when not finite). */
    public void setSteps(float responseTicks) {
        double safe = Float.isFinite(responseTicks) ? Math.max(1f, Math.min(60f, responseTicks)) : 6.0;
        // The natural frequency is 4 divided by the clamped response time; 8 ticks gives 0.5.
        frequency = 4.0 / safe;
    }

    private static double bounded(double v) { return Double.isFinite(v) ? Math.max(-1, Math.min(1, v)) : 0; }

    public void update(float raw) {
        double target = bounded(raw);
        previous = position; previousVelocity = velocity;
        double offset = position - target;
        // com is the linear coefficient of the critically damped solution (offset + com * t) *
        // e^(-ω t). Evaluating it at t = 1 gives the new position and velocity exactly.
        double com = velocity + frequency * offset;
        double decay = Math.exp(-frequency);
        position = target + (offset + com) * decay;
        velocity = (velocity - frequency * com) * decay;
        double bounded = bounded(position);
        // If the position is clamped at ±1, its velocity is cleared.
        if (bounded != position) { position = bounded; velocity = 0; }
        // Residuals below 1e-5 snap the value to rest on the target.
        if (Math.abs(position - target) < 1e-5 && Math.abs(velocity) < 1e-5) { position = target; velocity = 0; }
    }

    public float getSmooth() { return getSmooth(1f); }

    public float getSmooth(float partialTick) {
        double time = Float.isFinite(partialTick) ? Math.max(0, Math.min(1, partialTick)) : 0;
        double t2 = time * time, t3 = t2 * time;
        double delta = position - previous;
        if (delta == 0) return (float) position;
        // Tangents are normalized by delta and clamped at 0 so the curve never reverses. Capping
        // their magnitude at 3 keeps the curve monotone.
        double a = Math.max(0, previousVelocity / delta);
        double b = Math.max(0, velocity / delta);
        double magnitude = Math.hypot(a, b);
        if (magnitude > 3) { double scale = 3 / magnitude; a *= scale; b *= scale; }
        double value = (2 * t3 - 3 * t2 + 1) * previous + (t3 - 2 * t2 + time) * a * delta
            + (-2 * t3 + 3 * t2) * position + (t3 - t2) * b * delta;
        // The result is clamped between the two tick positions.
        return (float) Math.max(Math.min(previous, position), Math.min(Math.max(previous, position), value));
    }
}
