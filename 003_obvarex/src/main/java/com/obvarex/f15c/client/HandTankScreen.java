/*
 * Client screen for the hand tank menu. It draws its whole panel from filled rectangles rather
 * than a texture: a fuel bar scaled to a 4000 maximum, frames around each slot, the reserve text
 * and a feedback line chosen by a synced index. Clicks on stacks do not go through normal slot
 * handling. They are sent as menu button ids, so the menu decides what a click does.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.item.HandTankMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public final class HandTankScreen extends AbstractContainerScreen<HandTankMenu> {
    private static final String[] MESSAGES = {"select", "added", "not_fuel", "no_room", "full"};

    public HandTankScreen(HandTankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176×158 matches the outer rectangle drawn in the background method.
        this.f_97726_ = 176;
        this.f_97727_ = 158;
    }

    @Override
    protected void m_6597_(Slot slot, int slotId, int button, ClickType clickType) {
        // This never calls super, so empty slots, other click types and other mouse buttons do
        // nothing. Only left or right plain clicks and shift-clicks on a filled slot are
        // forwarded, with the slot index as the id.
        if (slot != null && !slot.m_7993_().m_41619_() && f_96541_ != null
                && f_96541_.f_91072_ != null && (clickType == ClickType.PICKUP || clickType == ClickType.QUICK_MOVE)
                && (button == 0 || button == 1)) {
            // Shift-click is sent as a separate button id, offset by 36
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, slot.m_150661_()
                    + (clickType == ClickType.QUICK_MOVE ? 36 : 0));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        int left = f_97735_, top = f_97736_;
        // Three nested fills form an outer edge, a light border and the panel body, each inset by
        // one more pixel.
        graphics.m_280509_(left, top, left + 176, top + 158, 0xFF0E171C);
        graphics.m_280509_(left + 1, top + 1, left + 175, top + 157, 0xFF73989E);
        graphics.m_280509_(left + 2, top + 2, left + 174, top + 156, 0xFF26353C);
        graphics.m_280509_(left + 7, top + 20, left + 169, top + 47, 0xFF101C22);
        // Held in 0..4000 so the bar can neither go negative nor run past its 154-pixel track.
        int quantity = Math.max(0, Math.min(4000,
                f_97732_.quantity.m_6501_()));
        graphics.m_280509_(left + 11, top + 37, left + 165, top + 43, 0xFF384B52);
        // Multiplying before dividing keeps integer precision. Example: 2000 units give
        // 154*2000/4000 = 77 pixels.
        graphics.m_280509_(left + 11, top + 37, left + 11 + 154 * quantity
                / 4000, top + 43, 0xFF67CAB3);
        for (Slot target : f_97732_.f_38839_) {
            // An 18×18 frame with a 16×16 well inside, which is the size of an item icon.
            int x = left + target.f_40220_, y = top + target.f_40221_;
            graphics.m_280509_(x - 1, y - 1, x + 17, y + 17, 0xFF52666C);
            graphics.m_280509_(x, y, x + 16, y + 16, 0xFF1A282E);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 8, 7, 0xFFE6F4F3, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.modern_fighters.reserve",
                f_97732_.quantity.m_6501_(), 4000),
                11, 24, 0xFFAFDFD3, false);
        // An index outside the array falls back to the "select" message instead of throwing.
        int feedback = f_97732_.feedback.m_6501_();
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.modern_fighters.tank."
                + MESSAGES[feedback >= 0 && feedback < MESSAGES.length ? feedback : 0]),
                8, 50, 0xFFEED69E, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.modern_fighters.tank.bulk"),
                8, 62, 0xFFCBD9DC, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        m_280273_(graphics);
        // Whatever is drawn before super sits beneath the container contents, and the call after
        // super draws on top of them.
        super.m_88315_(graphics, mouseX, mouseY, delta);
        m_280072_(graphics, mouseX, mouseY);
    }
}
