package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.item.upgrade.VehicleStat;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;
import net.minecraft.class_7923;

/**
 * One airplane's takeoff: phases, V-speeds, runway and rotation measurements, warnings and the
 * score of the climb-out. Ticked on the side that moves the airplane.
 */
public final class TakeoffController {
    /** Below this horizontal speed a piloted airplane on the ground is ready for a takeoff. */
    private static final float READY_SPEED = 0.12f;
    /**
     * Below this horizontal speed a rejected takeoff has come to a stop; below READY_SPEED it also
     * has once it no longer slows down (rolling on at idle power).
     */
    private static final float STOPPED_SPEED = 0.05f;
    /** Forward speed the run needs before it counts as started, so a resting throttle-up waits for the engine. */
    private static final float ROLL_START_SPEED = 0.01f;
    /** Pitch gain in degrees over the attitude at roll start that counts as rotating. */
    private static final float ROTATION_PITCH = 2f;
    /** Pitch gain in degrees that raises the early rotation warning below 0.95 × Vr. */
    private static final float EARLY_ROTATION_PITCH = 3f;
    /** Nose-up attitude in degrees that raises the over-rotation warning. */
    private static final float OVER_ROTATION_PITCH = 15f;
    /** Nose-up attitude in degrees the airplane is held below from rotation on. */
    private static final float SAFE_PITCH = 20f;
    /** The pitch limiter allows twice the profile's rotation rate per tick. */
    private static final float RATE_LIMIT_SCALE = 2f;
    /** Height in blocks above the ground that ends LIFTOFF, when also climbing. */
    private static final float CLIMB_HEIGHT = 3f;
    /** Height in blocks at which the climb-out is over and scored. */
    private static final float CLIMB_OUT_HEIGHT = 10f;
    /** The climb-out is scored after this many CLIMB ticks at the latest. */
    private static final int CLIMB_OUT_TICKS = 100;
    /** A LIFTOFF that never reaches CLIMB_HEIGHT is scored after this many ticks. */
    private static final int LIFTOFF_TIMEOUT_TICKS = 160;
    /** Ticks after liftoff before speed and sink count against the climb. */
    private static final int CLIMB_GRACE_TICKS = 10;
    /** Ground ticks after liftoff that send the takeoff back to the ground run. */
    private static final int SETTLE_TICKS = 5;
    /** Airborne ticks in a row that count as leaving the ground; one tick is a bump. */
    private static final int LIFTOFF_TICKS = 2;
    /** The rotation itself needs this many ticks at Vr of runway. */
    private static final int ROTATION_ALLOWANCE_TICKS = 12;
    /** Ground run ticks before the measured acceleration replaces the stats in the runway estimate. */
    private static final int MEASURED_ACCELERATION_TICKS = 8;
    private static final float CENTRELINE_WARNING = 2.5f;
    private static final float HEADING_WARNING = 8f;
    /** Sink rate in blocks per tick that raises the sink warning after liftoff. */
    private static final float SINK_WARNING = 0.03f;
    private static final float GROUND_PROBE = 32f;
    private static final float RUNWAY_PROBE = 160f;
    private static final float RUNWAY_STEP = 0.5f;
    private static final boolean LANDING_INSTALLED =
            ModCompatibility.isModLoaded("immersive-aircraft-realistic-landing-addon");

    private TakeoffPhase phase = TakeoffPhase.FLIGHT;
    private TakeoffRating rating = TakeoffRating.NONE;
    private TakeoffWarning warning = TakeoffWarning.NONE;
    private TakeoffAssessment assessment = TakeoffAssessment.NONE;
    private TakeoffSurface surface = TakeoffSurface.PAVED;
    private TakeoffAircraftProfiles.Profile profile = TakeoffAircraftProfiles.DEFAULT;
    private boolean profileLoaded;
    private boolean trainingHud;
    private boolean trainingHudChosen;

    private int ticks;
    private int phaseTicks;
    private int hudTicks;
    private int reportTicks;
    private int airborneTicks;
    private int groundTicks;
    private int ticksSinceLiftoff;
    private boolean hudShown;
    private boolean initialized;
    private boolean onGround;

