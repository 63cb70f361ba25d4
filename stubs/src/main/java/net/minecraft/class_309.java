// Stand-in for Minecraft's Keyboard: a key event of the window goes to the key bindings on that key;
// pressing one queues a press; the keys held are kept. The clipboard holds the text last copied to
// it (empty at first).
package net.minecraft;

public class class_309 {
    /** The keys held down, by code. */
    final java.util.Set<Integer> held = new java.util.HashSet<>();

    private String clipboard = "";

    /** getClipboard, setClipboard */
    public String method_1460() {
        return clipboard;
    }

    public void method_1455(String text) {
        clipboard = text;
    }

    /** onKey(window, key, scancode, action, modifiers): action 0 releases, 1 presses, 2 repeats */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        if (action == 0) held.remove(key);
        else held.add(key);
        class_304.press(key, action != 0);
    }
}
