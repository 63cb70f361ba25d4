/*
 * Draws a translucent takeoff panel each HUD frame while the local player rides an aircraft whose
 * TakeoffController asks for it. renderHud picks one of three layouts: a rejected-takeoff view, a
 * graded report once the aircraft is flying with a rating, or a live readout of the current phase.
 * The panel's position comes from the config anchor, and its opacity fades in and out with the
 * controller's tick counters. playCues compares each frame's phase and warning with the previous
 * frame's and plays a cue on a change.
 */
package com.obvarex.realistic_takeoff;

import immersive_aircraft.entity.AirplaneEntity;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_9779;

/**
 * Client-side takeoff panel. The static last* fields carry state between frames. They are reset
 * whenever the panel is hidden, so a later takeoff replays its phase cues and chimes.
 */
public final class TakeoffHud {
	/**
	 * Colours are packed with alpha in the top byte and RGB below, which is the layout fade and
	 * withAlpha rely on.
	 */
	private static final int SHADOW = 0x78000000;
	private static final int GLASS = 0xBD081019;
	private static final int GLASS_HEADER = 0xC612202E;
	private static final int GLASS_INNER = 0x8F172532;
	private static final int EDGE = 0x8A5E7283;
	private static final int TRACK = 0xA52A3B49;
	private static final int TEXT = 0xFFF3F8FC;
	private static final int MUTED = 0xFFA5B5C1;
	private static final int ACCENT = 0xFF62DDF5;
	private static final int ROLL = 0xFFFFA84A;
	private static final int ROTATE = 0xFFFFD45A;
	private static final int LIFTOFF = 0xFF77E6A1;
	private static final int CRITICAL = 0xFFFF6572;
	private static final int GOOD = 0xFF70DDA0;
	/**
	 * Both checks run once, when the class loads; position() uses them to move the panel away from
	 * those mods' HUDs.
	 */
	private static final boolean LANDING_INSTALLED = ModCompatibility.isModLoaded("immersive-aircraft-realistic-landing-addon");
	private static final boolean CONTROLLER_INSTALLED = ModCompatibility.isModLoaded("gamepad-immersive-aircraft");
	private static TakeoffWarning lastWarning = TakeoffWarning.NONE;
	private static TakeoffPhase lastPhase = TakeoffPhase.FLIGHT;
	/**
	 * Starting at -1000 means the first critical warning always passes the 18-tick gap in
	 * playCues, since any hudTicks value above -982 gives a difference over 18.
	 */
	private static int lastSoundTick = -1000;

	private TakeoffHud() {
	}

	/**
	 * Each call adds another listener, so it should run once; the client initializer does that.
	 */
	public static void register() {
		HudRenderCallback.EVENT.register(TakeoffHud::render);
	}

	/** Flips the training view of the ridden aircraft's takeoff. */
	public static void toggleTraining(TakeoffController controller) {
		controller.setTrainingHud(!controller.trainingHud());
	}

	/**
	 * Adapter for the HUD callback signature; the frame delta is unused.
	 */
	private static void render(class_332 graphics, class_9779 deltaTracker) {
		renderHud(graphics);
	}

