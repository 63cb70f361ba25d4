package com.obvarex.immersive_controls;

import java.util.Arrays;
import java.util.Locale;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * Reads the first connected gamepad through GLFW's gamepad mapping, once per poll. Button numbers are
 * GLFW gamepad buttons; a negative number is no button. Stick values run from -1 to 1 with down and
 * right positive, triggers from 0 to 1, both after the dead zones.
 */
public final class GamepadManager {
	private final GLFWGamepadState state = GLFWGamepadState.create();
	private final boolean[] buttons = new boolean[GLFW.GLFW_GAMEPAD_BUTTON_LAST + 1];
	private final boolean[] previousButtons = new boolean[GLFW.GLFW_GAMEPAD_BUTTON_LAST + 1];
	/** -1 while no gamepad is connected. */
	private int joystick = -1;
	/**
	 * Rises on every connect and disconnect, starting at 0 with nothing connected, so a caller that
	 * remembers the last serial it saw notices each change once.
	 */
	private long connectionSerial;
	private String name = "";
	private float leftX;
	private float leftY;
	private float rightX;
	private float rightY;
	private float leftTrigger;
	private float rightTrigger;

	public void poll(ImmersiveControlsConfig config) {
		System.arraycopy(buttons, 0, previousButtons, 0, buttons.length);
		int found = findGamepad();
		if (found != joystick) {
			// A different joystick counts as a disconnect followed by a connect.
			if (joystick >= 0) connectionSerial++;
			joystick = found;
			if (found >= 0) {
				connectionSerial++;
				String gamepadName = GLFW.glfwGetGamepadName(found);
				name = gamepadName == null ? "Gamepad" : gamepadName;
			}
		}

		if (joystick < 0 || !GLFW.glfwGetGamepadState(joystick, state)) {
			Arrays.fill(buttons, false);
			leftX = leftY = rightX = rightY = leftTrigger = rightTrigger = 0.0f;
			return;
		}
		for (int i = 0; i < buttons.length; i++) buttons[i] = state.buttons(i) == GLFW.GLFW_PRESS;
		leftX = stick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_X), config.stickDeadzone);
		leftY = stick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_Y), config.stickDeadzone);
		rightX = stick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_X), config.stickDeadzone);
		rightY = stick(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_Y), config.stickDeadzone);
		// GLFW reports a released trigger as -1 and a full one as 1.
		leftTrigger = trigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER), config.triggerDeadzone);
		rightTrigger = trigger(state.axes(GLFW.GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER), config.triggerDeadzone);
	}

	public boolean connected() { return joystick >= 0; }
	public long connectionSerial() { return connectionSerial; }
	public String name() { return name; }

	/**
	 * "XBOX", "PLAYSTATION" or "STEAM" from the gamepad's name, else "GAMEPAD"; the HUD picks its
	 * button glyphs by this label.
	 */
	public String deviceLabel() {
		String upper = name.toUpperCase(Locale.ROOT);
		if (upper.contains("XBOX") || upper.contains("XINPUT")) return "XBOX";
		if (upper.contains("PS3") || upper.contains("PS4") || upper.contains("PS5") || upper.contains("PLAYSTATION")
			|| upper.contains("DUALSHOCK") || upper.contains("DUALSENSE")) return "PLAYSTATION";
		if (upper.contains("STEAM")) return "STEAM";
		return "GAMEPAD";
	}

	/** True while the button is held. */
	public boolean button(int button) {
		return button >= 0 && button < buttons.length && buttons[button];
	}

	/** True only on the poll where the button went down. */
	public boolean buttonPressed(int button) {
		return button(button) && !previousButtons[button];
	}

	public float leftX() { return leftX; }
	public float leftY() { return leftY; }
	public float rightX() { return rightX; }
	public float rightY() { return rightY; }
	public float leftTrigger() { return leftTrigger; }
	public float rightTrigger() { return rightTrigger; }

	/** The left stick or a trigger is outside its dead zone. */
	public boolean hasFlightInput() {
		return leftX != 0.0f || leftY != 0.0f || leftTrigger != 0.0f || rightTrigger != 0.0f;
	}

	/** Any stick, trigger or button is in use. */
	public boolean hasActivity() {
		if (hasFlightInput() || rightX != 0.0f || rightY != 0.0f) return true;
		for (boolean held : buttons) {
			if (held) return true;
		}
		return false;
	}

	/** The connected joystick if it is still a gamepad, else the first gamepad present, else -1. */
	private int findGamepad() {
		if (joystick >= 0 && GLFW.glfwJoystickPresent(joystick) && GLFW.glfwJoystickIsGamepad(joystick)) return joystick;
		for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
			if (GLFW.glfwJoystickPresent(jid) && GLFW.glfwJoystickIsGamepad(jid)) return jid;
		}
		return -1;
	}

	/**
	 * Zero inside the dead zone, then rescaled so the output still reaches 1 at full deflection.
	 * Example: with a dead zone of 0.15, 0.575 gives 0.5.
	 */
	private static float stick(float value, float deadzone) {
		float magnitude = Math.abs(value);
		if (magnitude <= deadzone) return 0.0f;
		return Math.copySign(Math.min(1.0f, (magnitude - deadzone) / (1.0f - deadzone)), value);
	}

	private static float trigger(float value, float deadzone) {
		return stick(Math.max(0.0f, Math.min(1.0f, (value + 1.0f) * 0.5f)), deadzone);
	}
}
