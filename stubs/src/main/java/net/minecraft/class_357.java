// Stand-in for Minecraft's SliderWidget: a click sets the value from where along the slider it fell.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** value, 0 to 1 */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage, applyValue */
    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        field_22753 = Math.max(0, Math.min(1, (click.comp_4798() - method_46426()) / method_25368()));
        method_25344();
        method_25346();
    }
}
