/*
 * Lays out a fixed 304 by 224 panel, a colour palette, the translation key prefix, a button
 * factory and a button-id sender for the casino screens built on it. Subclasses place widgets in
 * panel-relative coordinates, send clicks via send, and paint over the frame drawn by panel.
 */
package com.obvarex.orecasino.client;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

/** Shared panel drawing, text and button helpers for the casino screens. */
public abstract class CasinoPanelScreen<T extends class_1703> extends class_465<T> {
    protected static final int TEXT = -925492;
    protected static final int MUTED = -4740461;
    protected static final int GOLD = -1720720;
    protected static final int GREEN = -7616864;
    protected static final int RED = -880003;

    protected CasinoPanelScreen(T menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
        // Panel width and height, which panel() uses for its frame and which set where the panel's
        // top-left corner lands.
        this.field_2792 = 304;
        this.field_2779 = 224;
    }

    protected class_2561 text(String key, Object... args) {
        // Every key gets the mod prefix, so text("bet", 5) looks up "business.ore_casino.bet" with
        // 5 as its argument.
        return class_2561.method_43469("business.ore_casino." + key, args);
    }

    protected CasinoButton button(int x, int y, int width, class_2561 text, Runnable action) {
        // Coordinates are relative to the panel's corner and the height is always 20; the widget
        // is returned so callers can keep it and change it later.
        return method_37063(new CasinoButton(field_2776 + x, field_2800 + y, width, 20, text, action));
    }

    protected void send(int id) {
        // Passes the menu's sync id along with the button id so the server applies the click to
        // this open menu.
        field_22787.field_1761.method_2900(field_2797.field_7763, id);
    }

    protected void panel(class_332 graphics) {
        int x = field_2776;
        int y = field_2800;
        // Layers are drawn back to front: an outer frame 2 px larger, the border, the inner fill,
        // then the header band holding the title trimmed to 280 px.
        graphics.method_25294(x - 2, y - 2, x + field_2792 + 2, y + field_2779 + 3, -1610612736);
        graphics.method_25294(x, y, x + field_2792, y + field_2779, -8364997);
        graphics.method_25294(x + 1, y + 1, x + field_2792 - 1, y + field_2779 - 1, -13424865);
        graphics.method_25294(x + 4, y + 4, x + field_2792 - 4, y + 26, -11782104);
        graphics.method_51433(field_22793, field_22793.method_27523(field_22785.getString(), 280),
            x + 12, y + 12, GOLD, false);
    }

    protected void line(class_332 graphics, class_2561 text, int x, int y, int color) {
        // Trims text so it ends at panel x 292; a line starting at x 156 gets 136 px.
        graphics.method_51433(field_22793, field_22793.method_27523(text.getString(), 280 - x + 12),
            field_2776 + x, field_2800 + y, color, false);
    }

    @Override
    protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
        // Screens draw all of their content in method_2389.
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        // Drawn after the base render so the hovered-item tooltip appears above all panel content.
        method_2380(graphics, mouseX, mouseY);
    }
}
