// Stand-in for Minecraft's Keyboard: a key event of the window goes to the key bindings on that key;
// pressing one queues a press. The stand-in's clipboard is empty.
package net.minecraft;

public class class_309 {
    /** getClipboard */
    public String method_1460() {
        return "";
    }

    /** onKey(window, key, scancode, action, modifiers): action 0 releases, 1 presses, 2 repeats */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_304.press(key, action != 0);
    }
}