    private boolean speedsLocked;
    private float rotationSpeed = 0.60f;
    private float safetySpeed = 0.70f;
    private float statsAcceleration = 0.015f;
    private float payloadLoad;

    private float horizontalSpeed;
    private float forwardSpeed;
    private float previousForwardSpeed;
    private float acceleration;
    private float verticalSpeed;
    private float pitchUp;
    private float previousPitchUp;
    private float rotationRate;
    private float controlStartPitch;
    private float wheelLoad = 1f;
    private float groundDistance = Float.POSITIVE_INFINITY;
    private float groundEffect;

    private double startX;
    private double startZ;
    private float startYaw;
    private int runwayLevel;
    private float referencePitch;
    private float runwayDistance;
    private float requiredRunwayDistance;
    private float runwayAvailableDistance = Float.POSITIVE_INFINITY;
    private float centrelineDeviation;
    private float headingDeviation;

    // Measured for the score, reset at each roll start.
    private float rotationStartSpeed = Float.NaN;
    private float peakRotationRate;
    private float peakPitch;
    private float maxCentreline;
    private float maxHeading;
    private float liftoffRun;
    private float liftoffRequired;
    private float liftoffMargin = Float.POSITIVE_INFINITY;
    private float minimumV2Ratio = Float.POSITIVE_INFINITY;
    private float maximumSink;
    private boolean settledBack;

    public void tick(AirplaneEntity aircraft) {
        var config = RealisticTakeoff.CONFIG;
        ticks++;
        if (!profileLoaded) {
            profileLoaded = true;
            profile = TakeoffAircraftProfiles.forAircraft(aircraftId(aircraft));
            // A training view the pilot already chose wins over the profile's default.
            if (!trainingHudChosen) trainingHud = profile.trainingHud();
        }
        var velocity = aircraft.method_18798();
        horizontalSpeed = horizontalLength(velocity);
        forwardSpeed = calculateForwardSpeed(aircraft, velocity);
        verticalSpeed = (float) velocity.field_1351;
        onGround = aircraft.method_24828();
        pitchUp = -aircraft.method_36455();
        controlStartPitch = aircraft.method_36455();

        // The first tick seeds the previous-tick values: no acceleration or pitch rise yet.
        if (!initialized) {
            initialized = true;
            previousPitchUp = pitchUp;
            previousForwardSpeed = forwardSpeed;
        }
        // Smoothed over a few ticks: 0.4 of each new pitch change, a quarter of each speed change.
        rotationRate += (pitchUp - previousPitchUp - rotationRate) * 0.4f;
        float speedChange = forwardSpeed - previousForwardSpeed;
        acceleration += (speedChange - acceleration) * 0.25f;
        airborneTicks = onGround ? 0 : airborneTicks + 1;
        groundTicks = onGround ? groundTicks + 1 : 0;

        // V-speeds follow stats and payload every 20 ticks until the roll locks them.
        if (!speedsLocked && (ticks == 1 || ticks % 20 == 0)) calibrate(aircraft);

        if (onGround) {
            groundDistance = 0f;
            surface = classifySurface(aircraft);
        } else {
            groundDistance = probeGround(aircraft, GROUND_PROBE);
        }
        // Full on the wheels, fading out by one wingspan (the entity width, at least 2 blocks).
        groundEffect = onGround ? 1f : Float.isFinite(groundDistance)
                ? 1f - smoothstep(inverseLerp(0f, Math.max(2f, aircraft.method_17681()), groundDistance)) : 0f;

        if (!config.enabled || aircraft.method_5799() || aircraft.method_5771()) {
            if (phase != TakeoffPhase.FLIGHT || rating != TakeoffRating.NONE) enterFlight();
            warning = TakeoffWarning.NONE;
            finishTick();
            return;
        }

        measureRunway(aircraft);
        boolean piloted = aircraft.method_5642() != null;
        // Without a pilot there is no takeoff; a report already showing stays.
        if (!piloted && phase != TakeoffPhase.FLIGHT) enterFlight();
        switch (phase) {
            case FLIGHT -> tickFlight(piloted);
            case READY -> tickReady(aircraft, config, speedChange);
            case ROLL -> tickRoll(aircraft, config);
            case ROTATE -> tickRotate(aircraft, config);
            case LIFTOFF -> tickLiftoff(aircraft);
            case CLIMB -> tickClimb(aircraft);
            case REJECTED -> tickRejected(aircraft, config, speedChange);
        }
        if (phase == TakeoffPhase.READY || phase == TakeoffPhase.ROLL) updateRequiredRunway();
        updateWheelLoad();
        recordTakeoff();
        updateWarning();
        // Restarts whenever the panel appears; enterReady, startRoll and finishTakeoff clear hudShown.
        boolean shown = shouldShowHud();
        hudTicks = shown && !hudShown ? 0 : hudTicks + 1;
        hudShown = shown;
        finishTick();
    }

