/*
 * Draws a gamepad flight HUD over the game screen while the player is in a vehicle that
 * ControllerRuntime reports as controlled and a gamepad is connected. register hooks render into
 * Fabric's HUD callback, and render picks a compact or detailed layout from the config. Each
 * layout places its panel with position, draws a glass panel, then reads throttle, sticks,
 * triggers and device label from ControllerRuntime and GamepadManager. Every color is a packed
 * ARGB int that passes through fade, so the whole HUD shares one opacity derived from
 * ControllerRuntime.hudTicks.
 */
package com.obvarex.immersive_controls;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class ImmersiveControlsHud {
    /**
     * Colors are packed ARGB with alpha in the top byte; withAlpha replaces that byte and fade
     * scales it.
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
    private static final int ACCENT_SECONDARY = 0xFF8995FF;
    private static final int PRECISION = 0xFFFFC857;
    private static final int EXIT = 0xFFFF7585;
    private static final int XBOX = 0xFF74D680;

    private ImmersiveControlsHud() {
    }

    public static void register() {
        // Each call adds another listener to the event, so render runs once per frame per
        // registration.
        HudRenderCallback.EVENT.register(ImmersiveControlsHud::render);
    }

    private static void render(class_332 graphics, class_9779 deltaTracker) {
        class_310 minecraft = class_310.method_1551();
        GamepadManager gamepad = ControllerRuntime.gamepad();
        ImmersiveControlsConfig config = ImmersiveControlsClient.CONFIG;
        // Any one of these ends the frame with nothing drawn: field_1724 null, the field_1842
        // option set, no config, HUD disabled or OFF, no controlled vehicle, no gamepad or a
        // disconnected one, or no HUD ticks left.
        if (minecraft.field_1724 == null
                || minecraft.field_1690.field_1842
                || config == null
                || !config.hudEnabled
                || config.hudMode == ImmersiveControlsConfig.HudMode.OFF
                || ControllerRuntime.controlledVehicle(minecraft) == null
                || gamepad == null
                || !gamepad.connected()
                || ControllerRuntime.hudTicks() <= 0) {
            return;
        }

        // hudTicks is above zero here, so fadeAmount is in (0, 1]; for example 4 ticks gives 0.5
        // and halves every alpha, and 8 or more gives full opacity.
        float fadeAmount = Math.min(1.0F, ControllerRuntime.hudTicks() / 8.0F);
        // OFF has already returned, so every mode other than COMPACT takes the detailed layout.
        if (config.hudMode == ImmersiveControlsConfig.HudMode.COMPACT) {
            renderCompact(graphics, minecraft, gamepad, config, fadeAmount);
        } else {
            renderDetailed(graphics, minecraft, gamepad, config, fadeAmount);
        }
    }

    private static void renderCompact(
            class_332 graphics,
            class_310 minecraft,
            GamepadManager gamepad,
            ImmersiveControlsConfig config,
            float fadeAmount) {
        int width = 146;
        int height = 18;
        ScreenPosition position = position(graphics, width, height, config.hudAnchor, config.hudOffsetX, config.hudOffsetY);
        int x = position.x();
        int y = position.y();
        // Precision mode swaps the accent used by the panel strip, status dot and throttle fill.
        int activeAccent = ControllerRuntime.precisionMode() ? PRECISION : ACCENT;

        drawGlassPanel(graphics, x, y, width, height, activeAccent, fadeAmount);
        drawStatusDot(graphics, x + 7, y + 7, activeAccent, fadeAmount);

        String mode = ControllerRuntime.precisionMode()
                ? class_2561.method_43471("hud.gamepad_immersive_aircraft.precision_short").getString()
                : gamepad.deviceLabel();
        graphics.method_51433(minecraft.field_1772, mode, x + 13, y + 5,
                fade(ControllerRuntime.precisionMode() ? PRECISION : TEXT, fadeAmount), false);

        // The 72 px bar starts at x + 65 and ends at x + 137, leaving a 9 px margin inside the 146
        // px panel.
        drawThrottle(graphics, x + 65, y + 7, 72, 4, ControllerRuntime.displayedThrottle(),
                ControllerRuntime.latchedThrottleMode(), activeAccent, fadeAmount);
    }

    private static void renderDetailed(
            class_332 graphics,
            class_310 minecraft,
            GamepadManager gamepad,
            ImmersiveControlsConfig config,
            float fadeAmount) {
        int width = 205;
        int height = 45;
        ScreenPosition position = position(graphics, width, height, config.hudAnchor, config.hudOffsetX, config.hudOffsetY);
        int x = position.x();
        int y = position.y();
        int activeAccent = ControllerRuntime.precisionMode() ? PRECISION : ACCENT;

        drawGlassPanel(graphics, x, y, width, height, activeAccent, fadeAmount);
        drawStatusDot(graphics, x + 8, y + 7, activeAccent, fadeAmount);

        String title = class_2561.method_43471("hud.gamepad_immersive_aircraft.gamepad").getString();
        String mode = ControllerRuntime.precisionMode()
                ? class_2561.method_43471("hud.gamepad_immersive_aircraft.precision").getString()
                : gamepad.deviceLabel();
        graphics.method_51433(minecraft.field_1772, title, x + 14, y + 4, fade(TEXT, fadeAmount), false);
        // Right-aligns the mode text by subtracting its measured width, keeping a 7 px gap from
        // the panel's right edge.
        graphics.method_51433(minecraft.field_1772, mode, x + width - minecraft.field_1772.method_1727(mode) - 7, y + 4,
                fade(ControllerRuntime.precisionMode() ? PRECISION : MUTED, fadeAmount), false);

        // Two 17 px stick boxes sit side by side, with their labels drawn below them at y + 35.
        drawStick(graphics, x + 7, y + 16, gamepad.leftX(), gamepad.leftY(), ACCENT, fadeAmount);
        drawStick(graphics, x + 30, y + 16, gamepad.rightX(), gamepad.rightY(), ACCENT_SECONDARY, fadeAmount);
        graphics.method_51433(minecraft.field_1772, class_2561.method_43471("hud.gamepad_immersive_aircraft.flight").getString(),
                x + 6, y + 35, fade(MUTED, fadeAmount), false);
        graphics.method_51433(minecraft.field_1772, class_2561.method_43471("hud.gamepad_immersive_aircraft.look").getString(),
                x + 29, y + 35, fade(MUTED, fadeAmount), false);

        // Dividers split the panel into three columns: sticks, throttle and triggers, then action
        // hints.
        drawDivider(graphics, x + 51, y + 17, 22, fadeAmount);
        boolean latched = ControllerRuntime.latchedThrottleMode();
        String throttleLabel = class_2561.method_43471(latched
                ? "hud.gamepad_immersive_aircraft.throttle_short"
                : "hud.gamepad_immersive_aircraft.throttle_rate_short").getString();
        graphics.method_51433(minecraft.field_1772, throttleLabel, x + 57, y + 16, fade(MUTED, fadeAmount), false);
        // The percentage appears only for a latched throttle and is right-aligned to x + 115, the
        // end of the 58 px bar; a throttle of 0.456 rounds to "46%".
        if (latched) {
            String percent = Math.round(clamp01(ControllerRuntime.displayedThrottle()) * 100.0F) + "%";
            graphics.method_51433(minecraft.field_1772, percent, x + 115 - minecraft.field_1772.method_1727(percent), y + 16,
                    fade(TEXT, fadeAmount), false);
        }
        drawThrottle(graphics, x + 57, y + 27, 58, 4, ControllerRuntime.displayedThrottle(),
                latched, activeAccent, fadeAmount);

        // Both trigger tracks end at x + 83 and x + 115, so the right one lines up with the
        // throttle bar.
        drawTrigger(graphics, x + 57, y + 36, 26, gamepad.leftTrigger(), "LT", fadeAmount);
        drawTrigger(graphics, x + 88, y + 36, 27, gamepad.rightTrigger(), "RT", fadeAmount);

        drawDivider(graphics, x + 120, y + 17, 22, fadeAmount);
        // glyphs and colors are parallel arrays ordered boost, exit, fire, taxi, laid out as a 2x2
        // grid.
        String[] glyphs = glyphs(gamepad.deviceLabel());
        int[] colors = actionColors(gamepad.deviceLabel());
        drawActionHint(graphics, minecraft, x + 125, y + 17, glyphs[0],
                class_2561.method_43471("hud.gamepad_immersive_aircraft.boost").getString(), colors[0], fadeAmount);
        drawActionHint(graphics, minecraft, x + 165, y + 17, glyphs[1],
                class_2561.method_43471("hud.gamepad_immersive_aircraft.exit").getString(), colors[1], fadeAmount);
        drawActionHint(graphics, minecraft, x + 125, y + 30, glyphs[2],
                class_2561.method_43471("hud.gamepad_immersive_aircraft.fire").getString(), colors[2], fadeAmount);
        drawActionHint(graphics, minecraft, x + 165, y + 30, glyphs[3],
                class_2561.method_43471("hud.gamepad_immersive_aircraft.taxi").getString(), colors[3], fadeAmount);
    }

    /**
     * Each method_25294 call fills the rectangle between its two corner points. The shadow is
     * drawn first and offset by 2 px so the body covers all but its lower-right edge, then the
     * header band, its underline, the top edge, a 42 px accent strip and side and bottom edges of
     * differing alpha.
     */
    private static void drawGlassPanel(class_332 graphics, int x, int y, int width, int height, int accent, float fadeAmount) {
        drawCutFill(graphics, x + 2, y + 2, width, height, fade(SHADOW, fadeAmount));
        drawCutFill(graphics, x, y, width, height, fade(GLASS, fadeAmount));
        graphics.method_25294(x + 2, y + 1, x + width - 2, y + 13, fade(GLASS_HEADER, fadeAmount));
        graphics.method_25294(x + 2, y + 13, x + width - 2, y + 14, fade(withAlpha(EDGE, 58), fadeAmount));
        graphics.method_25294(x + 3, y, x + width - 3, y + 1, fade(withAlpha(EDGE, 118), fadeAmount));
        graphics.method_25294(x + 4, y, x + 46, y + 1, fade(accent, fadeAmount));
        graphics.method_25294(x + 1, y + 3, x + 2, y + height - 3, fade(withAlpha(EDGE, 72), fadeAmount));
        graphics.method_25294(x + width - 2, y + 3, x + width - 1, y + height - 3, fade(withAlpha(EDGE, 45), fadeAmount));
        graphics.method_25294(x + 3, y + height - 1, x + width - 3, y + height, fade(withAlpha(EDGE, 45), fadeAmount));
    }

    // Fills a rectangle with its corners cut off diagonally.
    private static void drawCutFill(class_332 graphics, int x, int y, int width, int height, int color) {
        // The three overlapping rectangles leave a three-pixel stair uncovered at each corner,
        // such as (x, y), (x + 1, y) and (x, y + 1), while the middle is covered by all three
        // fills.
        graphics.method_25294(x + 2, y, x + width - 2, y + height, color);
        graphics.method_25294(x, y + 2, x + width, y + height - 2, color);
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    private static void drawStatusDot(class_332 graphics, int x, int y, int color, float fadeAmount) {
        // A faint five-pixel plus, a solid 3x3 square and a single TEXT-colored center pixel.
        graphics.method_25294(x - 2, y, x + 3, y + 1, fade(withAlpha(color, 42), fadeAmount));
        graphics.method_25294(x, y - 2, x + 1, y + 3, fade(withAlpha(color, 42), fadeAmount));
        graphics.method_25294(x - 1, y - 1, x + 2, y + 2, fade(color, fadeAmount));
        graphics.method_25294(x, y, x + 1, y + 1, fade(TEXT, fadeAmount));
    }

    private static void drawDivider(class_332 graphics, int x, int y, int height, float fadeAmount) {
        // A one-pixel vertical line whose top and bottom 3 px are drawn fainter than the middle.
        graphics.method_25294(x, y + 3, x + 1, y + height - 3, fade(withAlpha(EDGE, 50), fadeAmount));
        graphics.method_25294(x, y, x + 1, y + 3, fade(withAlpha(EDGE, 22), fadeAmount));
        graphics.method_25294(x, y + height - 3, x + 1, y + height, fade(withAlpha(EDGE, 22), fadeAmount));
    }

    private static void drawStick(class_332 graphics, int x, int y, float horizontal, float vertical, int color, float fadeAmount) {
        // With an odd size of 17, offset 8 is the exact middle pixel used for the crosshair and
        // the dot.
        int size = 17;
        int centerX = x + 8;
        int centerY = y + 8;
        drawCutFill(graphics, x, y, size, size, fade(GLASS_INNER, fadeAmount));
        graphics.method_25294(x + 4, y, x + size - 4, y + 1, fade(withAlpha(EDGE, 105), fadeAmount));
        graphics.method_25294(x + 4, y + size - 1, x + size - 4, y + size, fade(withAlpha(EDGE, 75), fadeAmount));
        graphics.method_25294(x, y + 4, x + 1, y + size - 4, fade(withAlpha(EDGE, 75), fadeAmount));
        graphics.method_25294(x + size - 1, y + 4, x + size, y + size - 4, fade(withAlpha(EDGE, 75), fadeAmount));
        graphics.method_25294(centerX, y + 2, centerX + 1, y + 4, fade(withAlpha(MUTED, 115), fadeAmount));
        graphics.method_25294(centerX, y + size - 4, centerX + 1, y + size - 2, fade(withAlpha(MUTED, 115), fadeAmount));
        graphics.method_25294(x + 2, centerY, x + 4, centerY + 1, fade(withAlpha(MUTED, 115), fadeAmount));
        graphics.method_25294(x + size - 4, centerY, x + size - 2, centerY + 1, fade(withAlpha(MUTED, 115), fadeAmount));
        // Each axis is clamped to [-1, 1] and scaled to at most 5 px from center. Math.round
        // rounds halves upward, so 0.5 moves the dot +3 but -0.5 moves it only -2. Positive
        // vertical input moves the dot down, since screen y grows downward.
        int dotX = centerX + Math.round(clamp(horizontal) * 5.0F);
        int dotY = centerY + Math.round(clamp(vertical) * 5.0F);
        // The line is drawn before the dot so the dot sits on top of it.
        drawPixelLine(graphics, centerX, centerY, dotX, dotY, fade(withAlpha(color, 72), fadeAmount));
        graphics.method_25294(dotX - 1, dotY, dotX + 2, dotY + 1, fade(color, fadeAmount));
        graphics.method_25294(dotX, dotY - 1, dotX + 1, dotY + 2, fade(color, fadeAmount));
        graphics.method_25294(dotX, dotY, dotX + 1, dotY + 1, fade(TEXT, fadeAmount));
    }

    // Bresenham line, one pixel at a time.
    private static void drawPixelLine(class_332 graphics, int startX, int startY, int endX, int endY, int color) {
        // For (0,0) to (3,1): deltaX 3, deltaY 1, error 2, giving the pixels (0,0), (1,0), (2,1),
        // (3,1). Equal start and end draw one pixel and return.
        int deltaX = Math.abs(endX - startX);
        int deltaY = Math.abs(endY - startY);
        int stepX = startX < endX ? 1 : -1;
        int stepY = startY < endY ? 1 : -1;
        int error = deltaX - deltaY;
        int x = startX;
        int y = startY;
        while (true) {
            graphics.method_25294(x, y, x + 1, y + 1, color);
            // The exit test runs after plotting, so the end pixel is always drawn.
            if (x == endX && y == endY) {
                return;
            }
            int doubled = error * 2;
            if (doubled > -deltaY) {
                error -= deltaY;
                x += stepX;
            }
            if (doubled < deltaX) {
                error += deltaX;
                y += stepY;
            }
        }
    }

    private static void drawThrottle(
            class_332 graphics, int x, int y, int width, int height,
            float value, boolean latched, int color, float fadeAmount) {
        graphics.method_25294(x, y, x + width, y + height, fade(TRACK, fadeAmount));
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, fade(withAlpha(GLASS, 180), fadeAmount));
        // Latched mode shows an absolute level from the left; otherwise the value is a signed rate
        // drawn outward from the center.
        if (latched) {
            // The fill spans the inner width; at width 58 that is 56 px, so a value of 0.5 fills
            // 28.
            int amount = Math.round(clamp01(value) * (width - 2));
            if (amount > 0) {
                graphics.method_25294(x + 1, y + 1, x + 1 + amount, y + height - 1, fade(withAlpha(color, 176), fadeAmount));
                graphics.method_25294(x + 1, y, x + 1 + amount, y + 1, fade(color, fadeAmount));
                // The marker lands on the last filled column; Math.min keeps it inside the border
                // at full throttle, where amount 56 gives x + 56 = x + width - 2.
                int marker = Math.min(x + width - 2, x + amount);
                graphics.method_25294(marker, y - 1, marker + 1, y + height + 1, fade(TEXT, fadeAmount));
            }
        } else {
            int center = x + width / 2;
            graphics.method_25294(center, y - 1, center + 1, y + height + 1, fade(MUTED, fadeAmount));
            // Half the inner width is the reach on each side; at width 72, a value of -0.4 gives
            // round(-14.0) = -14, filling 14 px left of center.
            int amount = Math.round(clamp(value) * ((width - 2) / 2.0F));
            // min and max order the edges so negative amounts still form a valid rectangle, and
            // those get the PRECISION color.
            graphics.method_25294(Math.min(center, center + amount), y + 1, Math.max(center, center + amount), y + height - 1,
                    fade(withAlpha(amount >= 0 ? color : PRECISION, 190), fadeAmount));
        }
        // Quarter ticks; at width 72 they land at x + 18, x + 36 and x + 54.
        for (int step = 1; step < 4; step++) {
            int tick = x + Math.round(width * (step / 4.0F));
            graphics.method_25294(tick, y + height - 1, tick + 1, y + height, fade(withAlpha(MUTED, 90), fadeAmount));
        }
    }

    private static void drawTrigger(class_332 graphics, int x, int y, int width, float value, String label, float fadeAmount) {
        class_310 minecraft = class_310.method_1551();
        graphics.method_51433(minecraft.field_1772, label, x, y - 3, fade(MUTED, fadeAmount), false);
        // The track starts 2 px after the measured label. If the label measures 12 px in a 26 px
        // slot, the track is 12 px wide, and it never shrinks below 4 px even when the label is
        // wider.
        int trackX = x + minecraft.field_1772.method_1727(label) + 2;
        int trackWidth = Math.max(4, width - (trackX - x));
        graphics.method_25294(trackX, y, trackX + trackWidth, y + 2, fade(TRACK, fadeAmount));
        graphics.method_25294(trackX, y, trackX + Math.round(trackWidth * clamp01(value)), y + 2,
                fade(ACCENT_SECONDARY, fadeAmount));
    }

    private static void drawActionHint(
            class_332 graphics, class_310 minecraft, int x, int y,
            String glyph, String action, int color, float fadeAmount) {
        int glyphWidth = minecraft.field_1772.method_1727(glyph);
        graphics.method_51433(minecraft.field_1772, glyph, x, y, fade(color, fadeAmount), false);
        // A one-pixel underline at y + 9 spans exactly the glyph's measured width.
        graphics.method_25294(x, y + 9, x + glyphWidth, y + 10, fade(withAlpha(color, 180), fadeAmount));
        graphics.method_51433(minecraft.field_1772, action, x + glyphWidth + 2, y, fade(TEXT, fadeAmount), false);
    }

    private static String[] glyphs(String device) {
        // Only exact matches select a set; any other label, including null, gets the last array.
        if ("PLAYSTATION".equals(device)) {
            return new String[] {"X", "O", "R1", "CR"};
        }
        if ("STEAM".equals(device)) {
            return new String[] {"A", "B", "RB", "VW"};
        }
        return new String[] {"A", "B", "RB", "BK"};
    }

    private static int[] actionColors(String device) {
        int primary = "PLAYSTATION".equals(device) ? ACCENT_SECONDARY
                : "XBOX".equals(device) ? XBOX
                : ACCENT;
        // Only the boost color depends on the device; exit, fire and taxi keep fixed colors.
        return new int[] {primary, EXIT, ACCENT, PRECISION};
    }

    private static ScreenPosition position(
            class_332 graphics,
            int width,
            int height,
            ImmersiveControlsConfig.HudAnchor anchor,
            int offsetX,
            int offsetY) {
        // Left anchors push inward from the left by 8 + offsetX; right anchors subtract both, so a
        // positive offset also moves inward. Anything else is centered horizontally. With a width
        // of 400 from method_51421 and BOTTOM_RIGHT, a 205 px panel gets x = 400 - 205 - 8 = 187.
        int x = switch (anchor) {
            case BOTTOM_LEFT, TOP_LEFT -> 8 + offsetX;
            case BOTTOM_RIGHT, TOP_RIGHT -> graphics.method_51421() - width - 8 - offsetX;
            default -> graphics.method_51421() / 2 - width / 2 + offsetX;
        };
        // Top anchors keep an 8 px margin, but bottom placement uses only offsetY, so at offset 0
        // the panel touches the bottom edge. Neither axis is clamped to the screen.
        int y = switch (anchor) {
            case TOP_LEFT, TOP_RIGHT, TOP_CENTER -> 8 + offsetY;
            default -> graphics.method_51443() - height - offsetY;
        };
        return new ScreenPosition(x, y);
    }

    private static float clamp(float value) {
        // Used for signed inputs: stick axes and the unlatched throttle rate.
        return Math.max(-1.0F, Math.min(1.0F, value));
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static int withAlpha(int color, int alpha) {
        // The alpha argument is clamped to 0..255 and replaces the color's own alpha rather than
        // scaling it.
        return Math.max(0, Math.min(255, alpha)) << 24 | (color & 0x00FFFFFF);
    }

    // Scales the color's existing alpha by the fade amount.
    private static int fade(int color, float amount) {
        // The unsigned shift keeps alphas at or above 0x80 positive; for example 189 at amount 0.5
        // becomes round(94.5) = 95.
        int alpha = color >>> 24;
        int fadedAlpha = Math.max(0, Math.min(255, Math.round(alpha * amount)));
        return fadedAlpha << 24 | (color & 0x00FFFFFF);
    }

    /**
     * The top-left corner of a panel in screen coordinates.
     */
    private record ScreenPosition(int x, int y) {
    }
}
