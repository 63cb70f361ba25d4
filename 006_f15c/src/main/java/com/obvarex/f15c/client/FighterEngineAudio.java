/*
 * Drives client-side jet sound for fighter aircraft: each client tick it observes every sampled
 * airframe, starts or retires a three-layer looping voice set, and fires short one-shot mechanism
 * sounds when gear, canopy, wing sweep or engine shutdown events occur. Per-aircraft state lives
 * in static maps keyed by entity, and the loop voices read it back from those maps on their own
 * updates, so tick must run before those voices can do anything. Everything is discarded whenever
 * the client world reference changes. The counts and phase name exposed at the end read the same
 * shared maps.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.ModernFightersSounds;
import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F22Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.FighterSocketTransform;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.JetAudioLifetime;
import com.obvarex.f15c.entity.JetAudioMix;
import com.obvarex.f15c.entity.JetAudioProfile;
import com.obvarex.f15c.entity.JetEngineCycle;
import com.obvarex.f15c.entity.JetMechanicalTransitions;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Mig35Entity;
import com.obvarex.f15c.entity.RafaleEntity;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.entity.SquadronFlight;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.Su57Entity;
import com.obvarex.f15c.entity.TyphoonEntity;

import immersive_aircraft.entity.AircraftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_638;

public final class FighterEngineAudio {
    /**
     * Loop voice triples per aircraft, indexed by layer: 0 rumble, 1 turbine, 2 afterburner,
     * following the sound names chosen in the JetLoop constructor.
     */
    private static final Map<AircraftEntity, JetLoop[]> ACTIVE = new HashMap<>();
    /**
     * Engine cycle, transition tracker, canopy and obstruction state per aircraft; JetLoop stops
     * itself when its aircraft has no entry here.
     */
    private static final Map<AircraftEntity, AirframeAudio> OBSERVED = new HashMap<>();
    /**
     * One-shot mechanism voices, capped at 12 by detail.
     */
    private static final List<MechanismVoice> DETAILS = new ArrayList<>();
    /**
     * Last seen client world; also used by AirframeAudio for its ray tests.
     */
    private static class_638 world;
    private static int ticks;
    /**
     * Clock for mechanism lifetimes; reset on world change, so lifetimes created before the reset
     * do not carry over.
     */
    private static int mechanismClock;

    public static void tick(class_310 mc) {
        ticks++;
        // Any world change, including to or from null, stops every voice and empties all state
        // before anything else runs.
        if (mc.field_1687 != world) {
            FighterClientFleet.clear();
            ACTIVE.values().forEach(group -> {
                for (var voice : group) mc.method_1483().method_4870(voice);
            });
            DETAILS.forEach(mc.method_1483()::method_4870);
            ACTIVE.clear();
            OBSERVED.clear();
            DETAILS.clear();
            mechanismClock = 0;
            world = mc.field_1687;
        }
        if (world == null || mc.field_1724 == null) return;
        // Advances only while method_1493 returns false, so mechanism lifetimes do not run out
        // during those ticks.
        if (!mc.method_1493()) mechanismClock++;
        // Expired or already finished detail voices are finished and handed to method_4870 before
        // the list drops them.
        DETAILS.removeIf(voice -> {
            if (voice.method_4793() || voice.lifetime.expired(mechanismClock)) {
                voice.finish();
                mc.method_1483().method_4870(voice);
                return true;
            }
            return false;
        });
        // Disabling engine sounds drops all detail voices right away; loops are handled later in
        // the per-aircraft loop.
        if (!F15CConfig.get().engineSoundsEnabled) {
            DETAILS.forEach(mc.method_1483()::method_4870);
            DETAILS.clear();
        }
        // Observations are pruned by the same three tests as loops, so an aircraft that leaves the
        // budget starts a fresh cycle if it returns.
        OBSERVED.keySet().removeIf(tracked -> tracked.method_31481()
                || tracked.method_37908() != world
                || !FighterRenderBudget.audible(tracked));
        ACTIVE.entrySet().removeIf(entry -> {
            if (entry.getKey().method_31481()
                    || entry.getKey().method_37908() != world
                    || !FighterRenderBudget.audible(entry.getKey())) {
                for (var voice : entry.getValue()) mc.method_1483().method_4870(voice);
                return true;
            }
            return false;
        });
        // Only sampled aircraft with a known profile that pass the audible budget are updated;
        // others keep their loops until the pruning above removes them.
        for (var entity : FighterClientFleet.sample(world)) {
            if (!(entity instanceof AircraftEntity aircraft)) continue;
            JetAudioProfile profile = profile(aircraft);
            if (profile == null || !FighterRenderBudget.audible(aircraft)) continue;
            boolean audible = F15CConfig.get().engineSoundsEnabled;
            aircraft.getEnginePower();
            // The observation is ticked before the loop decisions below, so wantsLoop and isSilent
            // reflect this tick.
            AirframeAudio observation = OBSERVED.computeIfAbsent(
                    aircraft, ignored -> new AirframeAudio());
            observation.tick(mc, aircraft, profile);
            // A new triple is created only when none exists; all three layers are queued together,
            // so activeVoices can count three per entry.
            if (audible && observation.cycle.wantsLoop() && !ACTIVE.containsKey(aircraft)) {
                var voices = new JetLoop[] {
                        new JetLoop(aircraft, profile, 0),
                        new JetLoop(aircraft, profile, 1),
                        new JetLoop(aircraft, profile, 2),
                };
                ACTIVE.put(aircraft, voices);
                for (var voice : voices) mc.method_1483().method_4873(voice);
            }
            var voices = ACTIVE.get(aircraft);
            if (voices != null && audible && observation.cycle.wantsLoop()) {
                for (int layer = 0; layer < voices.length; layer++) {
                    float configured = volumeSetting(layer == 2
                            ? F15CConfig.get().afterburnerSoundVolume
                            : F15CConfig.get().engineSoundVolume);
                    // Layer 2 is weighed against the afterburner volume and the other layers
                    // against the engine volume, each passed through volumeSetting first.
                    boolean audibleNow = JetAudioMix.canRecover(
                            mc.field_1690.method_1630(class_3419.field_15250),
                            mc.field_1690.method_1630(class_3419.field_15254),
                            configured);
                    // every 40 ticks, check whether the sound manager still plays this layer
                    boolean probe = ticks % 40 == 0;
                    // Off probe ticks the still-playing argument is true, so method_4877 is
                    // queried only once every 40 ticks; when restart answers true, the layer is
                    // replaced in place by a fresh JetLoop.
                    if (voices[layer].recovery.restart(audibleNow,
                            !probe || mc.method_1483().method_4877(voices[layer]), probe)) {
                        mc.method_1483().method_4870(voices[layer]);
                        voices[layer] = new JetLoop(aircraft, profile, layer);
                        mc.method_1483().method_4873(voices[layer]);
                    }
                }
            }
            // Loops stop when sounds are disabled, or when the cycle is silent and layer 0 has
            // counted more than 35 silent updates, which avoids stopping on a brief silent phase.
            if (voices != null
                    && (!audible || (observation.cycle.isSilent()
                    && voices[0].quietTicks > 35))) {
                for (var voice : voices) mc.method_1483().method_4870(voice);
                ACTIVE.remove(aircraft);
            }
        }
    }

    /**
     * The first matching check wins, so if one entity class extends another listed here, the more
     * specific test must stay above it; unlisted aircraft get null and no sound.
     */
    private static JetAudioProfile profile(AircraftEntity aircraft) {
        if (aircraft instanceof FA18EEntity) return JetAudioProfile.SUPER_HORNET;
        if (aircraft instanceof F14Entity) return JetAudioProfile.TOMCAT;
        if (aircraft instanceof F35Entity) return JetAudioProfile.LIGHTNING;
        if (aircraft instanceof TyphoonEntity) return JetAudioProfile.TYPHOON;
        if (aircraft instanceof Su35Entity) return JetAudioProfile.SUPER_FLANKER;
        if (aircraft instanceof F22Entity) return JetAudioProfile.RAPTOR;
        if (aircraft instanceof Mig35Entity) return JetAudioProfile.FULCRUM_F;
        if (aircraft instanceof Su57Entity) return JetAudioProfile.FELON;
        if (aircraft instanceof RafaleEntity) return JetAudioProfile.RAFALE;
        if (aircraft instanceof Mig29Entity) return JetAudioProfile.FULCRUM;
        if (aircraft instanceof F15CEntity) return JetAudioProfile.EAGLE;
        if (aircraft instanceof F16Entity) return JetAudioProfile.FALCON;
        if (aircraft instanceof GripenEntity) return JetAudioProfile.GRIFFIN;
        return null;
    }

    /**
     * Non-ReferenceFlightState aircraft count as no afterburner.
     */
    private static float burner(AircraftEntity aircraft) {
        return aircraft instanceof ReferenceFlightState state
                ? state.getAfterburnerVisualLevel(1.0F) : 0.0F;
    }

    /**
     * Non-finite config values fall back to 1.0F; finite ones pass through method_15363 with
     * bounds 0 and 2.
     */
    private static float volumeSetting(float value) {
        return Float.isFinite(value) ? class_3532.method_15363(value, 0.0F, 2.0F) : 1.0F;
    }

    /**
     * Assumes every ACTIVE entry holds exactly three voices.
     */
    public static int activeVoices() {
        return ACTIVE.size() * 3;
    }

    public static int activeMechanisms() {
        return DETAILS.size();
    }

    /**
     * Returns "UNOBSERVED" for aircraft with no observation.
     */
    public static String enginePhase(AircraftEntity aircraft) {
        var observation = OBSERVED.get(aircraft);
        return observation == null ? "UNOBSERVED" : observation.cycle.phase().name();
    }

    private static final class AirframeAudio {
        final JetMechanicalTransitions transitions = new JetMechanicalTransitions();
        final JetEngineCycle cycle = new JetEngineCycle();
        /**
         * Starts at Integer.MIN_VALUE so the first call always runs.
         */
        int observedTick = Integer.MIN_VALUE;
        float canopy;
        float obstruction;

        void tick(class_310 mc, AircraftEntity aircraft, JetAudioProfile profile) {
            if (!(aircraft instanceof ReferenceFlightState state)) return;
            // Runs at most once per value of field_6012, so the cycle and transitions never
            // advance twice for the same aircraft tick.
            if (observedTick == aircraft.field_6012) return;
            observedTick = aircraft.field_6012;
            int engineEvents = cycle.tick(profile, aircraft.getEnginePower(),
                    aircraft.getEngineTarget(), burner(aircraft));
            canopy = state.getVisualCanopyOpening(1.0F);
            int events = transitions.tick(state.getLandingGearDeployment(1.0F),
                    state.getVisualCanopyTravel(1.0F),
                    state.getVisualWingSweep(1.0F),
                    aircraft.getEnginePower(), aircraft.getEngineTarget());
            // Ray tests and detail sounds need the audioDetail budget; otherwise obstruction
            // decays by 0.94 per observed tick, so 1.0 falls to about 0.54 after ten.
            if (FighterRenderBudget.audioDetail(aircraft)) {
                // Staggered by entity id so aircraft run ray tests on different ticks, each once
                // every 20.
                if ((ticks + aircraft.method_5628()) % 20 == 0 && mc.method_1560() != null) {
                    var eye = mc.method_1560().method_33571();
                    var nozzle = aircraft.method_19538().method_1031(
                            0.0, profile.nozzleHeight(), 0.0);
                    // Two rays, camera eye to nozzle height and the same pair raised 1.5, each
                    // adding one when method_17783 differs from field_1333, so blocked is 0 to 2.
                    int blocked = 0;
                    if (world.method_17742(new class_3959(eye, nozzle,
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            mc.method_1560())).method_17783()
                            != class_239.class_240.field_1333) blocked++;
                    if (world.method_17742(new class_3959(
                            eye.method_1031(0.0, 1.5, 0.0),
                            nozzle.method_1031(0.0, 1.5, 0.0),
                            class_3959.class_3960.field_17558,
                            class_3959.class_242.field_1348,
                            mc.method_1560())).method_17783()
                            != class_239.class_240.field_1333) blocked++;
                    // Eases 45% toward blocked times 0.5: from 0 with both rays hit, it goes 0.45,
                    // then 0.6975.
                    obstruction += (blocked * 0.5F - obstruction) * 0.45F;
                }
                // Transition bits 1, 2, 4 and 8 map to gear, gear latch, canopy and sweep; engine
                // event bit 1 maps to shutdown.
                if ((events & 1) != 0) detail(mc, aircraft, ModernFightersSounds.GEAR.get(), 0.16F, 26);
                if ((events & 2) != 0) detail(mc, aircraft, ModernFightersSounds.GEAR_LATCH.get(), 0.14F, 9);
                if ((events & 4) != 0) detail(mc, aircraft, ModernFightersSounds.CANOPY.get(), 0.12F, 25);
                if ((events & 8) != 0) detail(mc, aircraft, ModernFightersSounds.SWEEP.get(), 0.10F, 18);
                if ((engineEvents & 1) != 0) detail(mc, aircraft, ModernFightersSounds.SHUTDOWN.get(), 0.18F, 42);
            } else obstruction *= 0.94F;
        }
    }

    private static void detail(
            class_310 mc,
            AircraftEntity aircraft,
            class_3414 sound,
            float volume,
            int life) {
        // Refuses new details when sounds are off or 12 are already queued, and when canRecover
        // rejects the current volume settings.
        if (!F15CConfig.get().engineSoundsEnabled || DETAILS.size() >= 12) return;
        if (!JetAudioMix.canRecover(mc.field_1690.method_1630(class_3419.field_15250),
                mc.field_1690.method_1630(class_3419.field_15254),
                F15CConfig.get().engineSoundVolume)) return;
        MechanismVoice voice = new MechanismVoice(aircraft, sound, volume, life);
        DETAILS.add(voice);
        mc.method_1483().method_4873(voice);
    }

    private static final class MechanismVoice extends class_1101 {
        final AircraftEntity aircraft;
        final JetAudioLifetime lifetime;
        final float gain;
        final boolean shutdown;
        int age;

        MechanismVoice(
                AircraftEntity aircraft,
                class_3414 sound,
                float gain,
                int life) {
            super(sound, class_3419.field_15254, class_1113.method_43221());
            this.aircraft = aircraft;
            // Lifetime starts on the current mechanismClock, so it shares that clock's pause and
            // reset behaviour.
            this.lifetime = new JetAudioLifetime(mechanismClock, life);
            this.gain = gain;
            this.shutdown = sound == ModernFightersSounds.SHUTDOWN.get();
            // A shutdown voice starts at zero volume; its level comes from shutdownGain once
            // updates begin.
            field_5442 = gain * volumeSetting(F15CConfig.get().engineSoundVolume)
                    * (shutdown ? 0 : 1);
            // Pitch varies per aircraft by id mod 5: id 7 gives 0.96 + 2 × 0.02 = 1.00.
            field_5441 = 0.96F + aircraft.method_5628() % 5 * 0.02F;
            field_5446 = false;
            field_18936 = false;
            field_5440 = class_1113.class_1114.field_5476;
            field_5439 = aircraft.method_23317();
            field_5450 = aircraft.method_23318() + 1.4D;
            field_5449 = aircraft.method_23321();
        }

        @Override
        public boolean method_4785() {
            return shutdown;
        }

        @Override
        public void method_16896() {
            age++;
            if (lifetime.expired(mechanismClock) || aircraft.method_31481()
                    || aircraft.method_37908() != class_310.method_1551().field_1687
                    || !F15CConfig.get().engineSoundsEnabled) {
                finish();
                return;
            }
            // Volume is recomputed each update, so config changes apply to sounds already playing;
            // the position follows the aircraft 1.4 above its base.
            field_5442 = gain * volumeSetting(F15CConfig.get().engineSoundVolume)
                    * (shutdown ? JetAudioMix.shutdownGain(age) : 1);
            field_5439 = aircraft.method_23317();
            field_5450 = aircraft.method_23318() + 1.4D;
            field_5449 = aircraft.method_23321();
        }

        void finish() {
            this.method_24876();
        }
    }

    /**
     * One layer of an aircraft's engine loop; it reads its aircraft's observation from OBSERVED
     * and recomputes position, volume and pitch each update.
     */
    private static final class JetLoop extends class_1101 {
        private final AircraftEntity aircraft;
        private final int layer;
        private final JetAudioProfile profile;
        private final JetAudioMix.Recovery recovery = new JetAudioMix.Recovery();
        private int quietTicks;

        /**
         * The layer index picks the loop name from profile.id; volume starts at 0 and the update
         * call at the end places the emitter before the voice is queued.
         */
        JetLoop(AircraftEntity aircraft, JetAudioProfile profile, int layer) {
            super(
                ModernFightersSounds.loop(
                    profile.id,
                    new String[] { "rumble", "turbine", "afterburner" }[layer]
                ),
                class_3419.field_15254,
                class_1113.method_43221()
            );
            this.aircraft = aircraft;
            this.layer = layer;
            this.profile = profile;
            this.field_5446 = true;
            this.field_5451 = 0;
            this.field_18936 = false;
            this.field_5440 = class_1113.class_1114.field_5476;
            this.field_5442 = 0.0F;
            this.field_5441 = 1.0F;
            this.field_5439 = aircraft.method_23317();
            this.field_5450 = aircraft.method_23318() + 1.5D;
            this.field_5449 = aircraft.method_23321();
            this.method_16896();
        }

        /**
         * Always true, unlike MechanismVoice, which returns it only for shutdown.
         */
        public boolean method_4785() {
            return true;
        }

        public void method_16896() {
            if (this.aircraft.method_31481()
                    || this.aircraft.method_37908() != class_310.method_1551().field_1687) {
                this.method_24876();
                return;
            }
            // A missing observation means tick pruned the aircraft, so the layer stops itself.
            var observation = OBSERVED.get(aircraft);
            if (observation == null) {
                this.method_24876();
                return;
            }
            var cycle = observation.cycle;
            // Counts consecutive silent updates; tick reads layer 0's count to decide when to stop
            // the triple.
            if (cycle.isSilent()) quietTicks++;
            else quietTicks = 0;
            float gain = F15CConfig.get().engineSoundsEnabled
                    ? cycle.gain(layer, F15CConfig.get().engineSoundVolume,
                    F15CConfig.get().afterburnerSoundVolume) : 0.0F;
            // Scales gain by roughness from health, age, id and layer.
            gain *= SquadronFlight.roughness(aircraft.getHealth(), aircraft.field_6012,
                    aircraft.method_5628(), layer);
            float pitch = cycle.pitch(layer);
            var client = class_310.method_1551();
            // Cockpit mode needs the camera to be the player, the player riding this aircraft, and
            // the method_31034 check to pass; then canopy opening shapes gain and pitch instead of
            // doppler and pass effects.
            boolean cockpit = client.field_1724 != null
                    && client.method_1560() == client.field_1724
                    && client.field_1724.method_5854() == aircraft
                    && client.field_1690.method_31044().method_31034();
            if (cockpit) {
                float open = observation == null ? 0.0F : observation.canopy;
                gain *= JetAudioMix.cabinGain(layer, open);
                pitch *= JetAudioMix.cabinPitch(layer, open);
            }
            if (observation != null) gain *= JetAudioMix.occlusionGain(layer, observation.obstruction);
            var forward = aircraft.getForwardDirection();
            // The afterburner layer sits at the profile's nozzle offsets; the others use 1.25 aft
            // and 1.875 up, and the negated forward offset puts them behind the origin.
            float nozzleForward = layer == 2 ? profile.nozzleAft() : 1.25F;
            float nozzleUp = layer == 2 ? profile.nozzleHeight() : 1.5F * 1.25F;
            var emitter = FighterSocketTransform.position(aircraft.getVehicleNormalTransform(),
                    aircraft.method_23317(), aircraft.method_23318(), aircraft.method_23321(),
                    0.0F, nozzleUp, -nozzleForward);
            this.field_5439 = emitter.x();
            this.field_5450 = emitter.y();
            this.field_5449 = emitter.z();
            var camera = client.method_1560();
            // Skipped in the cockpit; relative velocity uses the listener's vehicle when the
            // camera rides one, so flying alongside gives little shift.
            if (camera != null && !cockpit) {
                var toCamera = camera.method_33571()
                        .method_1023(field_5439, field_5450, field_5449).method_1029();
                var listener = camera.method_5854() != null
                        ? camera.method_5854() : camera;
                float closingSpeed = (float) aircraft.method_18798()
                        .method_1020(listener.method_18798()).method_1026(toCamera);
                pitch *= JetAudioMix.doppler(closingSpeed);
                // axial is the negated projection of the normalized vector onto the aircraft's
                // forward direction, passed to passGain with closingSpeed.
                float axial = (float) -(toCamera.field_1352 * forward.x()
                        + toCamera.field_1351 * forward.y()
                        + toCamera.field_1350 * forward.z());
                gain *= SquadronFlight.passGain(layer, closingSpeed, axial);
            }
            // Target gain is bounded to 0 to 1.15 and blended with factor 0.20 against the current
            // volume, pitch with 0.12, so jumps in either are smoothed over several updates.
            this.field_5442 = class_3532.method_16439(0.20F, this.field_5442,
                    class_3532.method_15363(gain, 0.0F, 1.15F));
            this.field_5441 = class_3532.method_16439(0.12F, this.field_5441, pitch);
        }
    }
}