    /** Must run on every exit path of tick: the next tick's rate and acceleration compare against these. */
    private void finishTick() {
        previousPitchUp = pitchUp;
        previousForwardSpeed = forwardSpeed;
    }

    private void tickFlight(boolean piloted) {
        phaseTicks++;
        if (rating != TakeoffRating.NONE) reportTicks++;
        if (onGround && piloted && horizontalSpeed < READY_SPEED) enterReady();
    }

    private void tickReady(AirplaneEntity aircraft, TakeoffConfig config, float speedChange) {
        phaseTicks++;
        referencePitch = pitchUp;
        if (airborneTicks >= LIFTOFF_TICKS) {
            enterFlight();
            return;
        }
        // Takeoff power with the speed rising starts the run; the engine spools up first.
        if (onGround && aircraft.getEngineTarget() >= config.takeoffThrottle
                && forwardSpeed >= ROLL_START_SPEED && speedChange > 0f)
            startRoll(aircraft);
    }

    private void tickRoll(AirplaneEntity aircraft, TakeoffConfig config) {
        phaseTicks++;
        noteRotationStart();
        if (airborneTicks >= LIFTOFF_TICKS) {
            // Off the ground before Vr: an early rotation or a bump at speed.
            enterLiftoff();
        } else if (aircraft.getEngineTarget() < config.rejectThrottle) {
            enterPhase(TakeoffPhase.REJECTED);
        } else if (onGround && forwardSpeed >= rotationSpeed) {
            // The required distance is frozen from here: the run to Vr plus the rotation.
            updateRequiredRunway();
            enterPhase(TakeoffPhase.ROTATE);
        }
    }

    private void tickRotate(AirplaneEntity aircraft, TakeoffConfig config) {
        phaseTicks++;
        noteRotationStart();
        if (airborneTicks >= LIFTOFF_TICKS) enterLiftoff();
        else if (aircraft.getEngineTarget() < config.rejectThrottle) enterPhase(TakeoffPhase.REJECTED);
        // Falling back well below Vr on the wheels resumes the ground run.
        else if (onGround && forwardSpeed < rotationSpeed * 0.85f) enterPhase(TakeoffPhase.ROLL);
    }

    private void tickLiftoff(AirplaneEntity aircraft) {
        phaseTicks++;
        ticksSinceLiftoff++;
        if (settleBack()) return;
        if (!onGround && heightAboveGround(aircraft) >= CLIMB_HEIGHT && verticalSpeed > 0f)
            enterPhase(TakeoffPhase.CLIMB);
        else if (phaseTicks > LIFTOFF_TIMEOUT_TICKS) finishTakeoff();
    }

    private void tickClimb(AirplaneEntity aircraft) {
        phaseTicks++;
        ticksSinceLiftoff++;
        if (settleBack()) return;
        if (!onGround && heightAboveGround(aircraft) >= CLIMB_OUT_HEIGHT || phaseTicks >= CLIMB_OUT_TICKS)
            finishTakeoff();
    }

    private void tickRejected(AirplaneEntity aircraft, TakeoffConfig config, float speedChange) {
        phaseTicks++;
        if (airborneTicks >= LIFTOFF_TICKS) enterFlight();
        // Takeoff power again on the wheels starts a new run, as from READY.
        else if (onGround && aircraft.getEngineTarget() >= config.takeoffThrottle && speedChange > 0f)
            startRoll(aircraft);
        else if (onGround && (horizontalSpeed < STOPPED_SPEED
                || horizontalSpeed < READY_SPEED && speedChange > -0.0005f)) enterReady();
    }

