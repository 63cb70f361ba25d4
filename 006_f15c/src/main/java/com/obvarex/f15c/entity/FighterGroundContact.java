/*
 * Holds ground state for three wheel points read from profile.wheels. sample rotates each point by
 * the vehicle transform and casts a short ray down from it. It records the gap, hit height and
 * contact, and eases compression and steering toward FighterGroundSupport targets. Terrain pitch
 * and roll are set only when all three wheels touch. Getters interpolate compression and steering
 * between the last two samples with a fraction clamped to 0..1. Wheel 0 is handled apart from
 * wheels 1 and 2, the pair whose midpoint it is compared with.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

import org.joml.Matrix3f;
import org.joml.Vector3f;

/**
 * Samples ground contact under the three wheels at most once per tick and keeps the previous
 * compression and steering values for interpolation.
 */
public final class FighterGroundContact {
    /**
     * Starting at MIN_VALUE makes the first call always sample; matching field_6012 makes further
     * calls in the same tick no-ops.
     */
    private int sampledTick = Integer.MIN_VALUE, count;
    /**
     * Infinite gap means no ground was found, and it is also the state before the first sample.
     */
    private final double[] gap = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
        Double.POSITIVE_INFINITY};
    private final double[] height = new double[3];
    private final boolean[] contact = new boolean[3];
    private final float[] compression = new float[3];
    private final float[] previousCompression = new float[3];
    private float steering, previousSteering, terrainPitch, terrainRoll;

    public void sample(AircraftEntity entity, FighterProfile profile, float gear) {
        if (sampledTick == entity.field_6012) return;
        sampledTick = entity.field_6012; count = 0;
        Matrix3f vehicle = entity.getVehicleNormalTransform();
        for (int i = 0; i < 3; i++) {
            // Saved before overwriting, so interpolation spans the previous and current tick.
            previousCompression[i] = compression[i];
            var wheel = profile.wheels[i];
            Vector3f root = vehicle.transform(new Vector3f(wheel[0], wheel[1], wheel[2]));
            // The ray starts 0.4 above the rotated wheel point and ends 0.55 below it; a miss
            // gives an infinite gap and a NaN height.
            class_243 world = entity.method_19538().method_1031(root.x(), root.y() + .4, root.z());
            class_3965 hit = entity.method_37908().method_17742(new class_3959(world,
                world.method_1031(0, -.95, 0), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, entity));
            gap[i] = hit.method_17783() == class_239.class_240.field_1333 ? Double.POSITIVE_INFINITY
                : entity.method_23318() + root.y() - hit.method_17784().field_1351;
            height[i] = hit.method_17783() == class_239.class_240.field_1333 ? Double.NaN
                : hit.method_17784().field_1351 - wheel[1];
            contact[i] = FighterGroundSupport.contact(gap[i], gear, entity.method_18798().field_1351);
            if (contact[i]) count++;
            compression[i] = FighterGroundSupport.approach(compression[i],
                FighterGroundSupport.compression(gap[i], contact[i]), .15f);
        }
        previousSteering = steering;
        steering = FighterGroundSupport.approach(steering,
            FighterGroundSupport.steering(entity.pressingInterpolatedX.getSmooth(),
                entity.method_18798().method_37267(), contact[0]), .12f);
        // Pitch and roll fall back to 0 unless all three wheels touch.
        boolean plane = count == 3;
        double rearHeight = .5 * (height[1] + height[2]);
        // Slope from wheel 0's height to the mean rear height, over the z distance from wheel 0 to
        // the rear midpoint, then negated.
        terrainPitch = plane ? -FighterGroundSupport.slope(height[0], rearHeight,
            profile.wheels[0][2] - .5 * (profile.wheels[1][2] + profile.wheels[2][2])) : 0f;
        terrainRoll = plane ? FighterGroundSupport.slope(height[2], height[1],
            profile.wheels[2][0] - profile.wheels[1][0]) : 0f;
    }

    public boolean supported() { return count > 0; }
    /**
     * Bit 0 is wheel 0, bit 1 wheel 1 and bit 2 wheel 2, e.g. only the two rear wheels touching
     * gives 6.
     */
    public int contactMask() { return (contact[0] ? 1 : 0) | (contact[1] ? 2 : 0) | (contact[2] ? 4 : 0); }
    public boolean hasPlane() { return count == 3; }
    public float terrainPitch() { return terrainPitch; }
    public float terrainRoll() { return terrainRoll; }
    public float compression(int wheel, float delta) {
        // An out-of-range wheel index reads as 0.
        if (wheel < 0 || wheel >= 3) return 0f;
        float alpha = EagleHandling.clamp(delta, 0f, 1f);
        return previousCompression[wheel] + (compression[wheel] - previousCompression[wheel]) * alpha;
    }
    public float compression(float delta) {
        // Plain mean of the three interpolated compressions.
        return (compression(0, delta) + compression(1, delta) + compression(2, delta)) / 3f;
    }
    public float steering(float delta) {
        return previousSteering + (steering - previousSteering) * EagleHandling.clamp(delta, 0f, 1f);
    }
}
