/*
 * Connects a polled gamepad to the controlled vehicle's inputs, key mappings, camera and HUD
 * readouts, keeping all state in static fields. tick runs once per client tick: it polls the
 * device, reports connection changes and resets state when the mounted vehicle changes. When input
 * is usable it also drives key mappings from buttons and refreshes precision mode, timers and the
 * displayed axis values. renderFrame runs per rendered frame and steers the view using the
 * measured frame time, while applyFlightInput and applyIndependentRoll write a vehicle's inputs or
 * roll only while canControl holds. tick and renderFrame do nothing until initialize has supplied
 * both config and gamepad, and deactivateInput is the shared reset that releases the keys this
 * class pressed.
 */
package com.obvarex.immersive_controls;

import com.obvarex.immersive_controls.mixin.KeyMappingAccessorMixin;

import immersive_aircraft.client.FallbackKeyMapping;
import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3532;

public final class ControllerRuntime {
	/**
	 * Key mappings currently pressed by gamepad buttons, compared by identity rather than equals;
	 * only these are released when input deactivates.
	 */
	private static final Set<class_304> OWNED_KEYS = Collections.newSetFromMap(new IdentityHashMap<>());

	private static ImmersiveControlsConfig config;
	private static GamepadManager gamepad;

	/**
	 * -1 means no serial has been seen yet, which lets handleConnectionMessage skip a disconnect
	 * message on its first observation.
	 */
	private static long observedConnectionSerial = -1;
	/**
	 * Refilled to 12 by flight stick input and counted down otherwise; applyIndependentRoll acts
	 * only while it is positive, so roll is still written, and eased toward zero, for a short time
	 * after input stops.
	 */
	private static int flightCaptureTicks;
	private static int hudTicks;
	private static boolean precisionMode;
	/**
	 * Value of method_5628 for the vehicle seen last tick, or Integer.MIN_VALUE for none; a change
	 * triggers a full reset in tick.
	 */
	private static int mountedVehicleId = Integer.MIN_VALUE;
	/**
	 * Engine target kept in LATCHED mode, in 0..1, seeded from the airplane's engine target on
	 * mount so the latch starts where the engine already is.
	 */
	private static float latchedThrottle;
	/**
	 * Seconds the look stick and its smoothed velocity have been at rest; automatic recentring
	 * waits until this reaches 0.08.
	 */
	private static float cameraIdleSeconds;
	/**
	 * Set by the recenter button and kept until centerCamera reports alignment or the look stick
	 * moves.
	 */
	private static boolean manualCameraRecenter;
	private static float cameraLookVelocityX;
	private static float cameraLookVelocityY;
	/**
	 * Timestamp of the previous renderFrame call; 0 makes the next frame assume 1/60 s.
	 */
	private static long lastRenderNanos;

	/**
	 * Values returned by the display accessors, recomputed on each usable tick and eased to zero
	 * by decayState otherwise.
	 */
	private static float displayedRoll;
	private static float displayedPitch;
	private static float displayedYaw;
	private static float displayedThrottle;

	private ControllerRuntime() {
	}

	public static void initialize(ImmersiveControlsConfig loadedConfig, GamepadManager loadedGamepad) {
		config = loadedConfig;
		gamepad = loadedGamepad;
	}

