/*
 * Loads per-aircraft takeoff tuning from a properties file in the config folder under the working
 * directory, once, when the class initializes, and turns lookups by registry ID into Profile
 * values. forAircraft builds each field from "<id>.<setting>" keys. It clamps numbers to fixed
 * ranges and falls back to the values in DEFAULT when a key is missing or unreadable. If the file
 * is absent, defaults for five aircraft are written so they can be edited before the next start.
 */
package com.obvarex.realistic_takeoff;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/** Small, human-editable per-aircraft takeoff overrides, keyed by entity registry ID. */
public final class TakeoffAircraftProfiles {
    public record Profile(float rotationSpeedMultiplier, float runwayDistanceMultiplier, float rotationRate, boolean trainingHud) {}

    public static final Profile DEFAULT = new Profile(1.0f, 1.0f, 0.75f, false);
    /**
     * Read once at class load, so edits to the file take effect only after a restart.
     */
    private static final Properties VALUES = load();

    private TakeoffAircraftProfiles() {}

    /**
     * Always returns a new Profile, and an ID with no keys gets the same values as DEFAULT.
     * training_hud is true only for the text "true", in any letter case.
     */
    public static Profile forAircraft(String id) {
        return new Profile(
                value(id + ".rotation_speed_multiplier", 1.0f, 0.82f, 1.22f),
                value(id + ".runway_distance_multiplier", 1.0f, 0.65f, 1.60f),
                value(id + ".rotation_rate", 0.75f, 0.25f, 1.25f),
                Boolean.parseBoolean(VALUES.getProperty(id + ".training_hud", "false")));
    }

    private static float value(String key, float fallback, float min, float max) {
        try {
            float parsed = Float.parseFloat(VALUES.getProperty(key, Float.toString(fallback)).trim());
            // Out-of-range values are clamped, so a rotation speed multiplier of 1.5 becomes 1.22.
            // NaN, infinities and text that fails to parse all give the fallback.
            return Float.isFinite(parsed) ? Math.max(min, Math.min(max, parsed)) : fallback;
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static Properties load() {
        Properties properties = new Properties();
        Path path = Path.of("config", "realistic-takeoff-aircraft.properties");
        try {
            Files.createDirectories(path.getParent());
            if (Files.isRegularFile(path)) {
                try (Reader reader = Files.newBufferedReader(path)) { properties.load(reader); }
            } else {
                String[] aircraft = {
                        "immersive_aircraft:biplane", "immersive_aircraft:bamboo_hopper", "f15c_immersive_aircraft:f16",
                        "f15c_immersive_aircraft:jas39", "f15c_immersive_aircraft:mig29"
                };
                for (String id : aircraft) {
                    properties.setProperty(id + ".rotation_speed_multiplier", "1.0");
                    properties.setProperty(id + ".runway_distance_multiplier", "1.0");
                    properties.setProperty(id + ".rotation_rate", "0.75");
                    properties.setProperty(id + ".training_hud", "false");
                }
                try (Writer writer = Files.newBufferedWriter(path)) {
                    properties.store(writer, """
                            Realistic Takeoff 3.2.0 aircraft profiles. Keys use entity registry IDs. Restart after editing.
                            Training HUD is informational; it does not change the physics. Unlisted aircraft use normal calibration.""");
                }
            }
        } catch (IOException | IllegalArgumentException error) {
            System.err.println("[Realistic Takeoff] Aircraft profiles could not load: " + error.getMessage());
        }
        return properties;
    }
}
