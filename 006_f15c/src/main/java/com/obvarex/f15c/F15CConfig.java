/*
 * Holds one shared settings object that load() replaces. It reads the JSON file if present and
 * falls back to field defaults when the file is absent, empty or unreadable. It then upgrades old
 * tuning values through migrate(), clamps numbers through sanitize() and writes the result back. A
 * file that could not be parsed is left untouched so hand edits survive, while a missing file is
 * created.
 */
package com.obvarex.f15c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Gameplay settings stored as JSON in the config directory.
 */
public final class F15CConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance()
            .getConfigDir().resolve("f15c-immersive-aircraft.json");

    /**
     * Starts as defaults so get() returns usable values before load() runs. load() swaps the
     * reference, so callers should not keep an old one.
     */
    private static F15CConfig instance = new F15CConfig();

    /**
     * Schema marker for migrate(). Gson fills missing keys from these initializers, so a file
     * without this key, or a fresh default object, starts at 0 and passes every upgrade step.
     * Tracing the defaults through steps 2 to 6 lands back on the values declared here, e.g.
     * afterburnerThrustMultiplier 1.15 → 1.20 → 1.16 → 1.20 → 1.10 → 1.15.
     */
    public int tuningVersion = 0;
    public boolean afterburnerEnabled = true;
    public float afterburnerActivatePower = 0.86f;
    public float afterburnerDeactivatePower = 0.80f;
    public float afterburnerThrustMultiplier = 1.15f;
    public float groundRotationSpeed = 0.72f;
    public float afterburnerFuelMultiplier = 2.4f;
    public int afterburnerRampTicks = 20;
    public int exhaustParticleDensity = 2;
    public boolean engineSoundsEnabled = true;
    public boolean dynamicLightingEnabled = true;
    public boolean performanceOptimizationsEnabled = true;
    public boolean flightRefinementEnabled = true;
    public boolean loadEffectsEnabled = true;
    public float engineSoundVolume = 1.0f;
    public float afterburnerSoundVolume = 1.0f;
    public float afterburnerTopSpeedMultiplier = 1.20f;
    public float baseTopSpeed = 2.5f;
    public float stallStartSpeed = 0.72f;
    public float fullStallSpeed = 0.40f;
    public float stallSinkRate = 0.060f;
    public float stallNoseDropDegrees = 0.35f;

    public static F15CConfig get() { return instance; }

    public static void load() {
        // Set when the file exists but yields nothing usable. save() is then skipped so the file
        // is not overwritten with defaults.
        boolean preserve = false;
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                // Gson returns null for an empty file, which the else branch handles.
                F15CConfig loaded = GSON.fromJson(reader, F15CConfig.class);
                if (loaded != null) {
                    instance = loaded;
                } else {
                    preserve = true;
                    F15CImmersiveAircraft.LOGGER.warn("Empty configuration {}; keeping file and using defaults", PATH);
                }
            } catch (Exception ex) {
                preserve = true;
                F15CImmersiveAircraft.LOGGER.warn("Could not read {}; keeping file and using defaults", PATH, ex);
            }
        }
        // Runs on every path, plain defaults included, so any file written carries the latest
        // tuningVersion.
        instance.migrate();
        instance.sanitize();
        if (!preserve) {
            save();
        }
    }

    private void migrate() {
        // Unlike later steps, this one overwrites all seven values unconditionally, so a file
        // below version 2 loses custom values for them.
        if (tuningVersion < 2) {
            afterburnerThrustMultiplier = 1.20f;
            afterburnerTopSpeedMultiplier = 1.15f;
            baseTopSpeed = 2.05f;
            stallStartSpeed = 0.68f;
            fullStallSpeed = 0.34f;
            stallSinkRate = 0.065f;
            stallNoseDropDegrees = 0.55f;
            tuningVersion = 2;
        }
        if (tuningVersion < 3) {
            // Upgrade only the old default while preserving deliberate non-default values.
            if (Math.abs(baseTopSpeed - 2.05f) < 0.0001f) baseTopSpeed = 1.65f;
            if (Math.abs(afterburnerThrustMultiplier - 1.20f) < 0.0001f) afterburnerThrustMultiplier = 1.16f;
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.15f) < 0.0001f) afterburnerTopSpeedMultiplier = 1.12f;
            if (Math.abs(stallStartSpeed - 0.68f) < 0.0001f) stallStartSpeed = 0.72f;
            if (Math.abs(fullStallSpeed - 0.34f) < 0.0001f) fullStallSpeed = 0.40f;
            if (Math.abs(stallSinkRate - 0.065f) < 0.0001f) stallSinkRate = 0.060f;
            if (Math.abs(stallNoseDropDegrees - 0.55f) < 0.0001f) stallNoseDropDegrees = 0.35f;
            tuningVersion = 3;
        }
        if (tuningVersion < 4) {
            if (Math.abs(baseTopSpeed - 1.65f) < 0.0001f) baseTopSpeed = 2.5f;
            if (Math.abs(afterburnerThrustMultiplier - 1.16f) < 0.0001f) afterburnerThrustMultiplier = 1.20f;
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.12f) < 0.0001f) afterburnerTopSpeedMultiplier = 1.20f;
            tuningVersion = 4;
        }
        if (tuningVersion < 5) {
            if (Math.abs(afterburnerThrustMultiplier - 1.20f) < 0.0001f) afterburnerThrustMultiplier = 1.10f;
            tuningVersion = 5;
        }
        if (tuningVersion < 6) {
            if (Math.abs(afterburnerThrustMultiplier - 1.10f) < 0.0001f) afterburnerThrustMultiplier = 1.15f;
            // Integer field, so exact equality replaces the 0.0001 tolerance the float checks
            // need.
            if (afterburnerRampTicks == 14) afterburnerRampTicks = 20;
            tuningVersion = 6;
        }
    }

    /**
     * The fourth clamp argument repeats each field's default. afterburnerActivatePower and
     * stallStartSpeed are clamped first because they bound the next field, keeping deactivation at
     * least 0.01 below activation and full stall at least 0.05 below stall start. At the minimums
     * the ranges are still valid: 0.0 to 0.04 and 0.05 to 0.10.
     */
    private void sanitize() {
        groundRotationSpeed = FighterConfigBounds.clamp(groundRotationSpeed, 0.4f, 1.2f, 0.72f);
        afterburnerActivatePower = FighterConfigBounds.clamp(afterburnerActivatePower, 0.05f, 1.0f, 0.86f);
        afterburnerDeactivatePower = FighterConfigBounds.clamp(
                afterburnerDeactivatePower, 0.0f, afterburnerActivatePower - 0.01f, 0.80f);
        afterburnerThrustMultiplier = FighterConfigBounds.clamp(afterburnerThrustMultiplier, 1.0f, 3.0f, 1.15f);
        afterburnerTopSpeedMultiplier = FighterConfigBounds.clamp(afterburnerTopSpeedMultiplier, 1.0f, 2.0f, 1.20f);
        afterburnerFuelMultiplier = FighterConfigBounds.clamp(afterburnerFuelMultiplier, 1.0f, 8.0f, 2.4f);
        // Integer settings are clamped with no default; e.g. 0 becomes 1 and 200 becomes 80.
        afterburnerRampTicks = Math.max(1, Math.min(80, afterburnerRampTicks));
        engineSoundVolume = FighterConfigBounds.clamp(engineSoundVolume, 0.0f, 2.0f, 1.0f);
        afterburnerSoundVolume = FighterConfigBounds.clamp(afterburnerSoundVolume, 0.0f, 2.0f, 1.0f);
        baseTopSpeed = FighterConfigBounds.clamp(baseTopSpeed, 0.5f, 8.0f, 2.5f);
        exhaustParticleDensity = Math.max(0, Math.min(8, exhaustParticleDensity));
        stallStartSpeed = FighterConfigBounds.clamp(stallStartSpeed, 0.15f, 2.0f, 0.72f);
        fullStallSpeed = FighterConfigBounds.clamp(
                fullStallSpeed, 0.05f, stallStartSpeed - 0.05f, 0.40f);
        stallSinkRate = FighterConfigBounds.clamp(stallSinkRate, 0.005f, 0.20f, 0.060f);
        stallNoseDropDegrees = FighterConfigBounds.clamp(stallNoseDropDegrees, 0.05f, 2.0f, 0.35f);
    }

    /**
     * Errors are only logged, so a failed write never aborts load() and the in-memory settings
     * stay in use.
     */
    private static void save() {
        try {
            FighterConfigFiles.replace(PATH, GSON.toJson(instance));
        } catch (IOException | RuntimeException ex) {
            F15CImmersiveAircraft.LOGGER.warn("Could not save {}", PATH, ex);
        }
    }
}
