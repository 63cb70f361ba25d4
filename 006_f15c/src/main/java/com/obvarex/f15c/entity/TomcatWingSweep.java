/*
 * Maps speed and gear deployment to a 0..1 sweep fraction and turns fractions into signed angles
 * of up to 48 degrees. It rotates body-frame points in the x-z plane about a pivot mirrored per
 * side. Mechanism holds the actuator state. setTarget quantizes the goal to 1/32 steps, and tick
 * moves current toward target while keeping previous for sample to interpolate. needsSnapshot,
 * snapshot and markSent run on the sending side. accept rebuilds the state from a packed long and
 * extrapolates by the elapsed ticks.
 */
package com.obvarex.f15c.entity;

/** Kinematics for the Tomcat's variable-sweep outer wing panels. */
public final class TomcatWingSweep {
    /** Pivot of the outer wing panels; the X value is mirrored for each side. */
    public static final double PIVOT_X = 2.225;
    public static final double PIVOT_Y = 2.9499999999999997;
    public static final double PIVOT_Z = -1.25;
    public static final float MAX_DEGREES = 48.0F;

    private TomcatWingSweep() {
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float smooth(float value) {
        // Smoothstep maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return value * value * (3.0F - 2.0F * value);
    }

    /** Sweep fraction rising with speed and reduced as the landing gear deploys. */
    public static float amount(double horizontalSpeed, float gearDeployment) {
        if (!Double.isFinite(horizontalSpeed) || !Float.isFinite(gearDeployment)) {
            return 0.0F;
        }
        // A speed of 0.55 gives 0 and 1.75 gives 1. For example, 1.15 gives 0.5.
        float rollout = clamp((float) (horizontalSpeed - 0.55) / 1.20F);
        // Gear 0.12 gives 0 and 0.88 gives 1, so a fully deployed gear forces zero sweep.
        float gearWindow = clamp((gearDeployment - 0.12F) / 0.76F);
        return smooth(rollout) * (1.0F - smooth(gearWindow));
    }

    public static float degrees(int side, double horizontalSpeed, float gearDeployment) {
        if (side != -1 && side != 1) {
            throw new IllegalArgumentException("Wing side must be -1 or +1");
        }
        return side * MAX_DEGREES * amount(horizontalSpeed, gearDeployment);
    }

    /** Rotates one body-frame point about the wing pivot of the given side. */
    public static double[] point(double x, double y, double z, int side, float amount) {
        if (side != -1 && side != 1) {
            throw new IllegalArgumentException("Wing side must be -1 or +1");
        }
        if (!Float.isFinite(amount)) {
            amount = 0.0F;
        }
        amount = clamp(amount);
        // The side sets the sign, so the left wing (side -1) at amount 0.5 rotates by -24 degrees.
        double radians = Math.toRadians(side * MAX_DEGREES * amount);
        double relX = x - side * PIVOT_X;
        double relZ = z - PIVOT_Z;
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // Rotates about (side*PIVOT_X, PIVOT_Z) with y unchanged. An amount of 0 returns the input
        // point.
        return new double[] {
                side * PIVOT_X + relX * cos + relZ * sin,
                y,
                PIVOT_Z - relX * sin + relZ * cos
        };
    }

    /** Rate-limited wing sweep actuator state with packed network snapshots. */
    public static final class Mechanism {
        /**
         * accept caps catch-up at 80 ticks, and 80 × STEP is 1, the full range.
         */
        public static final float STEP = 1.0F / 80.0F;
        private float previous;
        private float current;
        private float target;
        /**
         * -1 never equals a rounded value, since those are at least 0. This makes needsSnapshot
         * true until markSent runs.
         */
        private int sentTarget = -1;
        private int sentCurrent = -1;
        /**
         * Packed snapshots are never negative, so the first accept always applies.
         */
        private long accepted = Long.MIN_VALUE;

        public void setTarget(float value) {
            if (!Float.isFinite(value)) {
                value = 0.0F;
            }
            // For example, 0.7 × 32 = 22.4 rounds to 22, which gives 0.6875.
            target = Math.round(clamp(value) * 32.0F) / 32.0F;
        }

        public void tick() {
            previous = current;
            current = FighterGroundSupport.approach(current, target, STEP);
        }

        public float target() {
            return target;
        }

        public float sample(float partial) {
            if (!Float.isFinite(partial)) {
                partial = 0.0F;
            }
            partial = clamp(partial);
            return previous + (current - previous) * partial;
        }

        public boolean needsSnapshot() {
            // Sends when the quantized target changes, or once current has settled on target with
            // a value not yet sent. Positions while the wing is still moving are not sent.
            return sentTarget != Math.round(target * 32.0F)
                    || current == target && sentCurrent != Math.round(current * 4095.0F);
        }

        /** Packs game time, current sweep and target into one long. */
        public long snapshot(long gameTime) {
            // Bit layout: target 0..32 in bits 0-5, current 0..4095 in bits 6-17, and the 40-bit
            // tick from bit 18 up.
            int targetBits = Math.round(target * 32.0F);
            int currentBits = Math.round(current * 4095.0F);
            // Negative times become 0, and bits above 40 are dropped.
            long tick = Math.max(0L, gameTime) & 0xFFFF_FFFFFFL;
            return tick << 18 | (long) currentBits << 6 | targetBits;
        }

        public void markSent() {
            sentTarget = Math.round(target * 32.0F);
            sentCurrent = Math.round(current * 4095.0F);
        }

        public void accept(long packed, long currentTime) {
            if (accepted == packed) {
                return;
            }
            accepted = packed;
            // The 6-bit field can hold up to 63, so it is clamped to 1.
            target = clamp(((int) packed & 63) / 32.0F);
            float snapshotCurrent = (int) (packed >>> 6 & 4095L) / 4095.0F;
            long sentTime = packed >>> 18;
            // Clamping to 0..80 stops a clock skew or a stale packet from extrapolating past 80
            // steps. For example, 20 ticks passes 0.25 as the step to approach.
            long elapsed = Math.max(0L, Math.min(80L, currentTime - sentTime));
            current = FighterGroundSupport.approach(snapshotCurrent, target, elapsed * STEP);
            // Setting previous too keeps sample from blending from the pre-snapshot value.
            previous = current;
        }

        public void restore(float actual, float requestedTarget) {
            previous = Float.isFinite(actual) ? clamp(actual) : 0.0F;
            current = previous;
            setTarget(requestedTarget);
            // Clearing the markers forces the restored state to be sent again.
            sentCurrent = -1;
            sentTarget = -1;
        }
    }
}
