// Stand-in for LWJGL's GLFW bindings: only the key constants and the joystick and gamepad functions
// the mods call. This machine has no gamepad, so the functions read a stand-in pad on joystick 1,
// which a test sets: plugged in or not, its name, its buttons held and its axes.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_PAGE_UP = 266;
    public static final int GLFW_KEY_PAGE_DOWN = 267;
    public static final int GLFW_KEY_HOME = 268;
    public static final int GLFW_KEY_END = 269;
    public static final int GLFW_KEY_COMMA = 44;
    public static final int GLFW_KEY_PERIOD = 46;
    public static final int GLFW_KEY_G = 71;
    public static final int GLFW_KEY_H = 72;
    public static final int GLFW_KEY_K = 75;
    public static final int GLFW_KEY_M = 77;
    public static final int GLFW_KEY_N = 78;
    public static final int GLFW_KEY_V = 86;
    public static final int GLFW_KEY_Z = 90;
    public static final int GLFW_KEY_F6 = 295;

    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_JOYSTICK_1 = 0;
    public static final int GLFW_JOYSTICK_LAST = 15;

    public static final int GLFW_GAMEPAD_BUTTON_A = 0;
    public static final int GLFW_GAMEPAD_BUTTON_B = 1;
    public static final int GLFW_GAMEPAD_BUTTON_X = 2;
    public static final int GLFW_GAMEPAD_BUTTON_Y = 3;
    public static final int GLFW_GAMEPAD_BUTTON_LEFT_BUMPER = 4;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_BUMPER = 5;
    public static final int GLFW_GAMEPAD_BUTTON_BACK = 6;
    public static final int GLFW_GAMEPAD_BUTTON_RIGHT_THUMB = 10;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_UP = 11;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_RIGHT = 12;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_DOWN = 13;
    public static final int GLFW_GAMEPAD_BUTTON_DPAD_LEFT = 14;
    public static final int GLFW_GAMEPAD_BUTTON_LAST = 14;

    /** Sticks from -1 to 1, right and down positive; triggers from -1 (released) to 1. */
    public static final int GLFW_GAMEPAD_AXIS_LEFT_X = 0;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_Y = 1;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_X = 2;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_Y = 3;
    public static final int GLFW_GAMEPAD_AXIS_LEFT_TRIGGER = 4;
    public static final int GLFW_GAMEPAD_AXIS_RIGHT_TRIGGER = 5;
    public static final int GLFW_GAMEPAD_AXIS_LAST = 5;

    /** The stand-in pad on joystick 1: plugged in, its gamepad mapping name, buttons held, axes. */
    public static boolean padPresent;
    public static String padName = "Xbox Controller";
    public static final boolean[] padButtons = new boolean[GLFW_GAMEPAD_BUTTON_LAST + 1];
    public static final float[] padAxes = {0, 0, 0, 0, -1, -1};

    private GLFW() {
    }

    public static boolean glfwJoystickPresent(int jid) {
        return jid == GLFW_JOYSTICK_1 && padPresent;
    }

    public static boolean glfwJoystickIsGamepad(int jid) {
        return glfwJoystickPresent(jid);
    }

    /** The gamepad mapping's name, or null without one. */
    public static String glfwGetGamepadName(int jid) {
        return glfwJoystickIsGamepad(jid) ? padName : null;
    }

    /** Fills the state with the pad's buttons and axes; false, and the state untouched, without one. */
    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        if (!glfwJoystickIsGamepad(jid)) return false;
        for (int i = 0; i <= GLFW_GAMEPAD_BUTTON_LAST; i++) state.buttons[i] = (byte) (padButtons[i] ? GLFW_PRESS : 0);
        System.arraycopy(padAxes, 0, state.axes, 0, state.axes.length);
        return true;
    }
}
