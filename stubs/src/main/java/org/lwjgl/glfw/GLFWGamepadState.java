// Stand-in for LWJGL's GLFWGamepadState: the buttons and axes of one gamepad, as
// GLFW.glfwGetGamepadState fills them.
package org.lwjgl.glfw;

public final class GLFWGamepadState {
    final byte[] buttons = new byte[GLFW.GLFW_GAMEPAD_BUTTON_LAST + 1];
    final float[] axes = new float[GLFW.GLFW_GAMEPAD_AXIS_LAST + 1];

    private GLFWGamepadState() {
    }

    public static GLFWGamepadState create() {
        return new GLFWGamepadState();
    }

    /** GLFW_PRESS or GLFW_RELEASE */
    public byte buttons(int index) {
        return buttons[index];
    }

    public float axes(int index) {
        return axes[index];
    }
}
