/*
 * Draws a landing panel on the HUD each frame while the player rides an AirplaneEntity whose
 * LandingController asks for it, and plays short sound cues on phase changes and newly raised
 * critical warnings. render chooses between a live view (phase, surface or warning, speed against
 * reference speed, an energy tape, sink and contact figures) and a report view (rating, score and
 * four penalty bars) once a rating exists during touchdown, rollout or taxi. The static lastPhase,
 * lastWarning and lastSoundTick carry cue state from frame to frame, and resetCues clears the
 * first two whenever the panel is hidden. Every colour goes through fade, so the whole panel
 * shares one alpha factor.
 */
package com.obvarex.realistic_landing;

import immersive_aircraft.entity.AirplaneEntity;

import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_9779;

public final class LandingHud {
    /**
     * ARGB colours: the top byte is alpha, which fade scales and withAlpha replaces.
     */
    private static final int SHADOW = 0x78000000;
    private static final int GLASS = 0xBD081019;
    private static final int GLASS_HEADER = 0xC612202E;
    private static final int GLASS_INNER = 0x8F172532;
    private static final int EDGE = 0x8A5E7283;
    private static final int TRACK = 0xA52A3B49;
    private static final int TEXT = 0xFFF3F8FC;
    private static final int MUTED = 0xFFA5B5C1;
    private static final int APPROACH = 0xFF62DDF5;
    private static final int FLARE = 0xFFFFD45A;
    private static final int TOUCHDOWN = 0xFFFFA84A;
    private static final int GOOD = 0xFF70DDA0;
    private static final int CRITICAL = 0xFFFF6572;

    /**
     * Read once when the class loads; position uses them to move the panel clear of those addons'
     * HUD elements.
     */
    private static final boolean TAKEOFF_INSTALLED = ModCompatibility.isModLoaded("immersive-aircraft-realistic-takeoff-addon");
    private static final boolean CONTROLLER_INSTALLED = ModCompatibility.isModLoaded("gamepad-immersive-aircraft");

    /**
     * Last phase and warning seen by playCues, compared each frame to detect changes; starting
     * from FLIGHT and NONE means a panel that first appears already in FLARE still chimes.
     */
    private static LandingWarning lastWarning = LandingWarning.NONE;
    private static LandingPhase lastPhase = LandingPhase.FLIGHT;
    /**
     * Starts far in the past so the 18-tick gap never blocks the first critical chime: any tick of
     * -981 or more gives a difference above 18.
     */
    private static int lastSoundTick = -1000;

    private LandingHud() {
    }

    public static void register() {
        HudRenderCallback.EVENT.register(LandingHud::render);
    }

