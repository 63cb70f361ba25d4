/*
 * Holds the tunable numbers for the F-15C as one shared instance, filled from a pretty-printed
 * JSON file in the game config directory. load() reads the file with Gson, then always runs
 * migrate() before sanitize(), so stepped tuning updates happen first and the range limits get the
 * last word. The file is rewritten after a successful read or when it is absent, which adds any
 * new fields and the current tuningVersion. A file that is empty or cannot be parsed is left on
 * disk untouched. Other code reads values through get(), which returns whatever instance the
 * latest load produced.
 */
package com.obvarex.f15c;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** F-15C gameplay and effect configuration stored at {@code config/f15c-immersive-aircraft.json}. */
public final class F15CConfig {
    /**
     * Pretty printing writes the saved file indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("f15c-immersive-aircraft.json");
    /**
     * Starts as a defaults object, so get() never returns null, even before load() or when the
     * file cannot be read; load() replaces it only when Gson yields a non-null object.
     */
    private static F15CConfig instance = new F15CConfig();

    /** Internal config migration version. */
    public int tuningVersion = 0;
    public boolean afterburnerEnabled = true;
    /** Minimum power needed before the afterburner can light. */
    public float afterburnerActivatePower = 0.86f;
    /** Power level at which the burner returns to dry thrust. Kept lower for hysteresis. */
    public float afterburnerDeactivatePower = 0.8f;
    /** Multiplies normal engine thrust while the afterburner is lit. */
    public float afterburnerThrustMultiplier = 1.15f;
    /**
     * sanitize() keeps this within 0.40 to 1.20.
     */
    public float groundRotationSpeed = 0.72f;
    /** Multiplies fuel burn while the afterburner is lit. */
    public float afterburnerFuelMultiplier = 2.4f;
    /**
     * Clamped to 1..80 inclusive by sanitize(), so it is never zero; step 6 of migrate() moves an
     * old value of exactly 14 to 20.
     */
    public int afterburnerRampTicks = 20;
    /** Exhaust particle density; zero disables particles. */
    public int exhaustParticleDensity = 2;
    /** F-15 engine and afterburner audio. */
    public boolean engineSoundsEnabled = true;
    /** Cockpit flood and afterburner lighting. */
    public boolean dynamicLightingEnabled = true;
    public boolean performanceOptimizationsEnabled = true;
    public boolean flightRefinementEnabled = true;
    public boolean loadEffectsEnabled = true;

    /**
     * Both volumes are limited to 0.0 to 2.0 by sanitize().
     */
    public float engineSoundVolume = 1.0f;
    public float afterburnerSoundVolume = 1.0f;

    /**
     * Limited to 1.0 to 2.0; migrate() also steps this value through several old defaults.
     */
    public float afterburnerTopSpeedMultiplier = 1.2f;
    /** Top speed at full throttle before the afterburner multiplier. */
    public float baseTopSpeed = 2.5f;
    /** Below this speed the aircraft begins to stall. */
    public float stallStartSpeed = 0.72f;
    /** At or below this speed the aircraft enters a full stall. */
    public float fullStallSpeed = 0.40f;
    /** Sink rate applied while stalled. */
    public float stallSinkRate = 0.06f;
    /** Maximum stall pitch change in degrees. */
    public float stallNoseDropDegrees = 0.35f;

    /**
     * Callers that keep the returned object still hold the old one after a later load(), because
     * load() replaces the reference rather than updating fields.
     */
    public static F15CConfig get() {
        return instance;
    }

    /** Loads the JSON config, migrates and clamps values, and rewrites the file unless it could not be read. */
    public static void load() {
        // invalid blocks the final save, so a broken or empty file is kept for the user to repair;
        // a missing file leaves it false, which makes load() write out the defaults.
        boolean invalid = false;
        if (Files.isRegularFile(PATH)) {
            try (Reader reader = Files.newBufferedReader(PATH)) {
                // Gson returns null for an empty document, which the branch below treats as
                // invalid; fields absent from the JSON keep the values set by this class's field
                // initialisers.
                F15CConfig loaded = GSON.fromJson(reader, F15CConfig.class);
                if (loaded != null) {
                    instance = loaded;
                } else {
                    invalid = true;
                    F15CImmersiveAircraft.LOGGER.warn("Empty configuration {}; keeping file and using defaults", PATH);
                }
            } catch (Exception e) {
                // Any exception, such as malformed JSON or an I/O error, leaves instance as it was
                // before this call.
                invalid = true;
                F15CImmersiveAircraft.LOGGER.warn("Could not read {}; keeping file and using defaults", PATH, e);
            }
        }

        // Runs even on the fallback instance; for fresh defaults (tuningVersion 0) the steps lead
        // back to the initialisers, e.g. afterburnerThrustMultiplier goes 1.15, 1.20, 1.16, 1.20,
        // 1.10, 1.15 and baseTopSpeed 2.5, 2.05, 1.65, 2.50.
        instance.migrate();
        // Must follow migrate(), because migration writes values that only then get checked
        // against the ranges.
        instance.sanitize();
        if (!invalid) {
            save();
        }
    }

