// Stand-in for Immersive Aircraft's InterpolatedFloat: a value that follows its target over a number
// of steps, smoothed between ticks.
package immersive_aircraft.util;

public class InterpolatedFloat {
    private float steps;
    private float value;
    private float last;

    public InterpolatedFloat(float steps) {
        this.steps = steps;
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    /** Moves one step of the way toward the target. */
    public float update(float target) {
        last = value;
        value += (target - value) / Math.max(1.0F, steps);
        return value;
    }

    /** Moves toward the target by at most the amount. */
    public void decay(float target, float amount) {
        value += Math.max(-amount, Math.min(amount, target - value));
    }

    public float getValue() {
        return value;
    }

    public float getSmooth() {
        return value;
    }

    public float getSmooth(float tickDelta) {
        return last + (value - last) * tickDelta;
    }
}