	public static void tick(class_310 client) {
		if (config == null || gamepad == null) return;

		// Polling comes first so the connection check and every button and axis read below use
		// this tick's device state.
		gamepad.poll(config);
		handleConnectionMessage(client);

		VehicleEntity vehicle = controlledVehicle(client);
		int nextVehicleId = vehicle == null ? Integer.MIN_VALUE : vehicle.method_5628();
		// Mounting, dismounting or switching vehicles releases held keys and clears precision,
		// then shows the HUD for 50 ticks, or none when there is no vehicle.
		if (nextVehicleId != mountedVehicleId) {
			deactivateInput(true);
			mountedVehicleId = nextVehicleId;
			latchedThrottle = vehicle instanceof AirplaneEntity airplane ? airplane.getEngineTarget() : 0.0f;
			hudTicks = vehicle == null ? 0 : 50;
		}

		boolean usable = config.enabled && gamepad.connected() && vehicle != null && client.field_1755 == null;
		if (!usable) {
			// A non-null client.field_1755 alone keeps precision mode, unless its behaviour is
			// HOLD; losing the vehicle, the config switch or the device clears it.
			deactivateInput(vehicle == null || !config.enabled || !gamepad.connected());
			decayState();
			return;
		}

		updatePrecisionMode(client);
		updateBindings(client);
		if (gamepad.buttonPressed(config.buttonRecenterCamera)) {
			manualCameraRecenter = true;
			cameraIdleSeconds = 0.0f;
			cameraLookVelocityX = 0.0f;
			cameraLookVelocityY = 0.0f;
		}

		// Any flight input refills the 12-tick capture window; without it the window runs out one
		// tick at a time.
		if (gamepad.hasFlightInput()) {
			flightCaptureTicks = 12;
		} else if (flightCaptureTicks > 0) {
			flightCaptureTicks--;
		}

		// Activity sets 16 and the same tick's decrement leaves 15, so the HUD lingers about 15
		// ticks after the last activity.
		if (gamepad.hasActivity()) hudTicks = 16;
		if (hudTicks > 0) hudTicks--;

		updateDisplayedAxes(vehicle);
	}

	public static void renderFrame(class_310 client) {
		long now = System.nanoTime();
		// Capped at 0.1 s so a stall cannot fling the camera. Example: 50 ms between frames gives
		// 0.05, while 250 ms gives 0.1.
		float elapsedSeconds = lastRenderNanos == 0L
			? 1.0f / 60.0f
			: Math.min(0.1f, (now - lastRenderNanos) / 1_000_000_000.0f);
		lastRenderNanos = now;

		VehicleEntity vehicle = controlledVehicle(client);

		if (config == null || gamepad == null || !config.enabled || !gamepad.connected() || vehicle == null || client.field_1755 != null) {
			// A reset here also zeroes lastRenderNanos, so the next active frame starts from the
			// 1/60 default.
			boolean clearPrecision = config == null || gamepad == null || !config.enabled || !gamepad.connected() || vehicle == null;
			deactivateInput(clearPrecision);
			return;
		}

		updateCameraView(client, vehicle, elapsedSeconds);
	}

	/**
	 * Each keyboard axis is replaced only where the matching gamepad value exceeds 0.001, so
	 * untouched axes keep the keyboard values; all three are clamped to -1..1 before setInputs.
	 */
	public static void applyFlightInput(VehicleEntity vehicle, float keyboardX, float keyboardY, float keyboardZ) {
		class_310 client = class_310.method_1551();
		if (!canControl(client, vehicle)) return;

		ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
		float flightScale = precisionMode ? config.precisionFlightMultiplier : 1.0f;
		float throttleScale = precisionMode ? config.precisionThrottleMultiplier : 1.0f;
		float nextX = keyboardX;
		float nextY = keyboardY;
		float nextZ = keyboardZ;
		// Right trigger minus left trigger, so pulling both equally gives zero.
		float throttle = gamepad.rightTrigger() - gamepad.leftTrigger();

		if (vehicle instanceof AirplaneEntity airplane) {
			float rollAuthority = flightAuthority(vehicle, config.minimumRollAuthority);
			float pitchAuthority = flightAuthority(vehicle, config.minimumPitchAuthority);
			float roll = signed(gamepad.leftX(), config.invertRoll) * rollAuthority;
			// Yaw follows roll; when method_24828 is true the turn strength is
			// groundSteeringStrength scaled by groundSteeringScale, otherwise
			// coordinatedTurnStrength.
			float turnStrength = vehicle.method_24828() ? config.groundSteeringStrength * groundSteeringScale(vehicle) : config.coordinatedTurnStrength;
			float yaw = roll * turnStrength;
			float pitch = signed(-gamepad.leftY(), config.invertPitch) * pitchAuthority;

			// Yaw is clamped before profile scaling and its sign is flipped into X.
			if (Math.abs(yaw) > 0.001f) nextX = -clamp(yaw) * profile.yaw() * flightScale;
			// In LATCHED mode the engine target carries the throttle: triggers move it, keyboard Y
			// reaches setInputs and also resets the latch to the engine target plus a tenth of it,
			// and no input sends zero.
			if (config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED) {
				if (Math.abs(throttle) > 0.001f) {
					// Example: trigger 1, fine 0.2, fast 1, profile 1, no precision: the
					// adjustment is 1, so the latch rises 0.1 per tick.
					latchedThrottle = clamp01(latchedThrottle + latchedThrottleAdjustment(throttle) * profile.throttle() * throttleScale * 0.1f);
					airplane.setEngineTarget(latchedThrottle);
					// An idle stop may hold the engine elsewhere; the latch follows the target set.
					latchedThrottle = airplane.getEngineTarget();
					nextY = 0.0f;
				} else if (Math.abs(keyboardY) > 0.001f) {
					// Let the keyboard throttle modify the latched value.
					latchedThrottle = clamp01(airplane.getEngineTarget() + keyboardY * 0.1f);
				} else {
					nextY = 0.0f;
				}
			} else {
				// Outside LATCHED mode the trigger difference maps straight to the vertical input
				// while held.
				if (Math.abs(throttle) > 0.001f) nextY = throttle * profile.throttle() * throttleScale;
			}
			if (Math.abs(pitch) > 0.001f) nextZ = pitch * profile.pitch() * flightScale;
		} else {
			// For non-airplane vehicles, stick X uses the roll profile, the triggers use
			// rotorVerticalSensitivity instead of the profile, and stick Y is not negated.
			float lateral = signed(gamepad.leftX(), config.invertRoll);
			float forward = signed(gamepad.leftY(), config.invertPitch);
			if (Math.abs(lateral) > 0.001f) nextX = -lateral * profile.roll() * flightScale;
			if (Math.abs(throttle) > 0.001f) nextY = throttle * config.rotorVerticalSensitivity * throttleScale;
			if (Math.abs(forward) > 0.001f) nextZ = forward * profile.pitch() * flightScale;
		}

		vehicle.setInputs(clamp(nextX), clamp(nextY), clamp(nextZ));
	}

