package com.obvarex.realistic_landing;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Landing settings, stored as JSON in the config directory. Throttles are engine targets from 0
 * to 1, heights are in blocks above the ground.
 */
public final class LandingConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "immersive-aircraft-realistic-landing-addon.json";

    public enum HudAnchor {
        TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER
    }

    public boolean enabled = true;
    public boolean engineSwitch = true;
    public boolean hardLandingDamage = true;
    public boolean hudEnabled = true;
    public boolean practiceFeedback = true;
    // The throttle stops here on the way down; only the engine switch goes below it.
    public float idleThrottle = 0.12f;
    public float goAroundThrottle = 0.85f;
    public float damageMultiplier = 1.0f;
    public float approachHeight = 16.0f;
    public float maximumFlareHeight = 5.0f;
    public float decisionHeight = 6.0f;
    public float brakingStrength = 1.0f;
    // Taxi power: below it the engine does not drive the wheels.
    public float minimumGroundThrottle = 0.25f;
    public int ratingDisplayTicks = 100;
    public HudAnchor hudAnchor = HudAnchor.MIDDLE_LEFT;
    public int hudOffsetX = 8;
    public int hudOffsetY = 0;

    /**
     * Reads the file, or starts from the defaults; a missing file is written with them, an
     * unreadable one is left for the player to fix.
     */
    public static LandingConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                LandingConfig loaded = GSON.fromJson(reader, LandingConfig.class);
                if (loaded != null) {
                    // An unknown anchor name reads as null.
                    if (loaded.hudAnchor == null) loaded.hudAnchor = HudAnchor.MIDDLE_LEFT;
                    return loaded;
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("[Realistic Landing] Could not read " + path + ", using defaults: " + e.getMessage());
            }
            return new LandingConfig();
        }
        LandingConfig defaults = new LandingConfig();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(defaults, writer);
            }
        } catch (IOException e) {
            System.err.println("[Realistic Landing] Could not write " + path + ": " + e.getMessage());
        }
        return defaults;
    }
}