    /**
     * Any wheel contact after liftoff counts against the climb; SETTLE_TICKS on the ground in a row
     * send the takeoff back to the ground run (ROTATE at or above Vr).
     */
    private boolean settleBack() {
        if (!onGround) return false;
        settledBack = true;
        if (groundTicks < SETTLE_TICKS) return false;
        enterPhase(forwardSpeed >= rotationSpeed ? TakeoffPhase.ROTATE : TakeoffPhase.ROLL);
        return true;
    }

    private void noteRotationStart() {
        if (Float.isNaN(rotationStartSpeed) && pitchUp - referencePitch >= ROTATION_PITCH)
            rotationStartSpeed = forwardSpeed;
    }

    private void enterPhase(TakeoffPhase next) {
        phase = next;
        phaseTicks = 0;
    }

    private void enterFlight() {
        enterPhase(TakeoffPhase.FLIGHT);
        rating = TakeoffRating.NONE;
        assessment = TakeoffAssessment.NONE;
        warning = TakeoffWarning.NONE;
        reportTicks = 0;
        speedsLocked = false;
    }

    private void enterReady() {
        enterFlight();
        enterPhase(TakeoffPhase.READY);
        referencePitch = pitchUp;
        hudShown = false;
    }

    private void startRoll(AirplaneEntity aircraft) {
        calibrate(aircraft);
        speedsLocked = true;
        enterPhase(TakeoffPhase.ROLL);
        startX = aircraft.method_23317();
        startZ = aircraft.method_23321();
        startYaw = aircraft.method_36454();
        runwayLevel = groundLevel(aircraft);
        referencePitch = pitchUp;
        runwayDistance = 0f;
        centrelineDeviation = 0f;
        headingDeviation = 0f;
        rotationStartSpeed = Float.NaN;
        peakRotationRate = 0f;
        peakPitch = pitchUp;
        maxCentreline = 0f;
        maxHeading = 0f;
        minimumV2Ratio = Float.POSITIVE_INFINITY;
        maximumSink = 0f;
        settledBack = false;
        hudShown = false;
    }

    private void enterLiftoff() {
        // A liftoff without a visible rotation counts as rotating at the liftoff speed.
        if (Float.isNaN(rotationStartSpeed)) rotationStartSpeed = forwardSpeed;
        // From ROLL the required distance is the live estimate; from ROTATE it is already frozen.
        if (phase == TakeoffPhase.ROLL) updateRequiredRunway();
        liftoffRun = runwayDistance;
        liftoffRequired = requiredRunwayDistance;
        liftoffMargin = runwayAvailableDistance;
        ticksSinceLiftoff = 0;
        enterPhase(TakeoffPhase.LIFTOFF);
    }

    private void finishTakeoff() {
        assessment = TakeoffAssessment.assess(liftoffRun, liftoffRequired, liftoffMargin,
                rotationStartSpeed / Math.max(0.05f, rotationSpeed), peakRotationRate, profile.rotationRate(),
                peakPitch, maxCentreline, maxHeading, minimumV2Ratio, maximumSink, settledBack);
        rating = assessment.rating();
        enterPhase(TakeoffPhase.FLIGHT);
        warning = TakeoffWarning.NONE;
        reportTicks = 0;
        speedsLocked = false;
        hudShown = false;
    }

    private void calibrate(AirplaneEntity aircraft) {
        // positiveOr falls back to defaults for zero, negative, NaN or infinite stats.
        var properties = aircraft.getProperties();
        float engineSpeed = positiveOr(properties.get(VehicleStat.ENGINE_SPEED), 0.03f);
        float lift = positiveOr(properties.get(VehicleStat.LIFT), 0.15f);
        float mass = positiveOr(properties.get(VehicleStat.MASS), 1f);
        // The server computes the payload and the client reads it from the tracked data.
        payloadLoad = aircraft instanceof TakeoffPayloadAccess access
                ? clamp(access.realisticTakeoff$getPayloadLoad(), 0f, 0.20f) : calculatePayloadLoad(aircraft);
        rotationSpeed = TakeoffMotionModel.rotationSpeed(lift, mass, payloadLoad, profile.rotationSpeedMultiplier());
        safetySpeed = TakeoffMotionModel.safetySpeed(lift, mass, payloadLoad, profile.rotationSpeedMultiplier());
        statsAcceleration = TakeoffMotionModel.groundAcceleration(engineSpeed, mass, payloadLoad);
    }