	/**
	 * Writes roll directly through setZRot, scaled by the ROLL_FACTOR stat. Example: stick 0.5,
	 * profile roll 1, full authority and ROLL_FACTOR 30 give 15.
	 */
	public static void applyIndependentRoll(AircraftEntity aircraft) {
		class_310 client = class_310.method_1551();
		if (!config.separateRollAndYaw || !(aircraft instanceof AirplaneEntity) || flightCaptureTicks <= 0 || !canControl(client, aircraft)) return;

		// When method_24828 is true the roll is forced to zero.
		if (aircraft.method_24828()) {
			aircraft.setZRot(0.0f);
			return;
		}

		ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(aircraft);
		float roll = signed(gamepad.leftX(), config.invertRoll) * profile.roll() * flightAuthority(aircraft, config.minimumRollAuthority);
		if (precisionMode) roll *= config.precisionFlightMultiplier;
		float maximumRoll = aircraft.getProperties().get(VehicleStat.ROLL_FACTOR);
		aircraft.setZRot(clamp(roll) * maximumRoll);
	}

	public static GamepadManager gamepad() { return gamepad; }
	public static boolean precisionMode() { return precisionMode; }
	public static int hudTicks() { return hudTicks; }
	public static float displayedRoll() { return displayedRoll; }
	public static float displayedPitch() { return displayedPitch; }
	public static float displayedYaw() { return displayedYaw; }
	public static float displayedThrottle() { return displayedThrottle; }
	public static boolean latchedThrottleMode() { return config != null && config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED; }

	/**
	 * Returns the mounted entity only when it is a VehicleEntity whose method_5642 is the same
	 * object as client.field_1724.
	 */
	public static VehicleEntity controlledVehicle(class_310 client) {
		if (client.field_1724 == null) return null;
		class_1297 mounted = client.field_1724.method_5854();
		if (mounted instanceof VehicleEntity vehicle && vehicle.method_5642() == client.field_1724) return vehicle;
		return null;
	}

	/**
	 * Unlike an ordinary deactivation it also forgets the vehicle and the latch, so the next tick
	 * treats any non-null vehicle as newly mounted.
	 */
	public static void shutdown() {
		deactivateInput(true);
		mountedVehicleId = Integer.MIN_VALUE;
		latchedThrottle = 0.0f;
		hudTicks = 0;
	}

