package com.obvarex.realistic_takeoff;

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
 * Takeoff settings, stored as JSON in the config directory. Throttles are engine targets from 0
 * to 1.
 */
public final class TakeoffConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "immersive-aircraft-realistic-takeoff-addon.json";

    public enum HudAnchor {
        TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER
    }

    public boolean enabled = true;
    public boolean engineSwitch = true;
    public boolean hudEnabled = true;
    // The throttle stops here on the way down; only the engine switch goes below it.
    public float idleThrottle = 0.12f;
    // At or above this engine target a rolling airplane on the ground starts its takeoff run.
    public float takeoffThrottle = 0.80f;
    // Closing the throttle below this before liftoff rejects the takeoff.
    public float rejectThrottle = 0.35f;
    public int ratingDisplayTicks = 100;
    // Middle left sits above the landing addon's panel when both are installed.
    public HudAnchor hudAnchor = HudAnchor.MIDDLE_LEFT;
    public int hudOffsetX = 8;
    public int hudOffsetY = 0;

    /**
     * Reads the file, or starts from the defaults; a missing file is written with them, an
     * unreadable one is left for the player to fix.
     */
    public static TakeoffConfig load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        if (Files.isRegularFile(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                TakeoffConfig loaded = GSON.fromJson(reader, TakeoffConfig.class);
                if (loaded != null) {
                    // An unknown anchor name reads as null.
                    if (loaded.hudAnchor == null) loaded.hudAnchor = HudAnchor.MIDDLE_LEFT;
                    return loaded;
                }
            } catch (IOException | JsonParseException e) {
                System.err.println("[Realistic Takeoff] Could not read " + path + ", using defaults: " + e.getMessage());
            }
            return new TakeoffConfig();
        }
        TakeoffConfig defaults = new TakeoffConfig();
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(defaults, writer);
            }
        } catch (IOException e) {
            System.err.println("[Realistic Takeoff] Could not write " + path + ": " + e.getMessage());
        }
        return defaults;
    }
}
