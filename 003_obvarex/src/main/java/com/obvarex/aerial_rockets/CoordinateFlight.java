/*
 * Steers a rocket toward a fixed target point through climb, level cruise and terminal dive, plus
 * a departure phase that holds the current heading after passing too close until there is room to
 * turn back. plan is called once per tick and returns a unit heading with the updated phase, which
 * the caller passes back next call. estimateTicks replays plan under the config's thrust schedule
 * to predict time to impact; turn caps how far a heading rotates per call.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_243;

public final class CoordinateFlight {
    public enum Phase {
        CLIMB,
        CRUISE,
        DIVE,
        DEPARTURE
    }

    public record Step(class_243 direction, Phase phase) {
    }

    private CoordinateFlight() {
    }

    public static Step plan(
            class_243 position,
            class_243 velocity,
            class_243 launch,
            class_243 launchDirection,
            class_243 target,
            double cruise,
            Phase phase
    ) {
        return plan(position, velocity, launch, launchDirection, target, cruise, phase, 0.0D, true);
    }

    public static Step plan(
            class_243 position,
            class_243 velocity,
            class_243 launch,
            class_243 launchDirection,
            class_243 target,
            double cruise,
            Phase phase,
            double climbPitch,
            boolean clearTerminal
    ) {
        class_243 targetDelta = target.method_1020(position);
        double horizontalRemaining = Math.sqrt(targetDelta.field_1352 * targetDelta.field_1352
                + targetDelta.field_1350 * targetDelta.field_1350);
        // The dive test needs CRUISE as the phase passed in, so a rocket switching into CRUISE
        // during this call cannot dive until the next.
        Phase previous = phase;

        // Cruise begins 3 blocks below cruise height: with cruise 120, y 117.5 already switches.
        if (phase == Phase.CLIMB && position.field_1351 >= cruise - 3.0D) {
            phase = Phase.CRUISE;
        }
        // Requiring at least this much horizontal distance keeps the dive no steeper than 45
        // degrees.
        double minimumCruiseDistance = Math.max(0.0D, position.field_1351 - target.field_1351);
        class_243 horizontal = new class_243(targetDelta.field_1352, 0.0D, targetDelta.field_1350).method_1029();
        class_243 currentHorizontal = new class_243(velocity.field_1352, 0.0D, velocity.field_1350).method_1029();

        if (phase == Phase.DIVE && !clearTerminal) {
            phase = Phase.CRUISE;
        }
        // Departure ends past the dive window's upper edge, floored at 256, plus 128: a drop of 50
        // gives max(256, 169) + 128 = 384 blocks.
        if (phase == Phase.DEPARTURE
                && horizontalRemaining > Math.max(256.0D, minimumCruiseDistance * 2.1D + 64.0D) + 128.0D) {
            phase = Phase.CRUISE;
        }
        // Diving needs near-level flight at cruise height and a heading within about 32 degrees of
        // the target; 48 blocks above it, the window is 48 to 192 blocks.
        if (clearTerminal
                && previous == Phase.CRUISE
                && Math.abs(position.field_1351 - cruise) < 8.0D
                && Math.abs(velocity.method_1029().field_1351) < 0.11D
                && horizontalRemaining >= minimumCruiseDistance
                && horizontalRemaining <= Math.max(192.0D, minimumCruiseDistance * 2.1D + 64.0D)
                && currentHorizontal.method_1026(horizontal) > 0.85D) {
            phase = Phase.DIVE;
        }
        // Too close and off-axis to dive, the rocket keeps its heading instead of turning tightly.
        if (phase == Phase.CRUISE && horizontalRemaining < Math.max(128.0D, minimumCruiseDistance)
                && currentHorizontal.method_1026(horizontal) < 0.85D) {
            phase = Phase.DEPARTURE;
        }
        if (phase == Phase.DIVE) {
            // The dive steers straight at the target in three dimensions, 2.6 degrees per call.
            return new Step(turn(velocity, targetDelta, Math.toRadians(2.6D)), phase);
        }

        class_243 desiredHorizontal;
        double desiredPitch;
        if (phase == Phase.CLIMB) {
            class_243 launchHorizontal = new class_243(launchDirection.field_1352, 0.0D, launchDirection.field_1350)
                    .method_1029();
            desiredHorizontal = launchHorizontal.method_1027() < 0.01D ? horizontal : launchHorizontal;
            // Pitch is climbPitch capped at 52 degrees, or the glide angle if steeper: 35 degrees
            // until under about 33.6 blocks remain, then e.g. 10 blocks gives about 11.8 degrees.
            double altitude = Math.max(2.0D, cruise - position.field_1351);
            desiredPitch = Math.max(
                    Math.min(Math.toRadians(52.0D), climbPitch),
                    Math.atan2(altitude, Math.max(48.0D, altitude / Math.tan(Math.toRadians(35.0D))))
            );
        } else if (phase == Phase.CRUISE || phase == Phase.DEPARTURE) {
            desiredHorizontal = phase == Phase.DEPARTURE ? currentHorizontal : horizontal;
            // Altitude error is corrected over 96 blocks within ±0.14 rad; 10 blocks low gives
            // about 0.10 rad.
            desiredPitch = Math.max(-0.14D, Math.min(0.14D, Math.atan2(cruise - position.field_1351, 96.0D)));
        } else {
            desiredHorizontal = horizontal;
            desiredPitch = Math.atan2(targetDelta.field_1351, Math.max(0.01D, horizontalRemaining));
        }

        if (currentHorizontal.method_1027() < 0.01D) {
            currentHorizontal = new class_243(launchDirection.field_1352, 0.0D, launchDirection.field_1350).method_1029();
        }
        class_243 requestedHorizontal = turn(currentHorizontal, desiredHorizontal, Math.toRadians(2.3D));
        double pitch = Math.asin(Math.max(-1.0D, Math.min(1.0D, velocity.method_1029().field_1351)));
        double pitchLimit = Math.toRadians(1.2D);
        // Pitch moves at most 1.2 degrees per call toward the desired pitch, yaw at most 2.3.
        pitch += Math.max(-pitchLimit, Math.min(pitchLimit, desiredPitch - pitch));

        return new Step(
                new class_243(
                        requestedHorizontal.field_1352 * Math.cos(pitch),
                        Math.sin(pitch),
                        requestedHorizontal.field_1350 * Math.cos(pitch)
                ).method_1029(),
                phase
        );
    }

    public static int estimateTicks(
            class_243 position,
            class_243 velocity,
            class_243 launch,
            class_243 launchDirection,
            class_243 target,
            double cruise,
            Phase phase,
            int startAge,
            AerialRocketsConfig config
    ) {
        int remaining = Math.max(0, config.coordinateLifetimeTicks - startAge);
        for (int tick = 0; tick < remaining; tick++) {
            int age = startAge + tick;
            double thrust = age < config.ignitionDelayTicks
                    ? 0.0D
                    : age < config.ignitionDelayTicks + config.boostTicks
                    ? config.boostAcceleration
                    : config.sustainAcceleration;
            // Speed grows by the thrust each tick up to the maximum; before ignition the heading
            // is kept, afterwards plan steers it and speed stays at least 0.6.
            double speed = Math.min(config.maximumMissileSpeed, velocity.method_1033() + thrust);
            if (age >= config.ignitionDelayTicks) {
                Step step = plan(position, velocity, launch, launchDirection, target, cruise, phase);
                phase = step.phase();
                velocity = step.direction().method_1021(Math.max(0.6D, speed));
            } else {
                velocity = velocity.method_1029().method_1021(speed);
            }
            // 6.25 is 2.5 squared, so a hit means within 2.5 blocks while diving, tested before
            // this tick's move.
            if (phase == Phase.DIVE && position.method_1025(target) < 6.25D) {
                return tick;
            }
            position = position.method_1019(velocity);
        }
        return -1;
    }

    /**
     * Rotates current toward desired by at most limitRadians, returning desired normalized when
     * already within the limit or when current is near zero.
     */
    public static class_243 turn(class_243 current, class_243 desired, double limitRadians) {
        class_243 a = current.method_1029();
        class_243 b = desired.method_1029();
        if (a.method_1027() < 0.01D) {
            return b;
        }
        double dot = Math.max(-1.0D, Math.min(1.0D, a.method_1026(b)));
        double angle = Math.acos(dot);
        if (angle <= limitRadians) {
            return b;
        }
        // The part of b perpendicular to a fixes the turning plane; for opposite vectors it
        // vanishes, so a horizontal perpendicular, then the x axis, is used.
        class_243 sideways = b.method_1020(a.method_1021(dot));
        if (sideways.method_1027() < 1.0E-8D) {
            sideways = new class_243(-a.field_1350, 0.0D, a.field_1352);
        }
        if (sideways.method_1027() < 1.0E-8D) {
            sideways = new class_243(1.0D, 0.0D, 0.0D);
        }
        return a.method_1021(Math.cos(limitRadians))
                .method_1019(sideways.method_1029().method_1021(Math.sin(limitRadians)))
                .method_1029();
    }
}
