package com.obvarex.camera_zoom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Camera zoom settings, stored as JSON in the config directory. Offsets are in blocks added to the
 * vehicle's own camera distance; speeds are in blocks per tick.
 */
public final class CameraZoomConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE_NAME = CameraZoomClient.MOD_ID + ".json";

	public enum HudAnchor {
		TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT, TOP_CENTER, BOTTOM_CENTER
	}

	public boolean enabled = true;
	public boolean hudEnabled = true;
	public boolean dynamicZoomEnabled = true;
	public boolean rememberPerAircraft = true;
	// Ascending, so the preset key can cycle through them.
	public double closePreset = -1.5;
	public double standardPreset = 0.0;
	public double widePreset = 3.0;
	public double cinematicPreset = 6.0;
	public double minimumOffset = -2.0;
	public double maximumOffset = 10.0;
	public double smoothing = 0.35;
	public double tapStep = 0.5;
	public double holdSpeed = 0.15;
	public int holdDelayTicks = 6;
	public double dynamicZoomResponse = 0.08;
	public double dynamicZoomStrength = 3.0;
	public double dynamicZoomStartSpeed = 0.6;
	public double dynamicZoomFullSpeed = 2.0;
	public int obstacleClearHoldMs = 350;
	public double obstacleRecoverySpeed = 10.0;
	public int hudDisplayTicks = 40;
	public HudAnchor hudAnchor = HudAnchor.TOP_RIGHT;
	public int hudOffsetX = 8;
	public int hudOffsetY = 8;
	/** Remembered offset per aircraft type id. */
	public Map<String, Double> offsets = new HashMap<>();
	public Map<String, CameraProfile> profiles = new HashMap<>();
	public CameraProfile defaultProfile;

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
	}

	/** Reads the file, or starts from the defaults when it is missing or unreadable. */
	public static CameraZoomConfig load() {
		Path path = path();
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path)) {
				CameraZoomConfig loaded = GSON.fromJson(reader, CameraZoomConfig.class);
				if (loaded != null) {
					return loaded;
				}
			} catch (IOException | JsonParseException e) {
				System.err.println("[Camera Zoom] Could not read " + path + ", using defaults: " + e.getMessage());
			}
		}
		return new CameraZoomConfig();
	}

	public void save() {
		Path path = path();
		try (Writer writer = Files.newBufferedWriter(path)) {
			GSON.toJson(this, writer);
		} catch (IOException e) {
			System.err.println("[Camera Zoom] Could not write " + path + ": " + e.getMessage());
		}
	}

	public CameraZoomConfig copy() {
		return GSON.fromJson(GSON.toJson(this), CameraZoomConfig.class);
	}

	public double clamp(double offset) {
		return Math.max(minimumOffset, Math.min(maximumOffset, offset));
	}

	/** The remembered offset for an aircraft type, or the standard preset. */
	public double offsetFor(String vehicleId) {
		Double remembered = rememberPerAircraft ? offsets.get(vehicleId) : null;
		return remembered == null ? standardPreset : clamp(remembered);
	}

	public void remember(String vehicleId, double offset) {
		if (rememberPerAircraft && vehicleId != null) {
			offsets.put(vehicleId, offset);
		}
	}

	/** The aircraft's own profile, or the defaults at the offset remembered for it. */
	public CameraProfile profileFor(String vehicleId) {
		CameraProfile profile = profiles.get(vehicleId);
		if (profile != null) {
			return profile;
		}
		CameraProfile base = defaults();
		return new CameraProfile(offsetFor(vehicleId), base.height(), base.side(), base.strength(), base.mode());
	}

	public CameraProfile defaults() {
		return defaultProfile != null
			? defaultProfile
			: new CameraProfile(standardPreset, 0, 0, dynamicZoomStrength, CameraProfile.Mode.SPEED);
	}

	/** A null id sets the defaults. */
	public void setProfile(String vehicleId, CameraProfile profile) {
		if (vehicleId == null) {
			defaultProfile = profile;
		} else {
			profiles.put(vehicleId, profile);
		}
	}
}
