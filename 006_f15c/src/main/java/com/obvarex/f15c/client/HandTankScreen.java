/*
 * Client screen for the hand tank menu, drawn entirely with filled rectangles and text. It shows a
 * reserve bar out of 4000 and a status line chosen by the menu's feedback value. Slot clicks never
 * use normal slot handling; they are turned into menu button ids that the menu receives.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.item.HandTankMenu;

import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

public final class HandTankScreen extends class_465<HandTankMenu> {
	/**
	 * Indexed by the menu's feedback value; any value outside 0 to 4 shows select.
	 */
	private static final String[] MESSAGES = {"select", "added", "not_fuel", "no_room", "full"};

	public HandTankScreen(HandTankMenu menu, class_1661 inventory, class_2561 title) {
		// A 176 by 158 panel; the background rectangles are drawn to exactly these bounds.
		super(menu, inventory, title); field_2792 = 176; field_2779 = 158;
	}

	/**
	 * Super is never called, so items never move on the client. Only the two listed action types
	 * with button 0 or 1 send anything. The id is the slot index, plus 36 for the second action
	 * type, so slot 5 sends 41.
	 */
	@Override protected void method_2383(class_1735 slot, int slotId, int button, class_1713 action) {
		if (slot == null || slot.method_7677().method_7960() || field_22787 == null || field_22787.field_1761 == null) return;
		if ((action == class_1713.field_7790 || action == class_1713.field_7794) && (button == 0 || button == 1))
			field_22787.field_1761.method_2900(field_2797.field_7763, slot.method_34266() + (action == class_1713.field_7794 ? 36 : 0));
	}

	@Override protected void method_2389(class_332 graphics, float partialTicks, int mouseX, int mouseY) {
		int x = field_2776; int y = field_2800;
		graphics.method_25294(x, y, x + 176, y + 158, 0xFF0E171C);
		graphics.method_25294(x + 1, y + 1, x + 175, y + 157, 0xFF73989E);
		graphics.method_25294(x + 2, y + 2, x + 174, y + 156, 0xFF26353C);
		graphics.method_25294(x + 7, y + 20, x + 169, y + 47, 0xFF101C22);
		// Clamped to 0 to 4000 before scaling. Multiplying before dividing keeps small amounts
		// from truncating to zero: 2000 fills 2000 * 154 / 4000 = 77 of the 154 pixels.
		int amount = Math.max(0, Math.min(HandTankMenu.CAPACITY, field_2797.quantity.method_17407()));
		graphics.method_25294(x + 11, y + 37, x + 165, y + 43, 0xFF384B52);
		graphics.method_25294(x + 11, y + 37, x + 11 + amount * 154 / HandTankMenu.CAPACITY, y + 43, 0xFF67CAB3);
		// Draws a one-pixel frame and a dark 16 by 16 well behind every slot, at the slot's own
		// offset.
		for (class_1735 slot : field_2797.field_7761) {
			int left = x + slot.field_7873; int top = y + slot.field_7872;
			graphics.method_25294(left - 1, top - 1, left + 17, top + 17, 0xFF52666C);
			graphics.method_25294(left, top, left + 16, top + 16, 0xFF1A282E);
		}
	}

	@Override protected void method_2388(class_332 graphics, int mouseX, int mouseY) {
		graphics.method_51439(field_22793, field_22785, 8, 7, 0xFFE6F4F3, false);
		// The label prints the raw quantity, unclamped, unlike the bar.
		graphics.method_51439(field_22793, class_2561.method_43469("gui.modern_fighters.reserve", field_2797.quantity.method_17407(), HandTankMenu.CAPACITY), 11, 24, 0xFFAFDFD3, false);
		int status = field_2797.feedback.method_17407();
		String key = "gui.modern_fighters.tank." + MESSAGES[status >= 0 && status < MESSAGES.length ? status : 0];
		graphics.method_51439(field_22793, class_2561.method_43471(key), 8, 50, 0xFFEED69E, false);
		graphics.method_51439(field_22793, class_2561.method_43471("gui.modern_fighters.tank.bulk"), 8, 62, 0xFFCBD9DC, false);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTicks) { method_25420(graphics); super.method_25394(graphics, mouseX, mouseY, partialTicks); method_2380(graphics, mouseX, mouseY); }
}