    /**
     * Estimated ground run from the roll start to the end of the rotation: the run so far, the run
     * still needed to Vr and 12 ticks at Vr for the rotation, times the profile's runway multiplier.
     * The stats give the acceleration until the run has 8 ticks of measurements.
     */
    private void updateRequiredRunway() {
        float rate = phase == TakeoffPhase.ROLL && phaseTicks >= MEASURED_ACCELERATION_TICKS
                ? Math.max(0.0002f, acceleration) : statsAcceleration;
        float toRotation = TakeoffMotionModel.groundRun(forwardSpeed, rotationSpeed, rate);
        requiredRunwayDistance = (runwayDistance + toRotation + rotationSpeed * ROTATION_ALLOWANCE_TICKS)
                * profile.runwayDistanceMultiplier();
    }

    private void measureRunway(AirplaneEntity aircraft) {
        boolean centreline = phase != TakeoffPhase.FLIGHT && phase != TakeoffPhase.READY;
        // Before the roll the current heading and ground stand in for the centreline.
        float yaw = centreline ? startYaw : aircraft.method_36454();
        double forwardX = -Math.sin(Math.toRadians(yaw));
        double forwardZ = Math.cos(Math.toRadians(yaw));
        if (centreline) {
            double offsetX = aircraft.method_23317() - startX;
            double offsetZ = aircraft.method_23321() - startZ;
            runwayDistance = (float) (offsetX * forwardX + offsetZ * forwardZ);
            // Positive to the right of the centreline, as seen from the cockpit.
            centrelineDeviation = (float) (offsetX * -forwardZ + offsetZ * forwardX);
            headingDeviation = Math.abs(wrapDegrees(aircraft.method_36454() - startYaw));
        } else {
            runwayDistance = 0f;
            centrelineDeviation = 0f;
            headingDeviation = 0f;
        }
        boolean groundRun = phase == TakeoffPhase.READY || phase == TakeoffPhase.ROLL
                || phase == TakeoffPhase.ROTATE || phase == TakeoffPhase.REJECTED;
        if (groundRun) {
            int level = centreline ? runwayLevel : groundLevel(aircraft);
            runwayAvailableDistance = clearRunwayAhead(aircraft, forwardX, forwardZ, level);
        } else {
            runwayAvailableDistance = Float.POSITIVE_INFINITY;
        }
    }

    /**
     * Walks the centreline ahead in half-block steps: the runway ends at the first block standing
     * one above the ground level, or where the ground itself is missing. Infinite when clear for
     * RUNWAY_PROBE blocks.
     */
    private static float clearRunwayAhead(AirplaneEntity aircraft, double forwardX, double forwardZ, int level) {
        var world = aircraft.method_37908();
        for (float distance = RUNWAY_STEP; distance <= RUNWAY_PROBE; distance += RUNWAY_STEP) {
            int x = (int) Math.floor(aircraft.method_23317() + forwardX * distance);
            int z = (int) Math.floor(aircraft.method_23321() + forwardZ * distance);
            if (!world.method_8320(new class_2338(x, level + 1, z)).method_26215()
                    || world.method_8320(new class_2338(x, level, z)).method_26215())
                return distance;
        }
        return Float.POSITIVE_INFINITY;
    }

    private void updateWheelLoad() {
        if (!onGround) {
            wheelLoad = 0f;
            return;
        }
        // Lift grows with the square of speed and takes the whole weight at Vr / 0.9; each degree
        // of rotation adds 3 %. At Vr level the wheels keep 19 %.
        float liftSpeed = rotationSpeed / TakeoffMotionModel.ROTATION_SHARE;
        float speedShare = Math.max(0f, forwardSpeed) / liftSpeed;
        float share = speedShare * speedShare * (1f + Math.max(0f, pitchUp - referencePitch) * 0.03f);
        wheelLoad = clamp(1f - share, 0f, 1f);
    }

