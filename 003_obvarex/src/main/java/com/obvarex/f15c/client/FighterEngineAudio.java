/*
 * Per call of tick, this code samples the nearby fleet, keeps one AirframeAudio observation per
 * audible aircraft, and starts three looping JetLoop layers once that observation's engine cycle
 * wants a loop. Each JetLoop reads its gain and pitch from the shared OBSERVED map on every update
 * and stops itself when its aircraft has no observation. AirframeAudio also turns gear, canopy,
 * sweep and shutdown events into short MechanismVoice sounds kept in DETAILS. All collections and
 * clocks are static and are emptied whenever the client level changes.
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;

public final class FighterEngineAudio {
    /**
     * The array always holds three voices indexed by layer 0 to 2, which is why activeVoices
     * multiplies the map size by three.
     */
    private static final Map<AircraftEntity, JetLoop[]> ACTIVE = new HashMap<>();
    /**
     * JetLoop reads this map, so removing an entry makes that aircraft's loops stop themselves on
     * their next update.
     */
    private static final Map<AircraftEntity, AirframeAudio> OBSERVED = new HashMap<>();
    private static final List<MechanismVoice> DETAILS = new ArrayList<>();
    /**
     * The level the maps were filled for; seeing a different level in tick triggers a full reset.
     */
    private static ClientLevel world;
    /**
     * Counts every call to tick, paused or not; it drives the 40-tick playback probe and the
     * staggered occlusion rays.
     */
    private static int ticks;
    /**
     * Advances only while unpaused and restarts at zero on a level change; MechanismVoice
     * lifetimes are measured against it, so a pause does not use up a sound's life.
     */
    private static int mechanismClock;

    public static void tick(Minecraft mc) {
        ticks++;
        // On a level change, including to null, every sound is handed to m_120399_ before the maps
        // are cleared, so no instance outlives the level whose aircraft it follows.
        if (mc.f_91073_ != world) {
            FighterClientFleet.clear();
            ACTIVE.values().forEach(loops -> {
                for (JetLoop loop : loops) mc.m_91106_().m_120399_(loop);
            });
            DETAILS.forEach(mc.m_91106_()::m_120399_);
            ACTIVE.clear();
            OBSERVED.clear();
            DETAILS.clear();
            mechanismClock = 0;
            world = mc.f_91073_;
        }
        if (world == null || mc.f_91074_ == null) return;
        if (!mc.m_91104_()) ++mechanismClock;
        // finish is called before m_120399_ so the voice marks itself done before the sound
        // manager lets go of it.
        DETAILS.removeIf(voice -> {
            if (voice.m_7801_() || voice.lifetime.expired(mechanismClock)) {
                voice.finish();
                mc.m_91106_().m_120399_(voice);
                return true;
            }
            return false;
        });
        // Disabling engine sounds discards every remaining detail at once rather than waiting for
        // each voice to notice the setting in its own update.
        if (!F15CConfig.get().engineSoundsEnabled) {
            DETAILS.forEach(mc.m_91106_()::m_120399_);
            DETAILS.clear();
        }
        // An aircraft that was removed, moved level or left the audible budget loses its
        // observation; its loops are dropped by the next step and would also stop themselves.
        OBSERVED.keySet().removeIf(aircraft -> aircraft.m_213877_() || aircraft.m_9236_() != world
                || !FighterRenderBudget.audible(aircraft));
        // The same three conditions decide whether an aircraft keeps its loops; if any fails, all
        // three layers go to m_120399_ and the entry is removed.
        ACTIVE.entrySet().removeIf(entry -> {
            if (!entry.getKey().m_213877_() && entry.getKey().m_9236_() == world
                    && FighterRenderBudget.audible(entry.getKey())) {
                return false;
            }
            for (JetLoop loop : entry.getValue()) mc.m_91106_().m_120399_(loop);
            return true;
        });
        for (Entity entity : FighterClientFleet.sample(world)) {
            if (!(entity instanceof AircraftEntity aircraft)) continue;
            JetAudioProfile profile = profile(aircraft);
            // Aircraft whose type has no profile get neither an observation nor loops.
            if (profile == null || !FighterRenderBudget.audible(aircraft)) continue;
            boolean enabled = F15CConfig.get().engineSoundsEnabled;
            aircraft.getEnginePower();
            // The observation is created on first sight and kept across calls, so the engine cycle
            // carries its state from tick to tick.
            AirframeAudio observation = OBSERVED.computeIfAbsent(aircraft, ignored -> new AirframeAudio());
            observation.tick(mc, aircraft, profile);
            // All three layers start together, including the afterburner layer, whose level then
            // comes from the cycle's gain.
            if (enabled && observation.cycle.wantsLoop() && !ACTIVE.containsKey(aircraft)) {
                JetLoop[] voices = {new JetLoop(aircraft, profile, 0), new JetLoop(aircraft, profile, 1),
                        new JetLoop(aircraft, profile, 2)};
                ACTIVE.put(aircraft, voices);
                for (JetLoop voice : voices) mc.m_91106_().m_120367_(voice);
            }
            JetLoop[] voices = ACTIVE.get(aircraft);
            if (voices != null && enabled && observation.cycle.wantsLoop()) {
                for (int layer = 0; layer < voices.length; ++layer) {
                    // Layer 2 is weighed against the afterburner volume, the other layers against
                    // the engine volume, each passed through volumeSetting.
                    float setting = volumeSetting(layer == 2 ? F15CConfig.get().afterburnerSoundVolume
                            : F15CConfig.get().engineSoundVolume);
                    boolean audible = JetAudioMix.canRecover(mc.f_91066_.m_92147_(SoundSource.MASTER),
                            mc.f_91066_.m_92147_(SoundSource.NEUTRAL), setting);
                    // Every 40 ticks check whether the sound manager still plays the loop; restart it if not.
                    boolean probe = ticks % 40 == 0;
                    // Between probes the voice is treated as still playing, so playback is queried
                    // only every 40 ticks; when Recovery asks for a restart, the layer is replaced
                    // by a fresh JetLoop at the same index.
                    if (voices[layer].recovery.restart(audible, !probe || mc.m_91106_().m_120403_(voices[layer]), probe)) {
                        mc.m_91106_().m_120399_(voices[layer]);
                        voices[layer] = new JetLoop(aircraft, profile, layer);
                        mc.m_91106_().m_120367_(voices[layer]);
                    }
                }
            }
            // Because && binds tighter than ||, loops end at once when sounds are disabled, but on
            // a silent cycle only after layer 0 has counted more than 35 consecutive silent
            // updates.
            if (voices != null && (!enabled || observation.cycle.isSilent() && voices[0].quietTicks > 35)) {
                for (JetLoop voice : voices) mc.m_91106_().m_120399_(voice);
                ACTIVE.remove(aircraft);
            }
        }
    }

    /**
     * The first instanceof match wins, so the order matters if one of these types extends another.
     */
    private static JetAudioProfile profile(AircraftEntity entity) {
        if (entity instanceof FA18EEntity) return JetAudioProfile.SUPER_HORNET;
        if (entity instanceof F14Entity) return JetAudioProfile.TOMCAT;
        if (entity instanceof F35Entity) return JetAudioProfile.LIGHTNING;
        if (entity instanceof TyphoonEntity) return JetAudioProfile.TYPHOON;
        if (entity instanceof Su35Entity) return JetAudioProfile.SUPER_FLANKER;
        if (entity instanceof F22Entity) return JetAudioProfile.RAPTOR;
        if (entity instanceof Mig35Entity) return JetAudioProfile.FULCRUM_F;
        if (entity instanceof Su57Entity) return JetAudioProfile.FELON;
        if (entity instanceof RafaleEntity) return JetAudioProfile.RAFALE;
        if (entity instanceof Mig29Entity) return JetAudioProfile.FULCRUM;
        if (entity instanceof F15CEntity) return JetAudioProfile.EAGLE;
        if (entity instanceof F16Entity) return JetAudioProfile.FALCON;
        if (entity instanceof GripenEntity) return JetAudioProfile.GRIFFIN;
        return null;
    }

    /**
     * Uses partial tick 1; aircraft without ReferenceFlightState report no afterburner.
     */
    private static float burner(AircraftEntity entity) {
        return entity instanceof ReferenceFlightState state ? state.getAfterburnerVisualLevel(1) : 0;
    }

    /**
     * Clamps a config volume into 0 to 2 and maps NaN or infinite values to 1; for example 3.5
     * becomes 2 and -1 becomes 0.
     */
    private static float volumeSetting(float volume) {
        return Float.isFinite(volume) ? Mth.m_14036_(volume, 0, 2) : 1;
    }

    public static int activeVoices() {
        return ACTIVE.size() * 3;
    }

    public static int activeMechanisms() {
        return DETAILS.size();
    }

    /**
     * Reports UNOBSERVED when the aircraft has no entry, for example after it left the audible
     * budget.
     */
    public static String enginePhase(AircraftEntity entity) {
        AirframeAudio observation = OBSERVED.get(entity);
        return observation == null ? "UNOBSERVED" : observation.cycle.phase().name();
    }

    /**
     * One looping layer of an aircraft's engine sound, repositioned and remixed on every update of
     * the sound instance.
     */
    private static final class JetLoop extends AbstractTickableSoundInstance {
        private final AircraftEntity aircraft;
        private final int layer;
        private final JetAudioProfile profile;
        private final JetAudioMix.Recovery recovery = new JetAudioMix.Recovery();
        /**
         * Only layer 0's count is read by tick to decide when the loops stop.
         */
        private int quietTicks;

        JetLoop(AircraftEntity aircraft, JetAudioProfile profile, int layer) {
            // The layer index picks the loop name, so layer must be 0, 1 or 2.
            super(ModernFightersSounds.loop(profile.id,
                    new String[]{"rumble", "turbine", "afterburner"}[layer]), SoundSource.NEUTRAL,
                    SoundInstance.m_235150_());
            this.aircraft = aircraft;
            this.layer = layer;
            this.profile = profile;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119582_ = false;
            this.f_119580_ = Attenuation.LINEAR;
            // Starting at volume 0 lets the volume ease in from silence rather than jump to its
            // target.
            this.f_119573_ = 0;
            this.f_119574_ = 1;
            this.f_119575_ = aircraft.m_20185_();
            this.f_119576_ = aircraft.m_20186_() + 1.5;
            this.f_119577_ = aircraft.m_20189_();
            // One update in the constructor places the emitter and sets a first volume before the
            // sound is handed to the sound manager.
            m_7788_();
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            // The loop stops itself when the aircraft is gone, has changed level or has no
            // observation; tick removes the ACTIVE entry separately.
            if (aircraft.m_213877_() || aircraft.m_9236_() != Minecraft.m_91087_().f_91073_) {
                m_119609_();
                return;
            }
            AirframeAudio observation = OBSERVED.get(aircraft);
            if (observation == null) {
                m_119609_();
                return;
            }
            JetEngineCycle cycle = observation.cycle;
            if (cycle.isSilent()) {
                ++quietTicks;
            } else {
                quietTicks = 0;
            }
            // Gain starts from the cycle for this layer, then is multiplied by roughness, cabin
            // and occlusion factors and the fly-by gain.
            float target = F15CConfig.get().engineSoundsEnabled
                    ? cycle.gain(layer, F15CConfig.get().engineSoundVolume, F15CConfig.get().afterburnerSoundVolume) : 0;
            target *= SquadronFlight.roughness(aircraft.getHealth(), aircraft.f_19797_, aircraft.m_19879_(), layer);
            float desiredPitch = cycle.pitch(layer);
            Minecraft mc = Minecraft.m_91087_();
            // Cockpit mode needs the player as camera entity, riding this aircraft, with m_90612_
            // holding for the camera type; the canopy opening then shapes gain and pitch.
            boolean cockpit = mc.f_91074_ != null && mc.m_91288_() == mc.f_91074_
                    && mc.f_91074_.m_20202_() == aircraft && mc.f_91066_.m_92176_().m_90612_();
            if (cockpit) {
                float open = observation == null ? 0 : observation.canopy;
                target *= JetAudioMix.cabinGain(layer, open);
                desiredPitch *= JetAudioMix.cabinPitch(layer, open);
            }
            if (observation != null) {
                target *= JetAudioMix.occlusionGain(layer, observation.obstruction);
            }
            Vector3f forward = aircraft.getForwardDirection();
            float scale = 1.25F;
            // Rumble and turbine sit 1.25 aft and 1.875 up; the afterburner layer uses the
            // profile's nozzle offsets, mapped through the aircraft's transform.
            float aft = layer == 2 ? profile.nozzleAft() : scale;
            float height = layer == 2 ? profile.nozzleHeight() : 1.5F * scale;
            Vector3d emitter = FighterSocketTransform.position(aircraft.getVehicleNormalTransform(), aircraft.m_20185_(), aircraft.m_20186_(), aircraft.m_20189_(),
                    0, height, -aft);
            f_119575_ = emitter.x();
            f_119576_ = emitter.y();
            f_119577_ = emitter.z();
            Entity camera = mc.m_91288_();
            if (camera != null && !cockpit) {
                // radial is the aircraft's velocity relative to the listener, or to the listener's
                // vehicle, projected on the unit vector from emitter to camera eye; it drives
                // doppler pitch, and passGain also gets the negated dot product of that vector
                // with the forward direction.
                Vec3 direction = camera.m_146892_().m_82492_(f_119575_, f_119576_, f_119577_).m_82541_();
                Entity listener = camera.m_20202_() != null ? camera.m_20202_() : camera;
                float radial = (float) aircraft.m_20184_().m_82546_(listener.m_20184_()).m_82526_(direction);
                desiredPitch *= JetAudioMix.doppler(radial);
                target *= SquadronFlight.passGain(layer, radial, -(direction.f_82479_ * forward.x()
                        + direction.f_82480_ * forward.y() + direction.f_82481_ * forward.z()));
            }
            // Volume is clamped to 0..1.15 and eased 20 percent of the way per update, pitch 12
            // percent; from 0 towards a target of 1 the volume reads 0.2, then 0.36.
            f_119573_ = Mth.m_14179_(0.2F, f_119573_, Mth.m_14036_(target, 0, 1.15F));
            f_119574_ = Mth.m_14179_(0.12F, f_119574_, desiredPitch);
        }
    }

    /**
     * One-shot mechanism sound that follows its aircraft until its lifetime on mechanismClock
     * ends.
     */
    private static final class MechanismVoice extends AbstractTickableSoundInstance {
        final AircraftEntity aircraft;
        final JetAudioLifetime lifetime;
        final float gain;
        final boolean shutdown;
        int age;

        MechanismVoice(AircraftEntity aircraft, SoundEvent sound, float gain, int life) {
            super(sound, SoundSource.NEUTRAL, SoundInstance.m_235150_());
            this.aircraft = aircraft;
            this.lifetime = new JetAudioLifetime(mechanismClock, life);
            this.gain = gain;
            // Only the shutdown sound answers true in m_7784_ and starts at volume 0, then follows
            // shutdownGain by age.
            this.shutdown = sound == ModernFightersSounds.SHUTDOWN.get();
            f_119573_ = gain * volumeSetting(F15CConfig.get().engineSoundVolume)
                    * (shutdown ? 0 : 1);
            // Pitch varies by entity id modulo 5 from 0.96 to 1.04; id 7 gives 0.96 + 2 * 0.02 =
            // 1.0.
            f_119574_ = 0.96F + (aircraft.m_19879_() % 5) * 0.02F;
            f_119578_ = false;
            f_119582_ = false;
            f_119580_ = Attenuation.LINEAR;
            f_119575_ = aircraft.m_20185_();
            f_119576_ = aircraft.m_20186_() + 1.4;
            f_119577_ = aircraft.m_20189_();
        }

        @Override
        public boolean m_7784_() {
            return shutdown;
        }

        @Override
        public void m_7788_() {
            ++age;
            // Once stopped here, the voice is dropped by tick through its m_7801_ check.
            if (lifetime.expired(mechanismClock) || aircraft.m_213877_()
                    || aircraft.m_9236_() != Minecraft.m_91087_().f_91073_ || !F15CConfig.get().engineSoundsEnabled) {
                m_119609_();
                return;
            }
            f_119573_ = gain * volumeSetting(F15CConfig.get().engineSoundVolume)
                    * (shutdown ? JetAudioMix.shutdownGain(age) : 1);
            f_119575_ = aircraft.m_20185_();
            f_119576_ = aircraft.m_20186_() + 1.4;
            f_119577_ = aircraft.m_20189_();
        }

        void finish() {
            m_119609_();
        }
    }

    /**
     * Per-aircraft observation shared by tick and JetLoop: it advances the engine cycle and
     * mechanical transitions and holds the canopy opening and a smoothed obstruction value.
     */
    private static final class AirframeAudio {
        final JetMechanicalTransitions transitions = new JetMechanicalTransitions();
        final JetEngineCycle cycle = new JetEngineCycle();
        /**
         * MIN_VALUE makes the first call always run.
         */
        int observedTick = Integer.MIN_VALUE;
        float canopy;
        float obstruction;

        void tick(Minecraft mc, AircraftEntity aircraft, JetAudioProfile profile) {
            // Aircraft without ReferenceFlightState are never advanced, so their cycle keeps its
            // starting state.
            if (!(aircraft instanceof ReferenceFlightState state)) return;
            // Keeps the cycle from advancing twice within one entity tick.
            if (observedTick == aircraft.f_19797_) return;
            observedTick = aircraft.f_19797_;
            int engineEvents = cycle.tick(profile, aircraft.getEnginePower(),
                    aircraft.getEngineTarget(), burner(aircraft));
            canopy = state.getVisualCanopyOpening(1);
            int events = transitions.tick(state.getLandingGearDeployment(1), state.getVisualCanopyTravel(1),
                    state.getVisualWingSweep(1), aircraft.getEnginePower(), aircraft.getEngineTarget());
            // Outside the detail budget obstruction decays 6 percent per call, and this call's
            // mechanism events are dropped after transitions already advanced.
            if (!FighterRenderBudget.audioDetail(aircraft)) {
                obstruction *= 0.94F;
                return;
            }
            // Two line-of-sight rays from the camera towards the nozzle estimate how much terrain blocks the sound.
            if ((ticks + aircraft.m_19879_()) % 20 == 0 && mc.m_91288_() != null) {
                Vec3 eye = mc.m_91288_().m_146892_();
                Vec3 end = aircraft.m_20182_().m_82520_(0, profile.nozzleHeight(), 0);
                int blocked = 0;
                if (world.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, mc.m_91288_())).m_6662_() != HitResult.Type.MISS) blocked++;
                if (world.m_45547_(new ClipContext(eye.m_82520_(0, 1.5, 0), end.m_82520_(0, 1.5, 0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.m_91288_()))
                        .m_6662_() != HitResult.Type.MISS) blocked++;
                // Each blocked ray adds 0.5 to the target and obstruction moves 45 percent towards
                // it; from 0 with both rays blocked it becomes 0.45.
                obstruction += (blocked * 0.5F - obstruction) * 0.45F;
            }
            // events and engineEvents are bit masks; each set bit plays one sound with its gain
            // and lifetime in mechanism ticks.
            if ((events & 1) != 0) detail(mc, aircraft, ModernFightersSounds.GEAR.get(), 0.16F, 26);
            if ((events & 2) != 0) detail(mc, aircraft, ModernFightersSounds.GEAR_LATCH.get(), 0.14F, 9);
            if ((events & 4) != 0) detail(mc, aircraft, ModernFightersSounds.CANOPY.get(), 0.12F, 25);
            if ((events & 8) != 0) detail(mc, aircraft, ModernFightersSounds.SWEEP.get(), 0.1F, 18);
            if ((engineEvents & 1) != 0) detail(mc, aircraft, ModernFightersSounds.SHUTDOWN.get(), 0.18F, 42);
        }
    }

    private static void detail(Minecraft mc, AircraftEntity aircraft, SoundEvent sound, float volume, int life) {
        // New details are refused when sounds are off, twelve already run, or canRecover rejects
        // the master, neutral and engine volumes.
        if (!F15CConfig.get().engineSoundsEnabled || DETAILS.size() >= 12) return;
        if (!JetAudioMix.canRecover(mc.f_91066_.m_92147_(SoundSource.MASTER),
                mc.f_91066_.m_92147_(SoundSource.NEUTRAL), F15CConfig.get().engineSoundVolume)) return;
        MechanismVoice voice = new MechanismVoice(aircraft, sound, volume, life);
        DETAILS.add(voice);
        mc.m_91106_().m_120367_(voice);
    }
}