	/**
	 * The identity check means input reaches only the vehicle that controlledVehicle currently
	 * returns.
	 */
	private static boolean canControl(class_310 client, VehicleEntity vehicle) {
		return config != null && config.enabled && gamepad != null && gamepad.connected()
			&& client.field_1724 != null && client.field_1755 == null && controlledVehicle(client) == vehicle;
	}

	/**
	 * Any serial change shows the HUD for 80 ticks; a message is sent only when client.field_1724
	 * is set, and a disconnect message only if an earlier serial had been observed.
	 */
	private static void handleConnectionMessage(class_310 client) {
		long serial = gamepad.connectionSerial();
		if (serial == observedConnectionSerial) return;

		boolean hadObservedDevice = observedConnectionSerial >= 0;
		observedConnectionSerial = serial;
		hudTicks = 80;
		if (client.field_1724 == null) return;

		if (gamepad.connected()) {
			client.field_1724.method_7353(class_2561.method_43469("message.gamepad_immersive_aircraft.connected", new Object[]{gamepad.name()}), true);
		} else if (hadObservedDevice) {
			client.field_1724.method_7353(class_2561.method_43471("message.gamepad_immersive_aircraft.disconnected"), true);
		}
	}

	/**
	 * Mappings looked up by name may be absent; drive skips null mappings and negative button
	 * indices.
	 */
	private static void updateBindings(class_310 client) {
		drive(KeyBindings.boost, config.buttonBoost);
		drive(KeyBindings.dismount, config.buttonDismount);
		drive(aircraftUseBinding(), config.buttonFire);
		drive(find(client, "key.aerial_rockets.cycle_target"), config.buttonCycleTarget);
		drive(find(client, "key.aerial_rockets.cycle_seeker"), config.buttonCycleSeeker);
		drive(find(client, "key.aerial_rockets.deploy_smart_countermeasure"), config.buttonSmartDefense);
		drive(find(client, "key.aerial_rockets.deploy_flares"), config.buttonFlares);
		drive(find(client, "key.aerial_rockets.deploy_chaff"), config.buttonChaff);
		drive(find(client, "key.immersive_aircraft_camera_zoom.zoom_out"), config.buttonZoomOut);
		drive(find(client, "key.immersive_aircraft_camera_zoom.zoom_in"), config.buttonZoomIn);
	}

	/**
	 * Linear search on method_1431 over client.field_1690.field_1839; the first match wins and
	 * null means none.
	 */
	private static class_304 find(class_310 client, String name) {
		for (class_304 mapping : client.field_1690.field_1839) {
			if (mapping.method_1431().equals(name)) return mapping;
		}
		return null;
	}

	/**
	 * When KeyBindings.use is a FallbackKeyMapping whose method_1427 is true, its fallback key is
	 * driven instead.
	 */
	private static class_304 aircraftUseBinding() {
		if (KeyBindings.use instanceof FallbackKeyMapping fallback && KeyBindings.use.method_1427()) {
			return fallback.fallbackKey.get();
		}
		return KeyBindings.use;
	}

	private static void drive(class_304 mapping, int button) {
		if (mapping == null || button < 0) return;

		boolean down = gamepad.button(button);
		if (down) {
			// A key the keyboard already holds stays the keyboard's, so letting go of the button
			// leaves it held.
			if (!OWNED_KEYS.contains(mapping) && mapping.method_1434()) return;
			// add returns true only on the first tick of a press, so the click count rises once
			// per press, not on every held tick.
			if (OWNED_KEYS.add(mapping)) {
				KeyMappingAccessorMixin accessor = (KeyMappingAccessorMixin) mapping;
				accessor.immersiveControls$setClickCount(accessor.immersiveControls$getClickCount() + 1);
			}
			mapping.method_23481(true);
		} else if (OWNED_KEYS.remove(mapping)) {
			mapping.method_23481(false);
		}
	}

	private static void releaseOwnedKeys() {
		for (class_304 mapping : OWNED_KEYS) mapping.method_23481(false);
		OWNED_KEYS.clear();
	}

