/*
 * The addon's settings, kept as plain JSON in the loader's config folder. A new instance holds the
 * defaults; load reads the file, or writes the defaults when there is none. Distances are in
 * blocks, speeds and accelerations in blocks per tick, times in ticks, angles in degrees, and lock
 * quality runs from 0 to 1.
 */
package com.obvarex.aerial_rockets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class AerialRocketsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "aerial_rockets.json";

    // Motor: the rocket leaves the pod unpowered, then boosts, sustains and coasts.
    public int ignitionDelayTicks = 3;
    public int boostTicks = 14;
    public int sustainTicks = 30;
    public double boostAcceleration = 0.12;
    public double sustainAcceleration = 0.035;
    public double maximumMissileSpeed = 3.4;
    // The share of its speed a coasting rocket keeps each tick.
    public double coastDrag = 0.985;

    // Range, arming and blast.
    public double maxRange = 320.0;
    public double armingDistance = 6.0;
    public float standardExplosionPower = 2.5F;
    public float guidedExplosionPower = 3.0F;
    // Whether blasts break blocks; off, they only hurt entities.
    public boolean terrainDamage = false;
    public boolean friendlyFire = false;

    // Unguided pods.
    public double unguidedInaccuracy = 1.0;
    public int unguidedSalvoSize = 4;
    public int rippleDelayTicks = 3;

    // Seeker and lock.
    public double infraredLockRange = 180.0;
    public double homingFieldOfViewDegrees = 40.0;
    public double lockGainPerTick = 0.03;
    public double lockDecayPerTick = 0.04;
    public double lockReacquireRetention = 0.6;
    public double minimumLaunchQuality = 0.8;
    public int lockVisibilityGraceTicks = 8;
    public int seekerMemoryTicks = 20;
    public double seekerGimbalDegrees = 45.0;
    public double proportionalNavigation = 3.0;
    public double homingLeadFactor = 0.85;
    public double homingTurnRateDegrees = 9.0;
    public double proximityFuseRadius = 2.5;

    // Countermeasures and warnings.
    public int countermeasureCooldownTicks = 32;
    public int countermeasureBurstSize = 4;
    public int countermeasureLifetimeTicks = 60;
    public double countermeasureEffectiveRange = 48.0;
    public double flareDecoyStrength = 0.55;
    public double chaffDecoyStrength = 0.5;
    public double incomingWarningRange = 192.0;

    // Coordinate strikes.
    public double coordinateMaxRange = 2048.0;
    public double coordinateMinimumRange = 160.0;
    public double coordinateCruiseClearance = 24.0;
    public int coordinateLifetimeTicks = 2400;
    public int coordinateMaxActive = 8;
    public int coordinateMaxPerPilot = 2;
    public boolean missileChunkLoading = true;
    public int missileChunkLookAheadTicks = 10;

    // HUD and effects.
    public boolean hudEnabled = true;
    public boolean colorblindHud = false;
    public boolean showImpactPredictor = true;
    public int trailDensity = 3;

    /**
     * Ground and player seekers see three quarters as far as the infrared one.
     */
    public double entityLockRange() {
        return infraredLockRange * 0.75;
    }

    /**
     * Ground and player seekers search a field half again as wide.
     */
    public double entityFieldOfViewDegrees() {
        return homingFieldOfViewDegrees * 1.5;
    }

    /**
     * Ground and player seekers lock a fifth faster.
     */
    public double entityLockGainPerTick() {
        return lockGainPerTick * 1.2;
    }

    /**
     * Reads the file, or starts from the defaults; a missing file is written with them, an
     * unreadable one is left for the player to fix.
     */
    public static AerialRocketsConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                AerialRocketsConfig loaded = GSON.fromJson(reader, AerialRocketsConfig.class);
                if (loaded != null) return loaded;
            } catch (IOException | JsonParseException e) {
                System.err.println("[Aerial Rockets] Could not read " + path + ", using defaults: " + e.getMessage());
            }
            return new AerialRocketsConfig();
        }
        AerialRocketsConfig defaults = new AerialRocketsConfig();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(defaults, writer);
            }
        } catch (IOException e) {
            System.err.println("[Aerial Rockets] Could not write " + path + ": " + e.getMessage());
        }
        return defaults;
    }
}
