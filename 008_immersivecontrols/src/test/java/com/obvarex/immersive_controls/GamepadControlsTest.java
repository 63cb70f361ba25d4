/*
 * Flies the server's biplane from a gamepad through the client's real tick and render loop,
 * setting the pad's buttons, axes, name and presence between ticks. It then checks key bindings,
 * the plane's yaw, pitch, roll and engine target, messages and HUD text. Each test starts from a
 * fresh default config, also stored in ImmersiveControlsClient.CONFIG so that changing one of its
 * fields takes effect at once. Each test also starts with an Xbox pad that has just reconnected.
 */
package com.obvarex.immersive_controls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.glfw.GLFW.*;

import com.obvarex.camera_zoom.CameraZoomClient;

import immersive_aircraft.Entities;
import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.entity.AirplaneEntity;
import immersive_aircraft.entity.BiplaneEntity;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A player with a gamepad plugged in flies the host's biplane, as in the game. */
class GamepadControlsTest {
	private static class_310 client;
	private static class_3222 player;
	private ImmersiveControlsConfig config;

	@BeforeAll
	static void boot() {
		FabricLoaderImpl.boot();
		client = class_310.method_1551();
		// The first server player does the boarding and dismounting, and the client's player is
		// read for the view and messages.
		player = client.method_1576().players().get(0);
	}

	/** The settings at their defaults, and an Xbox pad at rest plugged in afresh. */
	@BeforeEach
	void plugIn() {
		config = ImmersiveControlsClient.CONFIG = new ImmersiveControlsConfig();
		ControllerRuntime.initialize(config, ControllerRuntime.gamepad());
		Arrays.fill(padButtons, false);
		// Axes in GLFW order: both sticks centred and both triggers at -1, their released reading.
		System.arraycopy(new float[] {0, 0, 0, 0, -1, -1}, 0, padAxes, 0, padAxes.length);
		// One tick with no pad, then the pad present again, so keys held from the previous test
		// are released and the next tick sees a new connection.
		padPresent = false;
		client.tick();
		padName = "Xbox Controller";
		padPresent = true;
	}

	/** A biplane at a height, facing south, with the player at the controls; the client's copy. */
	private static AirplaneEntity board(double height) {
		// Getting off first lets a test board again while still riding an earlier plane.
		player.method_5848();
		client.tick();
		BiplaneEntity plane = Entities.BIPLANE.method_5883(player.method_37908());
		plane.method_5814(0.5, height, 0.5);
		player.method_37908().method_8649(plane);
		player.method_5804(plane);
		client.tick();
		// The client's copy, not the server entity spawned above, is the plane the pad's input
		// drives.
		return (AirplaneEntity) client.field_1724.method_5854();
	}

	/** Ticks while the airplane keeps a speed southwards. */
	private static void fly(AirplaneEntity plane, double speed, int ticks) {
		// The speed is set again before every tick so that airspeed-dependent authority sees a
		// fixed speed.
		for (int i = 0; i < ticks; i++) {
			plane.method_18799(new class_243(0, 0, speed));
			client.tick();
		}
	}

	private static void ticks(int count) {
		for (int i = 0; i < count; i++) client.tick();
	}

	/**
	 * One tick down and one up, so the button's down edge is seen once.
	 */
	private static void tap(int button) {
		padButtons[button] = true;
		client.tick();
		padButtons[button] = false;
		client.tick();
	}

	/** Takes every queued press of the key. */
	private static int presses(class_304 key) {
		// Also used before a check to drain presses left over from earlier ticks.
		int count = 0;
		while (key.method_1436()) count++;
		return count;
	}

	private static String lastMessage() {
		List<String> messages = client.field_1724.messages;
		// Fails on an empty log, so it is only called after a message is due.
		return messages.get(messages.size() - 1);
	}

	private static String hud() {
		return client.render(1).allText();
	}

