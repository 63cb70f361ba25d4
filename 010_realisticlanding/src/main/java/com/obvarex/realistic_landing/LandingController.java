/*
 * Runs a per-aircraft landing state machine (flight, approach, flare, touchdown, rollout, taxi,
 * go-around) and reshapes the aircraft's velocity and control input while it lands. tick is the
 * hub: it samples velocity, pitch and ground contact, recalibrates from the aircraft's stats every
 * 20 ticks, probes the ground below, grades any descending touchdown into a LandingReport, then
 * runs the current phase's handler and picks a single warning. The public hooks (brake factor,
 * control limits, landing envelope, controller and air-friction updates) act on the state left by
 * the latest tick, so tick must run before them in each update. For remote pilots,
 * observeRemotePilot estimates velocity from position changes and feeds that estimate through the
 * same tick.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3959;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class LandingController {
    /**
     * Lower bound for the base reference landing speed in calibrate, and the reference used until
     * the first calibration.
     */
    private static final float NATIVE_LANDING_SPEED = 0.62f;
    /**
     * Horizontal speed at or below which rollout counts toward taxi. It is also the low end of the
     * speed-progress ramps for skid, ground loop and yaw authority.
     */
    private static final float TAXI_SPEED = 0.12f;
    /**
     * Block tags in the addon's own namespace, checked by surfaceAt before its built-in block
     * lists.
     */
    private static final class_6862<class_2248> PAVED_TAG = landingTag("paved");
    private static final class_6862<class_2248> ROUGH_TAG = landingTag("rough");
    private static final class_6862<class_2248> SLIPPERY_TAG = landingTag("slippery");
    private static final boolean TAKEOFF_INSTALLED =
            ModCompatibility.isModLoaded("immersive-aircraft-realistic-takeoff-addon");

    /**
     * Current state of the landing state machine. Each transition resets phaseTicks, and most
     * transitions also reset the counters of the phase being left.
     */
    private LandingPhase phase = LandingPhase.FLIGHT;
    private LandingRating rating = LandingRating.NONE;
    private LandingWarning warning = LandingWarning.NONE;
    private LandingAssessment assessment = LandingAssessment.NONE;
    private LandingSurface surface = LandingSurface.PAVED;

    /**
     * Counts every tick since construction. It drives the 20-tick calibration and report resend
     * cadence.
     */
    private int ticks;
    private int phaseTicks;
    /**
     * Ticks since the phase last left FLIGHT, reset to 0 on every FLIGHT tick.
     */
    private int hudTicks;
    /**
     * Consecutive airborne ticks. A touchdown needs at least 2, and a fresh landing needs at least
     * 35.
     */
    private int airborneTicks;
    /**
     * Set once groundDistance reaches 1 block during the current airborne stretch, and cleared on
     * any ground tick. This keeps short hops from counting as landings.
     */
    private boolean clearedGround;
    /**
     * Consecutive ground ticks in TOUCHDOWN or ROLLOUT. Eight in a row promote TOUCHDOWN to
     * ROLLOUT.
     */
    private int contactTicks;
    /**
     * Consecutive rollout ticks at or below TAXI_SPEED. Twelve in a row enter TAXI, and any faster
     * tick resets the count.
     */
    private int taxiTicks;

    private float phaseProgress;
    private float horizontalSpeed;
    private float forwardSpeed;
    private float totalSpeed;
    private float verticalSpeed;
    private float lateralSpeed;
    /**
     * Distance to the closest probed ground. It is infinite when no probe hits within range, and 0
     * while on ground.
     */
    private float groundDistance = Float.POSITIVE_INFINITY;
    /**
     * Spread between the highest and lowest probe hit, so uneven terrain under the airframe raises
     * it.
     */
    private float groundVariation;
    private float engineTarget;
    /**
     * Captured only on airborne ticks, so on the contact tick these still hold the last in-air
     * values, and registerTouchdown grades the landing with them.
     */
    private float lastAirborneVerticalSpeed;
    /**
     * Worst-case impact values across one landing, including bounces merged by registerTouchdown.
     */
    private float impactSinkRate;
    private float impactLateralSpeed;
    private float touchdownPitch;
    private float touchdownSpeed;
    /**
     * Horizontal speed at contact divided by referenceLandingSpeed. A value of 1 means contact
     * exactly at reference speed.
     */
    private float touchdownSpeedRatio = 1f;
    /**
     * Extra load from passengers and inventory, clamped to 0..0.20. It raises the reference speed
     * and approach heights, and lowers the safe sink rate.
     */
    private float payloadLoad;
    private float aircraftMass = 1f;
    private float aircraftLift = 0.15f;
    private float aircraftAcceleration = 1f;
    /**
     * Ranges from 0 to 1 as the stronger of engine and push speed goes from 0.04 to 0.09. It
     * reduces landing drag and raises stall sink.
     */
    private float designPerformanceFactor;

    /**
     * Defaults used until calibrate runs on tick 1; after that these are recomputed every 20 ticks
     * from the aircraft's stats.
     */
    private float referenceLandingSpeed = NATIVE_LANDING_SPEED;
    private float safeSinkRate = 0.08f;
    private float effectiveApproachHeight = 16f;
    private float maximumFlareHeight = 5f;
    private float dynamicFlareHeight = 3.8f;
    /**
     * groundDistance divided by sink rate times 20, i.e. seconds at 20 ticks per second. It is
     * infinite when not descending or when no ground is in range.
     */
    private float timeToContact = Float.POSITIVE_INFINITY;
    private float speedRatio = 1f;
    private float angleOfAttack;
    private float stallSeverity;
    /**
     * Either 0 or 1. adjustBrakeFactor sets it from the host's factor, and tick zeroes it in the
     * air.
     */
    private float brakeDemand;
    /**
     * Set to 1 when descent assist is requested, otherwise it drops by 0.1 per tick, fading from 1
     * to 0 in 10 ticks.
     */
    private float assistedDescentAuthority;
    private float skidSeverity;
    private float groundLoopSeverity;
    private float groundEffect;
    private float flareLift;
    private float wheelLoad;
    private float touchdownSeverity;

    /**
     * Pitch at the moment approach began. Flare intent and flare lift measure nose-up relative to
     * it.
     */
    private float approachPitchReference;
    private float pitchUp;
    private float previousPitchUp;
    /**
     * Angles sampled at tick start. limitFlightControls scales only the change made after this
     * point.
     */
    private float controlStartPitch;
    private float controlStartYaw;
    /**
     * Velocity sampled at tick start, or the observed estimate for remote pilots. It is the
     * fallback incoming velocity for rollout.
     */
    private class_243 velocityBeforePhysics = class_243.field_1353;
    /**
     * Set by beginVelocityUpdate and cleared by applyLandingEnvelope. While it is null, rollout
     * uses velocityBeforePhysics instead.
     */
    private class_243 velocityBeforeSurfaceDrag;

    /**
     * False until the first tick seeds the previous-state fields. It is cleared again on a
     * teleport so stale values cannot fake a touchdown.
     */
    private boolean initialized;
    private boolean onGround;
    private boolean previousOnGround;
    private boolean flareInitiated;
    private boolean gearUp;

    /**
     * Largest damage already charged in the current landing, so a harder bounce only adds the
     * difference.
     */
    private float damageApplied;
    /**
     * Incremented per fresh landing, wrapping to 1 at Integer.MAX_VALUE. It is overwritten by
     * reports that are restored or accepted.
     */
    private int landingSequence;
    private LandingReport lastReport;
    private float lastAirborneHorizontalSpeed;
    private float lastAirborneLateralSpeed;
    private float lastAirbornePitch;
    private class_243 observedPosition;
    private class_243 observedVelocity = class_243.field_1353;
    /**
     * Ticks since the observed position last changed. The next displacement is divided by this
     * plus one, to spread movement over the ticks it covered.
     */
    private int observationIdleTicks;
    private boolean observing;

    /**
     * Estimates velocity from position samples instead of the entity's own velocity, then runs
     * tick with that estimate. For example, a 0.6-block move after two unchanged ticks gives idle
     * 2 and 0.2 per tick. The observing flag is cleared in finally so an exception cannot leave
     * later ticks reading the estimate.
     */
    public void observeRemotePilot(AirplaneEntity aircraft) {
        var position = aircraft.method_19538();
        if (observedPosition == null) {
            observedPosition = position;
            observedVelocity = class_243.field_1353;
        } else {
            var displacement = position.method_1020(observedPosition);
            // Movements under 1e-4 blocks (squared 1e-8) count as standing still.
            if (displacement.method_1027() > 1.0e-8d) {
                // A jump this large is a teleport, so tracking starts over.
                if (displacement.method_1027() > 64d * 64d) {
                    // Resetting to flight and clearing initialized stops the jump from reading as
                    // a fall or a touchdown.
                    enterFlight();
                    initialized = false;
                    airborneTicks = 0;
                    clearedGround = false;
                    observedVelocity = class_243.field_1353;
                } else {
                    observedVelocity = displacement.method_1021(1d / (observationIdleTicks + 1));
                }
                observedPosition = position;
                observationIdleTicks = 0;
            } else if (++observationIdleTicks > 3) {
                observedVelocity = class_243.field_1353;
            }
        }
        observing = true;
        try {
            tick(aircraft);
        } finally {
            observing = false;
        }
    }

    /**
     * Order matters. Sampling comes first, then calibration, ground probing, energy state,
     * touchdown grading and airborne bookkeeping, then the phase handler and warning. Everything
     * downstream reads values computed earlier in the same call. airborneTicks is reset only after
     * touchedDown is evaluated, otherwise no touchdown could ever qualify.
     */
    public void tick(AirplaneEntity aircraft) {
        var config = RealisticLanding.CONFIG;
        ticks++;
        velocityBeforePhysics = observing ? observedVelocity : aircraft.method_18798();
        horizontalSpeed = horizontalLength(velocityBeforePhysics);
        totalSpeed = (float) velocityBeforePhysics.method_1033();
        verticalSpeed = (float) velocityBeforePhysics.field_1351;
        onGround = aircraft.method_24828();
        engineTarget = aircraft.getEngineTarget();
        // The brake demand comes from the host's brake factor on the wheels; none in the air.
        if (!onGround) brakeDemand = 0f;
        // Assist is off when the mod is disabled, on ground, or when either method_5799 or
        // method_5771 is true. A fresh request sets full authority, and otherwise the previous
        // authority decays.
        if (!config.enabled || onGround || aircraft.method_5799() || aircraft.method_5771())
            assistedDescentAuthority = 0f;
        else if (LandingMotionModel.assistedDescentRequested(engineTarget))
            assistedDescentAuthority = 1f;
        else assistedDescentAuthority = Math.max(0f, assistedDescentAuthority - 0.1f);
        gearUp = AircraftInterop.gearUp(aircraft);
        forwardSpeed = calculateForwardSpeed(aircraft, velocityBeforePhysics);
        lateralSpeed = calculateLateralSpeed(aircraft, velocityBeforePhysics);
        // Sign-flipped method_36455 angle. Positive values are what raise flare intent and angle
        // of attack below.
        pitchUp = -aircraft.method_36455();
        controlStartPitch = aircraft.method_36455();
        controlStartYaw = aircraft.method_36454();

        // On the first tick, previous values copy current ones so no transition or pitch jump is
        // seen. A start in the air counts as one airborne tick.
        if (!initialized) {
            initialized = true;
            previousOnGround = onGround;
            previousPitchUp = pitchUp;
            airborneTicks = onGround ? 0 : 1;
        }

        // Calibrates on the first tick and then every 20 ticks, because stats, passengers and
        // inventory can change in flight.
        if (ticks == 1 || ticks % 20 == 0) calibrate(aircraft, config);

        if (!onGround) {
            // Probe range grows with approach height. For example, a height of 16 gives 26.4
            // blocks, and small heights still probe at least 10.
            var profile = measureGroundProfile(aircraft, Math.max(10f, effectiveApproachHeight * 1.65f));
            groundDistance = profile.distance();
            groundVariation = profile.variation();
        } else {
            groundDistance = 0f;
            groundVariation = 0f;
            // Surface is classified only on ground, so in the air it keeps the last value
            // classified on ground.
            surface = classifySurface(aircraft);
        }

        updateEnergyState();
        if (!onGround && groundDistance >= 1f) clearedGround = true;
        // Requires an air-to-ground transition after at least 2 airborne ticks, so a single-tick
        // hop is ignored.
        boolean touchedDown = !previousOnGround && onGround && airborneTicks >= 2;
        // Only descending contacts are graded. During TOUCHDOWN or ROLLOUT a re-contact is a
        // bounce merged into the same landing; otherwise a fresh landing needs 35 airborne ticks
        // and ground clearance of at least 1 block.
        if (config.enabled && !aircraft.method_5799() && touchedDown && lastAirborneVerticalSpeed < 0f) {
            if (phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT)
                registerTouchdown(aircraft, config, true);
            else if (airborneTicks >= 35 && clearedGround)
                registerTouchdown(aircraft, config, false);
        }
        if (!onGround) {
            airborneTicks++;
            lastAirborneVerticalSpeed = verticalSpeed;
            lastAirborneHorizontalSpeed = horizontalSpeed;
            lastAirborneLateralSpeed = lateralSpeed;
            lastAirbornePitch = pitchUp;
        } else {
            airborneTicks = 0;
            clearedGround = false;
        }

        // When disabled or method_5799 is true, the machine is forced to FLIGHT. finishTick still
        // runs so the previous-state values stay current.
        if (!config.enabled || aircraft.method_5799()) {
            enterFlight();
            finishTick();
            return;
        }

        // This is checked before the switch, so the same tick already runs tickGoAround. Rollout
        // checks its own go-around, above taxi speed only.
        if (isLandingPhysicsPhase() && phase != LandingPhase.ROLLOUT && engineTarget >= config.goAroundThrottle)
            enterGoAround();

        // Each handler may change phase; the new phase's handler runs on the next tick.
        switch (phase) {
            case FLIGHT -> tickFlight(config);
            case APPROACH -> tickApproach(config);
            case FLARE -> tickFlare(config);
            case TOUCHDOWN -> tickTouchdown();
            case ROLLOUT -> tickRollout(config);
            case TAXI -> tickTaxi();
            case GO_AROUND -> tickGoAround();
        }
        // Runs after the handler so the warning reflects the phase this tick ended in.
        updateWarning(config);
        hudTicks = phase == LandingPhase.FLIGHT ? 0 : hudTicks + 1;
        finishTick();
        // Resends the latest report every 20 ticks when the world's field_9236 flag is false,
        // alongside the send on each touchdown.
        if (!aircraft.method_37908().field_9236 && ticks % 20 == 0 && lastReport != null)
            LandingNetworking.send(aircraft, lastReport, false);
    }

    /**
     * Must run at the end of every tick path, or the next touchdown and pitch-rise checks would
     * compare against stale values.
     */
    private void finishTick() {
        previousOnGround = onGround;
        previousPitchUp = pitchUp;
    }

    /**
     * Clears per-landing metrics, so the rating and assessment from the last landing are dropped
     * once flight resumes. Enters APPROACH when the descent qualifies, recording the current pitch
     * as the flare reference.
     */
    private void tickFlight(LandingConfig config) {
        phaseProgress = 0f;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        skidSeverity = 0f;
        groundLoopSeverity = 0f;
        groundEffect = 0f;
        flareLift = 0f;
        wheelLoad = 0f;
        touchdownSeverity = 0f;
        flareInitiated = false;
        warning = LandingWarning.NONE;
        rating = LandingRating.NONE;
        assessment = LandingAssessment.NONE;
        if (qualifiesForApproach(config)) {
            phase = LandingPhase.APPROACH;
            phaseTicks = 0;
            approachPitchReference = pitchUp;
            updateApproachProgress();
        }
    }

    /**
     * Progresses toward the flare window and never goes to TOUCHDOWN itself, because
     * registerTouchdown in tick does that. While on ground it neither advances nor aborts.
     */
    private void tickApproach(LandingConfig config) {
        phaseTicks++;
        updateFlareIntent();
        updateApproachProgress();
        if (onGround) return;
        // Aborts above 1.45 times the approach height (23.2 blocks for 16), or when climbing
        // faster than 0.10 after 8 ticks of approach.
        if (isInsideFlareWindow()) {
            phase = LandingPhase.FLARE;
            phaseTicks = 0;
            phaseProgress = flareProximity();
        } else if (groundDistance > effectiveApproachHeight * 1.45f
                || verticalSpeed > 0.10f && phaseTicks > 8) {
            enterFlight();
        }
    }

    /**
     * Like approach but with tighter abort limits: above the approach height itself, or climbing
     * faster than 0.13 after 8 ticks.
     */
    private void tickFlare(LandingConfig config) {
        phaseTicks++;
        updateFlareIntent();
        phaseProgress = flareProximity();
        if (onGround) return;
        if (groundDistance > effectiveApproachHeight
                || verticalSpeed > 0.13f && phaseTicks > 8) {
            enterFlight();
        }
    }

    /**
     * Progress eases from 0 to 1 over 18 ticks. Eight consecutive ground ticks move to ROLLOUT. A
     * bounce that is still airborne after 45 ticks and above 1.5 times the maximum flare height
     * ends the landing.
     */
    private void tickTouchdown() {
        phaseTicks++;
        phaseProgress = smoothstep(phaseTicks / 18f);
        if (onGround) contactTicks++;
        else contactTicks = 0;
        if (contactTicks >= 8) {
            phase = LandingPhase.ROLLOUT;
            phaseTicks = 0;
            phaseProgress = 0f;
        } else if (!onGround && phaseTicks > 45 && groundDistance > maximumFlareHeight * 1.5f) {
            enterFlight();
        }
    }

    /**
     * In the air, rollout only counts time and can end the landing after 40 ticks above 1.4 times
     * the maximum flare height.
     */
    private void tickRollout(LandingConfig config) {
        phaseTicks++;
        if (!onGround) {
            contactTicks = 0;
            if (phaseTicks > 40 && groundDistance > maximumFlareHeight * 1.4f) enterFlight();
            return;
        }
        contactTicks++;
        // Progress falls as speed drops relative to touchdown speed. For example, touchdown 0.6
        // and speed 0.3 give 0.5, smoothstep 0.5, progress 0.5. The 0.16 floor keeps a very slow
        // touchdown from dividing by a tiny speed.
        float reference = Math.max(0.16f, touchdownSpeed);
        phaseProgress = 1f - smoothstep(horizontalSpeed / reference);
        updateGroundDynamics();
        // Go-around during rollout is allowed only above taxi speed, so applying power while
        // taxiing does not read as an abort.
        if (engineTarget >= config.goAroundThrottle && horizontalSpeed > TAXI_SPEED) {
            enterGoAround();
        } else if (horizontalSpeed <= TAXI_SPEED) {
            taxiTicks++;
            if (taxiTicks >= 12) {
                phase = LandingPhase.TAXI;
                phaseTicks = 0;
                phaseProgress = 1f;
                skidSeverity = 0f;
                groundLoopSeverity = 0f;
            }
        } else {
            taxiTicks = 0;
        }
    }

    /**
     * Leaves TAXI when airborne, or when throttle above 0.48 carries the aircraft above taxi
     * speed.
     */
    private void tickTaxi() {
        phaseTicks++;
        phaseProgress = 1f;
        skidSeverity = 0f;
        groundLoopSeverity = 0f;
        if (!onGround || engineTarget > 0.48f && horizontalSpeed > TAXI_SPEED) enterFlight();
    }

    /**
     * Progress eases in over 35 ticks. The phase ends after 40 ticks, or once airborne above 1.25
     * times the approach height.
     */
    private void tickGoAround() {
        phaseTicks++;
        phaseProgress = smoothstep(phaseTicks / 35f);
        stallSeverity = 0f;
        skidSeverity = 0f;
        groundLoopSeverity = 0f;
        if (phaseTicks >= 40 || !onGround && groundDistance > effectiveApproachHeight * 1.25f) enterFlight();
    }

    /**
     * Requires a sustained, descending, forward flight within approach height with a known ground
     * distance, and throttle below the go-around threshold.
     */
    private boolean qualifiesForApproach(LandingConfig config) {
        return !onGround && airborneTicks >= 35 && clearedGround && verticalSpeed < -0.012f
                && horizontalSpeed > TAXI_SPEED && Float.isFinite(groundDistance)
                && groundDistance <= effectiveApproachHeight
                && engineTarget < config.goAroundThrottle;
    }

    private boolean isLandingPhysicsPhase() {
        return phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE
                || phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT;
    }

    /**
     * Latches once pitch is 1.8 degrees above the approach reference, or rises more than 0.38 in
     * one tick. Only enterFlight, enterGoAround and tickFlight clear it.
     */
    private void updateFlareIntent() {
        float pitchRise = pitchUp - previousPitchUp;
        if (pitchUp >= approachPitchReference + 1.8f || pitchRise > 0.38f) flareInitiated = true;
    }

    /**
     * Inside the window when within the dynamic flare height or within 1.55 seconds of contact,
     * whichever comes first.
     */
    private boolean isInsideFlareWindow() {
        return groundDistance <= dynamicFlareHeight || timeToContact <= 1.55f;
    }

    /**
     * Gives 0 at the approach height and 1 at the dynamic flare height, eased by smoothstep in
     * between.
     */
    private void updateApproachProgress() {
        phaseProgress = 1f - smoothstep(inverseLerp(dynamicFlareHeight, effectiveApproachHeight, groundDistance));
    }

    /**
     * Takes the larger of two ramps. Height progress rises from 0 at the flare height to 1 at 0.12
     * blocks. Time progress rises from 0 at 1.55 seconds to 1 at 0.18 seconds. An infinite time to
     * contact contributes 0.
     */
    private float flareProximity() {
        float heightProgress = 1f - smoothstep(
                inverseLerp(0.12f, Math.max(0.20f, dynamicFlareHeight), groundDistance));
        float timeProgress = Float.isFinite(timeToContact)
                ? 1f - smoothstep(inverseLerp(0.18f, 1.55f, timeToContact)) : 0f;
        return Math.max(heightProgress, timeProgress);
    }

    /**
     * A bounce keeps the worst of each metric: highest sink and drift, the pitch with the larger
     * penalty, and the speed ratio farthest from 1. A fresh landing resets damage tracking and
     * takes a new sequence number. On bounces the pilot and a gear-up flag are kept from the
     * earlier report.
     */
    private void registerTouchdown(AirplaneEntity aircraft, LandingConfig config, boolean additionalContact) {
        float contactSinkRate = Math.max(0f, -lastAirborneVerticalSpeed);
        float contactSpeedRatio = lastAirborneHorizontalSpeed / Math.max(0.05f, referenceLandingSpeed);
        if (additionalContact) {
            impactSinkRate = Math.max(impactSinkRate, contactSinkRate);
            impactLateralSpeed = Math.max(impactLateralSpeed, lastAirborneLateralSpeed);
            // Compares pitch alone by assessing both pitches with all other inputs neutral.
            if (LandingAssessment.assess(0f, safeSinkRate, 1f, 0f, lastAirbornePitch).pitchPenalty()
                    > LandingAssessment.assess(0f, safeSinkRate, 1f, 0f, touchdownPitch).pitchPenalty())
                touchdownPitch = lastAirbornePitch;
            if (Math.abs(contactSpeedRatio - 1f) > Math.abs(touchdownSpeedRatio - 1f))
                touchdownSpeedRatio = contactSpeedRatio;
        } else {
            damageApplied = 0f;
            landingSequence = landingSequence == Integer.MAX_VALUE ? 1 : landingSequence + 1;
            impactSinkRate = contactSinkRate;
            impactLateralSpeed = lastAirborneLateralSpeed;
            touchdownPitch = lastAirbornePitch;
            touchdownSpeed = Math.max(lastAirborneHorizontalSpeed, 0.05f);
            touchdownSpeedRatio = contactSpeedRatio;
        }
        assessment = LandingAssessment.assess(
                impactSinkRate, safeSinkRate, touchdownSpeedRatio, impactLateralSpeed, touchdownPitch);
        UUID pilot = additionalContact && lastReport != null ? lastReport.pilot()
                : aircraft.method_5642() instanceof class_1657 player ? player.method_5667() : null;
        boolean landedGearUp = gearUp || additionalContact && lastReport != null && lastReport.gearUp();
        lastReport = new LandingReport(landingSequence, assessment, surface, impactSinkRate,
                touchdownSpeedRatio, impactLateralSpeed, touchdownPitch, landedGearUp, pilot);
        rating = lastReport.rating();
        if (!aircraft.method_37908().field_9236)
            LandingNetworking.send(aircraft, lastReport, false);

        // For safeSinkRate 0.08 the sink ramp runs from 0.0576 to 0.228. An impact of 0.1428 sits
        // halfway, giving severity 0.5 and contributing 0.31 after its 0.62 weight. The four
        // weights sum to 1.
        float sinkSeverity = smoothstep(inverseLerp(safeSinkRate * 0.72f, safeSinkRate * 2.85f, impactSinkRate));
        float driftSeverity = smoothstep(inverseLerp(0.04f, 0.32f, impactLateralSpeed));
        float speedSeverity = smoothstep(inverseLerp(0.18f, 0.72f, Math.abs(touchdownSpeedRatio - 1f)));
        float pitchSeverity = smoothstep(inverseLerp(14f, 28f, Math.abs(touchdownPitch)));
        touchdownSeverity = clamp(sinkSeverity * 0.62f + driftSeverity * 0.18f
                + speedSeverity * 0.12f + pitchSeverity * 0.08f, 0f, 1f);
        phase = LandingPhase.TOUCHDOWN;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        phaseProgress = 0f;
        // A gear-up landing is graded at least 0.80, which always crosses the 0.54 damage
        // threshold.
        if (landedGearUp) touchdownSeverity = Math.max(touchdownSeverity, 0.80f);

        // Damage applies only when enabled in config, only when the world's field_9236 flag is
        // false, and only from severity 0.54. For example, severity 0.8 at mass 1 gives (0.32 ×
        // 25) = 8 times the multiplier. Only the excess over damage already applied in this
        // landing is dealt.
        if (config.hardLandingDamage && !aircraft.method_37908().field_9236 && touchdownSeverity >= 0.54f) {
            float massFactor = clamp((float) Math.sqrt(Math.max(0.6f, aircraftMass)), 0.85f, 1.85f);
            float damage = clamp((touchdownSeverity - 0.48f) * 25f, 1f, 14f) * massFactor * config.damageMultiplier;
            float extraDamage = Math.max(0f, damage - damageApplied);
            damageApplied = Math.max(damageApplied, damage);
            if (extraDamage > 0f)
                aircraft.method_5643(aircraft.method_48923().method_48827(), extraDamage);
        }
    }

    /**
     * Sets the warning immediately so the HUD shows it on the entry tick, before updateWarning
     * runs.
     */
    private void enterGoAround() {
        phase = LandingPhase.GO_AROUND;
        phaseTicks = 0;
        phaseProgress = 0f;
        contactTicks = 0;
        flareInitiated = false;
        warning = LandingWarning.GO_AROUND;
    }

    /**
     * Zeroes severities so no stale stall, skid or ground-loop value leaks into the HUD or the
     * next landing.
     */
    private void enterFlight() {
        phase = LandingPhase.FLIGHT;
        phaseTicks = 0;
        contactTicks = 0;
        taxiTicks = 0;
        phaseProgress = 0f;
        flareInitiated = false;
        warning = LandingWarning.NONE;
        stallSeverity = 0f;
        skidSeverity = 0f;
        groundLoopSeverity = 0f;
    }

    /**
     * Reads stats with fallbacks for non-positive or non-finite values. With lift 0.15, mass 1,
     * propulsion 0.03 and no payload, every adjustment is 0 and the base is max(0.62, 1.02/1.5) =
     * 0.68. That makes the reference speed 0.68 and the safe sink rate 0.082.
     */
    private void calibrate(AirplaneEntity aircraft, LandingConfig config) {
        float engineSpeed = positiveOr(aircraft.getProperties().get(VehicleStat.ENGINE_SPEED), 0.03f);
        float pushSpeed = positiveOr(aircraft.getProperties().get(VehicleStat.PUSH_SPEED), engineSpeed);
        float lift = positiveOr(aircraft.getProperties().get(VehicleStat.LIFT), 0.15f);
        float mass = positiveOr(aircraft.getProperties().get(VehicleStat.MASS), 1f);
        float acceleration = positiveOr(aircraft.getProperties().get(VehicleStat.ACCELERATION), 1f);
        payloadLoad = calculatePayloadLoad(aircraft);
        aircraftMass = mass;
        aircraftLift = lift;
        aircraftAcceleration = acceleration;
        float propulsion = Math.max(engineSpeed, pushSpeed);
        designPerformanceFactor = smoothstep(inverseLerp(0.04f, 0.09f, propulsion));

        // log1p keeps heavy aircraft from growing without bound, and the adjustment is capped at
        // 0.130.
        float massAdjustment = clamp((float) Math.log1p(Math.max(0f, mass - 1f)) * 0.030f, 0f, 0.130f);
        float liftAdjustment = clamp((0.15f - lift) * 0.82f, -0.08f, 0.12f);
        float propulsionAdjustment = clamp((0.03f - propulsion) * 1.35f, -0.05f, 0.08f);
        float baseReference = Math.max(NATIVE_LANDING_SPEED, 1.02f / (lift * 10f));
        referenceLandingSpeed = clamp(
                (baseReference + massAdjustment + liftAdjustment + propulsionAdjustment) * (1f + payloadLoad * 0.82f),
                0.44f, 2.50f);

        // Mass stretches approach height by at most 20 percent, and payload by at most a further
        // 11.6 percent at the 0.20 cap.
        float massHeight = 1f + clamp((float) Math.log1p(Math.max(0f, mass - 1f)) * 0.050f, 0f, 0.20f);
        effectiveApproachHeight = config.approachHeight * massHeight * (1f + payloadLoad * 0.58f);
        maximumFlareHeight = config.maximumFlareHeight * (0.92f + massHeight * 0.08f) * (1f + payloadLoad * 0.38f);
        float liftTolerance = clamp((float) Math.sqrt(lift / 0.15f), 0.80f, 1.18f);
        float massTolerance = clamp(1f / (float) Math.sqrt(Math.max(0.75f, mass)), 0.70f, 1.10f);
        // Higher lift tolerates more sink and heavier aircraft less, with payload shrinking it
        // further. The result is clamped to 0.045..0.108.
        safeSinkRate = clamp(0.082f * liftTolerance * massTolerance * (1f - payloadLoad * 0.48f),
                0.045f, 0.108f);
    }

    /**
     * Derives speed ratio, time to contact, angle of attack, stall severity and the dynamic flare
     * height. These feed phase changes, warnings and the aerodynamic adjustments.
     */
    private void updateEnergyState() {
        speedRatio = horizontalSpeed / Math.max(0.05f, referenceLandingSpeed);
        if (verticalSpeed < -0.001f && Float.isFinite(groundDistance))
            timeToContact = groundDistance / (-verticalSpeed * 20f);
        else timeToContact = Float.POSITIVE_INFINITY;

        // The flight path angle is in degrees. For example, a 0.1 sink at 0.6 horizontal gives
        // about -9.5 degrees, so pitchUp 3 yields an angle of attack near 12.5.
        float flightPathAngle = (float) Math.toDegrees(Math.atan2(verticalSpeed, Math.max(0.001f, horizontalSpeed)));
        angleOfAttack = pitchUp - flightPathAngle;
        float speedDeficit = 1f - smoothstep(inverseLerp(0.52f, 0.80f, speedRatio));
        float highAngle = smoothstep(inverseLerp(9f, 22f, angleOfAttack));
        // Stall is zero at or above 0.80 of reference speed. Below 0.52 it is at least 0.38 and
        // reaches 1 once the angle of attack is 22 degrees or more.
        stallSeverity = clamp(speedDeficit * (0.38f + highAngle * 0.62f), 0f, 1f);

        float sinkContribution = clamp(Math.max(0f, -verticalSpeed) * 20f, 0f, 2.4f);
        float speedContribution = clamp((speedRatio - 0.82f) * 1.35f, 0f, 1.5f);
        // Faster sink and higher speed start the flare higher. For example, sink 0.06 adds 1.2 and
        // ratio 1 adds 0.243, so with no payload the height is 2.593. The result is capped at
        // maximumFlareHeight.
        dynamicFlareHeight = clamp(1.15f + sinkContribution + speedContribution + payloadLoad * 3.0f,
                1.35f, maximumFlareHeight);
    }

    /**
     * Skid combines brake lock-up (brakeDemand above 0.78) on low-grip surfaces with sideways
     * sliding. Ground loop grows with sideways ratio. Both vanish near taxi speed through
     * speedProgress.
     */
    private void updateGroundDynamics() {
        float speedProgress = smoothstep(inverseLerp(TAXI_SPEED, Math.max(0.13f, referenceLandingSpeed), horizontalSpeed));
        float sideRatio = lateralSpeed / Math.max(0.035f, horizontalSpeed);
        float lockedBrake = smoothstep(inverseLerp(0.78f, 1f, brakeDemand));
        skidSeverity = clamp(lockedBrake * speedProgress * (0.28f + (1f - surface.brakingGrip) * 0.92f)
                + smoothstep(inverseLerp(0.10f, 0.36f, sideRatio)) * 0.35f, 0f, 1f);
        groundLoopSeverity = clamp(smoothstep(inverseLerp(0.10f, 0.52f, sideRatio)) * speedProgress
                * (0.42f + (1f - surface.lateralGrip) * 0.90f), 0f, 1f);
    }

    /**
     * Rollout only reports ground loop or skid. Approach and flare report one warning by priority:
     * gear up, critical go-around, stall, sink rate, speed, drift, uneven ground, then flare
     * timing. Every other phase clears it.
     */
    private void updateWarning(LandingConfig config) {
        if (phase == LandingPhase.GO_AROUND) { warning = LandingWarning.GO_AROUND; return; }
        if (phase == LandingPhase.TOUCHDOWN) { warning = LandingWarning.NONE; return; }
        if (phase == LandingPhase.ROLLOUT) {
            if (groundLoopSeverity > 0.52f) warning = LandingWarning.GROUND_LOOP;
            else if (skidSeverity > 0.42f) warning = LandingWarning.SKID;
            else warning = LandingWarning.NONE;
            return;
        }
        if (phase != LandingPhase.APPROACH && phase != LandingPhase.FLARE) {
            warning = LandingWarning.NONE;
            return;
        }
        if (gearUp) { warning = LandingWarning.GEAR_UP; return; }

        // A go-around call needs all three conditions together: within decision height, under 0.65
        // seconds to contact, and critically unstable.
        boolean decisionRegion = groundDistance <= config.decisionHeight;
        boolean immediateContact = Float.isFinite(timeToContact) && timeToContact <= 0.65f;
        boolean criticallyUnstable = stallSeverity > 0.90f || -verticalSpeed > safeSinkRate * 3f
                || lateralSpeed > 0.38f || speedRatio < 0.48f || speedRatio > 1.70f
                || groundVariation > 3f;
        if (decisionRegion && immediateContact && criticallyUnstable)
            warning = LandingWarning.GO_AROUND;
        else if (stallSeverity > 0.62f) warning = LandingWarning.STALL;
        else if (-verticalSpeed > safeSinkRate * 1.90f) warning = LandingWarning.SINK_RATE;
        else if (speedRatio < 0.68f) warning = LandingWarning.TOO_SLOW;
        else if (speedRatio > 1.20f) warning = LandingWarning.TOO_FAST;
        else if (lateralSpeed > 0.10f) warning = LandingWarning.SIDE_DRIFT;
        else if (groundVariation > 1.15f) warning = LandingWarning.UNEVEN_GROUND;
        else if (flareInitiated && !isInsideFlareWindow()) warning = LandingWarning.EARLY_FLARE;
        else if (isInsideFlareWindow() && !flareInitiated && timeToContact < 0.72f)
            warning = LandingWarning.LATE_FLARE;
        else if (isInsideFlareWindow() && !flareInitiated) warning = LandingWarning.FLARE;
        else warning = LandingWarning.NONE;
    }

    /**
     * Returns 1 so the host's own braking stays neutral, and only records whether the pilot is
     * braking for the rollout model.
     */
    public float adjustBrakeFactor(float original) {
        var config = RealisticLanding.CONFIG;
        if (!config.enabled) return original;
        // The host's factor rises above 1 while the pilot brakes; the landing model brakes instead.
        brakeDemand = original > 1f ? 1f : 0f;
        return 1f;
    }

    /**
     * When enabled, replaces the throttle value with 0 or 1 depending on whether
     * LandingMotionModel reports native ground push for it.
     */
    public float groundThrottleComparison(float actual) {
        if (!RealisticLanding.CONFIG.enabled) return actual;
        return LandingMotionModel.usesNativeGroundPush(true, actual) ? 0f : 1f;
    }

    /**
     * Scales pitch input only in approach and flare. Authority drops at low speed ratio and with
     * stall, with a floor of 0.30. For example, ratio 0.52 with full stall gives 0.38 × 0.54 ≈
     * 0.205, raised to 0.30.
     */
    public float pitchInputFactor() {
        if (!RealisticLanding.CONFIG.enabled
                || phase != LandingPhase.APPROACH && phase != LandingPhase.FLARE) return 1f;
        float dynamicPressure = smoothstep(inverseLerp(0.52f, 1.04f, speedRatio));
        float lowEnergyAuthority = lerp(0.38f, 1f, dynamicPressure);
        float stalledAuthority = lerp(1f, 0.54f, stallSeverity);
        return clamp(lowEnergyAuthority * stalledAuthority, 0.30f, 1f);
    }

    /**
     * Yaw authority falls from 1 at taxi speed to a minimum at reference speed. The minimum is
     * 0.58 on full lateral grip and lower on slippery surfaces.
     */
    public float yawInputFactor() {
        if (!RealisticLanding.CONFIG.enabled
                || phase != LandingPhase.TOUCHDOWN && phase != LandingPhase.ROLLOUT) return 1f;
        float speedProgress = smoothstep(inverseLerp(TAXI_SPEED,
                Math.max(0.13f, referenceLandingSpeed), horizontalSpeed));
        float minimum = lerp(0.58f, 0.22f, 1f - surface.lateralGrip);
        return lerp(1f, minimum, speedProgress);
    }

    /**
     * Must run after the host has applied input to the angles captured at tick start. wrapDegrees
     * keeps a 359-to-1 change from reading as -358 degrees.
     */
    public void limitFlightControls(AirplaneEntity aircraft) {
        if (!RealisticLanding.CONFIG.enabled) return;
        if (phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE) {
            float pitchDelta = wrapDegrees(aircraft.method_36455() - controlStartPitch);
            aircraft.method_36457(controlStartPitch + pitchDelta * pitchInputFactor());
        }
        if (onGround && (phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT)) {
            float yawDelta = wrapDegrees(aircraft.method_36454() - controlStartYaw);
            aircraft.method_36456(controlStartYaw + yawDelta * yawInputFactor());
        }
    }

    /**
     * Aerodynamics apply only airborne in approach or flare, touchdown damping only in TOUCHDOWN,
     * and rollout on any dry ground tick. velocityBeforeSurfaceDrag is cleared afterward so a
     * later call without beginVelocityUpdate falls back to the tick-start velocity.
     */
    public void applyLandingEnvelope(AirplaneEntity aircraft) {
        var config = RealisticLanding.CONFIG;
        if (!config.enabled) return;
        if (!onGround && (phase == LandingPhase.APPROACH || phase == LandingPhase.FLARE))
            applyLandingAerodynamics(aircraft);
        if (phase == LandingPhase.TOUCHDOWN) applyTouchdownDynamics(aircraft);
        if (onGround && !aircraft.method_5799()) applyRolloutDynamics(aircraft, config);
        velocityBeforeSurfaceDrag = null;
    }

    /**
     * Runs tick, then snapshots velocity so rollout can measure speed before the host's surface
     * drag.
     */
    public void beginVelocityUpdate(AirplaneEntity aircraft) {
        tick(aircraft);
        velocityBeforeSurfaceDrag = aircraft.method_18798();
    }

    public boolean handlesGroundMomentum() {
        return RealisticLanding.CONFIG.enabled;
    }

    /**
     * When native ground push is active, the pushed horizontal speed is capped by manualPushSpeed
     * while keeping its direction. Otherwise, in the air with descent assist, the vertical speed
     * is replaced with the assisted sink, which eases out near the ground through the flare
     * factor.
     */
    public void finishControllerUpdate(AirplaneEntity aircraft) {
        if (!RealisticLanding.CONFIG.enabled || aircraft.method_5799() || aircraft.method_5771()) return;
        if (LandingMotionModel.usesNativeGroundPush(onGround, aircraft.getEngineTarget())) {
            var pushed = aircraft.method_18798();
            float nativeSpeed = horizontalLength(pushed);
            float limited = LandingMotionModel.manualPushSpeed(
                    horizontalLength(velocityBeforePhysics), 0f, nativeSpeed);
            if (nativeSpeed > limited && nativeSpeed > 0.0001f) {
                aircraft.method_18800(pushed.field_1352 * limited / nativeSpeed, pushed.field_1351,
                        pushed.field_1350 * limited / nativeSpeed);
            }
            return;
        }
        if (onGround || assistedDescentAuthority <= 0f) return;
        var velocity = aircraft.method_18798();
        float speed = horizontalLength(velocity);
        float sink = LandingMotionModel.assistedSinkSpeed(aircraft.getEngineTarget(), speed,
                groundDistance, maximumFlareHeight);
        float flare = Float.isFinite(groundDistance)
                ? 1f - smoothstep(inverseLerp(0.20f, Math.max(1f, maximumFlareHeight), groundDistance)) : 0f;
        float y = LandingMotionModel.assistedVerticalSpeed((float) velocity.field_1351, sink,
                assistedDescentAuthority, flare, speed > TAXI_SPEED);
        aircraft.method_18800(velocity.field_1352, y, velocity.field_1350);
    }

    /**
     * Only upward-pointing directions with a horizontal part are changed. They are combined with
     * the level heading of the same bearing, weighted by the assist authority, and the result is
     * passed through method_1029.
     */
    public class_243 assistedFlightDirection(class_243 original) {
        if (assistedDescentAuthority <= 0f || original.field_1351 <= 0d) return original;
        double horizontal = original.method_37267();
        if (horizontal < 1.0e-6d) return original;
        var level = new class_243(original.field_1352 / horizontal, 0d, original.field_1350 / horizontal);
        return original.method_35590(level, assistedDescentAuthority).method_1029();
    }

    public float assistedDescentAuthority() {
        return assistedDescentAuthority;
    }

    /**
     * Applies only airborne and when neither method_5799 nor method_5771 is true, and only above
     * 1e-4 speed so normalizing the velocity is defined. Only horizontal velocity is multiplied by
     * the correction factor.
     */
    public void adjustAirFriction(AirplaneEntity aircraft) {
        if (!RealisticLanding.CONFIG.enabled || aircraft.method_24828() || aircraft.method_5799()
                || aircraft.method_5771()) return;
        var velocity = aircraft.method_18798();
        double speed = velocity.method_1033();
        if (speed < 1.0e-4d) return;
        var forward = aircraft.getForwardDirection();
        // Dot product of the normalized velocity with the forward direction: 1 when moving along
        // the nose, lower when sideslipping.
        float alignment = (float) velocity.method_1029().method_1026(
                new class_243(forward.x, forward.y, forward.z));
        float friction = clamp(aircraft.getProperties().get(VehicleStat.FRICTION), 0f, 0.95f);
        float stockDecay = aircraft.getVehicleData().getProperties()
                .getOrDefault(VehicleStat.HORIZONTAL_DECAY, 0.97f);
        double factor = LandingMotionModel.airDragCorrection(
                friction, stockDecay, (float) speed / Math.max(0.1f, referenceLandingSpeed),
                alignment, -aircraft.method_36455(), aircraft.roll, designPerformanceFactor);
        aircraft.method_18800(velocity.field_1352 * factor, velocity.field_1351, velocity.field_1350 * factor);
    }

    /**
     * Adds drag that grows with excess speed, angle of attack and low throttle. It adds
     * ground-effect cushioning to sink, penalizes early flares, and adds flare lift. With all
     * terms zero, the horizontal factor is 0.9991.
     */
    private void applyLandingAerodynamics(AirplaneEntity aircraft) {
        var velocity = aircraft.method_18798();
        float proximity = Float.isFinite(groundDistance)
                ? 1f - smoothstep(inverseLerp(0.30f, Math.max(2f, maximumFlareHeight * 1.45f), groundDistance)) : 0f;
        groundEffect = proximity * smoothstep(inverseLerp(0.58f, 1.18f, speedRatio));
        float excessSpeed = smoothstep(inverseLerp(1.02f, 1.58f, speedRatio));
        float inducedDrag = smoothstep(inverseLerp(5f, 22f, Math.max(0f, angleOfAttack)))
                * smoothstep(inverseLerp(0.60f, 1.10f, speedRatio));
        float lowThrottleDrag = 1f - smoothstep(inverseLerp(0.12f, 0.72f, engineTarget));
        float performanceDrag = lerp(1f, 0.78f, designPerformanceFactor);
        double horizontalDrag = 1d - (0.0009d + excessSpeed * 0.0018d
                + inducedDrag * 0.0022d + lowThrottleDrag * 0.0008d) * performanceDrag;
        double adjustedY = velocity.field_1351;

        float liftEfficiency = clamp(aircraftLift / 0.15f, 0.65f, 1.45f);
        float massResponse = clamp(1f / (float) Math.sqrt(Math.max(0.65f, aircraftMass * (1f + payloadLoad))), 0.55f, 1.22f);
        float lowEnergySink = stallSeverity * stallSeverity
                * lerp(0.0045f, 0.0088f, designPerformanceFactor)
                / Math.max(0.72f, liftEfficiency * massResponse);
        float groundCushion = groundEffect * liftEfficiency * massResponse
                * smoothstep(inverseLerp(0.62f, 1.16f, speedRatio));
        // The cushion removes at most 26 percent of the current sink, so it can slow a descent but
        // never reverse it.
        if (adjustedY < 0d) {
            adjustedY += Math.min(-adjustedY * 0.26d, groundCushion * 0.0038d);
        }

        // An early flare costs more when it is nearer the flare window, since earlySeverity falls
        // toward 0 there.
        if (flareInitiated && !isInsideFlareWindow()) {
            float earlySeverity = 1f - smoothstep(inverseLerp(dynamicFlareHeight, effectiveApproachHeight, groundDistance));
            horizontalDrag -= 0.0035d * (1d - earlySeverity);
            adjustedY -= 0.0012d * (1d - earlySeverity);
        }

        flareLift = 0f;
        // Flare lift needs flare intent, enough speed, nose-up relative to the approach reference,
        // and nearness to the ground. The upward result is capped at 0.020 so a flare cannot turn
        // into a climb.
        if (phase == LandingPhase.FLARE && flareInitiated) {
            float usableEnergy = smoothstep(inverseLerp(0.70f, 1.22f, speedRatio));
            float noseUpDemand = smoothstep(inverseLerp(Math.max(1.5f, approachPitchReference + 1f),
                    approachPitchReference + 13f, pitchUp));
            float flareWindow = 1f - smoothstep(inverseLerp(0.25f, Math.max(0.5f, dynamicFlareHeight), groundDistance));
            flareLift = usableEnergy * noseUpDemand * flareWindow;
            adjustedY += flareLift * liftEfficiency * massResponse * 0.0062d;
            horizontalDrag -= flareLift * 0.0038d;
            if (adjustedY > 0.020d) adjustedY = 0.020d;
        }
        aircraft.method_18800(velocity.field_1352 * horizontalDrag, adjustedY, velocity.field_1350 * horizontalDrag);
    }

    /**
     * Near or on the ground, upward velocity is removed and downward velocity is kept at 18 to 4
     * percent, lower for harder touchdowns. Harder touchdowns also bleed more horizontal speed.
     */
    private void applyTouchdownDynamics(AirplaneEntity aircraft) {
        var velocity = aircraft.method_18798();
        if (onGround || groundDistance <= 0.75f) {
            double vertical = velocity.field_1351;
            if (vertical > 0d) vertical = 0d;
            else if (vertical < 0d)
                vertical *= lerp(0.18f, 0.04f, touchdownSeverity);
            float impactDrag = lerp(0.997f, 0.965f, touchdownSeverity);
            aircraft.method_18800(velocity.field_1352 * impactDrag, vertical, velocity.field_1350 * impactDrag);
        }
    }

    /**
     * Rebuilds horizontal velocity from the speed before surface drag. It raises or lowers speed
     * toward the motion model's target, damps sideways slip by surface grip and wheel load, and
     * yaws the nose by the ground-loop severity.
     */
    private void applyRolloutDynamics(AirplaneEntity aircraft, LandingConfig config) {
        var velocity = aircraft.method_18798();
        var incoming = velocityBeforeSurfaceDrag == null ? velocityBeforePhysics : velocityBeforeSurfaceDrag;
        float beforeSpeed = horizontalLength(incoming);
        float currentSpeed = horizontalLength(velocity);
        // Wheel load adds touchdown severity over the first 16 rollout ticks and braking, within
        // 0.55..1.45.
        wheelLoad = clamp(0.68f + touchdownSeverity * smoothstep(inverseLerp(0f, 16f, phaseTicks))
                + brakeDemand * 0.26f, 0.55f, 1.45f);

        // Upgrades are inverted and clamped to 0.5..2, so a larger upgrade total lowers the
        // effect.
        float rollingUpgrade = clamp(1f / positiveOr(
                aircraft.getTotalUpgrade(VehicleStat.GROUND_FRICTION), 1f), 0.50f, 2.0f);
        float brakeUpgrade = clamp(1f / positiveOr(
                aircraft.getTotalUpgrade(VehicleStat.BRAKE_FACTOR), 1f), 0.50f, 2.0f);
        float desiredSpeed = LandingMotionModel.groundSpeed(beforeSpeed, aircraftMass * (1f + payloadLoad),
                surface.brakingGrip, surface.rollingResistance * rollingUpgrade, brakeDemand,
                config.brakingStrength * brakeUpgrade, engineTarget);
        float momentumWeight = LandingMotionModel.groundMomentumWeight(onGround, engineTarget, beforeSpeed);
        desiredSpeed = lerp(currentSpeed, desiredSpeed, momentumWeight);
        if (gearUp) desiredSpeed *= 0.94f;
        // Speed is raised only when field_5976 is false. If the current velocity is near zero, the
        // direction comes from the incoming velocity.
        if (!aircraft.field_5976 && beforeSpeed > 0.001f && currentSpeed < desiredSpeed) {
            double directionX;
            double directionZ;
            if (currentSpeed > 0.0001f) {
                directionX = velocity.field_1352 / currentSpeed;
                directionZ = velocity.field_1350 / currentSpeed;
            } else {
                directionX = incoming.field_1352 / beforeSpeed;
                directionZ = incoming.field_1350 / beforeSpeed;
            }
            velocity = new class_243(directionX * desiredSpeed, velocity.field_1351, directionZ * desiredSpeed);
            currentSpeed = desiredSpeed;
        }
        if (currentSpeed > desiredSpeed && currentSpeed > 0.0001f) {
            velocity = new class_243(velocity.field_1352 * desiredSpeed / currentSpeed, velocity.field_1351,
                    velocity.field_1350 * desiredSpeed / currentSpeed);
            currentSpeed = desiredSpeed;
        }

        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (length > 1.0e-4d && currentSpeed > 0.001f) {
            double forwardX = forward.x / length;
            double forwardZ = forward.z / length;
            double forwardVelocity = velocity.field_1352 * forwardX + velocity.field_1350 * forwardZ;
            double lateralX = velocity.field_1352 - forwardX * forwardVelocity;
            double lateralZ = velocity.field_1350 - forwardZ * forwardVelocity;
            float lateralRetention = clamp(1f - surface.lateralGrip * wheelLoad * 0.24f
                    * (1f - skidSeverity * 0.82f), 0.68f, 0.996f);
            velocity = new class_243(forwardX * forwardVelocity + lateralX * lateralRetention, velocity.field_1351,
                    forwardZ * forwardVelocity + lateralZ * lateralRetention);

            // The sign of the cross product picks which side the ground loop turns the nose.
            double cross = forwardX * velocity.field_1350 - forwardZ * velocity.field_1352;
            float direction = cross < 0d ? -1f : 1f;
            float yawChange = direction * groundLoopSeverity * lerp(0.45f, 1.85f, 1f - surface.lateralGrip);
            aircraft.method_36456(aircraft.method_36454() + yawChange);
        }
        aircraft.method_18799(velocity);
    }

    private float rolloutRetention(LandingConfig config) {
        float speedProgress = smoothstep(inverseLerp(TAXI_SPEED,
                Math.max(0.13f, referenceLandingSpeed), horizontalSpeed));
        float lockedBrake = smoothstep(inverseLerp(0.78f, 1f, brakeDemand));
        float antiSkid = 1f - lockedBrake * speedProgress * (1f - surface.brakingGrip) * 0.62f;
        float load = Math.max(0.55f, wheelLoad);
        float brakingLoss = brakeDemand * config.brakingStrength * surface.brakingGrip * antiSkid
                * load * lerp(0.0105f, 0.0058f, speedProgress);
        float aerodynamicDrag = speedProgress * speedProgress * lerp(0.0022f, 0.0042f, designPerformanceFactor);
        float roughDrag = surface.rollingResistance * load
                * lerp(1f, 1.25f, aircraftAcceleration > 1f ? clamp(aircraftAcceleration - 1f, 0f, 1f) : 0f);
        return clamp(1f - roughDrag - aerodynamicDrag - brakingLoss, 0.930f, 0.9992f);
    }

    /**
     * Each entry beyond the first in method_5685 adds 0.040, plus 0.0045 per occupied slot and
     * 0.0002 per item. For example, 2 entries with 3 slots holding 100 items give 0.0735. The
     * total is capped at 0.20.
     */
    private static float calculatePayloadLoad(AirplaneEntity aircraft) {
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

    /**
     * Casts five rays: center, fore, aft, left and right, spaced by method_17681. A near-vertical
     * heading falls back to +Z. The closest hit is the distance and the spread is the variation;
     * no hits give infinity and 0.
     */
    private static GroundProfile measureGroundProfile(AirplaneEntity aircraft, float maximumDistance) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        double forwardX = length > 0.0001d ? forward.x / length : 0d;
        double forwardZ = length > 0.0001d ? forward.z / length : 1d;
        double rightX = -forwardZ;
        double rightZ = forwardX;
        double longitudinal = clamp(aircraft.method_17681() * 0.48f, 0.55f, 2.4f);
        double lateral = clamp(aircraft.method_17681() * 0.34f, 0.45f, 1.8f);
        double[][] offsets = {
                {0d, 0d},
                {forwardX * longitudinal, forwardZ * longitudinal},
                {-forwardX * longitudinal, -forwardZ * longitudinal},
                {rightX * lateral, rightZ * lateral},
                {-rightX * lateral, -rightZ * lateral}
        };
        List<Float> hits = new ArrayList<>(offsets.length);
        for (var offset : offsets) {
            float distance = probeGround(aircraft, offset[0], offset[1], maximumDistance);
            if (Float.isFinite(distance)) hits.add(distance);
        }
        if (hits.isEmpty()) return new GroundProfile(Float.POSITIVE_INFINITY, 0f);
        float minimum = Float.POSITIVE_INFINITY;
        float maximum = Float.NEGATIVE_INFINITY;
        for (float hit : hits) {
            minimum = Math.min(minimum, hit);
            maximum = Math.max(maximum, hit);
        }
        return new GroundProfile(minimum, maximum - minimum);
    }

    /**
     * Starts 0.08 above the bottom of the bounding box so a ray touching the ground still hits. A
     * miss gives infinity, and distances are never negative.
     */
    private static float probeGround(AirplaneEntity aircraft, double offsetX, double offsetZ,
                                     float maximumDistance) {
        class_243 start = new class_243(aircraft.method_23317() + offsetX,
                aircraft.method_5829().field_1322 + 0.08d, aircraft.method_23321() + offsetZ);
        class_243 end = start.method_1031(0d, -maximumDistance, 0d);
        var hit = aircraft.method_37908().method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, aircraft));
        if (hit.method_17783() == class_239.class_240.field_1333) return Float.POSITIVE_INFINITY;
        return Math.max(0f, (float) (start.field_1351 - hit.method_17784().field_1351));
    }

    /**
     * Samples the center and both sides, and the harshest surface wins, so one wheel on ice makes
     * the whole surface slippery.
     */
    private static LandingSurface classifySurface(AirplaneEntity aircraft) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        double rightX = length > 0.0001d ? -forward.z / length : -1d;
        double rightZ = length > 0.0001d ? forward.x / length : 0d;
        double lateral = clamp(aircraft.method_17681() * 0.28f, 0.35f, 1.4f);
        var result = surfaceAt(aircraft, 0d, 0d);
        result = harsher(result, surfaceAt(aircraft, rightX * lateral, rightZ * lateral));
        return harsher(result, surfaceAt(aircraft, -rightX * lateral, -rightZ * lateral));
    }

    /**
     * Reads the block 0.18 below the bottom of the bounding box, i.e. the block under the wheels.
     */
    private static LandingSurface surfaceAt(AirplaneEntity aircraft, double offsetX, double offsetZ) {
        class_2338 position = class_2338.method_49637(aircraft.method_23317() + offsetX,
                aircraft.method_5829().field_1322 - 0.18d, aircraft.method_23321() + offsetZ);
        class_2680 state = aircraft.method_37908().method_8320(position);
        if (state.method_26164(SLIPPERY_TAG) || state.method_27852(class_2246.field_10295)
                || state.method_27852(class_2246.field_10225) || state.method_27852(class_2246.field_10384)
                || state.method_27852(class_2246.field_10110))
            return LandingSurface.SLIPPERY;
        if (state.method_26164(ROUGH_TAG) || state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10253)
                || state.method_27852(class_2246.field_28685) || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_10102)
                || state.method_27852(class_2246.field_10534) || state.method_27852(class_2246.field_10255)
                || state.method_27852(class_2246.field_37576) || state.method_27852(class_2246.field_10477)
                || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_27879)
                || state.method_27852(class_2246.field_10114))
            return LandingSurface.ROUGH;
        return state.method_26164(PAVED_TAG) ? LandingSurface.PAVED : LandingSurface.PAVED;
    }

    /**
     * Ranks SLIPPERY over ROUGH over PAVED.
     */
    private static LandingSurface harsher(LandingSurface first, LandingSurface second) {
        if (first == LandingSurface.SLIPPERY || second == LandingSurface.SLIPPERY)
            return LandingSurface.SLIPPERY;
        if (first == LandingSurface.ROUGH || second == LandingSurface.ROUGH)
            return LandingSurface.ROUGH;
        return LandingSurface.PAVED;
    }

    private static class_6862<class_2248> landingTag(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655(
                "immersive-aircraft-realistic-landing-addon", path));
    }

    /**
     * Projects horizontal velocity onto the horizontal heading, signed so moving backward is
     * negative. A vertical nose gives 0.
     */
    private static float calculateForwardSpeed(AirplaneEntity aircraft, class_243 velocity) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (length < 0.0001d) return 0f;
        return (float) ((velocity.field_1352 * forward.x + velocity.field_1350 * forward.z) / length);
    }

    /**
     * Unsigned size of horizontal velocity perpendicular to the heading, so drift to either side
     * reads the same.
     */
    private static float calculateLateralSpeed(AirplaneEntity aircraft, class_243 velocity) {
        var forward = aircraft.getForwardDirection();
        double length = Math.sqrt(forward.x * forward.x + forward.z * forward.z);
        if (length < 0.0001d) return 0f;
        double forwardX = forward.x / length;
        double forwardZ = forward.z / length;
        double projected = velocity.field_1352 * forwardX + velocity.field_1350 * forwardZ;
        double lateralX = velocity.field_1352 - forwardX * projected;
        double lateralZ = velocity.field_1350 - forwardZ * projected;
        return (float) Math.sqrt(lateralX * lateralX + lateralZ * lateralZ);
    }

    private static float horizontalLength(class_243 velocity) {
        return (float) Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
    }

    /**
     * Maps into [-180, 180). For example, 350 becomes -10 and -190 becomes 170.
     */
    private static float wrapDegrees(float value) {
        float wrapped = value % 360f;
        if (wrapped >= 180f) wrapped -= 360f;
        if (wrapped < -180f) wrapped += 360f;
        return wrapped;
    }

    /**
     * Shows the HUD in every phase except FLIGHT, and in TAXI only until the configured rating
     * display time has passed.
     */
    public boolean shouldShowHud() {
        if (!RealisticLanding.CONFIG.hudEnabled) return false;
        if (phase == LandingPhase.FLIGHT) return false;
        return phase != LandingPhase.TAXI || phaseTicks <= RealisticLanding.CONFIG.ratingDisplayTicks;
    }

    public LandingPhase phase() { return phase; }
    public int phaseTicks() { return phaseTicks; }
    public int hudTicks() { return hudTicks; }
    public LandingRating rating() { return rating; }
    public LandingWarning warning() { return warning; }
    public LandingAssessment assessment() { return assessment; }
    public LandingSurface surface() { return surface; }
    public float phaseProgress() { return clamp(phaseProgress, 0f, 1f); }
    public float horizontalSpeed() { return horizontalSpeed; }
    public float forwardSpeed() { return forwardSpeed; }
    public float totalSpeed() { return totalSpeed; }
    public float verticalSpeed() { return verticalSpeed; }
    public float lateralSpeed() { return lateralSpeed; }
    public float groundDistance() { return groundDistance; }
    public float groundVariation() { return groundVariation; }
    public float referenceLandingSpeed() { return referenceLandingSpeed; }
    public float speedRatio() { return speedRatio; }
    public float angleOfAttack() { return angleOfAttack; }
    public float stallSeverity() { return stallSeverity; }
    public float timeToContact() { return timeToContact; }
    public float dynamicFlareHeight() { return dynamicFlareHeight; }
    public float impactSinkRate() { return impactSinkRate; }
    public float impactLateralSpeed() { return impactLateralSpeed; }
    public float touchdownPitch() { return touchdownPitch; }
    public float touchdownSpeedRatio() { return touchdownSpeedRatio; }
    public float payloadLoad() { return payloadLoad; }
    public float brakeDemand() { return brakeDemand; }
    public float skidSeverity() { return skidSeverity; }
    public float groundLoopSeverity() { return groundLoopSeverity; }
    public float groundEffect() { return groundEffect; }
    public float flareLift() { return flareLift; }
    public float wheelLoad() { return wheelLoad; }
    public float touchdownSeverity() { return touchdownSeverity; }
    public LandingReport lastReport() { return lastReport; }
    public int landingSequence() { return landingSequence; }
    public boolean gearUp() { return gearUp; }

    /**
     * Sets the report and sequence without touching the HUD rating. A null report clears it but
     * keeps the current sequence.
     */
    public void restoreReport(LandingReport report) {
        lastReport = report;
        if (report != null) landingSequence = report.sequence();
    }

    /**
     * Copies the assessment and rating into the HUD only while a landing is still being shown.
     */
    public void acceptReport(LandingReport report) {
        if (report == null) return;
        lastReport = report;
        landingSequence = report.sequence();
        if (phase == LandingPhase.TOUCHDOWN || phase == LandingPhase.ROLLOUT
                || phase == LandingPhase.TAXI) {
            assessment = report.assessment();
            rating = report.rating();
        }
    }

    /**
     * Falls back for zero, negative, NaN and infinite stats.
     */
    private static float positiveOr(float value, float fallback) {
        return value > 0f && Float.isFinite(value) ? value : fallback;
    }

    /**
     * Returns the clamped position of value within start..end. For example, 0.5 in 0.3..0.7 gives
     * 0.5. A degenerate range becomes a step at end.
     */
    static float inverseLerp(float start, float end, float value) {
        if (Math.abs(end - start) < 0.00001f) return value >= end ? 1f : 0f;
        return clamp((value - start) / (end - start), 0f, 1f);
    }

    /**
     * Eases with 3x² − 2x³ on the clamped input. For example, 0.25 gives 0.15625.
     */
    static float smoothstep(float value) {
        float clamped = clamp(value, 0f, 1f);
        return clamped * clamped * (3f - 2f * clamped);
    }

    /**
     * Progress is clamped, so the result never leaves start..end.
     */
    static float lerp(float start, float end, float progress) {
        return start + (end - start) * clamp(progress, 0f, 1f);
    }

    static float clamp(float value, float minimum, float maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    private record GroundProfile(float distance, float variation) {}
}