	/**
	 * Clears keys, camera motion, render timing and displayed axes; precision mode survives only
	 * when clearPrecision is false and the behaviour is not HOLD.
	 */
	private static void deactivateInput(boolean clearPrecision) {
		releaseOwnedKeys();
		flightCaptureTicks = 0;
		cameraIdleSeconds = 0.0f;
		manualCameraRecenter = false;
		cameraLookVelocityX = 0.0f;
		cameraLookVelocityY = 0.0f;
		lastRenderNanos = 0L;
		displayedRoll = 0.0f;
		displayedPitch = 0.0f;
		displayedYaw = 0.0f;
		displayedThrottle = 0.0f;

		// && binds tighter than ||, so this reads clearPrecision || (config present && HOLD).
		if (clearPrecision || config != null && config.precisionBehavior == ImmersiveControlsConfig.PrecisionBehavior.HOLD) {
			precisionMode = false;
		}
	}

	/**
	 * HOLD follows the button's current state, while the other behaviour flips on each press; a
	 * change shows the HUD for 60 ticks and sends an on or off message.
	 */
	private static void updatePrecisionMode(class_310 client) {
		boolean nextPrecision = precisionMode;
		if (config.precisionBehavior == ImmersiveControlsConfig.PrecisionBehavior.HOLD) {
			nextPrecision = gamepad.button(config.buttonPrecisionMode);
		} else if (gamepad.buttonPressed(config.buttonPrecisionMode)) {
			nextPrecision = !precisionMode;
		}

		if (nextPrecision == precisionMode) return;
		precisionMode = nextPrecision;
		hudTicks = 60;
		client.field_1724.method_7353(class_2561.method_43471(precisionMode
			? "message.gamepad_immersive_aircraft.precision_on"
			: "message.gamepad_immersive_aircraft.precision_off"), true);
	}

	private static void updateCameraView(class_310 client, VehicleEntity vehicle, float elapsedSeconds) {
		if (client.field_1724 == null) return;

		boolean fixedWing = vehicle instanceof AirplaneEntity;
		// Airplanes get free look only when fixedWingFreelook is set; other vehicles always do.
		if (fixedWing && !config.fixedWingFreelook) return;

		float horizontal = gamepad.rightX();
		float vertical = signed(gamepad.rightY(), config.invertLookY);
		boolean stickActive = Math.abs(horizontal) > 0.001f || Math.abs(vertical) > 0.001f;

		if (stickActive) {
			manualCameraRecenter = false;
			cameraIdleSeconds = 0.0f;
		}

		// Exponential smoothing of the look stick input.
		float cameraBlend = 1.0f - (float) Math.exp(-config.cameraMotionSmoothing * elapsedSeconds);
		// Example: smoothing 10 at 1/60 s gives a blend of about 0.154, so velocity covers about
		// 15% of the gap to the stick each frame.
		cameraLookVelocityX += (horizontal - cameraLookVelocityX) * cameraBlend;
		cameraLookVelocityY += (vertical - cameraLookVelocityY) * cameraBlend;
		// Tiny residuals snap to zero so the filter comes to rest and idle recentring can begin.
		if (Math.abs(cameraLookVelocityX) < 0.0005f) cameraLookVelocityX = 0.0f;
		if (Math.abs(cameraLookVelocityY) < 0.0005f) cameraLookVelocityY = 0.0f;

		boolean movingCameraFilter = cameraLookVelocityX != 0.0f || cameraLookVelocityY != 0.0f;
		// With stick and filter at rest, a manual recenter runs until centerCamera reports
		// alignment; otherwise airplanes whose recenter mode is not NONE recentre each frame once
		// 0.08 s of idle has passed.
		if (!stickActive && !movingCameraFilter) {
			if (manualCameraRecenter) {
				manualCameraRecenter = !centerCamera(client, vehicle, elapsedSeconds);
				return;
			}

			if (fixedWing && config.cameraRecenterMode != ImmersiveControlsConfig.CameraRecenterMode.NONE) {
				cameraIdleSeconds += elapsedSeconds;
				if (cameraIdleSeconds < 0.08f) return;
				centerCamera(client, vehicle, elapsedSeconds);
			}
			return;
		}

		// Example: look speed 180, 1/60 s and velocity 1 give 3, passed to method_5872 as 20 after
		// the same 0.15 divisor centerCamera uses.
		float degreesPerFrame = config.cameraLookSpeed * elapsedSeconds;
		client.field_1724.method_5872(cameraLookVelocityX * degreesPerFrame / 0.15f, cameraLookVelocityY * degreesPerFrame / 0.15f);
	}