	@Test
	void connectAndDisconnectShownOnTheActionBar() {
		board(0);
		padPresent = false;
		client.tick();
		assertEquals("Gamepad disconnected", lastMessage());
		padName = "PS5 Controller";
		padPresent = true;
		client.tick();
		assertEquals("Gamepad connected: PS5 Controller", lastMessage());
	}

	@Test
	void buttonsPressTheKeysTheyAreMappedToOncePerPress() {
		board(0);
		presses(KeyBindings.boost);
		padButtons[GLFW_GAMEPAD_BUTTON_A] = true;
		// Held for 3 ticks, the key stays down but queues only one press.
		ticks(3);
		assertTrue(KeyBindings.boost.method_1434());
		assertEquals(1, presses(KeyBindings.boost), "held for three ticks, pressed once");
		padButtons[GLFW_GAMEPAD_BUTTON_A] = false;
		client.tick();
		assertFalse(KeyBindings.boost.method_1434());
		presses(client.field_1690.field_1904);
		tap(GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER);
		assertEquals(1, presses(client.field_1690.field_1904), "use falls back to the game's use key");
		double zoom = CameraZoomClient.getManualOffset();
		tap(GLFW_GAMEPAD_BUTTON_DPAD_UP);
		// Each d-pad tap moves the zoom offset by 0.5: up adds it and down takes it back.
		assertEquals(zoom + 0.5, CameraZoomClient.getManualOffset(), 1e-9, "camera zoom's zoom-out key, found by name");
		tap(GLFW_GAMEPAD_BUTTON_DPAD_DOWN);
		assertEquals(zoom, CameraZoomClient.getManualOffset(), 1e-9);
		tap(GLFW_GAMEPAD_BUTTON_B);
		assertEquals(null, client.field_1724.method_5854(), "B: the dismount key lets the pilot out");
	}

	/** Turns on the ground from rest for 3 ticks, then opens the throttle for 2; the yaw and throttle gained. */
	private static float[] turnThenThrottle(boolean precision) {
		AirplaneEntity plane = board(0);
		// The precision tap costs 2 ticks, so the other path waits 2 as well and both start
		// turning at the same time.
		if (precision) tap(GLFW_GAMEPAD_BUTTON_BACK);
		else ticks(2);
		float yaw = plane.method_36454();
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 1;
		ticks(3);
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 0;
		float turned = plane.method_36454() - yaw;
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = 1;
		ticks(2);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = -1;
		return new float[] {turned, plane.getEngineTarget()};
	}

	@Test
	void precisionModeScalesFlightAndThrottle() {
		float[] normal = turnThenThrottle(false);
		float[] precise = turnThenThrottle(true);
		// The second call toggles precision on, and the default TOGGLE behaviour keeps it on
		// afterwards.
		assertEquals("Precision mode on", lastMessage());
		assertTrue(hud().contains("Precision"));
		// Default multipliers of 0.4 for flight and 0.35 for throttle make the precise results
		// those fractions of the normal ones.
		assertEquals(0.4F, precise[0] / normal[0], 1e-4);
		assertEquals(0.35F, precise[1] / normal[1], 1e-4);
		tap(GLFW_GAMEPAD_BUTTON_BACK);
		assertEquals("Precision mode off", lastMessage());
	}

	/** Degrees turned right in 5 ticks with the stick held right, flying at a speed. */
	private static float turn(double speed) {
		AirplaneEntity plane = board(40);
		float yaw = plane.method_36454();
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 1;
		fly(plane, speed, 5);
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 0;
		return plane.method_36454() - yaw;
	}

