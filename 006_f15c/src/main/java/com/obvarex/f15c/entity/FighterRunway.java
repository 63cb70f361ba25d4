/*
 * Runs once per tick for each aircraft on the ground path. The touchdown tracker always advances
 * first, using the contact bitmask, vertical velocity, method_37267 and whether the gear is past
 * 0.94. Everything after that runs only when nearby. On a tick where the tracker reports a
 * landing, particles appear at each main wheel in contact, and a tyre sound plays if cues is set.
 * Separately, while any wheel touches and engine power is at least 0.55, every eighth tick samples
 * the block behind the aircraft and sprays snow or dust.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3419;

import org.joml.Vector3d;
import org.joml.Vector3f;

/** Aircraft touchdown detection and runway effects. */
public final class FighterRunway {
    private FighterRunway() {}

    public static void tick(AircraftEntity aircraft, FighterProfile profile, SquadronFlight.Touchdown touchdown,
                            int contacts, float gear, boolean nearby, boolean effects, boolean cues) {
        class_243 velocity = aircraft.method_18798();
        // The tracker is updated before the nearby check so its state stays current even while
        // effects are skipped.
        boolean landed = touchdown.tick(contacts, velocity.field_1351, velocity.method_37267(), gear > .94F);
        if (!nearby) {
            return;
        }
        if (landed) {
            // Only the main wheels, bits 1 and 2, are checked; the nose wheel (bit 0) is never
            // used here.
            for (int wheel = 1; wheel <= 2; wheel++) {
                if ((contacts & (1 << wheel)) != 0) {
                    float[] point = profile.wheels[wheel];
                    // The contact point is raised by 0.06, rotated by the normal transform and
                    // added to the aircraft position.
                    Vector3d world = FighterSocketTransform.position(aircraft.getVehicleNormalTransform(), aircraft.method_23317(), aircraft.method_23318(), aircraft.method_23321(), point[0], point[1] + 0.06F, point[2]);
                    // The particles drift against the horizontal velocity at 8% of its size.
                    if (effects) aircraft.method_37908().method_8406(class_2398.field_11203, world.x, world.y, world.z, -velocity.field_1352 * 0.08D, 0.025D, -velocity.field_1350 * 0.08D);
                }
            }
            if (cues) {
                aircraft.method_37908().method_8486(aircraft.method_23317(), aircraft.method_23318(), aircraft.method_23321(), ModernFightersSounds.TYRE.get(), class_3419.field_15254, 0.42F, 1.0F, false);
            }
        }
        // Taking floorMod 8 of the two summed counters limits this to one tick in eight, and
        // floorMod keeps the result in range even if the sum is negative.
        if (effects && contacts != 0 && !(aircraft.getEnginePower() < 0.55F) && Math.floorMod(aircraft.field_6012 + aircraft.method_5628(), 8) == 0) {
            // The sample point is 4 units behind the aircraft's local origin.
            Vector3d wake = FighterSocketTransform.position(aircraft.getVehicleNormalTransform(), aircraft.method_23317(), aircraft.method_23318(), aircraft.method_23321(), 0F, 0F, -4F);
            class_2338 below = class_2338.method_49637(wake.x, wake.y - 0.16D, wake.z);
            // If method_22340 fails for the block, the method returns; since this is the last
            // step, only the wake is skipped.
            if (!aircraft.method_37908().method_22340(below)) return;
            class_2680 state = aircraft.method_37908().method_8320(below);
            boolean snow = state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_27879);
            boolean dust = state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10194);
            if (snow || dust) {
                Vector3f rear = FighterSocketTransform.direction(aircraft.getVehicleNormalTransform(), 0F, 0F, -0.17F);
                // Particles spawn 1.04 above the block's base y and drift along the rear
                // direction.
                aircraft.method_37908().method_8406(snow ? class_2398.field_28013 : class_2398.field_11203, wake.x, below.method_10264() + 1.04D, wake.z, rear.x, 0.035D, rear.z);
            }
        }
    }
}