	/**
	 * Mirrors applyFlightInput's scaling for display without touching the vehicle, though yaw
	 * keeps its sign here; the throttle shows the latch for airplanes in LATCHED mode and the
	 * scaled trigger difference otherwise.
	 */
	private static void updateDisplayedAxes(VehicleEntity vehicle) {
		ImmersiveControlsConfig.AircraftProfile profile = config.profileFor(vehicle);
		float scale = precisionMode ? config.precisionFlightMultiplier : 1.0f;
		float rollAuthority = vehicle instanceof AirplaneEntity ? flightAuthority(vehicle, config.minimumRollAuthority) : 1.0f;
		float pitchAuthority = vehicle instanceof AirplaneEntity ? flightAuthority(vehicle, config.minimumPitchAuthority) : 1.0f;

		float roll = signed(gamepad.leftX(), config.invertRoll) * rollAuthority;
		displayedRoll = vehicle.method_24828() ? 0.0f : roll * profile.roll() * scale;

		float pitch = vehicle instanceof AirplaneEntity
			? signed(-gamepad.leftY(), config.invertPitch)
			: signed(gamepad.leftY(), config.invertPitch);
		displayedPitch = pitch * pitchAuthority * profile.pitch() * scale;

		float coordinatedYaw = vehicle instanceof AirplaneEntity
			? roll * (vehicle.method_24828() ? config.groundSteeringStrength * groundSteeringScale(vehicle) : config.coordinatedTurnStrength)
			: 0.0f;
		displayedYaw = clamp(coordinatedYaw) * profile.yaw() * scale;

		displayedThrottle = config.throttleMode == ImmersiveControlsConfig.ThrottleMode.LATCHED && vehicle instanceof AirplaneEntity
			? latchedThrottle
			: (gamepad.rightTrigger() - gamepad.leftTrigger()) * (precisionMode ? config.precisionThrottleMultiplier : 1.0f);
	}

	/**
	 * Returns true when client.field_1724 is null or both angle differences are within 0.01,
	 * before or after this step; manual recentring ends on true.
	 */
	private static boolean centerCamera(class_310 client, VehicleEntity vehicle, float elapsedSeconds) {
		if (client.field_1724 == null) return true;

		float yawDifference = class_3532.method_15393(vehicle.method_36454() - client.field_1724.method_36454());
		float pitchDifference = class_3532.method_15393(vehicle.method_36455() - client.field_1724.method_36455());
		if (Math.abs(yawDifference) <= 0.01f && Math.abs(pitchDifference) <= 0.01f) return true;

		// Exponential tracking with an absolute speed cap gives a gradual return.
		float responseRate = 2.0f + config.cameraRecenterStrength * 10.0f;
		// Example: strength 0.5 gives rate 7 and a blend of about 0.11 at 1/60 s; with maximum
		// speed 90 a 30-degree gap yields 3.3, capped to a 1.5 step.
		float blend = 1.0f - (float) Math.exp(-responseRate * elapsedSeconds);
		float maximumStep = config.cameraRecenterMaximumSpeed * elapsedSeconds;
		float yawStep = clampMagnitude(yawDifference * blend, maximumStep);
		float pitchStep = clampMagnitude(pitchDifference * blend, maximumStep);

		// Snap the last small residual angle instead of approaching it forever.
		if (Math.abs(yawDifference) < 0.08f) yawStep = yawDifference;
		if (Math.abs(pitchDifference) < 0.08f) pitchStep = pitchDifference;

		client.field_1724.method_5872(yawStep / 0.15f, pitchStep / 0.15f);
		// The remaining gap is measured after the step, so a frame that snaps the residual returns
		// true at once.
		return Math.abs(yawDifference - yawStep) <= 0.01f && Math.abs(pitchDifference - pitchStep) <= 0.01f;
	}

