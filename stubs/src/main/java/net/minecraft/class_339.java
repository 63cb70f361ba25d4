// Stand-in for Minecraft's ClickableWidget: a rectangle with a message that takes clicks.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    /** active, visible, width, height */
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int field_22758;
    protected int field_22759;
    private final int x;
    private final int y;
    private class_2561 message;
    private boolean hovered;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** getX, getY, getWidth */
    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return field_22758;
    }

    /** setMessage, getMessage */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** isHovered: the mouse was over it in the last frame. */
    public boolean method_25367() {
        return hovered;
    }

    /** render: the message, as the widget's label, unless the widget draws itself */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = isOver(mouseX, mouseY);
        if (field_22764) method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51433(class_310.method_1551().field_1772, message.getString(), x, y, 0xFFFFFFFF, false);
    }

    private boolean isOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || !isOver(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click, doubled);
        return true;
    }

    /** onClick */
    public void method_25348(class_11909 click, boolean doubled) {
    }

    /** appendClickableNarrations, appendDefaultNarrations */
    protected void method_47399(class_6382 builder) {
    }

    protected void method_37021(class_6382 builder) {
    }
}
