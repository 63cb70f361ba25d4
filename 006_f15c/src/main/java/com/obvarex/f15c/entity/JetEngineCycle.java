/*
 * Runs a per-tick engine state machine from raw power, throttle target and burner inputs, and
 * turns it into three layer gains and pitches for the audio code. Each tick updates the phase and
 * its age, updates the surge and wet-ignition transients, advances the smoothed envelope, and then
 * rebuilds gains and pitches in mix. The getters read whatever the last tick produced. Phase
 * changes go through change, which resets the age that drives each phase's timed ramps.
 */
package com.obvarex.f15c.entity;

/** Engine start/stop lifecycle that shapes the gains and pitches of the three audio layers. */
public final class JetEngineCycle {
    /**
     * Bit flag in the value that tick returns. It is set only when the command drops while the
     * engine still had some spin.
     */
    public static final int SHUTDOWN_CUE = 1;

    public enum Phase { OFF, STARTER, LIGHT_OFF, IDLE_SETTLE, RUNNING, SHUTDOWN }

    private final JetAudioEnvelope envelope = new JetAudioEnvelope();
    private final float[] gains = new float[3];
    private final float[] pitches = new float[3];
    private Phase phase = Phase.OFF;
    private boolean initialized, previousCommand;
    /**
     * Ticks since the last phase change. change resets it to 0, and it saturates instead of
     * overflowing.
     */
    private int age;
    private float previousPower, previousBurner, surge, wetIgnition;

    /** Advances the cycle by one tick and returns cue flags such as SHUTDOWN_CUE. */
    public int tick(JetAudioProfile profile, float rawPower, float rawTarget, float rawBurner) {
        float power = unit(rawPower), target = unit(rawTarget), burner = unit(rawBurner);
        // A target above 0.015 counts as a run command. tick compares it with the previous tick's
        // command to find start and stop edges.
        boolean command = target > 0.015F;
        int events = 0;
        // The first tick only seeds the history and the envelope, with no cues. This way an engine
        // that is already running starts in RUNNING instead of replaying the start sequence.
        if (!initialized) {
            initialized = true;
            previousCommand = command;
            previousPower = power;
            previousBurner = burner;
            envelope.reset(power, burner);
            phase = command ? Phase.RUNNING : power > 0.005F || burner > 0.002F ? Phase.SHUTDOWN : Phase.OFF;
        } else {
            // If the engine is already turning (power above 0.12 or spool above 0.18), the starter
            // and light-off phases are skipped.
            if (command && !previousCommand) change(power > 0.12F || envelope.spool() > 0.18F ? Phase.IDLE_SETTLE : Phase.STARTER);
            else if (!command && previousCommand) {
                if (power > 0.02F || envelope.spool() > 0.025F) events |= SHUTDOWN_CUE;
                change(Phase.SHUTDOWN);
            }
            if (phase == Phase.OFF && power > 0.025F) change(Phase.LIGHT_OFF);
            if (phase == Phase.SHUTDOWN && command && power > 0.025F) change(Phase.LIGHT_OFF);
            // The starter waits starterTicks for power to light. If power is still at or below
            // 0.025 after twice that long, the start aborts into SHUTDOWN.
            if (phase == Phase.STARTER) {
                if (!command) change(Phase.SHUTDOWN);
                else if (age >= profile.starterTicks() && power > 0.025F) change(Phase.LIGHT_OFF);
                else if (age >= profile.starterTicks() * 2 && power <= 0.025F) change(Phase.SHUTDOWN);
            } else if (phase == Phase.LIGHT_OFF && age >= profile.lightOffTicks()) change(Phase.IDLE_SETTLE);
            else if (phase == Phase.IDLE_SETTLE && age >= profile.settleTicks()) change(Phase.RUNNING);
            else if (phase == Phase.SHUTDOWN && age >= profile.shutdownTicks()
                    && power < 0.005F && envelope.isSilent()) change(Phase.OFF);

            float deltaSurge = Math.max(0F, power - previousPower);
            // Surge rises quickly and decays slowly. A power jump of 0.05 in one tick gives a
            // target of 0.05 × 20 = 1; surge then closes 20% of the gap per tick while rising and
            // 4.5% while falling.
            surge = approach(surge, Math.min(1F, deltaSurge * 20F + Math.max(0F, target - power) * 0.35F), 0.20F, 0.045F);
            boolean burnerLit = burner > 0.03F && previousBurner <= 0.03F;
            // Burner crossing 0.03 upward sets the flash to 1, and it then decays to 0 over
            // wetTransitionTicks (13 ticks for EAGLE).
            wetIgnition = burnerLit ? 1F : Math.max(0F, wetIgnition - 1F / profile.wetTransitionTicks());
            envelope.tick(profile, power, burner);
            previousCommand = command; previousPower = power; previousBurner = burner;
        }
        // mix also runs on the first tick, so the getters are valid right after the first tick
        // call.
        mix(profile);
        if (age < Integer.MAX_VALUE) age++;
        return events;
    }