    /**
     * Runs each step whose number is above tuningVersion, in order, and records the new version,
     * so a file at version 3 runs steps 4, 5 and 6 only.
     */
    private void migrate() {
        // Versions before 2 are reset to that tuning; later steps only update values
        // still matching the previous defaults, so customised values are left untouched.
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
            // The 0.0001 tolerance matches the old default without relying on exact float
            // equality; a value such as 2.10 counts as customised and is kept.
            if (Math.abs(baseTopSpeed - 2.05f) < 0.0001f) {
                baseTopSpeed = 1.65f;
            }
            if (Math.abs(afterburnerThrustMultiplier - 1.20f) < 0.0001f) {
                afterburnerThrustMultiplier = 1.16f;
            }
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.15f) < 0.0001f) {
                afterburnerTopSpeedMultiplier = 1.12f;
            }
            if (Math.abs(stallStartSpeed - 0.68f) < 0.0001f) {
                stallStartSpeed = 0.72f;
            }
            if (Math.abs(fullStallSpeed - 0.34f) < 0.0001f) {
                fullStallSpeed = 0.40f;
            }
            if (Math.abs(stallSinkRate - 0.065f) < 0.0001f) {
                stallSinkRate = 0.060f;
            }
            if (Math.abs(stallNoseDropDegrees - 0.55f) < 0.0001f) {
                stallNoseDropDegrees = 0.35f;
            }
            tuningVersion = 3;
        }
        if (tuningVersion < 4) {
            if (Math.abs(baseTopSpeed - 1.65f) < 0.0001f) {
                baseTopSpeed = 2.50f;
            }
            if (Math.abs(afterburnerThrustMultiplier - 1.16f) < 0.0001f) {
                afterburnerThrustMultiplier = 1.20f;
            }
            if (Math.abs(afterburnerTopSpeedMultiplier - 1.12f) < 0.0001f) {
                afterburnerTopSpeedMultiplier = 1.20f;
            }
            tuningVersion = 4;
        }
        if (tuningVersion < 5) {
            if (Math.abs(afterburnerThrustMultiplier - 1.20f) < 0.0001f) {
                afterburnerThrustMultiplier = 1.10f;
            }
            tuningVersion = 5;
        }
        if (tuningVersion < 6) {
            if (Math.abs(afterburnerThrustMultiplier - 1.10f) < 0.0001f) {
                afterburnerThrustMultiplier = 1.15f;
            }
            if (afterburnerRampTicks == 14) {
                afterburnerRampTicks = 20;
            }
            tuningVersion = 6;
        }
    }

    /**
     * Order matters: afterburnerActivatePower and stallStartSpeed are limited before the fields
     * whose upper bound is derived from them.
     */
    private void sanitize() {
        groundRotationSpeed = FighterConfigBounds.clamp(groundRotationSpeed, 0.40f, 1.20f, 0.72f);
        afterburnerActivatePower = FighterConfigBounds.clamp(afterburnerActivatePower, 0.05f, 1.0f, 0.86f);
        // Upper bound is the activate threshold minus 0.01, so with activate at 0.86 the bound is
        // 0.85; at the activate minimum of 0.05 it is 0.04, still above the lower bound 0.0.
        afterburnerDeactivatePower = FighterConfigBounds.clamp(afterburnerDeactivatePower, 0.0f, afterburnerActivatePower - 0.01f, 0.80f);
        afterburnerThrustMultiplier = FighterConfigBounds.clamp(afterburnerThrustMultiplier, 1.0f, 3.0f, 1.15f);
        afterburnerTopSpeedMultiplier = FighterConfigBounds.clamp(afterburnerTopSpeedMultiplier, 1.0f, 2.0f, 1.20f);
        afterburnerFuelMultiplier = FighterConfigBounds.clamp(afterburnerFuelMultiplier, 1.0f, 8.0f, 2.4f);
        // Plain integer clamp: 0 becomes 1 and 200 becomes 80.
        afterburnerRampTicks = Math.max(1, Math.min(80, afterburnerRampTicks));
        engineSoundVolume = FighterConfigBounds.clamp(engineSoundVolume, 0.0f, 2.0f, 1.0f);
        afterburnerSoundVolume = FighterConfigBounds.clamp(afterburnerSoundVolume, 0.0f, 2.0f, 1.0f);
        baseTopSpeed = FighterConfigBounds.clamp(baseTopSpeed, 0.5f, 8.0f, 2.5f);
        // Zero is allowed here, which turns exhaust particles off.
        exhaustParticleDensity = Math.max(0, Math.min(8, exhaustParticleDensity));
        stallStartSpeed = FighterConfigBounds.clamp(stallStartSpeed, 0.15f, 2.0f, 0.72f);
        // Upper bound is stallStartSpeed minus 0.05; with 0.72 that is 0.67, and at the minimum of
        // 0.15 it is 0.10, still above the lower bound 0.05.
        fullStallSpeed = FighterConfigBounds.clamp(fullStallSpeed, 0.05f, stallStartSpeed - 0.05f, 0.40f);
        stallSinkRate = FighterConfigBounds.clamp(stallSinkRate, 0.005f, 0.2f, 0.060f);
        stallNoseDropDegrees = FighterConfigBounds.clamp(stallNoseDropDegrees, 0.05f, 2.0f, 0.35f);
    }

    /**
     * Failures are logged rather than thrown, so a config directory that cannot be written does
     * not stop load() from finishing.
     */
    private static void save() {
        try {
            FighterConfigFiles.replace(PATH, GSON.toJson(instance));
        } catch (IOException | RuntimeException e) {
            F15CImmersiveAircraft.LOGGER.warn("Could not save {}", PATH, e);
        }
    }
}
