/*
 * Draws a panel for one landing report. It shows the rating and score, the four penalties against
 * their maxima, the measured sink and drift, the surface or a gear-up warning, and optionally a
 * tip. method_25426 computes left, top and panelWidth, which method_25394 and row then use for
 * placement. The done button calls method_25419, which passes parent, the screen open when the
 * report arrived, to field_22787.method_1507.
 */
package com.obvarex.realistic_landing;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public final class LandingReportScreen extends class_437 {
	private final class_437 parent;
	private final LandingReport report;
	private int left;
	private int top;
	private int panelWidth;

	public LandingReportScreen(class_437 parent, LandingReport report) {
		super(class_2561.method_43471("realistic_landing.report.title"));
		this.parent = parent;
		this.report = report;
	}

	@Override
	protected void method_25426() {
		// The panel is 286 wide, or 20 less than the width field when that is smaller, and is
		// centred; a width of 250 gives panelWidth 230 and left 10.
		panelWidth = Math.min(286, field_22789 - 20);
		left = (field_22789 - panelWidth) / 2;
		// The panel is 194 tall and centred vertically, but top is never less than 5; a height of
		// 180 gives -7, which becomes 5.
		top = Math.max(5, (field_22790 - 194) / 2);
		// The 100 by 20 button sits centred at top + 167, inside the 194-pixel panel.
		method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
			.method_46434(left + panelWidth / 2 - 50, top + 167, 100, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		graphics.method_25294(left, top, left + panelWidth, top + 194, 0xEF081019);
		// Draws a 2-pixel strip in the rating colour across the top edge.
		graphics.method_25294(left, top, left + panelWidth, top + 2, report.rating().color);
		graphics.method_51433(field_22793, field_22793.method_27523(field_22785.getString(), panelWidth - 20),
			left + 10, top + 10, 0xFFF3F8FC, false);
		String summary = class_2561.method_43471(report.rating().translationKey).getString()
			+ "  " + report.score() + "/100";
		graphics.method_51433(field_22793, field_22793.method_27523(summary, panelWidth - 20),
			left + 10, top + 27, report.rating().color, false);
		LandingAssessment data = report.assessment();
		// These maxima match the clamps in LandingReport.load.
		row(graphics, 47, "realistic_landing.hud.result_sink", data.sinkPenalty(), 42);
		row(graphics, 63, "realistic_landing.hud.result_speed", data.speedPenalty(), 22);
		row(graphics, 79, "realistic_landing.hud.result_drift", data.driftPenalty(), 18);
		row(graphics, 95, "realistic_landing.hud.result_pitch", data.pitchPenalty(), 14);
		// Values are stored per tick; 20 ticks per second
		String measurements = String.format(Locale.ROOT, "SINK %.1f m/s   DRIFT %.1f m/s",
			report.sink() * 20, report.drift() * 20);
		// A stored sink of 0.15 prints as "SINK 3.0 m/s". Locale.ROOT keeps the decimal point the
		// same for every locale.
		graphics.method_51433(field_22793, field_22793.method_27523(measurements, panelWidth - 20),
			left + 10, top + 112, 0xFFA5B5C1, false);
		class_2561 surface = class_2561.method_43471(report.gearUp()
			? "realistic_landing.warning.gear_up" : report.surface().translationKey);
		graphics.method_51433(field_22793, field_22793.method_27523(surface.getString(), panelWidth - 20),
			left + 10, top + 125, report.gearUp() ? 0xFFFF6572 : 0xFFA5B5C1, false);
		if (RealisticLanding.CONFIG.practiceFeedback) {
			// The tip is wrapped to the panel's inner width, and only the first two lines are
			// drawn, 9 pixels apart.
			List<class_5481> lines = field_22793.method_1728(class_2561.method_43471(report.tipKey()), panelWidth - 20);
			for (int index = 0; index < Math.min(2, lines.size()); index++) {
				graphics.method_51430(field_22793, lines.get(index), left + 10, top + 140 + index * 9, 0xFFF3F8FC, false);
			}
		}
		// The children are drawn after the panel so that the done button appears over it.
		for (class_364 child : method_25396()) {
			if (child instanceof class_4068 renderable) {
				renderable.method_25394(graphics, mouseX, mouseY, partialTick);
			}
		}
	}

	private void row(class_332 graphics, int y, String key, int penalty, int maximum) {
		String value = class_2561.method_43469("realistic_landing.report.penalty", penalty, maximum).getString();
		// The label is trimmed to the width left beside the value, with 28 pixels kept for margins
		// and the gap, and the width never goes below 0.
		graphics.method_51433(field_22793, field_22793.method_27523(class_2561.method_43471(key).getString(),
			Math.max(0, panelWidth - 28 - field_22793.method_1727(value))), left + 10, top + y, 0xFFA5B5C1, false);
		// The value is right-aligned 10 pixels inside the panel edge, in one colour for a zero
		// penalty and another otherwise.
		graphics.method_51433(field_22793, value, left + panelWidth - 10 - field_22793.method_1727(value), top + y,
			penalty == 0 ? 0xFF70DDA0 : 0xFFFFD45A, false);
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