	static void renderHud(class_332 graphics) {
		class_310 client = class_310.method_1551();
		// With no player or with the client's field_1842 flag set, nothing is drawn and the last*
		// cue state is kept as it was.
		if (client.field_1724 == null || client.field_1690.field_1842) {
			return;
		}
		class_1297 vehicle = client.field_1724.method_5854();
		// The vehicle must be both an AirplaneEntity and a TakeoffStateAccess to have a
		// controller, and the cue state resets on every frame where it is not.
		if (!(vehicle instanceof AirplaneEntity) || !(vehicle instanceof TakeoffStateAccess access)) {
			lastWarning = TakeoffWarning.NONE;
			lastPhase = TakeoffPhase.FLIGHT;
			lastSoundTick = -1000;
			return;
		}

		TakeoffController controller = access.realisticTakeoff$getController();
		if (!controller.shouldShowHud()) {
			lastWarning = TakeoffWarning.NONE;
			lastPhase = TakeoffPhase.FLIGHT;
			lastSoundTick = -1000;
			return;
		}
		// Cues run before any layout is chosen so they compare against the previous frame's phase
		// and warning, whichever layout is shown.
		playCues(client, controller);

		// REJECTED is tested first, so it wins over the report; the report shows only once a
		// rating exists and the phase has returned to FLIGHT.
		boolean rejected = controller.phase() == TakeoffPhase.REJECTED;
		boolean report = controller.rating() != TakeoffRating.NONE && controller.phase() == TakeoffPhase.FLIGHT;
		int width = 190;
		int height = rejected ? 68 : report ? 68 : 60;
		ScreenPosition position = position(graphics, width, height);
		int x = position.x();
		int y = position.y();
		// Fades in over the first 8 HUD ticks, e.g. hudTicks 4 gives 0.5 opacity.
		float fadeAmount = Math.min(1.0F, controller.hudTicks() / 8.0F);
		if (report) {
			// During the last 10 ticks of the report the opacity is scaled down further: remaining
			// 5 halves it, and remaining 0 or less hides it.
			int remaining = RealisticTakeoff.CONFIG.ratingDisplayTicks - controller.reportTicks();
			if (remaining < 10) {
				fadeAmount *= Math.max(0.0F, remaining / 10.0F);
			}
		}
		int accent = rejected ? CRITICAL : report ? controller.rating().color : phaseColor(controller.phase());
		drawGlassPanel(graphics, x, y, width, height, accent, fadeAmount);
		if (rejected) {
			renderRejected(graphics, client, controller, x, y, width, fadeAmount);
		} else if (report) {
			renderReport(graphics, client, controller, x, y, width, fadeAmount);
		} else {
			renderLive(graphics, client, controller, x, y, width, fadeAmount);
		}
	}

	/**
	 * Top row shows the phase name and either the surface or, when one is active, the warning;
	 * then speed against the rotation and safety targets, the speed tape, and two context lines
	 * chosen by phase.
	 */
	private static void renderLive(class_332 graphics, class_310 client, TakeoffController controller, int x, int y, int width, float fadeAmount) {
		int accent = phaseColor(controller.phase());
		drawStatusDot(graphics, x + 8, y + 7, accent, fadeAmount);
		String phase = class_2561.method_43471(controller.phase().translationKey).getString();
		graphics.method_51433(client.field_1772, phase, x + 14, y + 4, fade(TEXT, fadeAmount), false);
		TakeoffWarning warning = controller.warning();
		String right = warning == TakeoffWarning.NONE ? class_2561.method_43471(controller.surface().translationKey).getString() : class_2561.method_43471(warning.translationKey).getString();
		// Right-aligned text starts at the panel's right edge minus a 7 px margin minus the
		// string's width.
		graphics.method_51433(client.field_1772, right, x + width - 7 - client.field_1772.method_1727(right), y + 4, fade(warning == TakeoffWarning.NONE ? surfaceColor(controller.surface()) : warning.color, fadeAmount), false);
		String speed = tr("realistic_takeoff.hud.speed", format(controller.forwardSpeed()));
		String targets = tr("realistic_takeoff.hud.targets", format(controller.rotationSpeed()), format(controller.safetySpeed()));
		graphics.method_51433(client.field_1772, speed, x + 7, y + 17, fade(TEXT, fadeAmount), false);
		graphics.method_51433(client.field_1772, targets, x + width - 7 - client.field_1772.method_1727(targets), y + 17, fade(MUTED, fadeAmount), false);
		drawSpeedTape(graphics, controller, x + 7, y + 29, width - 14, fadeAmount);
		String primary;
		String secondary;
		switch (controller.phase()) {
			case ROLL, READY -> {
				primary = tr("realistic_takeoff.hud.roll_context",
					oneDecimal(controller.runwayDistance()),
					oneDecimal(controller.requiredRunwayDistance()),
					whole(controller.runwayAvailableDistance())
				);
				secondary = tr("realistic_takeoff.hud.line_context",
					signedOne(controller.centrelineDeviation()),
					oneDecimal(controller.headingDeviation())
				);
			}
			// Wheel load is a fraction shown as a whole percent, e.g. 0.42 shows 42.
			case ROTATE -> {
				primary = tr("realistic_takeoff.hud.rotate_context",
					signedOne(controller.pitchUp()),
					oneDecimal(controller.rotationRate()),
					Math.round(controller.wheelLoad() * 100.0F)
				);
				secondary = tr("realistic_takeoff.hud.line_context",
					signedOne(controller.centrelineDeviation()),
					oneDecimal(controller.headingDeviation())
				);
			}
			// Ground distance may be non-finite, and finite() prints "--" for it.
			case LIFTOFF, CLIMB -> {
				primary = tr("realistic_takeoff.hud.climb_context",
					finite(controller.groundDistance()),
					signed(controller.verticalSpeed()),
					Math.round(controller.groundEffect() * 100.0F)
				);
				// Speed margin over the safety speed in percent, e.g. 0.55 against 0.5 gives +10;
				// the 0.05 floor avoids dividing by zero.
				int v2Margin = Math.round((controller.forwardSpeed() / Math.max(0.05F, controller.safetySpeed()) - 1.0F) * 100.0F);
				secondary = tr("realistic_takeoff.hud.energy_context",
					signedPercent(v2Margin),
					controller.takeoffSpeedsLocked() ? tr("realistic_takeoff.hud.vspeeds_set") : tr("realistic_takeoff.hud.vspeeds_calibrating")
				);
			}
			// FLIGHT without a rating reaches here and shows two blank context lines.
			default -> {
				primary = "";
				secondary = "";
			}
		}
		graphics.method_51433(client.field_1772, primary, x + 7, y + 39, fade(TEXT, fadeAmount), false);
		graphics.method_51433(client.field_1772, secondary, x + 7, y + 50, fade(MUTED, fadeAmount), false);
	}

