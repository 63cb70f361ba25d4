// Stand-in for Minecraft's Screen: its widgets, drawn in order; a click goes to the widget under it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** title, client, width, height, textRenderer */
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init(client, width, height) */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** render: the background first, then the widgets */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : children) child.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground, its older form without the mouse, which neither blurs nor is drawn by render */
    public void method_25420(class_332 context) {
    }

    /** renderBackground: it blurs the world behind, which the game allows once a frame */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        if (context.blurred) throw new IllegalStateException("Can only blur once per frame");
        context.blurred = true;
    }

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 child : new ArrayList<>(children)) {
            if (child.method_25402(click, doubled)) return true;
        }
        return false;
    }

    /** hasShiftDown: a shift key is held on the client's keyboard. */
    public static boolean method_25442() {
        class_309 keyboard = class_310.method_1551().field_1774;
        return keyboard.held.contains(340) || keyboard.held.contains(344);
    }

    /** tick: once a client tick while the screen is open */
    public void method_25393() {
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** removed */
    public void method_25432() {
    }

    /** addDrawableChild */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** setInitialFocus: the element that takes the keys first */
    protected void method_48265(class_364 element) {
        focused = element;
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
    }

    /** children: the widgets on the screen, in the order they were added. */
    public List<? extends class_364> method_25396() {
        return children;
    }
}
