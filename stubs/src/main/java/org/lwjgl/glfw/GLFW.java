// Stand-in for LWJGL's GLFW bindings: only the key constants the mods name.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_PAGE_UP = 266;
    public static final int GLFW_KEY_PAGE_DOWN = 267;
    public static final int GLFW_KEY_HOME = 268;
    public static final int GLFW_KEY_END = 269;

    private GLFW() {
    }
}
