/*
 * Computes a camera distance offset, updated each client tick, for a player riding a
 * VehicleEntity. tick adds a per-vehicle manual offset to a speed-based dynamic offset and eases
 * renderedOffset toward their clamped sum. The manual offset is changed by keys, presets or
 * previews, stored in CONFIG and saved after a delay. Render code reads getRenderedOffset and may
 * pass distances through smoothObstacleOffset. All state is static and shared, and
 * onInitializeClient must run before any other call because it sets CONFIG and the keys.
 */
package com.obvarex.camera_zoom;

import immersive_aircraft.entity.VehicleEntity;

import java.util.function.Function;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

public final class CameraZoomClient implements ClientModInitializer {
	public static final String MOD_ID = "immersive-aircraft-camera-zoom-addon";
	/**
	 * All four key bindings share this one category, built from MOD_ID and "camera".
	 */
	private static final class_304.class_11900 CATEGORY =
		class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "camera"));

	/**
	 * Null until onInitializeClient runs; only saveNow and getRenderedOffset check for null.
	 */
	public static CameraZoomConfig CONFIG;

	private static class_304 zoomOutKey;

	private static class_304 zoomInKey;

	private static class_304 resetKey;

	private static class_304 presetKey;

	/**
	 * Null while there is no vehicle or the feature is off; a new value makes tick reload the
	 * stored offset.
	 */
	private static String activeVehicleId;
	private static double manualOffset;
	private static double dynamicOffset;
	private static double smoothedForwardSpeed;
	/**
	 * The start-of-tick and end-of-tick values that getRenderedOffset interpolates between.
	 */
	private static double previousRenderedOffset;
	private static double renderedOffset;
	private static double obstacleOffset;
	private static boolean obstacleRecoveryActive;
	private static boolean obstacleBlocked;
	/**
	 * Zero means no obstacle sample has been taken since the last reset.
	 */
	private static long obstacleSampleNanos;
	private static long obstacleHoldUntilNanos;
	private static boolean dynamicAirborne;
	private static int airborneTicks;
	private static int groundedTicks;
	private static int zoomOutHeldTicks;
	private static int zoomInHeldTicks;
	private static int hudTicks;
	/**
	 * Set to 24 by every manual change; while above zero the dynamic offset is frozen and
	 * smoothing runs faster.
	 */
	private static int dynamicHoldTicks;
	private static double hudVisibility;
	/**
	 * -1 means no save is pending; at 0 the next tickTimers call writes the config.
	 */
	private static int saveCountdown = -1;
	private static String hudLabelKey = "hud.immersive_aircraft_camera_zoom.standard";

	@Override
	public void onInitializeClient() {
		// Loaded first because the tick handler registered below reads CONFIG on every call.
		CONFIG = CameraZoomConfig.load();
		registerKeys(KeyBindingHelper::registerKeyBinding);
		ClientTickEvents.END_CLIENT_TICK.register(CameraZoomClient::tick);
		// Writes any save still counting down before the client exits.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> saveNow());
		CameraZoomHud.register();
		System.out.println("[Camera Zoom] 2.2.0 camera controller loaded.");
	}

	/**
	 * The registrar returns the binding that is stored, so keys must be registered before the
	 * first tick uses them.
	 */
	public static void registerKeys(Function<class_304, class_304> registrar) {
		zoomOutKey = register(registrar, "zoom_out", GLFW.GLFW_KEY_PAGE_UP);
		zoomInKey = register(registrar, "zoom_in", GLFW.GLFW_KEY_PAGE_DOWN);
		resetKey = register(registrar, "reset_zoom", GLFW.GLFW_KEY_HOME);
		presetKey = register(registrar, "cycle_preset", GLFW.GLFW_KEY_END);
	}

	private static class_304 register(Function<class_304, class_304> registrar, String path, int key) {
		return registrar.apply(new class_304(
			"key.immersive_aircraft_camera_zoom." + path,
			class_3675.class_307.field_1668,
			key,
			CATEGORY
		));
	}

	static void tick(class_310 client) {
		// Snapshotted before any update so interpolation spans exactly this tick's change.
		previousRenderedOffset = renderedOffset;
		VehicleEntity vehicle = getVehicle(client);
		if (vehicle == null || !CONFIG.enabled) {
			// The rendered and manual offsets are zeroed only on the tick the vehicle is lost; the
			// other resets repeat on every tick.
			if (activeVehicleId != null) {
				previousRenderedOffset = 0.0;
				renderedOffset = 0.0;
				manualOffset = 0.0;
				hudTicks = 0;
			}
			activeVehicleId = null;
			dynamicOffset = 0.0;
			smoothedForwardSpeed = 0.0;
			dynamicHoldTicks = 0;
			resetFlightState();
			resetObstacleRecovery();
			resetHeldKeys();
			// A preset press made with no vehicle is used up and does nothing.
			while (resetKey.method_1436() || presetKey.method_1436()) {
			}
			// Timers keep running here so the HUD fades out and a pending save still fires.
			tickTimers();
			return;
		}

		// Offsets are remembered under this string, so every vehicle giving the same id shares one
		// stored offset.
		String vehicleId = class_7923.field_41177.method_10221(vehicle.method_5864()).toString();
		if (!vehicleId.equals(activeVehicleId)) {
			activeVehicleId = vehicleId;
			manualOffset = CONFIG.offsetFor(vehicleId);
			dynamicOffset = 0;
			smoothedForwardSpeed = 0;
			// Both rendered values snap to the stored offset, so the camera does not ease over
			// from the previous vehicle.
			renderedOffset = manualOffset;
			previousRenderedOffset = manualOffset;
			resetFlightState();
			resetObstacleRecovery();
			hudLabelKey = labelForOffset(manualOffset, true);
			showHud();
		}

		if (client.field_1755 == null) {
			handleZoomKeys();
			// Each loop drains every queued press, so two preset presses in one tick advance two
			// presets.
			while (resetKey.method_1436()) {
				setManualOffset(CONFIG.standardPreset, "hud.immersive_aircraft_camera_zoom.standard");
			}
			while (presetKey.method_1436()) {
				cyclePreset();
			}
		} else {
			resetHeldKeys();
		}

		double dynamicTarget = calculateDynamicOffset(vehicle);
		// Shrinking runs at 78% of the configured rate; with a response of 0.2, a drop from 1.0 to
		// 0 moves 0.156 this tick.
		double dynamicResponse =
			CONFIG.dynamicZoomResponse * (dynamicTarget < dynamicOffset ? 0.78 : 1.0);
		dynamicOffset += (dynamicTarget - dynamicOffset) * dynamicResponse;
		if (Math.abs(dynamicTarget - dynamicOffset) < 0.0005) {
			dynamicOffset = dynamicTarget;
		}

		// Clamping the sum keeps the dynamic part from pushing past the configured range.
		double desiredOffset = CONFIG.clamp(manualOffset + dynamicOffset);
		double response = CONFIG.smoothing;
		// With smoothing 0.3, the response is 0.435 during a hold and 0.246 when easing outward,
		// otherwise 0.3.
		if (dynamicHoldTicks > 0) {
			response = Math.min(1.0, response * 1.45);
		} else if (desiredOffset > renderedOffset) {
			response *= 0.82;
		}
		renderedOffset += (desiredOffset - renderedOffset) * response;
		if (Math.abs(desiredOffset - renderedOffset) < 0.0005) {
			renderedOffset = desiredOffset;
		}
		tickTimers();
	}

	private static void handleZoomKeys() {
		boolean zoomOut = zoomOutKey.method_1434();
		boolean zoomIn = zoomInKey.method_1434();
		// Both keys held, or neither, counts as no input and restarts the tap and hold sequence.
		if (zoomOut == zoomIn) {
			resetHeldKeys();
			return;
		}
		if (zoomOut) {
			zoomOutHeldTicks++;
			zoomInHeldTicks = 0;
			// With holdDelayTicks 10, tick 1 applies tapStep, ticks 2 to 10 do nothing, and
			// holdSpeed applies from tick 11 on.
			if (zoomOutHeldTicks == 1) {
				adjustManualOffset(CONFIG.tapStep);
			} else if (zoomOutHeldTicks > CONFIG.holdDelayTicks) {
				adjustManualOffset(CONFIG.holdSpeed);
			}
		} else {
			zoomInHeldTicks++;
			zoomOutHeldTicks = 0;
			if (zoomInHeldTicks == 1) {
				adjustManualOffset(-CONFIG.tapStep);
			} else if (zoomInHeldTicks > CONFIG.holdDelayTicks) {
				adjustManualOffset(-CONFIG.holdSpeed);
			}
		}
	}

	private static void adjustManualOffset(double amount) {
		setManualOffset(manualOffset + amount, "hud.immersive_aircraft_camera_zoom.custom");
	}

	private static void cyclePreset() {
		double[] presets = {
			CONFIG.closePreset,
			CONFIG.standardPreset,
			CONFIG.widePreset,
			CONFIG.cinematicPreset,
		};
		String[] labels = {
			"hud.immersive_aircraft_camera_zoom.close",
			"hud.immersive_aircraft_camera_zoom.standard",
			"hud.immersive_aircraft_camera_zoom.wide",
			"hud.immersive_aircraft_camera_zoom.cinematic",
		};
		// Picks the first preset more than 0.001 above the current offset and wraps to close when
		// none is, which steps upward only if the presets ascend; with 2, 4, 6, 10 and offset 4,
		// wide (6) is chosen.
		int next = 0;
		for (int i = 0; i < presets.length; i++) {
			if (manualOffset < presets[i] - 0.001) {
				next = i;
				break;
			}
			if (i == presets.length - 1) {
				next = 0;
			}
		}
		setManualOffset(presets[next], labels[next]);
	}

	/**
	 * An unchanged value with the same label only refreshes the HUD; otherwise the clamped value
	 * is stored for the vehicle, and the 20-tick countdown merges rapid changes into one save.
	 */
	private static void setManualOffset(double value, String labelKey) {
		dynamicHoldTicks = 24;
		double clamped = CONFIG.clamp(value);
		if (Math.abs(clamped - manualOffset) < 0.0001 && labelKey.equals(hudLabelKey)) {
			showHud();
			return;
		}
		manualOffset = clamped;
		hudLabelKey = labelKey;
		CONFIG.remember(activeVehicleId, manualOffset);
		saveCountdown = 20;
		showHud();
	}

	private static double calculateDynamicOffset(VehicleEntity vehicle) {
		// Returning early also skips the flight-state and speed updates.
		if (!CONFIG.dynamicZoomEnabled || CONFIG.dynamicZoomStrength <= 0.0) {
			return 0.0;
		}

		updateFlightState(vehicle.method_24828());
		class_243 movement = vehicle.method_18798();
		class_243 look = vehicle.method_5720();
		double horizontalSpeed = Math.hypot(movement.field_1352, movement.field_1350);
		double lookLength = Math.hypot(look.field_1352, look.field_1350);
		// Alignment is the cosine between horizontal velocity and horizontal look, clamped to [0,
		// 1], so backward motion gives 0; it is 1 when either vector is near zero.
		double alignment = horizontalSpeed < 0.0001 || lookLength < 0.0001 ? 1.0 : Math.max(
			0.0,
			Math.min(1.0, (movement.field_1352 * look.field_1352 + movement.field_1350 * look.field_1350)
				/ (horizontalSpeed * lookLength))
		);
		// Sideways or backward speed counts at 72%; speed 1.0 with alignment 0.5 gives 0.86.
		double stableSpeed = horizontalSpeed * (0.72 + alignment * 0.28);
		double speedResponse = stableSpeed > smoothedForwardSpeed ? 0.18 : 0.09;
		smoothedForwardSpeed += (stableSpeed - smoothedForwardSpeed) * speedResponse;
		// On the ground the smoothed speed decays a further 14% per tick and no dynamic zoom
		// applies.
		if (!dynamicAirborne) {
			smoothedForwardSpeed *= 0.86;
			return 0.0;
		}
		if (dynamicHoldTicks > 0) {
			// Returning the current value makes the target equal it, freezing the dynamic offset
			// during a hold.
			return dynamicOffset;
		}

		double range = CONFIG.dynamicZoomFullSpeed - CONFIG.dynamicZoomStartSpeed;
		double normalized =
			Math.max(0.0, Math.min(1.0, (smoothedForwardSpeed - CONFIG.dynamicZoomStartSpeed) / range));
		// Smoothstep easing: with start 0.2, full 1.0 and speed 0.4, normalized is 0.25 and eased
		// is 0.15625 before scaling by strength.
		double eased = normalized * normalized * (3.0 - 2.0 * normalized);
		return eased * CONFIG.dynamicZoomStrength;
	}

	/**
	 * It takes 4 airborne ticks in a row to count as flying and 5 grounded ones to stop, so short
	 * bounces do not toggle it.
	 */
	private static void updateFlightState(boolean onGround) {
		if (onGround) {
			groundedTicks++;
			airborneTicks = 0;
			if (groundedTicks >= 5) {
				dynamicAirborne = false;
			}
		} else {
			airborneTicks++;
			groundedTicks = 0;
			if (airborneTicks >= 4) {
				dynamicAirborne = true;
			}
		}
	}

	private static void resetFlightState() {
		dynamicAirborne = false;
		airborneTicks = 0;
		groundedTicks = 0;
	}

	private static void tickTimers() {
		if (hudTicks > 0) {
			hudTicks--;
		}
		if (dynamicHoldTicks > 0) {
			dynamicHoldTicks--;
		}
		// A countdown of 20 reaches 0 after 20 calls and saves on the 21st.
		if (saveCountdown > 0) {
			saveCountdown--;
		} else if (saveCountdown == 0) {
			saveNow();
		}
		double hudTarget = hudTicks > 0 ? 1.0 : 0.0;
		// The HUD fades in at 0.38 per tick and out at 0.22, snapping once within 0.002.
		double hudResponse = hudTarget > hudVisibility ? 0.38 : 0.22;
		hudVisibility += (hudTarget - hudVisibility) * hudResponse;
		if (Math.abs(hudTarget - hudVisibility) < 0.002) {
			hudVisibility = hudTarget;
		}
	}

	static void saveNow() {
		// A save is written only while one is pending, counting down or at zero; the countdown
		// always ends at -1.
		if (CONFIG != null && saveCountdown >= 0) {
			CONFIG.save();
		}
		saveCountdown = -1;
	}

	private static void showHud() {
		hudTicks = CONFIG.hudDisplayTicks;
	}

	private static void resetHeldKeys() {
		zoomOutHeldTicks = 0;
		zoomInHeldTicks = 0;
	}

	/**
	 * Presets are checked in the order close, standard, wide, cinematic, and the first within
	 * 0.001 wins.
	 */
	private static String labelForOffset(double offset, boolean remembered) {
		if (Math.abs(offset - CONFIG.closePreset) < 0.001) {
			return "hud.immersive_aircraft_camera_zoom.close";
		}
		if (Math.abs(offset - CONFIG.standardPreset) < 0.001) {
			return "hud.immersive_aircraft_camera_zoom.standard";
		}
		if (Math.abs(offset - CONFIG.widePreset) < 0.001) {
			return "hud.immersive_aircraft_camera_zoom.wide";
		}
		if (Math.abs(offset - CONFIG.cinematicPreset) < 0.001) {
			return "hud.immersive_aircraft_camera_zoom.cinematic";
		}
		return remembered
			? "hud.immersive_aircraft_camera_zoom.remembered"
			: "hud.immersive_aircraft_camera_zoom.custom";
	}

	public static String activeId() {
		return activeVehicleId;
	}

	/** Shows a settings profile's distance on the camera; saved with the aircraft like a key change. */
	public static void preview(CameraProfile profile) {
		if (activeVehicleId != null) {
			// The label is taken from the clamped distance, so it matches the value
			// setManualOffset stores.
			setManualOffset(profile.distance(), labelForOffset(CONFIG.clamp(profile.distance()), false));
		}
	}

	/** Back to the offset the config now remembers, once the settings screen closes. */
	public static void endPreview() {
		if (activeVehicleId != null) {
			// Only the manual offset is restored; the label and HUD are left as they are, and tick
			// eases the camera back.
			manualOffset = CONFIG.offsetFor(activeVehicleId);
		}
	}

	public static VehicleEntity getVehicle(class_310 client) {
		if (client.field_1724 == null) {
			return null;
		}
		class_1297 vehicle = client.field_1724.method_5854();
		// Null when field_1724 is null or what method_5854 returns is not a VehicleEntity.
		return vehicle instanceof VehicleEntity aircraft ? aircraft : null;
	}

	public static boolean isSupportedVehicle(class_1297 entity) {
		return entity instanceof VehicleEntity;
	}

	public static double getBaseZoom(class_1297 entity) {
		return entity instanceof VehicleEntity vehicle ? vehicle.getZoom() : 0.0;
	}

	public static double getRenderedOffset(float partialTick) {
		if (CONFIG == null || !CONFIG.enabled) {
			return 0.0;
		}
		// partialTick is clamped to [0, 1]; previous 2.0, current 3.0 and 0.25 give 2.25.
		double progress = Math.max(0.0, Math.min(1.0, partialTick));
		return previousRenderedOffset + (renderedOffset - previousRenderedOffset) * progress;
	}

	// Pulls the camera in at once when blocked, then eases back out after a hold delay.
	public static double smoothObstacleOffset(double requested, double safe) {
		double target = Math.max(0.0, Math.min(requested, safe));
		// Blocked means the safe distance is more than 0.035 below the requested one.
		boolean blocked = target < requested - 0.035;
		long now = System.nanoTime();
		// Seconds since the last call, clamped to 0.001 to 0.1 so a long pause cannot finish
		// recovery in one step.
		double elapsed =
			obstacleSampleNanos == 0 ? 0.0 : Math.min(0.1, Math.max(0.001, (now - obstacleSampleNanos) / 1_000_000_000.0));
		if (obstacleSampleNanos == 0) {
			obstacleOffset = target;
			obstacleRecoveryActive = blocked;
			obstacleBlocked = blocked;
			obstacleHoldUntilNanos = blocked ? now + CONFIG.obstacleClearHoldMs * 1_000_000L : 0L;
		} else if (target < obstacleOffset) {
			obstacleOffset = target;
			obstacleRecoveryActive = blocked;
			if (blocked) obstacleHoldUntilNanos = now + CONFIG.obstacleClearHoldMs * 1_000_000L;
			obstacleBlocked = blocked;
		} else if (blocked && !obstacleBlocked) {
			obstacleRecoveryActive = true;
			obstacleBlocked = true;
			obstacleHoldUntilNanos = now + CONFIG.obstacleClearHoldMs * 1_000_000L;
		} else if ((blocked || obstacleRecoveryActive) && now >= obstacleHoldUntilNanos) {
			double blend = 1.0 - Math.exp(-CONFIG.obstacleRecoverySpeed * elapsed);
			obstacleOffset += (target - obstacleOffset) * blend;
			obstacleRecoveryActive = blocked || Math.abs(target - obstacleOffset) > 0.01;
		} else if (!obstacleRecoveryActive) {
			obstacleOffset = target;
		}
		obstacleBlocked = blocked;
		obstacleSampleNanos = now;
		// The result never exceeds the current target, even while recovery is still catching up.
		return Math.max(0.0, Math.min(target, obstacleOffset));
	}

	public static void resetObstacleRecovery() {
		obstacleOffset = 0.0;
		obstacleRecoveryActive = false;
		obstacleBlocked = false;
		// Zero makes the next smoothObstacleOffset call snap to its target as a first sample.
		obstacleSampleNanos = 0L;
		obstacleHoldUntilNanos = 0L;
	}

	public static double getManualOffset() {
		return manualOffset;
	}

	public static double getDynamicOffset() {
		return dynamicOffset;
	}

	public static String getHudLabelKey() {
		return hudLabelKey;
	}

	public static int getHudTicks() {
		return hudTicks;
	}

	public static double getHudVisibility() {
		return hudVisibility;
	}
}