	/**
	 * Scales every speed against 1.22 times the safety speed, with a floor of 0.2, and clamps
	 * speeds past that to the right end.
	 */
	private static void drawSpeedTape(class_332 graphics, TakeoffController controller, int x, int y, int width, float fadeAmount) {
		graphics.method_25294(x, y, x + width, y + 5, fade(TRACK, fadeAmount));
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + 4, fade(GLASS_INNER, fadeAmount));
		float maximum = Math.max(0.2F, controller.safetySpeed() * 1.22F);
		// Example: width 176 leaves 174 px inside; with a safety speed of 0.5 the maximum is 0.61,
		// so rotation speed 0.4 lands at x+115 and the safety speed at x+144.
		int vr = x + Math.round(clamp01(controller.rotationSpeed() / maximum) * (width - 2)) + 1;
		int v2 = x + Math.round(clamp01(controller.safetySpeed() / maximum) * (width - 2)) + 1;
		int current = x + Math.round(clamp01(controller.forwardSpeed() / maximum) * (width - 2)) + 1;
		// The rotate band runs from the rotation mark to the safety mark and stays at least 1 px
		// wide even if the two marks meet or cross; the good band runs from the safety mark to the
		// end.
		graphics.method_25294(vr, y, Math.max(vr + 1, v2), y + 1, fade(ROTATE, fadeAmount));
		graphics.method_25294(v2, y, x + width - 1, y + 1, fade(GOOD, fadeAmount));
		// Marks are taller than the track so they read as ticks across it.
		graphics.method_25294(vr, y - 2, vr + 1, y + 6, fade(ROTATE, fadeAmount));
		graphics.method_25294(v2, y - 2, v2 + 1, y + 6, fade(GOOD, fadeAmount));
		// The current-speed marker is a 3 px block in the phase colour with a 1 px core in the
		// text colour.
		graphics.method_25294(current - 1, y - 1, current + 2, y + 6, fade(phaseColor(controller.phase()), fadeAmount));
		graphics.method_25294(current, y, current + 1, y + 5, fade(TEXT, fadeAmount));
	}

	/**
	 * Four result bars in a 2x2 grid fill the 176 px inner width (83 + 9 gap + 84); the last
	 * argument of each is the penalty that scores 0%.
	 */
	private static void renderReport(class_332 graphics, class_310 client, TakeoffController controller, int x, int y, int width, float fadeAmount) {
		TakeoffAssessment assessment = controller.assessment();
		drawStatusDot(graphics, x + 8, y + 7, controller.rating().color, fadeAmount);
		String rating = class_2561.method_43471(controller.rating().translationKey).getString();
		graphics.method_51433(client.field_1772, rating, x + 14, y + 4, fade(TEXT, fadeAmount), false);
		String score = tr("realistic_takeoff.hud.score", assessment.score());
		graphics.method_51433(client.field_1772, score, x + width - 7 - client.field_1772.method_1727(score), y + 4, fade(controller.rating().color, fadeAmount), false);
		drawResultBar(graphics, client, x + 7, y + 19, 83, tr("realistic_takeoff.hud.result_runway"), assessment.runwayPenalty(), 18, fadeAmount);
		drawResultBar(graphics, client, x + 99, y + 19, 84, tr("realistic_takeoff.hud.result_rotation"), assessment.rotationPenalty(), 27, fadeAmount);
		drawResultBar(graphics, client, x + 7, y + 36, 83, tr("realistic_takeoff.hud.result_line"), assessment.controlPenalty(), 24, fadeAmount);
		drawResultBar(graphics, client, x + 99, y + 36, 84, tr("realistic_takeoff.hud.result_climb"), assessment.climbPenalty(), 25, fadeAmount);
		String tip = class_2561.method_43471(assessment.tipTranslationKey()).getString();
		graphics.method_51433(client.field_1772, tip, x + 7, y + 56, fade(MUTED, fadeAmount), false);
	}

	/**
	 * The rejected view shows where on the runway the abort happened and a bar that fills as the
	 * aircraft slows down.
	 */
	private static void renderRejected(class_332 graphics, class_310 client, TakeoffController controller, int x, int y, int width, float fadeAmount) {
		drawStatusDot(graphics, x + 8, y + 7, CRITICAL, fadeAmount);
		String title = tr("realistic_takeoff.hud.rejected");
		graphics.method_51433(client.field_1772, title, x + 14, y + 4, fade(TEXT, fadeAmount), false);
		String safe = tr("realistic_takeoff.hud.controls_restored");
		graphics.method_51433(client.field_1772, safe, x + width - 7 - client.field_1772.method_1727(safe), y + 4, fade(GOOD, fadeAmount), false);
		String runway = tr("realistic_takeoff.hud.rejected_runway", oneDecimal(controller.runwayDistance()));
		String speed = tr("realistic_takeoff.hud.rejected_speed", format(controller.forwardSpeed()));
		graphics.method_51433(client.field_1772, runway, x + 7, y + 21, fade(TEXT, fadeAmount), false);
		graphics.method_51433(client.field_1772, speed, x + width - 7 - client.field_1772.method_1727(speed), y + 21, fade(MUTED, fadeAmount), false);
		// The penalty is the speed as a share of rotation speed on a 0–20 scale, so at half the
		// rotation speed it is 10 and the bar shows 50%.
		drawResultBar(graphics, client, x + 7, y + 38, width - 14, tr("realistic_takeoff.hud.decelerating"),
			Math.round(clamp01(controller.forwardSpeed() / Math.max(0.05F, controller.rotationSpeed())) * 20.0F),
			20,
			fadeAmount
		);
		graphics.method_51433(client.field_1772, tr("realistic_takeoff.hud.rejected_tip"), x + 7, y + 56, fade(MUTED, fadeAmount), false);
	}

	/**
	 * Turns a penalty into a 0–100 quality score and colours it green at 80 or above, yellow from
	 * 55 up to 79, and red below that.
	 */
	private static void drawResultBar(class_332 graphics, class_310 client, int x, int y, int width, String label, int penalty, int maximum, float fadeAmount) {
		// Example: penalty 9 of 18 gives 50%; negative penalties clamp to 100%, and a maximum of 0
		// is treated as 1.
		int quality = Math.round((1.0F - clamp01(penalty / (float) Math.max(1, maximum))) * 100.0F);
		String value = quality + "%";
		graphics.method_51433(client.field_1772, label, x, y, fade(MUTED, fadeAmount), false);
		graphics.method_51433(client.field_1772, value, x + width - client.field_1772.method_1727(value), y, fade(quality >= 80 ? GOOD : quality >= 55 ? ROTATE : CRITICAL, fadeAmount), false);
		int barY = y + 10;
		graphics.method_25294(x, barY, x + width, barY + 3, fade(TRACK, fadeAmount));
		// Fill width is rounded, e.g. 83 px at 50% gives 42 px; the fill is 2 px tall inside the 3
		// px track.
		int amount = Math.round(width * quality / 100.0F);
		graphics.method_25294(x, barY, x + amount, barY + 2, fade(quality >= 80 ? GOOD : quality >= 55 ? ROTATE : CRITICAL, fadeAmount));
	}

	/**
	 * Only entering ROTATE, LIFTOFF or CLIMB plays a phase cue, each with its own pair of float
	 * arguments; entering any other phase is silent.
	 */
	private static void playCues(class_310 client, TakeoffController controller) {
		if (client.field_1724 == null) {
			return;
		}
		TakeoffPhase phase = controller.phase();
		TakeoffWarning warning = controller.warning();
		int tick = controller.hudTicks();
		if (phase != lastPhase) {
			if (phase == TakeoffPhase.ROTATE) {
				client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.32F, 1.18F);
				lastSoundTick = tick;
			} else if (phase == TakeoffPhase.LIFTOFF) {
				client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.34F, 1.42F);
				lastSoundTick = tick;
			} else if (phase == TakeoffPhase.CLIMB) {
				client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.26F, 1.62F);
				lastSoundTick = tick;
			}
		}
		// A critical warning sounds only when it first appears and more than 18 HUD ticks have
		// passed since the last cue; if it is suppressed, it is still recorded below and stays
		// silent while it persists.
		if (warning != lastWarning && warning.severity == TakeoffWarningSeverity.CRITICAL && tick - lastSoundTick > 18) {
			client.field_1724.method_5783(class_3417.field_14793.comp_349(), 0.38F, 0.72F);
			lastSoundTick = tick;
		}
		// Always updated, so each change is reacted to once.
		lastPhase = phase;
		lastWarning = warning;
	}

	/**
	 * Layers, from back to front: a shadow offset by 2 px, the body, a header band with a divider
	 * at row 13, edge lines at differing alpha, and a 44 px accent stripe on the top-left edge.
	 */
	private static void drawGlassPanel(class_332 graphics, int x, int y, int width, int height, int accent, float fadeAmount) {
		drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
		drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
		graphics.method_25294(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
		graphics.method_25294(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));
		graphics.method_25294(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
		// The accent stripe carries the rating, phase or rejected colour chosen in renderHud.
		graphics.method_25294(x + 4, y, x + 48, y + 1, fade(accent, fadeAmount));
		graphics.method_25294(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
		graphics.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
		graphics.method_25294(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
	}

	/**
	 * Three overlapping rectangles, each trimmed by a different amount, leave the corners cut off
	 * by up to 2 px.
	 */
	private static void drawCutFill(class_332 graphics, int x, int y, int width, int height, int color) {
		graphics.method_25294(x + 2, y, x + width - 2, y + height, color);
		graphics.method_25294(x, y + 2, x + width, y + height - 2, color);
		graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
	}

	/**
	 * A plus-shaped halo at alpha 42, a 3x3 core in the given colour, and a 1 px centre in the
	 * text colour.
	 */
	private static void drawStatusDot(class_332 graphics, int x, int y, int color, float fadeAmount) {
		graphics.method_25294(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
		graphics.method_25294(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
		graphics.method_25294(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
		graphics.method_25294(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
	}

	private record ScreenPosition(int x, int y) {
	}

	/**
	 * Left anchors add the X offset, right anchors subtract it from the far edge, and centre
	 * anchors shift by it; the Y offset works the same way for top, middle and bottom.
	 */
	private static ScreenPosition position(class_332 graphics, int width, int height) {
		int x = switch (RealisticTakeoff.CONFIG.hudAnchor) {
			case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> RealisticTakeoff.CONFIG.hudOffsetX;
			case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> graphics.method_51421() - width - RealisticTakeoff.CONFIG.hudOffsetX;
			case TOP_CENTER, BOTTOM_CENTER -> graphics.method_51421() / 2 - width / 2 + RealisticTakeoff.CONFIG.hudOffsetX;
		};
		int y = switch (RealisticTakeoff.CONFIG.hudAnchor) {
			case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> RealisticTakeoff.CONFIG.hudOffsetY;
			case MIDDLE_LEFT, MIDDLE_RIGHT -> graphics.method_51443() / 2 - height / 2 + RealisticTakeoff.CONFIG.hudOffsetY;
			case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> graphics.method_51443() - height - RealisticTakeoff.CONFIG.hudOffsetY;
		};
		// Keep clear of the landing addon's HUD, which shares the middle-left slot
		if (LANDING_INSTALLED && RealisticTakeoff.CONFIG.hudAnchor == TakeoffConfig.HudAnchor.MIDDLE_LEFT) {
			// Example: screen height 270 and panel height 60 push y to at most 51, so the panel
			// ends 24 px above the vertical middle.
			y = Math.min(y, graphics.method_51443() / 2 - height - 24);
		}
		// Lifts a bottom-centred panel by 58 px when the controller mod is present.
		if (CONTROLLER_INSTALLED && RealisticTakeoff.CONFIG.hudAnchor == TakeoffConfig.HudAnchor.BOTTOM_CENTER) {
			y -= 58;
		}
		return new ScreenPosition(x, y);
	}

	private static int surfaceColor(TakeoffSurface surface) {
		return switch (surface) {
			case PAVED -> GOOD;
			case ROUGH -> 0xFFD8B36A;
			case SLIPPERY -> 0xFF79C9E8;
		};
	}

	/**
	 * READY and CLIMB share the accent colour, and FLIGHT falls back to the text colour.
	 */
	private static int phaseColor(TakeoffPhase phase) {
		return switch (phase) {
			case READY, CLIMB -> ACCENT;
			case ROLL -> ROLL;
			case ROTATE -> ROTATE;
			case LIFTOFF -> LIFTOFF;
			case REJECTED -> CRITICAL;
			case FLIGHT -> TEXT;
		};
	}

	/**
	 * Fills the translation key with the given arguments and returns the resolved string.
	 */
	private static String tr(String key, Object... values) {
		return class_2561.method_43469(key, values).getString();
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
	 */
	private static String format(float value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static String oneDecimal(float value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * Prints "--" for NaN or infinite values, such as when the available runway can't be given as
	 * a number.
	 */
	private static String whole(float value) {
		return Float.isFinite(value) ? Integer.toString(Math.round(value)) : "--";
	}

	private static String finite(float value) {
		return Float.isFinite(value) ? oneDecimal(value) : "--";
	}

	private static String signed(float value) {
		return String.format(Locale.ROOT, "%+.2f", value);
	}

	private static String signedOne(float value) {
		return String.format(Locale.ROOT, "%+.1f", value);
	}

	/**
	 * Always shows a sign, e.g. 10 becomes "+10%".
	 */
	private static String signedPercent(int value) {
		return String.format(Locale.ROOT, "%+d%%", value);
	}

	private static float clamp01(float value) {
		return Math.max(0.0F, Math.min(1.0F, value));
	}

	/**
	 * Replaces the top byte with the clamped alpha, e.g. withAlpha(EDGE, 58) gives 0x3A5E7283.
	 */
	private static int withAlpha(int color, int alpha) {
		return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * Scales only the alpha, e.g. GLASS alpha 189 at 0.5 gives 95, and an amount of 0 makes the
	 * colour fully transparent.
	 */
	private static int fade(int color, float amount) {
		int alpha = color >>> 24;
		int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
		return (fadedAlpha << 24) | (color & 0x00FFFFFF);
	}
}
