// Stand-in for Minecraft's HandledScreen: the screen of a menu, centred; background, widgets, then
// foreground; a click on a slot clicks it (shift held: a quick move); closing it closes the menu.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    /** backgroundWidth, backgroundHeight, x, y, handler, playerInventoryTitleY */
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_2776;
    protected int field_2800;
    protected final T field_2797;
    protected int field_25270;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override
    protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_2389(context, delta, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
        method_2388(context, mouseX, mouseY);
    }

    /** mouseClicked: a widget takes the click first; else a click on a slot of the menu clicks it, shift held a quick move. */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        for (class_1735 slot : field_2797.field_7761) {
            double x = click.comp_4798() - field_2776 - slot.field_7873, y = click.comp_4799() - field_2800 - slot.field_7872;
            if (x < -1 || x >= 17 || y < -1 || y >= 17) continue;
            method_2383(slot, field_2797.field_7761.indexOf(slot), click.button(), method_25442() ? class_1713.field_7794 : class_1713.field_7790);
            return true;
        }
        return false;
    }

    /** onMouseClick: a slot of the menu clicked; the stand-in's screens act only where they say. */
    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
    }

    /** drawBackground, drawForeground, drawMouseoverTooltip */
    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2388(class_332 context, int mouseX, int mouseY) {
    }

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    @Override
    public final void method_25393() {
        method_37432();
    }

    /** handledScreenTick */
    protected void method_37432() {
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.field_1724.method_7346();
    }
}