    private void recordTakeoff() {
        switch (phase) {
            case ROLL, ROTATE -> {
                maxCentreline = Math.max(maxCentreline, Math.abs(centrelineDeviation));
                maxHeading = Math.max(maxHeading, headingDeviation);
                peakRotationRate = Math.max(peakRotationRate, rotationRate);
                peakPitch = Math.max(peakPitch, pitchUp);
            }
            case LIFTOFF, CLIMB -> {
                if (phase == TakeoffPhase.LIFTOFF) peakRotationRate = Math.max(peakRotationRate, rotationRate);
                peakPitch = Math.max(peakPitch, pitchUp);
                // The first ticks after liftoff are spent accelerating to V2.
                if (ticksSinceLiftoff > CLIMB_GRACE_TICKS && !onGround) {
                    minimumV2Ratio = Math.min(minimumV2Ratio, forwardSpeed / Math.max(0.05f, safetySpeed));
                    maximumSink = Math.max(maximumSink, -verticalSpeed);
                }
            }
            default -> { }
        }
    }

    private void updateWarning() {
        warning = TakeoffWarning.NONE;
        switch (phase) {
            case ROLL, ROTATE -> {
                float pitchGain = pitchUp - referencePitch;
                // The runway ahead must hold what is still to run; infinite means clear.
                boolean runwayShort = Float.isFinite(runwayAvailableDistance)
                        && runwayAvailableDistance < requiredRunwayDistance - runwayDistance;
                if (pitchUp > OVER_ROTATION_PITCH) warning = TakeoffWarning.OVER_ROTATION;
                else if (runwayShort) warning = TakeoffWarning.RUNWAY_SHORT;
                else if (phase == TakeoffPhase.ROLL && pitchGain >= EARLY_ROTATION_PITCH
                        && forwardSpeed < rotationSpeed * 0.95f) warning = TakeoffWarning.EARLY_ROTATION;
                else if (phase == TakeoffPhase.ROTATE && pitchGain < ROTATION_PITCH
                        && forwardSpeed > rotationSpeed * 1.15f) warning = TakeoffWarning.LATE_ROTATION;
                else if (Math.abs(centrelineDeviation) > CENTRELINE_WARNING) warning = TakeoffWarning.CENTRELINE;
                else if (headingDeviation > HEADING_WARNING) warning = TakeoffWarning.HEADING;
            }
            case LIFTOFF, CLIMB -> {
                boolean graceOver = ticksSinceLiftoff > CLIMB_GRACE_TICKS;
                if (!onGround && forwardSpeed < rotationSpeed * 0.85f) warning = TakeoffWarning.STALL;
                else if (graceOver && verticalSpeed < -SINK_WARNING) warning = TakeoffWarning.SINK;
                else if (pitchUp > OVER_ROTATION_PITCH) warning = TakeoffWarning.OVER_ROTATION;
                else if (graceOver && forwardSpeed < safetySpeed * 0.95f) warning = TakeoffWarning.BELOW_V2;
            }
            default -> { }
        }
    }

    /**
     * The takeoff propulsion step, right after the pilot's inputs: from Vr until the climb the nose
     * rises at most twice the profile's rotation rate per tick, and from rotation on it stays below
     * SAFE_PITCH degrees (an attitude already above it may not grow).
     */
    public void finishControllerUpdate(AirplaneEntity aircraft) {
        if (!RealisticTakeoff.CONFIG.enabled || aircraft.method_5642() == null) return;
        if (phase != TakeoffPhase.ROTATE && phase != TakeoffPhase.LIFTOFF && phase != TakeoffPhase.CLIMB) return;
        float startPitchUp = -controlStartPitch;
        float requested = -aircraft.method_36455();
        float limited = requested;
        if (phase != TakeoffPhase.CLIMB)
            limited = Math.min(limited, startPitchUp + profile.rotationRate() * RATE_LIMIT_SCALE);
        limited = Math.min(limited, Math.max(SAFE_PITCH, startPitchUp));
        if (limited < requested) aircraft.method_36457(-limited);
    }

