// Stand-in for Minecraft's Mouse: a button event of the window goes to the key bindings on that
// button; pressing one queues a press.
package net.minecraft;

public class class_312 {
    /** onMouseButton(window, button, action, modifiers): action 0 releases, 1 presses */
    public void method_1601(long window, int button, int action, int modifiers) {
        class_304.press(button, action != 0);
    }
}
