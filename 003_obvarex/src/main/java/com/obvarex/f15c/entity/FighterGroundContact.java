/*
 * Samples the three gear wheels against terrain once per entity tick and keeps the results for
 * both physics and rendering. sample casts a short downward ray under each transformed wheel
 * point. From it, it derives the gap, ground height, contact and smoothed compression, plus nose
 * steering, and, only when all three wheels touch, terrain pitch and roll. The accessors read
 * these cached values, blending compression and steering between the previous and current sample
 * by a partial fraction.
 */
package com.obvarex.f15c.entity;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/** One retained update-time ground sample shared by planar grip and render settlement. */
public final class FighterGroundContact {
    /**
     * MIN_VALUE makes the first call sample, whatever value the tick counter holds.
     */
    private int sampledTick = Integer.MIN_VALUE;
    private final double[] gap = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
    private final double[] height = new double[3];
    private final boolean[] contact = new boolean[3];
    private final float[] compression = new float[3];
    private final float[] previousCompression = new float[3];
    private float steering;
    private float previousSteering;
    private int count;
    private float terrainPitch;
    private float terrainRoll;

    public void sample(AircraftEntity aircraft, FighterProfile profile, float gear) {
        // Repeat calls within one tick reuse the sample, so the previous values shift only once
        // per tick and interpolation stays consistent.
        if (sampledTick == aircraft.f_19797_) return;
        sampledTick = aircraft.f_19797_;
        count = 0;
        var frame = aircraft.getVehicleNormalTransform();
        for (int i = 0; i < 3; i++) {
            previousCompression[i] = compression[i];
            var point = profile.wheels[i];
            var bottom = frame.transform(new Vector3f(point[0], point[1], point[2]));
            // The ray starts 0.4 above the wheel bottom and runs 0.95 down, so ground up to 0.55
            // below the wheel is found.
            var start = aircraft.m_20182_().m_82520_(bottom.x(), bottom.y() + .4, bottom.z());
            var hit = aircraft.m_9236_().m_45547_(new ClipContext(start, start.m_82520_(0, -.95, 0),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, aircraft));
            // The gap is positive when the wheel sits above the hit point; a miss leaves it
            // infinite and stores a NaN height.
            gap[i] = hit.m_6662_() == HitResult.Type.MISS ? Double.POSITIVE_INFINITY
                    : aircraft.m_20186_() + bottom.y() - hit.m_82450_().f_82480_;
            // Stores the hit height minus the wheel's local y offset, so the three heights can be
            // compared directly for the slopes below.
            height[i] = hit.m_6662_() == HitResult.Type.MISS ? Double.NaN
                    : hit.m_82450_().f_82480_ - point[1];
            contact[i] = FighterGroundSupport.contact(gap[i], gear, aircraft.m_20184_().f_82480_);
            if (contact[i]) count++;
            // Compression eases 15% of the way toward its target each tick instead of jumping.
            compression[i] = FighterGroundSupport.approach(compression[i],
                    FighterGroundSupport.compression(gap[i], contact[i]), .15f);
        }
        previousSteering = steering;
        // Steering eases 12% per tick toward a target that depends on wheel 0's contact.
        steering = FighterGroundSupport.approach(steering,
                FighterGroundSupport.steering(aircraft.pressingInterpolatedX.getSmooth(),
                        aircraft.m_20184_().m_165924_(), contact[0]), .12f);
        boolean plane = count == 3;
        double rearHeight = (height[1] + height[2]) * .5;
        // Pitch compares wheel 0 with the mean of wheels 1 and 2 over their longitudinal spacing;
        // roll compares wheel 2 with wheel 1 over their lateral spacing.
        terrainPitch = plane ? -FighterGroundSupport.slope(height[0], rearHeight,
                profile.wheels[0][2] - (profile.wheels[1][2] + profile.wheels[2][2]) * .5) : 0f;
        terrainRoll = plane ? FighterGroundSupport.slope(height[2], height[1],
                profile.wheels[2][0] - profile.wheels[1][0]) : 0f;
    }

    public boolean supported() { return count > 0; }
    public int contactMask() {
        // Bit 0 is wheel 0, bit 1 is wheel 1 and bit 2 is wheel 2, so wheel 0 in the air with
        // wheels 1 and 2 down gives 6.
        return (contact[0] ? 1 : 0) | (contact[1] ? 2 : 0) | (contact[2] ? 4 : 0);
    }
    public boolean hasPlane() { return count == 3; }
    public float terrainPitch() { return terrainPitch; }
    public float terrainRoll() { return terrainRoll; }
    public float compression(int wheel, float partial) {
        // An out-of-range index reads as uncompressed instead of throwing.
        if (wheel < 0 || wheel >= 3) return 0f;
        float t = EagleHandling.clamp(partial, 0f, 1f);
        return previousCompression[wheel] + (compression[wheel] - previousCompression[wheel]) * t;
    }
    public float compression(float partial) {
        return (compression(0, partial) + compression(1, partial) + compression(2, partial)) / 3f;
    }
    public float steering(float partial) {
        return previousSteering + (steering - previousSteering) * EagleHandling.clamp(partial, 0f, 1f);
    }
}