    /** Extra air drag after the stock friction step, only without Realistic Landing (it has its own). */
    public void adjustStandaloneAirFriction(AirplaneEntity aircraft) {
        if (LANDING_INSTALLED || !RealisticTakeoff.CONFIG.enabled || aircraft.method_24828()
                || aircraft.method_5799() || aircraft.method_5771()) return;
        var velocity = aircraft.method_18798();
        double speed = velocity.method_1033();
        if (speed < 1.0e-4d) return;
        var forward = aircraft.getForwardDirection();
        float alignment = (float) velocity.method_1029().method_1026(new class_243(forward.x, forward.y, forward.z));
        float stockDecay = aircraft.getProperties().get(VehicleStat.HORIZONTAL_DECAY);
        double factor = TakeoffMotionModel.airDragCorrection(stockDecay, alignment, -aircraft.method_36455(),
                horizontalLength(velocity) / Math.max(0.1f, safetySpeed));
        aircraft.method_18800(velocity.field_1352 * factor, velocity.field_1351, velocity.field_1350 * factor);
    }

    public static float calculatePayloadLoad(AirplaneEntity aircraft) {
        // The first passenger adds nothing. Example: 3 passengers, 10 slots and 640 items give
        // 0.08 + 0.045 + 0.128 = 0.253, clamped to 0.20.
        float load = Math.max(0, aircraft.method_5685().size() - 1) * 0.040f;
        if ((Object) aircraft instanceof InventoryVehicleEntity inventoryVehicle) {
            var inventory = inventoryVehicle.getInventory();
            int occupiedSlots = 0;
            int itemCount = 0;
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                var stack = inventory.method_5438(slot);
                if (!stack.method_7960()) {
                    occupiedSlots++;
                    itemCount += stack.method_7947();
                }
            }
            load += occupiedSlots * 0.0045f + itemCount * 0.0002f;
        }
        return clamp(load, 0f, 0.20f);
    }

    private float heightAboveGround(AirplaneEntity aircraft) {
        // The lower of the probed height and the height over the runway: a valley is no climb.
        float overRunway = (float) (aircraft.method_5829().field_1322 - (runwayLevel + 1));
        return Math.min(groundDistance, overRunway);
    }

    /** Height of the wheels above the ground straight below; infinite when nothing is within the probe. */
    private static float probeGround(AirplaneEntity aircraft, float maximumDistance) {
        class_243 start = new class_243(aircraft.method_23317(),
                aircraft.method_5829().field_1322 + 0.08d, aircraft.method_23321());
        class_243 end = start.method_1031(0d, -maximumDistance, 0d);
        var hit = aircraft.method_37908().method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, aircraft));
        if (hit.method_17783() == class_239.class_240.field_1333) return Float.POSITIVE_INFINITY;
        return Math.max(0f, (float) (start.field_1351 - hit.method_17784().field_1351) - 0.08f);
    }

    /** The block the wheels stand on: 0.18 below the bottom of the airplane. */
    private static int groundLevel(AirplaneEntity aircraft) {
        return (int) Math.floor(aircraft.method_5829().field_1322 - 0.18d);
    }

    private static TakeoffSurface classifySurface(AirplaneEntity aircraft) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        double rightX = length > 0.0001d ? -forward.z / length : -1d;
        double rightZ = length > 0.0001d ? forward.x / length : 0d;
        double lateral = clamp(aircraft.method_17681() * 0.28f, 0.35f, 1.4f);
        var result = surfaceAt(aircraft, 0d, 0d);
        // Three samples across the wheel line, and the harshest one wins.
        result = TakeoffSurface.harsher(result, surfaceAt(aircraft, rightX * lateral, rightZ * lateral));
        return TakeoffSurface.harsher(result, surfaceAt(aircraft, -rightX * lateral, -rightZ * lateral));
    }

    private static TakeoffSurface surfaceAt(AirplaneEntity aircraft, double offsetX, double offsetZ) {
        return TakeoffSurface.of(aircraft.method_37908().method_8320(class_2338.method_49637(
                aircraft.method_23317() + offsetX, aircraft.method_5829().field_1322 - 0.18d, aircraft.method_23321() + offsetZ)));
    }

    private static String aircraftId(AirplaneEntity aircraft) {
        var id = class_7923.field_41177.method_10221(aircraft.method_5864());
        return id == null ? "" : id.toString();
    }

    private static float calculateForwardSpeed(AirplaneEntity aircraft, class_243 velocity) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (length < 0.0001d) return 0f;
        // Signed, so rolling backwards is negative. 0 when the nose points straight up or down.
        return (float) ((velocity.field_1352 * forward.x + velocity.field_1350 * forward.z) / length);
    }

    private static float horizontalLength(class_243 velocity) {
        return (float) Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
    }

    private static float wrapDegrees(float value) {
        // Results fall in [-180, 180): 350 gives -10 and -190 gives 170.
        float wrapped = value % 360f;
        if (wrapped >= 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }

    public boolean shouldShowHud() {
        var config = RealisticTakeoff.CONFIG;
        if (!config.hudEnabled || !config.enabled) return false;
        return switch (phase) {
            case ROLL, ROTATE, LIFTOFF, CLIMB, REJECTED -> true;
            case READY -> trainingHud;
            // The report shows for ratingDisplayTicks after the climb-out.
            case FLIGHT -> rating != TakeoffRating.NONE && reportTicks <= config.ratingDisplayTicks;
        };
    }

    public boolean trainingHud() { return trainingHud; }

    public void setTrainingHud(boolean trainingHud) {
        this.trainingHud = trainingHud;
        trainingHudChosen = true;
    }

    /** True while the ground run, rotation and liftoff are this addon's: the fighters yield pitch. */
    public boolean isTakeoffActive() {
        return RealisticTakeoff.CONFIG.enabled
                && (phase == TakeoffPhase.ROLL || phase == TakeoffPhase.ROTATE || phase == TakeoffPhase.LIFTOFF);
    }

    /** Share of the fighters' extra thrust allowed: none while waiting or rejecting, all otherwise. */
    public float groundThrustFactor() {
        if (!RealisticTakeoff.CONFIG.enabled) return 1f;
        return phase == TakeoffPhase.READY || phase == TakeoffPhase.REJECTED ? 0f : 1f;
    }

    /** Share of the upward part of that thrust: little on the runway, all once climbing. */
    public float thrustPitchFactor() {
        if (!RealisticTakeoff.CONFIG.enabled) return 1f;
        return switch (phase) {
            case READY, REJECTED -> 0f;
            case ROLL -> 0.15f;
            case ROTATE -> 0.35f;
            case LIFTOFF -> 0.65f;
            case CLIMB, FLIGHT -> 1f;
        };
    }

    public TakeoffPhase phase() { return phase; }
    public TakeoffRating rating() { return rating; }
    public TakeoffWarning warning() { return warning; }
    public TakeoffSurface surface() { return surface; }
    public TakeoffAssessment assessment() { return assessment; }
    public int hudTicks() { return hudTicks; }
    public int reportTicks() { return reportTicks; }
    public float forwardSpeed() { return forwardSpeed; }
    public float rotationSpeed() { return rotationSpeed; }
    public float safetySpeed() { return safetySpeed; }
    public float runwayDistance() { return runwayDistance; }
    public float requiredRunwayDistance() { return requiredRunwayDistance; }
    public float runwayAvailableDistance() { return runwayAvailableDistance; }
    public float centrelineDeviation() { return centrelineDeviation; }
    public float headingDeviation() { return headingDeviation; }
    public float pitchUp() { return pitchUp; }
    public float rotationRate() { return rotationRate; }
    public float wheelLoad() { return wheelLoad; }
    public float groundDistance() { return groundDistance; }
    public float verticalSpeed() { return verticalSpeed; }
    public float groundEffect() { return groundEffect; }
    public boolean takeoffSpeedsLocked() { return speedsLocked; }

    private static float positiveOr(float value, float fallback) {
        return value > 0f && Float.isFinite(value) ? value : fallback;
    }

    static float inverseLerp(float start, float end, float value) {
        // A zero-width range acts as a step at end.
        if (Math.abs(end - start) < 0.00001f) return value >= end ? 1f : 0f;
        return clamp((value - start) / (end - start), 0f, 1f);
    }

    static float smoothstep(float value) {
        float clamped = clamp(value, 0f, 1f);
        return clamped * clamped * (3f - 2f * clamped);
    }

    static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }
}
