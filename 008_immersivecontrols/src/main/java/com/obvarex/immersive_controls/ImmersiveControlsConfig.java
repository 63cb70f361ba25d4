package com.obvarex.immersive_controls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import immersive_aircraft.entity.VehicleEntity;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Controller settings, stored as JSON in the config directory. Buttons are GLFW gamepad button
 * numbers (0 A, 1 B, 2 X, 3 Y, 4 LB, 5 RB, 6 Back, 7 Start, 8 Guide, 9 left stick, 10 right stick,
 * 11-14 d-pad up, right, down, left); a negative number turns that button off. Speeds are in blocks a
 * tick.
 */
public final class ImmersiveControlsConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String FILE_NAME = ImmersiveControlsClient.MOD_ID + ".json";

	/** LATCHED sets the engine target and holds it; RATE moves the throttle while a trigger is held. */
	public enum ThrottleMode {
		LATCHED, RATE
	}

	public enum PrecisionBehavior {
		HOLD, TOGGLE
	}

	/** AUTOMATIC brings a fixed-wing view back behind the nose once the look stick rests. */
	public enum CameraRecenterMode {
		NONE, AUTOMATIC
	}

	public enum HudMode {
		OFF, COMPACT, DETAILED
	}

	public enum HudAnchor {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
	}

	/** Multipliers of the stick and triggers for one aircraft type. */
	public record AircraftProfile(float roll, float pitch, float yaw, float throttle) {
	}

	public boolean enabled = true;
	public float stickDeadzone = 0.15f;
	public float triggerDeadzone = 0.05f;
	public boolean invertRoll = false;
	public boolean invertPitch = false;
	public boolean invertLookY = false;

	public ThrottleMode throttleMode = ThrottleMode.LATCHED;
	// Latched steps: fine near the trigger's rest, fast at full pull, shaped by the curve.
	public float latchedThrottleCurve = 2.0f;
	public float latchedThrottleFineMultiplier = 0.5f;
	public float latchedThrottleFastMultiplier = 2.0f;

	public PrecisionBehavior precisionBehavior = PrecisionBehavior.TOGGLE;
	public float precisionFlightMultiplier = 0.4f;
	public float precisionThrottleMultiplier = 0.35f;

	// Fixed wing: the stick rolls and yaws together; the bank follows the stick on its own while it
	// is held.
	public boolean separateRollAndYaw = true;
	public float coordinatedTurnStrength = 0.6f;
	public float groundSteeringStrength = 1.0f;
	public boolean speedSensitiveGroundSteering = true;
	public float groundSteeringHighSpeed = 0.6f;
	public float groundSteeringMinimumMultiplier = 0.3f;
	// In the air, roll and pitch authority falls from full at the start speed to the minimum at the
	// full speed.
	public boolean airspeedSensitiveFlightControls = true;
	public float flightAuthorityStartSpeed = 0.35f;
	public float flightAuthorityFullSpeed = 0.9f;
	public float minimumRollAuthority = 0.45f;
	public float minimumPitchAuthority = 0.55f;
	public float rotorVerticalSensitivity = 0.8f;

	public boolean fixedWingFreelook = true;
	public CameraRecenterMode cameraRecenterMode = CameraRecenterMode.AUTOMATIC;
	/** Per second. */
	public float cameraMotionSmoothing = 14.0f;
	/** Degrees a second at full deflection. */
	public float cameraLookSpeed = 180.0f;
	public float cameraRecenterStrength = 0.5f;
	/** Degrees a second. */
	public float cameraRecenterMaximumSpeed = 90.0f;

	public int buttonBoost = GLFW.GLFW_GAMEPAD_BUTTON_A;
	public int buttonDismount = GLFW.GLFW_GAMEPAD_BUTTON_B;
	public int buttonFire = GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER;
	public int buttonPrecisionMode = GLFW.GLFW_GAMEPAD_BUTTON_BACK;
	public int buttonCycleTarget = GLFW.GLFW_GAMEPAD_BUTTON_Y;
	public int buttonCycleSeeker = GLFW.GLFW_GAMEPAD_BUTTON_X;
	public int buttonSmartDefense = GLFW.GLFW_GAMEPAD_BUTTON_LEFT_BUMPER;
	public int buttonFlares = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_LEFT;
	public int buttonChaff = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_RIGHT;
	public int buttonZoomOut = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_UP;
	public int buttonZoomIn = GLFW.GLFW_GAMEPAD_BUTTON_DPAD_DOWN;
	public int buttonRecenterCamera = GLFW.GLFW_GAMEPAD_BUTTON_RIGHT_THUMB;

	public boolean hudEnabled = true;
	public HudMode hudMode = HudMode.DETAILED;
	public HudAnchor hudAnchor = HudAnchor.BOTTOM_CENTER;
	public int hudOffsetX = 0;
	public int hudOffsetY = 8;

	/** For aircraft types without an entry in aircraftProfiles. */
	public AircraftProfile defaultProfile = new AircraftProfile(1.0f, 1.0f, 1.0f, 1.0f);
	/** By entity type id. */
	public Map<String, AircraftProfile> aircraftProfiles = new LinkedHashMap<>(Map.of(
		"immersive_aircraft:biplane", new AircraftProfile(1.0f, 1.0f, 1.0f, 1.0f)));

	public AircraftProfile profileFor(VehicleEntity vehicle) {
		String id = class_7923.field_41177.method_10221(vehicle.method_5864()).toString();
		return aircraftProfiles.getOrDefault(id, defaultProfile);
	}

	/**
	 * Reads the file, or starts from the defaults; a missing file is written with them, an
	 * unreadable one is left for the player to fix.
	 */
	public static ImmersiveControlsConfig load() {
		Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
		if (Files.isRegularFile(path)) {
			try (Reader reader = Files.newBufferedReader(path)) {
				ImmersiveControlsConfig loaded = GSON.fromJson(reader, ImmersiveControlsConfig.class);
				if (loaded != null) return loaded.withDefaultsForMissing();
			} catch (IOException | JsonParseException e) {
				System.err.println("[Immersive Aircraft: Controller Support] Could not read " + path + ", using defaults: " + e.getMessage());
			}
			return new ImmersiveControlsConfig();
		}
		ImmersiveControlsConfig defaults = new ImmersiveControlsConfig();
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				GSON.toJson(defaults, writer);
			}
		} catch (IOException e) {
			System.err.println("[Immersive Aircraft: Controller Support] Could not write " + path + ": " + e.getMessage());
		}
		return defaults;
	}

	/** An unknown enum name or an emptied entry reads as null; those take their defaults. */
	private ImmersiveControlsConfig withDefaultsForMissing() {
		ImmersiveControlsConfig defaults = new ImmersiveControlsConfig();
		if (throttleMode == null) throttleMode = defaults.throttleMode;
		if (precisionBehavior == null) precisionBehavior = defaults.precisionBehavior;
		if (cameraRecenterMode == null) cameraRecenterMode = defaults.cameraRecenterMode;
		if (hudMode == null) hudMode = defaults.hudMode;
		if (hudAnchor == null) hudAnchor = defaults.hudAnchor;
		if (defaultProfile == null) defaultProfile = defaults.defaultProfile;
		if (aircraftProfiles == null) aircraftProfiles = defaults.aircraftProfiles;
		aircraftProfiles.values().removeIf(profile -> profile == null);
		return this;
	}
}