    /** Applies the current phase's shaping on top of the base layer mix. */
    private void mix(JetAudioProfile profile) {
        // The base mix reads the smoothed envelope, not the raw inputs, so layers follow spool
        // lag.
        float power = envelope.spool(), burner = envelope.combustion();
        for (int i = 0; i < 3; i++) {
            gains[i] = JetAudioMix.gain(i, power, burner) * profile.gain(i);
            pitches[i] = JetAudioMix.pitch(i, power) * profile.pitch(i);
        }
        switch (phase) {
            case OFF -> { gains[0] = gains[1] = gains[2] = 0F; }
            case STARTER -> {
                float progress = smooth(age / (float) profile.starterTicks());
                // The core spins up before light-off; the burner layer stays silent.
                gains[0] = 0.012F * progress * profile.gain(0); gains[1] = (0.075F + 0.19F * progress) * profile.gain(1);
                gains[2] = 0F;
                pitches[1] = (0.320F + 0.310F * progress) * profile.pitch(1);
            }
            case LIGHT_OFF -> {
                // sin(π·s) rises from 0 to a peak at mid-phase and falls back to 0, giving a
                // single flare during ignition.
                float flare = (float) Math.sin(Math.PI * smooth(age / (float) profile.lightOffTicks()));
                // Math.max keeps the light-off level as a floor without cutting the base mix if
                // that is already louder.
                gains[0] = Math.max(gains[0], (0.100F + 0.250F * flare) * profile.gain(0));
                gains[1] = Math.max(gains[1], 0.220F * profile.gain(1));
                pitches[0] *= 0.88F + 0.12F * smooth(age / (float) profile.lightOffTicks());
            }
            case IDLE_SETTLE -> {
                float settle = 1F - smooth(age / (float) profile.settleTicks());
                gains[0] *= 1F + 0.12F * settle; pitches[1] *= 1F + 0.07F * settle;
            }
            case RUNNING -> { gains[0] *= 1F + 0.16F * surge; gains[1] *= 1F + 0.12F * surge; pitches[1] *= 1F + 0.045F * surge; }
            case SHUTDOWN -> {
                // Coast falls smoothly from 1 to 0 over shutdownTicks, fading all layers and
                // dropping turbine pitch to 72%.
                float coast = 1F - smooth(age / (float) profile.shutdownTicks());
                gains[0] *= coast; gains[1] *= coast; gains[2] *= coast; pitches[1] *= 0.72F + 0.28F * coast;
            }
        }
        // The wet-ignition boost applies only in LIGHT_OFF, IDLE_SETTLE and RUNNING.
        if (phase != Phase.OFF && phase != Phase.STARTER && phase != Phase.SHUTDOWN) {
            gains[0] *= 1F + 0.10F * wetIgnition; gains[2] *= 1F + 0.15F * wetIgnition;
        }
        for (int i = 0; i < 3; i++) {
            // The final clamp maps NaN to gain 0 and pitch 1, and bounds gain to 0..1.4 and pitch
            // to 0.25..1.4.
            gains[i] = Math.max(0F, Math.min(1.4F, Float.isFinite(gains[i]) ? gains[i] : 0F));
            pitches[i] = Math.max(0.25F, Math.min(1.4F, Float.isFinite(pitches[i]) ? pitches[i] : 1F));
        }
    }

    /** Layer gain scaled by the engine or burner volume setting and normalized against the total. */
    public float gain(int layer, float rawEngine, float rawBurner) {
        int safeLayer = Math.max(0, Math.min(2, layer));
        float engine = setting(rawEngine), burner = setting(rawBurner);
        float totalBus = (gains[0] + gains[1]) * engine + gains[2] * burner;
        float normalization = totalBus > 0F ? Math.min(JetAudioMix.MASTER_HEADROOM, (phase == Phase.SHUTDOWN ? 0.72F : 1.15F) / totalBus) : 0F;
        return gains[safeLayer] * (safeLayer == 2 ? burner : engine) * normalization;
    }

    public float pitch(int layer) { return pitches[Math.max(0, Math.min(2, layer))]; }
    public Phase phase() { return phase; }
    public int phaseTicks() { return age; }
    public boolean wantsLoop() { return !isSilent(); }
    /**
     * Before the first tick all gains are 0, so the cycle reports silent and wantsLoop is false.
     */
    public boolean isSilent() { return gains[0] + gains[1] + gains[2] < 0.0001F; }
    public float spool() { return envelope.spool(); }
    public float combustion() { return envelope.combustion(); }

    private void change(Phase next) { if (phase != next) { phase = next; age = 0; } }
    /**
     * Volume settings range from 0 to 2, and a non-finite setting falls back to 1.
     */
    private static float setting(float value) { return Float.isFinite(value) ? Math.max(0F, Math.min(2F, value)) : 1F; }
    private static float unit(float value) { return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F; }
    private static float smooth(float value) { float p = unit(value); return p * p * (3F - 2F * p); }
    /**
     * Unlike JetAudioEnvelope.approach, this has no floor and no snap. It moves a fixed fraction
     * of the gap, using the attack rate when rising and the release rate when falling.
     */
    private static float approach(float current, float target, float attack, float release) { return current + (target - current) * (target > current ? attack : release); }
}