	private static float latchedThrottleAdjustment(float input) {
		// The curve keeps response calm near the stick's centre without making full deflection slower.
		float magnitude = Math.abs(input);
		// Example: curve 2, fine 0.2, fast 1 and input 0.5 give shaped 0.25, multiplier 0.4 and a
		// result of 0.2; copySign keeps the input's direction.
		float shaped = (float) Math.pow(magnitude, config.latchedThrottleCurve);
		float multiplier = config.latchedThrottleFineMultiplier
			+ (config.latchedThrottleFastMultiplier - config.latchedThrottleFineMultiplier) * shaped;
		return Math.copySign(magnitude * multiplier, input);
	}

	/**
	 * Gives full authority when the feature is off or method_24828 is true; otherwise it falls
	 * along a smoothstep from 1 at the start speed to minimumAuthority at full speed. Example:
	 * start 0.2, full 0.6, speed 0.4 and minimum 0.4 give 0.7.
	 */
	private static float flightAuthority(VehicleEntity vehicle, float minimumAuthority) {
		if (!config.airspeedSensitiveFlightControls || vehicle.method_24828()) return 1.0f;

		float speed = forwardSpeed(vehicle);
		float range = config.flightAuthorityFullSpeed - config.flightAuthorityStartSpeed;
		float progress = clamp01((speed - config.flightAuthorityStartSpeed) / range);
		progress = progress * progress * (3.0f - 2.0f * progress);
		return 1.0f - progress * (1.0f - minimumAuthority);
	}

	/**
	 * Projects method_18798 onto (-sin, cos) of method_36454; negative results count as zero.
	 */
	private static float forwardSpeed(VehicleEntity vehicle) {
		double yawRadians = Math.toRadians(vehicle.method_36454());
		double forwardX = -Math.sin(yawRadians);
		double forwardZ = Math.cos(yawRadians);
		return Math.max(0.0f, (float) (vehicle.method_18798().field_1352 * forwardX + vehicle.method_18798().field_1350 * forwardZ));
	}

	private static float clampMagnitude(float value, float maximumMagnitude) {
		return Math.max(-maximumMagnitude, Math.min(maximumMagnitude, value));
	}

	/**
	 * Linear rather than smoothstep. Example: high speed 0.5, minimum 0.3 and speed 0.25 give
	 * 0.65, and speeds at or past the high speed give the minimum.
	 */
	private static float groundSteeringScale(VehicleEntity vehicle) {
		if (!config.speedSensitiveGroundSteering || !vehicle.method_24828()) return 1.0f;
		float speed = (float) vehicle.method_18798().method_37267();
		float progress = clamp01(speed / config.groundSteeringHighSpeed);
		return 1.0f - progress * (1.0f - config.groundSteeringMinimumMultiplier);
	}

	/**
	 * Runs on unusable ticks: the timers keep counting down and each displayed value moves 35%
	 * toward zero.
	 */
	private static void decayState() {
		if (flightCaptureTicks > 0) flightCaptureTicks--;
		if (hudTicks > 0) hudTicks--;
		displayedRoll = approach(displayedRoll, 0.0f);
		displayedPitch = approach(displayedPitch, 0.0f);
		displayedYaw = approach(displayedYaw, 0.0f);
		displayedThrottle = approach(displayedThrottle, 0.0f);
	}

	private static float signed(float value, boolean inverted) {
		return inverted ? -value : value;
	}

	private static float clamp(float value) {
		return Math.max(-1.0f, Math.min(1.0f, value));
	}

	private static float clamp01(float value) {
		return Math.max(0.0f, Math.min(1.0f, value));
	}

	/**
	 * Example: 1.0 becomes 0.65, then 0.4225; results under 0.001 snap to zero so the decay ends.
	 */
	private static float approach(float value, float target) {
		float next = value + (target - value) * 0.35f;
		return Math.abs(next) < 0.001f ? 0.0f : next;
	}

	/**
	 * Always shows a sign and two decimals with Locale.ROOT, so 0.5 becomes +0.50 regardless of
	 * the user's decimal separator.
	 */
	public static String axisText(float value) {
		return String.format(Locale.ROOT, "%+.2f", value);
	}
}