	@Test
	void sticksAndTriggersFlyTheAirplane() {
		float slow = turn(0.2);
		assertTrue(slow > 1, "turns right: " + slow);
		// At 0.2 a tick, below the 0.35 start speed, authority is full; at 1.2, past the 0.9 full
		// speed, the turn scales by minimumRollAuthority, 0.45.
		assertEquals(slow * config.minimumRollAuthority, turn(1.2), 1e-3, "less authority at speed");
		config.aircraftProfiles.put("immersive_aircraft:biplane", new ImmersiveControlsConfig.AircraftProfile(1, 1, 0.5F, 1));
		assertEquals(slow * 0.5F, turn(0.2), 1e-3, "the biplane's profile");
		AirplaneEntity plane = board(40);
		float pitch = plane.method_36455();
		// Axis -1 is stick forward, since down is positive, and rising pitch means the nose goes
		// down.
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_Y] = -1;
		fly(plane, 0.2, 3);
		assertTrue(plane.method_36455() > pitch + 0.5, "stick forward, nose down");
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_Y] = 0;
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = 1;
		fly(plane, 0.2, 3);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = -1;
		fly(plane, 0.2, 5);
		// Three ticks of full right trigger latch 0.6, which is 0.2 a tick, and releasing keeps
		// it; one tick of full left trigger takes 0.2 back off.
		assertEquals(0.6F, plane.getEngineTarget(), 1e-4, "latched where the trigger left it");
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_TRIGGER] = 1;
		fly(plane, 0.2, 1);
		assertEquals(0.4F, plane.getEngineTarget(), 1e-4);
	}

	@Test
	void bankFollowsTheStickWhileHeld() {
		AirplaneEntity plane = board(40);
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 1;
		fly(plane, 0.2, 1);
		float maximum = plane.getProperties().get(VehicleStat.ROLL_FACTOR);
		// With separateRollAndYaw on by default, the roll goes straight to ROLL_FACTOR and returns
		// to 0 on the tick the stick centres.
		assertEquals(maximum, plane.getRoll(), 1e-4, "full bank at once");
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 0;
		fly(plane, 0.2, 1);
		assertEquals(0, plane.getRoll(), 1e-4, "level as soon as the stick is let go");
		config.separateRollAndYaw = false;
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_X] = 1;
		fly(plane, 0.2, 1);
		// With that setting off, the plane's own roll takes over and stays below half the maximum
		// after one tick.
		assertTrue(plane.getRoll() < maximum / 2, "the host's own bank builds up: " + plane.getRoll());
	}

	/**
	 * Reads the pad with a tick, then renders frames about 5 ms apart, or until the view is back
	 * behind the nose; the view's yaw from the nose.
	 */
	private static float lookOffset(AirplaneEntity plane, int frames, boolean untilCentred) throws InterruptedException {
		client.tick();
		float offset = 0;
		for (int i = 0; i < frames; i++) {
			client.render(1);
			// The view moves per rendered frame at speeds given per second, so the 5 ms sleeps
			// give each frame real time to advance.
			Thread.sleep(5);
			// Wrapped into one turn, so a gap across ±180 degrees reads as small.
			offset = class_3532.method_15393(client.field_1724.method_36454() - plane.method_36454());
			if (untilCentred && Math.abs(offset) <= 0.01F) break;
		}
		return offset;
	}

	@Test
	void rightStickLooksAroundAndTheViewRecenters() throws InterruptedException {
		AirplaneEntity plane = board(0);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_X] = 1;
		float looked = lookOffset(plane, 40, false);
		assertTrue(looked > 10, "looked right: " + looked);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_X] = 0;
		// Up to 1000 frames, stopping once the view is within 0.01 degrees of the nose.
		assertEquals(0, lookOffset(plane, 1000, true), 0.01, "recentred by itself");
		config.cameraRecenterMode = ImmersiveControlsConfig.CameraRecenterMode.NONE;
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_X] = -1;
		lookOffset(plane, 40, false);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_X] = 0;
		// With recentring off, the view keeps its left offset until the right stick button
		// recentres it.
		float left = lookOffset(plane, 100, false);
		assertTrue(left < -10, "stays looking left: " + left);
		tap(GLFW_GAMEPAD_BUTTON_RIGHT_THUMB);
		assertEquals(0, lookOffset(plane, 1000, true), 0.01, "recentred by the button");
	}

	@Test
	void hudShowsDeviceAndThrottleThenFadesWhenIdle() {
		board(0);
		client.tick();
		String detailed = hud();
		assertTrue(detailed.contains("Gamepad\nXBOX\nFLY\nLOOK\nTHR\n0%\nLT\nRT\nA\nBoost\nB\nExit\nRB\nFire\nBK\nPrec.\n"), detailed);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = 1;
		ticks(2);
		padAxes[GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER] = -1;
		client.tick();
		// Two ticks of full right trigger give 2 x 0.2 = 0.4, shown as 40%.
		assertEquals(0.4F, ControllerRuntime.displayedThrottle(), 1e-4);
		assertTrue(hud().contains("THR\n40%"));
		padPresent = false;
		client.tick();
		padName = "PS5 Controller";
		padPresent = true;
		client.tick();
		// Reconnecting under a different name switches the device label and button legends, while
		// the latched throttle stays at 40%.
		assertTrue(hud().contains("PLAYSTATION\nFLY\nLOOK\nTHR\n40%\nLT\nRT\nX\nBoost\nO\nExit\nR1\nFire\nCR\nPrec.\n"));
		config.hudMode = ImmersiveControlsConfig.HudMode.COMPACT;
		String compact = hud();
		assertTrue(compact.contains("PLAYSTATION\n") && !compact.contains("Boost"), "compact: the device only");
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_Y] = -1;
		client.tick();
		assertTrue(ControllerRuntime.displayedPitch() > 0);
		padAxes[GLFW_GAMEPAD_AXIS_LEFT_Y] = 0;
		client.tick();
		assertEquals(0, ControllerRuntime.displayedPitch(), 1e-6, "back to rest with the stick");
		// The tick above was the first without input; the HUD is still up 13 idle ticks in and
		// hidden 4 ticks later.
		ticks(12);
		assertTrue(hud().contains("PLAYSTATION\n"));
		ticks(4);
		assertFalse(hud().contains("PLAYSTATION"), "hidden once idle");
	}

	@Test
	void keysThePadPressedAreReleasedOnDismountScreenDisconnectAndStop() {
		board(0);
		// Key 66 holds boost here, and the pad pressing and releasing the same binding must not
		// release the keyboard's hold.
		class_304.setKeyPressed(66, true);
		tap(GLFW_GAMEPAD_BUTTON_A);
		assertTrue(KeyBindings.boost.method_1434(), "the keyboard still holds boost");
		class_304.setKeyPressed(66, false);
		padButtons[GLFW_GAMEPAD_BUTTON_A] = true;
		client.tick();
		assertTrue(KeyBindings.boost.method_1434());
		// Dismounting releases the pad's keys even while A is still down.
		player.method_5848();
		ticks(2);
		assertFalse(KeyBindings.boost.method_1434(), "dismounted");
		board(0);
		class_304.setKeyPressed(65, true);
		client.tick();
		assertTrue(KeyBindings.boost.method_1434());
		// An opened screen releases the pad's boost but leaves the keyboard's key 65, bound to
		// left, held.
		client.method_1507(new class_437(class_2561.method_43470("Menu")) { });
		client.tick();
		assertFalse(KeyBindings.boost.method_1434(), "a screen opened");
		assertTrue(KeyBindings.left.method_1434(), "the keyboard's key stays held");
		class_304.setKeyPressed(65, false);
		client.method_1507(null);
		client.tick();
		// With A still down, closing the screen presses boost again, and so does reconnecting
		// after the disconnect.
		assertTrue(KeyBindings.boost.method_1434());
		padPresent = false;
		client.tick();
		assertFalse(KeyBindings.boost.method_1434(), "disconnected");
		padPresent = true;
		client.tick();
		assertTrue(KeyBindings.boost.method_1434());
		// Stopping the client releases the pad's keys as well.
		client.stop();
		assertFalse(KeyBindings.boost.method_1434(), "the client stopped");
	}
}