    /**
     * Returns early with no player or when field_1842 is set, without touching the cue state.
     */
    private static void render(class_332 graphics, class_9779 deltaTracker) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }
        class_1297 vehicle = client.field_1724.method_5854();
        // The pattern variable access is bound only when the vehicle also implements
        // LandingStateAccess; leaving an aircraft clears the cue state so re-entering starts
        // fresh.
        if (!(vehicle instanceof AirplaneEntity) || !(vehicle instanceof LandingStateAccess access)) {
            resetCues();
            return;
        }

        LandingController controller = access.realisticLanding$getController();
        if (!controller.shouldShowHud()) {
            resetCues();
            return;
        }
        // Cues run before drawing, so a sound fires on the same frame the phase or warning
        // changes.
        playCues(client, controller);

        // A rating alone is not enough: in any other phase the live view is shown even if a rating
        // exists.
        boolean report = controller.rating() != LandingRating.NONE
                && (controller.phase() == LandingPhase.TOUCHDOWN
                || controller.phase() == LandingPhase.ROLLOUT
                || controller.phase() == LandingPhase.TAXI);
        int width = 190;
        // The report is 8 px taller because its bottom row sits at y+56, against y+50 for the live
        // view.
        int height = report ? 68 : 60;
        ScreenPosition position = position(graphics, width, height);
        int x = position.x();
        int y = position.y();
        // Fades in over the first 8 HUD ticks: 4 ticks gives 0.5, 8 or more gives 1.0.
        float fadeAmount = Math.min(1.0F, controller.hudTicks() / 8.0F);
        // Fade the report out during the last ticks of its display time.
        if (report && controller.phase() == LandingPhase.TAXI) {
            // For example ratingDisplayTicks 100 and phaseTicks 95 leave 5, scaling the fade by
            // 0.5; zero or negative leaves it at 0. This multiplies the fade-in factor.
            int remaining = RealisticLanding.CONFIG.ratingDisplayTicks - controller.phaseTicks();
            if (remaining < 10) {
                fadeAmount *= Math.max(0.0F, remaining / 10.0F);
            }
        }
        int accent = report ? controller.rating().color : phaseColor(controller.phase());

        drawGlassPanel(graphics, x, y, width, height, accent, fadeAmount);
        if (report) {
            renderReport(graphics, client, controller, x, y, width, fadeAmount);
        } else {
            renderLive(graphics, client, controller, x, y, width, fadeAmount);
        }
    }

    private static void renderLive(class_332 graphics, class_310 client, LandingController controller,
                                   int x, int y, int width, float fadeAmount) {
        // Rows sit at y+4, y+17, the tape at y+29, then y+39 and y+50.
        int accent = phaseColor(controller.phase());
        drawStatusDot(graphics, x + 8, y + 7, accent, fadeAmount);
        String phase = class_2561.method_43471(controller.phase().translationKey).getString();
        graphics.method_51433(client.field_1772, phase, x + 14, y + 4, fade(TEXT, fadeAmount), false);

        LandingWarning warning = controller.warning();
        // The header's right side shows the surface name in its colour, or the active warning in
        // the warning's colour instead.
        String right = warning == LandingWarning.NONE
                ? class_2561.method_43471(controller.surface().translationKey).getString()
                : class_2561.method_43471(warning.translationKey).getString();
        // Right-aligns the text so it ends 7 px from the panel edge, matching the 7 px left inset.
        graphics.method_51433(client.field_1772, right, x + width - 7 - client.field_1772.method_1727(right), y + 4,
                fade(warning == LandingWarning.NONE ? surfaceColor(controller.surface()) : warning.color, fadeAmount), false);

        String speed = tr("realistic_landing.hud.speed", format(controller.horizontalSpeed()));
        String target = tr("realistic_landing.hud.vref", format(controller.referenceLandingSpeed()));
        graphics.method_51433(client.field_1772, speed, x + 7, y + 17, fade(TEXT, fadeAmount), false);
        graphics.method_51433(client.field_1772, target, x + width - 7 - client.field_1772.method_1727(target), y + 17,
                fade(MUTED, fadeAmount), false);

        drawEnergyTape(graphics, controller, x + 7, y + 29, width - 14, fadeAmount);
        // Vertical speed is negated so a descent of -1.5 shows as 1.50; a climb is clamped to
        // 0.00. Non-finite distance or contact time shows as "--".
        String sink = tr("realistic_landing.hud.sink_context", format(Math.max(0.0F, -controller.verticalSpeed())), finite(controller.groundDistance()));
        String energy = tr("realistic_landing.hud.energy_context", signedOne(controller.angleOfAttack()), finite(controller.timeToContact()));
        graphics.method_51433(client.field_1772, sink, x + 7, y + 39, fade(TEXT, fadeAmount), false);
        graphics.method_51433(client.field_1772, energy, x + 7, y + 50, fade(MUTED, fadeAmount), false);
    }

    /**
     * Maps speed ratios 0.5 to 1.5 linearly across the width - 2 inner pixels, offset by 1. With
     * width 176, the target band runs from ratio 0.90 at x+71 to 1.10 at x+105, and a ratio of 1.0
     * sits at x+88; ratios outside 0.5 to 1.5 pin to the ends.
     */
    private static void drawEnergyTape(class_332 graphics, LandingController controller, int x, int y, int width, float fadeAmount) {
        graphics.method_25294(x, y, x + width, y + 5, fade(TRACK, fadeAmount));
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + 4, fade(GLASS_INNER, fadeAmount));
        int targetStart = x + Math.round(normalizedEnergy(0.90F) * (width - 2)) + 1;
        int targetEnd = x + Math.round(normalizedEnergy(1.10F) * (width - 2)) + 1;
        int current = x + Math.round(normalizedEnergy(controller.speedRatio()) * (width - 2)) + 1;
        // The band is a thin top line plus two taller end ticks, so it stays visible under the
        // marker.
        graphics.method_25294(targetStart, y, targetEnd, y + 1, fade(GOOD, fadeAmount));
        graphics.method_25294(targetStart, y - 2, targetStart + 1, y + 6, fade(GOOD, fadeAmount));
        graphics.method_25294(targetEnd, y - 2, targetEnd + 1, y + 6, fade(GOOD, fadeAmount));
        // The marker is a 3 px halo in the warning colour, or the phase colour when there is no
        // warning, with a 1 px line on top.
        graphics.method_25294(current - 1, y - 1, current + 2, y + 6, fade(warningColor(controller.warning(), phaseColor(controller.phase())), fadeAmount));
        graphics.method_25294(current, y, current + 1, y + 5, fade(TEXT, fadeAmount));
    }

    private static void renderReport(class_332 graphics, class_310 client, LandingController controller,
                                     int x, int y, int width, float fadeAmount) {
        // Rows sit at y+4, two rows of bars at y+19 and y+36 in columns at x+7 and x+99, and a
        // status row at y+56.
        LandingAssessment assessment = controller.assessment();
        drawStatusDot(graphics, x + 8, y + 7, controller.rating().color, fadeAmount);
        String rating = class_2561.method_43471(controller.rating().translationKey).getString();
        graphics.method_51433(client.field_1772, rating, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        // Prefers the score stored in the last report and falls back to the live assessment when
        // there is none.
        String score = tr("realistic_landing.hud.score", controller.lastReport() != null ? controller.lastReport().score() : assessment.score());
        graphics.method_51433(client.field_1772, score, x + width - 7 - client.field_1772.method_1727(score), y + 4,
                fade(controller.rating().color, fadeAmount), false);

        // Each bar's maximum is the penalty that reads as 0%: 42 for sink, 22 for speed, 18 for
        // drift and 14 for pitch.
        drawResultBar(graphics, client, x + 7, y + 19, 83, tr("realistic_landing.hud.result_sink"), assessment.sinkPenalty(), 42, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 19, 84, tr("realistic_landing.hud.result_speed"), assessment.speedPenalty(), 22, fadeAmount);
        drawResultBar(graphics, client, x + 7, y + 36, 83, tr("realistic_landing.hud.result_drift"), assessment.driftPenalty(), 18, fadeAmount);
        drawResultBar(graphics, client, x + 99, y + 36, 84, tr("realistic_landing.hud.result_pitch"), assessment.pitchPenalty(), 14, fadeAmount);

        String surface = class_2561.method_43471(controller.surface().translationKey).getString();
        graphics.method_51433(client.field_1772, surface, x + 7, y + 56, fade(surfaceColor(controller.surface()), fadeAmount), false);
        LandingWarning warning = controller.warning();
        if (warning != LandingWarning.NONE) {
            String warningText = class_2561.method_43471(warning.translationKey).getString();
            graphics.method_51433(client.field_1772, warningText, x + width - 7 - client.field_1772.method_1727(warningText), y + 56,
                    fade(warning.color, fadeAmount), false);
        } else {
            // With no warning, taxi shows the minimum ground throttle as a percentage, so 0.15
            // shows as 15; other phases show the phase name.
            String status = controller.phase() == LandingPhase.TAXI
                    ? tr("realistic_landing.hud.taxi_power", Math.round(RealisticLanding.CONFIG.minimumGroundThrottle * 100.0F))
                    : class_2561.method_43471(controller.phase().translationKey).getString();
            graphics.method_51433(client.field_1772, status, x + width - 7 - client.field_1772.method_1727(status), y + 56,
                    fade(MUTED, fadeAmount), false);
        }
    }

    private static void drawResultBar(class_332 graphics, class_310 client, int x, int y, int width,
                                      String label, int penalty, int maximum, float fadeAmount) {
        // Quality is 100 × (1 − penalty / maximum), clamped: a penalty of 21 out of 42 gives 50,
        // which is coloured CRITICAL because it is below 55. A penalty of 0 or less gives 100, and
        // one at or above the maximum gives 0. Math.max(1, ...) keeps a zero maximum from dividing
        // by zero.
        int quality = Math.round((1.0F - clamp01(penalty / (float) Math.max(1, maximum))) * 100.0F);
        String value = quality + "%";
        graphics.method_51433(client.field_1772, label, x, y, fade(MUTED, fadeAmount), false);
        graphics.method_51433(client.field_1772, value, x + width - client.field_1772.method_1727(value), y,
                fade(quality >= 80 ? GOOD : quality >= 55 ? FLARE : CRITICAL, fadeAmount), false);
        int barY = y + 10;
        graphics.method_25294(x, barY, x + width, barY + 3, fade(TRACK, fadeAmount));
        // For example 83 px at 50% gives 41.5, which rounds to 42 px filled.
        int amount = Math.round(width * quality / 100.0F);
        graphics.method_25294(x, barY, x + amount, barY + 2, fade(quality >= 80 ? GOOD : quality >= 55 ? FLARE : CRITICAL, fadeAmount));
    }

    private static void playCues(class_310 client, LandingController controller) {
        if (client.field_1724 == null) {
            return;
        }
        // Phase sounds play only on entering FLARE, TOUCHDOWN or TAXI, each at its own volume and
        // pitch, and each records lastSoundTick.
        LandingPhase phase = controller.phase();
        LandingWarning warning = controller.warning();
        // The player's field_6012 serves as the tick clock for the gap between cues.
        int tick = client.field_1724.field_6012;
        if (phase != lastPhase) {
            if (phase == LandingPhase.FLARE) {
                client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.26F, 1.18F);
                lastSoundTick = tick;
            } else if (phase == LandingPhase.TOUCHDOWN) {
                client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.28F, 0.78F);
                lastSoundTick = tick;
            } else if (phase == LandingPhase.TAXI) {
                client.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.22F, 1.48F);
                lastSoundTick = tick;
            }
        }
        // Critical warnings chime only when newly raised and not right after another cue.
        if (warning != lastWarning && isCritical(warning) && (tick - lastSoundTick > 18 || tick < lastSoundTick)) {
            client.field_1724.method_5783(class_3417.field_14793.comp_349(), 0.34F, 0.74F);
            lastSoundTick = tick;
        }
        // These are stored after both checks, so a change is seen only once; a critical warning
        // blocked by the gap is not retried on later frames while it stays the same.
        lastPhase = phase;
        lastWarning = warning;
    }

    private static boolean isCritical(LandingWarning warning) {
        // Only these three warnings chime; others show on the panel silently.
        return warning == LandingWarning.STALL || warning == LandingWarning.SINK_RATE || warning == LandingWarning.GROUND_LOOP;
    }

    /**
     * lastSoundTick is kept, so the 18-tick gap still applies after the panel is hidden and shown
     * again.
     */
    private static void resetCues() {
        lastWarning = LandingWarning.NONE;
        lastPhase = LandingPhase.FLIGHT;
    }

    private static void drawGlassPanel(class_332 graphics, int x, int y, int width, int height, int accent, float fadeAmount) {
        // The shadow is drawn 2 px down and right before the glass, so the glass covers all but
        // its lower and right edge.
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
        // Header band 12 px tall with a separator under it, then a top edge, a 44 px accent strip
        // at the top left, and side and bottom edges at different alphas.
        graphics.method_25294(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
        graphics.method_25294(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));
        graphics.method_25294(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
        graphics.method_25294(x + 4, y, x + 48, y + 1, fade(accent, fadeAmount));
        graphics.method_25294(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
        graphics.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
        graphics.method_25294(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
    }

    // Fills a rectangle with its corners cut off.
    private static void drawCutFill(class_332 graphics, int x, int y, int width, int height, int color) {
        // Three overlapping rectangles, inset 2 px vertically, 2 px horizontally and 1 px all
        // round, leave a stepped two-pixel notch empty at each corner.
        graphics.method_25294(x + 2, y, x + width - 2, y + height, color);
        graphics.method_25294(x, y + 2, x + width, y + height - 2, color);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    private static void drawStatusDot(class_332 graphics, int x, int y, int color, float fadeAmount) {
        // A faint plus shape at alpha 42 under a 3×3 core, with a 1 px centre in TEXT.
        graphics.method_25294(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
        graphics.method_25294(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
        graphics.method_25294(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
        graphics.method_25294(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
    }

    private static ScreenPosition position(class_332 graphics, int width, int height) {
        // Left anchors use the offset from the left edge, right anchors measure it inward from the
        // right edge, and centre anchors add it to the centred position; with screen width 480 and
        // offset 5, TOP_RIGHT puts x at 285.
        int x = switch (RealisticLanding.CONFIG.hudAnchor) {
            case TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT -> RealisticLanding.CONFIG.hudOffsetX;
            case TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT -> graphics.method_51421() - width - RealisticLanding.CONFIG.hudOffsetX;
            case TOP_CENTER, BOTTOM_CENTER -> graphics.method_51421() / 2 - width / 2 + RealisticLanding.CONFIG.hudOffsetX;
        };
        int y = switch (RealisticLanding.CONFIG.hudAnchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> RealisticLanding.CONFIG.hudOffsetY;
            case MIDDLE_LEFT, MIDDLE_RIGHT -> graphics.method_51443() / 2 - height / 2 + RealisticLanding.CONFIG.hudOffsetY;
            case BOTTOM_LEFT, BOTTOM_RIGHT, BOTTOM_CENTER -> graphics.method_51443() - height - RealisticLanding.CONFIG.hudOffsetY;
        };
        // Make room for the other addons' HUD elements at the same anchor.
        if (TAKEOFF_INSTALLED && RealisticLanding.CONFIG.hudAnchor == LandingConfig.HudAnchor.MIDDLE_LEFT) {
            // Keeps the panel at least 23 px below the screen's vertical centre; with a height of
            // 270 the top edge is no higher than 158.
            y = Math.max(y, graphics.method_51443() / 2 + 23);
        }
        if (CONTROLLER_INSTALLED && RealisticLanding.CONFIG.hudAnchor == LandingConfig.HudAnchor.BOTTOM_CENTER) {
            // Moves the bottom-centre panel 58 px up.
            y -= 58;
        }
        return new ScreenPosition(x, y);
    }

    private static int warningColor(LandingWarning warning, int fallback) {
        return warning == LandingWarning.NONE ? fallback : warning.color;
    }

    private static int surfaceColor(LandingSurface surface) {
        return switch (surface) {
            case PAVED -> GOOD;
            case ROUGH -> 0xFFD8B36A;
            case SLIPPERY -> 0xFF79C9E8;
        };
    }

    private static int phaseColor(LandingPhase phase) {
        return switch (phase) {
            case APPROACH -> APPROACH;
            case FLARE -> FLARE;
            case TOUCHDOWN -> TOUCHDOWN;
            case ROLLOUT -> GOOD;
            case TAXI -> 0xFF71D6B0;
            case GO_AROUND -> CRITICAL;
            case FLIGHT -> TEXT;
        };
    }

    private static String tr(String key, Object... values) {
        return class_2561.method_43469(key, values).getString();
    }

    private static String format(float value) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the player's locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String finite(float value) {
        return Float.isFinite(value) ? String.format(Locale.ROOT, "%.1f", value) : "--";
    }

    private static String signedOne(float value) {
        // The sign is always shown: 2.34 gives "+2.3" and -0.06 gives "-0.1".
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    private static float normalizedEnergy(float ratio) {
        // A ratio of 0.5 maps to 0, 1.0 to 0.5 and 1.5 to 1, clamped outside that range.
        return clamp01((ratio - 0.5F) / 1.0F);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static int withAlpha(int color, int alpha) {
        // Clamps alpha to 0..255 and replaces the colour's top byte.
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    private static int fade(int color, float amount) {
        // The unsigned shift reads alpha as 0..255 even when the top bit makes the int negative.
        // GLASS alpha 189 at 0.5 gives 94.5, which rounds to 95.
        int alpha = color >>> 24;
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
        return (fadedAlpha << 24) | (color & 0x00FFFFFF);
    }

    private record ScreenPosition(int x, int y) {
    }
}
