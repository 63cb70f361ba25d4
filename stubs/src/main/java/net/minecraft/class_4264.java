// Stand-in for Minecraft's PressableWidget: a click presses it; it draws its own content.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** onPress */
    public abstract void method_25306(class_11907 input);

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        method_25306(click);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        method_75752(context, mouseX, mouseY, delta);
    }

    /** The widget's content: its message by default. */
    protected void method_75752(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_48579(context, mouseX, mouseY, delta);
    }
}
