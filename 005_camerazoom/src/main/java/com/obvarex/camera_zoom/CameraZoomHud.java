/*
 * Draws a small panel on the HUD while getVehicle returns a vehicle, showing the camera's total
 * distance, the preset label and whether an automatic offset is active. register hooks render into
 * the HUD callback, which passes a partial tick to draw. draw reads values from CameraZoomClient,
 * sizes the panel to fit its text, places it with position, then paints the panel, the status dot,
 * four text strings and the zoom rail. Every colour goes through fade, so the whole panel's alpha
 * scales with the client's HUD visibility.
 */
package com.obvarex.camera_zoom;

import immersive_aircraft.entity.VehicleEntity;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class CameraZoomHud {
	/**
	 * Colours keep alpha in the top byte, which withAlpha replaces and fade scales; the low 24
	 * bits pass through unchanged.
	 */
	private static final int SHADOW = 0x78000000;
	private static final int GLASS = 0xBD081019;
	private static final int GLASS_HEADER = 0xC612202E;
	private static final int EDGE = 0x8A5E7283;
	private static final int TRACK = 0xA52A3B49;
	private static final int TEXT = 0xFFF3F8FC;
	private static final int MUTED = 0xFFA5B5C1;
	private static final int ACCENT = 0xFF62DDF5;

	private CameraZoomHud() {
	}

	public static void register() {
		HudRenderCallback.EVENT.register(CameraZoomHud::render);
	}

	private static void render(class_332 graphics, class_9779 deltaTracker) {
		draw(graphics, deltaTracker.method_60637(false));
	}

	static void draw(class_332 graphics, float partialTick) {
		class_310 client = class_310.method_1551();
		// This value multiplies every alpha below, and anything at or below 0.01 skips drawing
		// entirely.
		float fadeAmount = (float) CameraZoomClient.getHudVisibility();

		// Hidden without a player, with the GUI hidden, in first person, when disabled or fully faded out
		if (client.field_1724 == null || client.field_1690.field_1842 || client.field_1690.method_31044().method_31034() || !CameraZoomClient.CONFIG.hudEnabled || fadeAmount <= 0.01F) {
			return;
		}

		VehicleEntity vehicle = CameraZoomClient.getVehicle(client);
		if (vehicle == null) {
			return;
		}

		// Both the vehicle's zoom and the summed distance are floored at 0.5, so a zoom of 4 with
		// a rendered offset of -6 reads 0.5m instead of a negative distance.
		double baseDistance = Math.max(0.5, vehicle.getZoom());
		double effectiveOffset = CameraZoomClient.getRenderedOffset(partialTick);
		double totalDistance = Math.max(0.5, baseDistance + effectiveOffset);
		double dynamicOffset = CameraZoomClient.getDynamicOffset();
		String title = class_2561.method_43471("hud.immersive_aircraft_camera_zoom.camera").getString();
		// An automatic offset counts only beyond ±0.04: 0.03 shows the manual label, while 1.26 is
		// formatted as +1.3 inside the auto label; the same threshold picks the dot and mode
		// colours.
		String mode = Math.abs(dynamicOffset) > 0.04
			? class_2561.method_43469("hud.immersive_aircraft_camera_zoom.auto", String.format(Locale.ROOT, "%+.1f", dynamicOffset)).getString()
			: class_2561.method_43471("hud.immersive_aircraft_camera_zoom.manual").getString();
		String preset = class_2561.method_43471(CameraZoomClient.getHudLabelKey()).getString();
		String distance = String.format(Locale.ROOT, "%.1fm", totalDistance);
		// The width fits the longer of the two text rows plus 22 pixels for margins and gap, never
		// below 112; rows measuring 60+40 and 50+30 give 122.
		int width = Math.max(112, Math.max(client.field_1772.method_1727(title) + client.field_1772.method_1727(mode), client.field_1772.method_1727(preset) + client.field_1772.method_1727(distance)) + 22);
		int height = 30;
		ScreenPosition position = position(graphics, width, height);
		int x = position.x();
		int y = position.y();

		drawGlassPanel(graphics, x, y, width, height, fadeAmount);
		drawStatusDot(graphics, x + 8, y + 7, Math.abs(dynamicOffset) > 0.04 ? ACCENT : MUTED, fadeAmount);
		graphics.method_51433(client.field_1772, title, x + 14, y + 4, fade(TEXT, fadeAmount), false);
		// Right-aligned text starts at width - 7 - textWidth, which mirrors the 7-pixel left
		// margin used for the preset label.
		graphics.method_51433(client.field_1772, mode, x + width - 7 - client.field_1772.method_1727(mode), y + 4, fade(Math.abs(dynamicOffset) > 0.04 ? ACCENT : MUTED, fadeAmount), false);
		graphics.method_51433(client.field_1772, preset, x + 7, y + 16, fade(TEXT, fadeAmount), false);
		graphics.method_51433(client.field_1772, distance, x + width - 7 - client.field_1772.method_1727(distance), y + 16, fade(TEXT, fadeAmount), false);
		// The rail sits 3 pixels above the bottom of the 30-pixel panel and is inset 7 pixels on
		// each side.
		drawZoomRail(graphics, x + 7, y + 27, width - 14, fadeAmount);
	}

	private static void drawZoomRail(class_332 graphics, int x, int y, int width, float fadeAmount) {
		graphics.method_25294(x, y, x + width, y + 1, fade(TRACK, fadeAmount));

		double range = CameraZoomClient.CONFIG.maximumOffset - CameraZoomClient.CONFIG.minimumOffset;
		double progress = progress(CameraZoomClient.getManualOffset(), range);
		// The handle maps progress onto width - 1 pixels, so a 100-pixel rail at progress 0.5 puts
		// it at x + 50, because 49.5 rounds up.
		int handleX = x + (int) Math.round((width - 1) * progress);
		graphics.method_25294(x, y, handleX + 1, y + 1, fade(withAlpha(ACCENT, 168), fadeAmount));

		double[] presets = {
			CameraZoomClient.CONFIG.closePreset,
			CameraZoomClient.CONFIG.standardPreset,
			CameraZoomClient.CONFIG.widePreset,
			CameraZoomClient.CONFIG.cinematicPreset
		};

		// The preset markers are painted after the filled track so they stay visible over it, and
		// the handle is painted last so it sits on top of them.
		for (double preset : presets) {
			int markerX = x + (int) Math.round((width - 1) * progress(preset, range));
			graphics.method_25294(markerX, y - 1, markerX + 1, y + 2, fade(withAlpha(MUTED, 145), fadeAmount));
		}

		graphics.method_25294(handleX - 1, y - 2, handleX + 2, y + 2, fade(ACCENT, fadeAmount));
		graphics.method_25294(handleX, y - 1, handleX + 1, y + 1, fade(TEXT, fadeAmount));
	}

	/**
	 * Returns how far the value lies from minimumOffset across the range, clamped to 0..1; with a
	 * minimum of -2 and a maximum of 8, a value of 3 gives 0.5. A range at or below 0.0001 returns
	 * 0, which avoids dividing by zero.
	 */
	private static double progress(double value, double range) {
		if (range <= 0.0001) {
			return 0.0;
		}
		return Math.max(0.0, Math.min(1.0, (value - CameraZoomClient.CONFIG.minimumOffset) / range));
	}

	private static void drawGlassPanel(class_332 graphics, int x, int y, int width, int height, float fadeAmount) {
		// The shadow is offset by 2 pixels and painted first, so the glass covers it except along
		// the bottom and right edges.
		drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
		drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
		graphics.method_25294(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
		graphics.method_25294(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));
		graphics.method_25294(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
		graphics.method_25294(x + 4, y, x + 42, y + 1, fade(ACCENT, fadeAmount));
		graphics.method_25294(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
		graphics.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
		graphics.method_25294(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
	}

	/**
	 * These three rectangles each leave different corner pixels unpainted: one is inset
	 * horizontally, one vertically and one by a single pixel. Together they fill the panel while
	 * cutting its corners diagonally.
	 */
	private static void drawCutFill(class_332 graphics, int x, int y, int width, int height, int color) {
		graphics.method_25294(x + 2, y, x + width - 2, y + height, color);
		graphics.method_25294(x, y + 2, x + width, y + height - 2, color);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
	}

	/**
	 * Faint horizontal and vertical arms, a 3x3 core and a single centre pixel build the dot.
	 */
	private static void drawStatusDot(class_332 graphics, int x, int y, int color, float fadeAmount) {
		graphics.method_25294(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
		graphics.method_25294(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
		graphics.method_25294(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
		graphics.method_25294(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
	}

	/**
	 * Offsets push inward from the anchored edge. The result is clamped to a 2-pixel screen
	 * margin: on a 320-wide screen, a 122-wide panel at TOP_RIGHT with offset 10 gets x = 188. If
	 * the screen is narrower than width + 4, the outer max places the panel at 2.
	 */
	private static ScreenPosition position(class_332 graphics, int width, int height) {
		int x = switch (CameraZoomClient.CONFIG.hudAnchor) {
			case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> CameraZoomClient.CONFIG.hudOffsetX;
			case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> graphics.method_51421() - width - CameraZoomClient.CONFIG.hudOffsetX;
			case TOP_CENTER, BOTTOM_CENTER -> graphics.method_51421() / 2 - width / 2 + CameraZoomClient.CONFIG.hudOffsetX;
		};
		int y = switch (CameraZoomClient.CONFIG.hudAnchor) {
			case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> CameraZoomClient.CONFIG.hudOffsetY;
			case MIDDLE_LEFT, MIDDLE_RIGHT -> graphics.method_51443() / 2 - height / 2 + CameraZoomClient.CONFIG.hudOffsetY;
			case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> graphics.method_51443() - height - CameraZoomClient.CONFIG.hudOffsetY;
		};
		x = Math.max(2, Math.min(graphics.method_51421() - width - 2, x));
		y = Math.max(2, Math.min(graphics.method_51443() - height - 2, y));
		return new ScreenPosition(x, y);
	}

	private static int withAlpha(int color, int alpha) {
		return Math.max(0, Math.min(255, alpha)) << 24 | color & 0x00FFFFFF;
	}

	/**
	 * This scales the colour's existing alpha rather than replacing it, so alpha 200 at amount 0.5
	 * becomes 100.
	 */
	private static int fade(int color, float amount) {
		int alpha = color >>> 24;
		int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
		return fadedAlpha << 24 | color & 0x00FFFFFF;
	}

	private record ScreenPosition(int x, int y) {}
}
