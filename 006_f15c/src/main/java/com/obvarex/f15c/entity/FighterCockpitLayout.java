/*
 * Turns flight telemetry into text readouts and draws one of two 40-pixel-wide cockpit panels
 * through the abstract Painter, so the layout never touches a real renderer. Callers pick a
 * Profile with profile(id), format every metric once with readouts, then call paint for each
 * panel. The flight panel draws four metric rows and an attitude indicator. The systems panel
 * draws five rows with throttle and power gauges and a per-profile divider. All geometry is
 * per-profile constants, and clip keeps the horizon line inside the attitude box.
 */
package com.obvarex.f15c.entity;

import java.util.List;

/**
 * Pure instrument-cluster models for per-aircraft cockpit profiles.
 */
public final class FighterCockpitLayout {
    private FighterCockpitLayout() {}
    /**
     * paint looks up readouts by ordinal(), so reordering or inserting constants changes the array
     * indices, and any readouts array passed in must be built in this order.
     */
    public enum Metric { SPEED, ALTITUDE, HEADING, VERTICAL, THROTTLE, POWER, AFTERBURNER, FUEL, GEAR }
    /**
     * A colour role rather than a colour; the Painter chooses the actual colour for each role.
     */
    public enum Ink { TEXT, DIM, ACCENT }
    /**
     * Coordinates are panel pixels, with y growing down the panel because rows are laid out at
     * increasing y; floats allow sub-pixel strokes such as 0.6 wide.
     */
    public interface Painter {
        void text(String text, float x, float y, Ink ink);

        void rect(float x, float y, float width, float height, Ink ink);

        void line(float x1, float y1, float x2, float y2, Ink ink);
    }
    /**
     * The arguments are the id, four colours, the attitude box offset, the panel swap flag, four
     * flight metrics and five systems metrics, each group in top-to-bottom display order.
     */
    public enum Profile {
        EAGLE("f15c", -3284543, -7556720, -12824252, -15196389, 28, false, Metric.SPEED, Metric.ALTITUDE, Metric.HEADING, Metric.VERTICAL, Metric.THROTTLE, Metric.POWER, Metric.AFTERBURNER, Metric.FUEL, Metric.GEAR),
        FALCON("f16", -5968258, -9127076, -13346254, -16050164, 0, true, Metric.HEADING, Metric.SPEED, Metric.ALTITUDE, Metric.VERTICAL, Metric.THROTTLE, Metric.AFTERBURNER, Metric.POWER, Metric.GEAR, Metric.FUEL),
        GRIFFIN("jas39", -2561587, -8211549, -13216172, -15721184, 14, false, Metric.SPEED, Metric.HEADING, Metric.VERTICAL, Metric.ALTITUDE, Metric.POWER, Metric.THROTTLE, Metric.FUEL, Metric.AFTERBURNER, Metric.GEAR),
        FULCRUM("mig29", -1780573, -4477581, -10069957, -14213099, 0, false, Metric.ALTITUDE, Metric.VERTICAL, Metric.SPEED, Metric.HEADING, Metric.POWER, Metric.AFTERBURNER, Metric.THROTTLE, Metric.FUEL, Metric.GEAR),
        HORNET("fa18e", -5642554, -10502760, -13936284, -15720921, 21, true, Metric.HEADING, Metric.ALTITUDE, Metric.SPEED, Metric.VERTICAL, Metric.GEAR, Metric.FUEL, Metric.THROTTLE, Metric.POWER, Metric.AFTERBURNER),
        TOMCAT("f14", -13184, -2647471, -10008519, -14345966, 7, false, Metric.SPEED, Metric.ALTITUDE, Metric.VERTICAL, Metric.HEADING, Metric.POWER, Metric.THROTTLE, Metric.AFTERBURNER, Metric.GEAR, Metric.FUEL),
        LIGHTNING("f35", -2823433, -8272403, -12622728, -15721428, 14, true, Metric.ALTITUDE, Metric.SPEED, Metric.HEADING, Metric.VERTICAL, Metric.FUEL, Metric.POWER, Metric.GEAR, Metric.THROTTLE, Metric.AFTERBURNER),
        TYPHOON("typhoon", -2954064, -6173085, -11638717, -15129831, 7, true, Metric.HEADING, Metric.VERTICAL, Metric.SPEED, Metric.ALTITUDE, Metric.THROTTLE, Metric.POWER, Metric.FUEL, Metric.GEAR, Metric.AFTERBURNER),
        FLANKER("su35", -5380130, -9914696, -13080714, -15652563, 21, false, Metric.VERTICAL, Metric.ALTITUDE, Metric.HEADING, Metric.SPEED, Metric.AFTERBURNER, Metric.POWER, Metric.THROTTLE, Metric.GEAR, Metric.FUEL),
        RAPTOR("f22", -4265522, -9388909, -12751782, -15720671, 7, true, Metric.HEADING, Metric.SPEED, Metric.ALTITUDE, Metric.VERTICAL, Metric.POWER, Metric.THROTTLE, Metric.GEAR, Metric.AFTERBURNER, Metric.FUEL),
        FULCRUM_F("mig35", -4922921, -8800084, -12293019, -15654111, 21, false, Metric.SPEED, Metric.VERTICAL, Metric.HEADING, Metric.ALTITUDE, Metric.GEAR, Metric.POWER, Metric.FUEL, Metric.THROTTLE, Metric.AFTERBURNER),
        FELON("su57", -4593425, -8799540, -12293248, -15655376, 14, false, Metric.VERTICAL, Metric.HEADING, Metric.SPEED, Metric.ALTITUDE, Metric.POWER, Metric.FUEL, Metric.GEAR, Metric.THROTTLE, Metric.AFTERBURNER),
        RAFALE("rafale", -2757463, -6371194, -10127792, -15064036, 28, true, Metric.ALTITUDE, Metric.SPEED, Metric.VERTICAL, Metric.HEADING, Metric.GEAR, Metric.FUEL, Metric.POWER, Metric.AFTERBURNER, Metric.THROTTLE);

        public final String id;
        public final int textColor;
        public final int accentColor;
        public final int dimColor;
        public final int backgroundColor;
        /**
         * Top of the attitude box; flight rows whose y reaches it are moved down 12. For example,
         * with 14 the rows at 0 and 7 stay, while 14 becomes 26 and 21 becomes 33.
         */
        public final int horizonY;
        /**
         * XORed with firstPanel in paint, so true shows the systems panel first.
         */
        public final boolean reversePanels;
        public final List<Metric> flight;
        public final List<Metric> systems;

        Profile(
            String id,
            int textColor,
            int accentColor,
            int dimColor,
            int backgroundColor,
            int horizonY,
            boolean reversePanels,
            Metric flight0,
            Metric flight1,
            Metric flight2,
            Metric flight3,
            Metric system0,
            Metric system1,
            Metric system2,
            Metric system3,
            Metric system4
        ) {
            this.id = id;
            this.textColor = textColor;
            this.accentColor = accentColor;
            this.dimColor = dimColor;
            this.backgroundColor = backgroundColor;
            this.horizonY = horizonY;
            this.reversePanels = reversePanels;
            // List.of makes fixed-size lists, so each profile always has exactly four flight and
            // five systems metrics.
            flight = List.of(flight0, flight1, flight2, flight3);
            systems = List.of(system0, system1, system2, system3, system4);
        }
    }

    /**
     * A linear scan; an unknown or null id matches nothing and falls back to EAGLE, since the
     * comparison is called on the profile's id.
     */
    public static Profile profile(String id) {
        for (Profile profile : Profile.values()) {
            if (profile.id.equals(id)) return profile;
        }
        return Profile.EAGLE;
    }

    /**
     * The switch is exhaustive over Metric, so adding a constant without a case stops compilation.
     * Throttle and power have no space before the number, so 75 gives "THR75%".
     */
    public static String value(Metric metric, FighterCockpitTelemetry telemetry) {
        return switch (metric) {
            case SPEED -> telemetry.speedText();
            case ALTITUDE -> telemetry.altitudeText();
            case HEADING -> telemetry.headingText();
            case VERTICAL -> telemetry.verticalText();
            case THROTTLE -> "THR" + telemetry.throttle() + "%";
            case POWER -> "PWR" + telemetry.power() + "%";
            case AFTERBURNER -> "AB " + (telemetry.afterburner() ? "ON" : "OFF");
            case FUEL -> "FUEL " + telemetry.fuel();
            case GEAR -> "GEAR " + telemetry.gear();
        };
    }

    /**
     * One string per Metric, stored at its ordinal, so either panel of any profile can index its
     * metrics without formatting again.
     */
    public static String[] readouts(FighterCockpitTelemetry telemetry) {
        Metric[] metrics = Metric.values();
        String[] values = new String[metrics.length];
        for (int index = 0; index < metrics.length; index++) {
            values[index] = value(metrics[index], telemetry);
        }
        return values;
    }

    /** Formats every readout, then paints the panel. */
    public static void paint(Profile profile, boolean firstPanel, FighterCockpitTelemetry telemetry, Painter out) {
        // Formats all nine metrics on each call; a caller painting both panels can build readouts
        // once and pass it to the overload below.
        paint(profile, firstPanel, telemetry, readouts(telemetry), out);
    }

    public static void paint(Profile profile, boolean firstPanel, FighterCockpitTelemetry telemetry,
                             String[] readouts, Painter out) {
        // Flight is shown when exactly one of firstPanel and reversePanels is true: a first panel
        // on EAGLE gives flight, on FALCON systems.
        boolean flight = firstPanel != profile.reversePanels;
        if (flight) {
            for (int row = 0; row < profile.flight.size(); row++) {
                Metric metric = profile.flight.get(row);
                int y = row * 7 + (row * 7 >= profile.horizonY ? 12 : 0);
                String text = readouts[metric.ordinal()];
                // TYPHOON and RAFALE left-align lower rows at 4 unless the text would pass x 39,
                // then end it at 39. Five characters (width 19) give min(4, 20) = 4; ten
                // characters (width 39) give 0.
                float x = switch (profile) {
                    case EAGLE, HORNET, FLANKER, FELON -> 1;
                    case FALCON -> row == 0 ? centered(text) : 1;
                    case GRIFFIN, LIGHTNING, RAPTOR -> centered(text);
                    case FULCRUM, TOMCAT, FULCRUM_F -> 2;
                    case TYPHOON, RAFALE -> row == 0
                        ? centered(text)
                        : Math.min(4, 39 - glyphWidth(text));
                };
                // Only FALCON and TYPHOON draw the heading row in the accent ink; every text is
                // drawn one pixel below its row y.
                out.text(text, x, y + 1, metric == Metric.HEADING
                    && (profile == Profile.FALCON || profile == Profile.TYPHOON)
                        ? Ink.ACCENT : Ink.TEXT);
            }
            // The attitude indicator is drawn after the text, so its lines paint over any
            // overlapping row.
            attitude(profile, telemetry, out);
        } else {
            for (int row = 0; row < profile.systems.size(); row++) {
                Metric metric = profile.systems.get(row);
                String text = readouts[metric.ordinal()];
                // Systems rows sit at y 2, 9, 16, 23, 30; only LIGHTNING indents them to x 2.
                float x = profile == Profile.LIGHTNING ? 2 : 1;
                float y = 2 + row * 7;
                // The afterburner row is accented only while the afterburner is on, whatever the
                // profile.
                out.text(text, x, y, metric == Metric.AFTERBURNER && telemetry.afterburner()
                    ? Ink.ACCENT : Ink.TEXT);
                if (metric == Metric.THROTTLE || metric == Metric.POWER) {
                    // Percentages become a fraction clamped to 0..1, so 150 draws a full gauge and
                    // a negative value an empty one.
                    float value = clamp((metric == Metric.THROTTLE ? telemetry.throttle() : telemetry.power()) / 100.0f, 0, 1);
                    engineReadout(profile, metric, y, value, out);
                }
            }
            // Each profile adds one fixed decoration after the rows; the switch covers every
            // constant.
            switch (profile) {
                case EAGLE -> out.rect(1, 38, 25, 0.7f, Ink.DIM);
                case HORNET -> {
                    out.rect(1, 38.4f, 10, 0.6f, Ink.DIM);
                    out.rect(29, 38.4f, 10, 0.6f, Ink.DIM);
                }
                case FLANKER, FELON -> out.rect(1, 8, 37, 0.55f, Ink.DIM);
                case FALCON -> out.rect(30, 38, 8, 0.7f, Ink.ACCENT);
                case GRIFFIN -> out.rect(33, 1, 0.6f, 36, Ink.DIM);
                case LIGHTNING, RAPTOR -> out.rect(1, 37, 38, 1.4f, Ink.DIM);
                case FULCRUM, FULCRUM_F -> out.rect(1, 37.5f, 38, 0.8f, Ink.ACCENT);
                case TOMCAT -> out.rect(33, 18, 5, 0.7f, Ink.DIM);
                case TYPHOON, RAFALE -> out.rect(1, 15, 37, 0.55f, Ink.DIM);
            }
        }
    }

    /** Vanilla font advance is four pixels, with three pixels of ink. */
    private static float glyphWidth(String text) {
        // Three ink pixels per character plus one-pixel gaps: "FUEL 5" is 6 × 4 − 1 = 23, and the
        // max keeps an empty string at 0 instead of −1.
        return Math.max(0, 4 * text.length() - 1);
    }

    /** Centre a metric on the 40-pixel render target. */
    private static float centered(String text) {
        // For example, a width of 23 gives (40 − 23) / 2 = 8.5.
        return (40 - glyphWidth(text)) * 0.5f;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * row is the text row's y, and most gauges sit beside that row. FLANKER, FELON, GRIFFIN,
     * TYPHOON and RAFALE use fixed positions, with throttle and power in separate columns or bars;
     * TYPHOON and RAFALE share y 37 with bars at x 1 and 21.
     */
    private static void engineReadout(Profile profile, Metric metric, float row, float value, Painter out) {
        switch (profile) {
            case EAGLE -> needle(35, row + 4.5f, value, false, out);
            case HORNET -> segments(29, row + 1.5f, value, out);
            case FLANKER, FELON -> {
                float x = metric == Metric.THROTTLE ? 34.5f : 37.4f;
                vertical(x, 13, 19, value, out);
            }
            case FALCON -> horizontal(30, row + 1.8f, 8, value, out);
            case GRIFFIN -> vertical(metric == Metric.THROTTLE ? 34.5f : 37, 3, 32, value, out);
            case LIGHTNING, RAPTOR -> {
                horizontal(31, row + 1, 7.5f, value, out);
                out.rect(31, row + 3.25f, 7.5f, 0.6f, Ink.DIM);
            }
            case FULCRUM, FULCRUM_F -> vertical(35, row - 0.5f, 5.8f, value, out);
            case TOMCAT -> needle(35, row + 3, value, true, out);
            case TYPHOON, RAFALE -> {
                float x = metric == Metric.THROTTLE ? 1 : 21;
                horizontal(x, 37, 17, value, out);
            }
        }
    }

    /**
     * The accent part is filled from the left and the dim remainder after it; at 0 or 1 one of the
     * rectangles is skipped. At 0.25 and width 8, accent covers 2 and dim covers the next 6.
     */
    private static void horizontal(float x, float y, float width, float value, Painter out) {
        float active = width * value;
        if (value > 0) out.rect(x, y, active, 1.4f, Ink.ACCENT);
        if (value < 1) out.rect(x + active, y, width - active, 1.4f, Ink.DIM);
    }

    /**
     * Fills from the bottom: the dim part on top and the accent part below. At 0.25 and height 19,
     * dim takes 14.25 from y and accent takes 4.75 under it.
     */
    private static void vertical(float x, float y, float height, float value, Painter out) {
        if (value < 1) out.rect(x, y, 1.7f, height * (1 - value), Ink.DIM);
        if (value > 0) out.rect(x, y + height * (1 - value), 1.7f, height * value, Ink.ACCENT);
    }

    /**
     * Three 2.5-wide cells, 3.1 apart, each covering a third of the range. At 0.5, value*3 −
     * segment gives 1.5, 0.5 and −0.5, clamped to a full cell, a half cell and an empty cell.
     */
    private static void segments(float x, float y, float value, Painter out) {
        for (int segment = 0; segment < 3; segment++) {
            float local = clamp(value * 3 - segment, 0, 1);
            float sx = x + segment * 3.1f;
            float active = 2.5f * local;
            if (local > 0) out.rect(sx, y, active, 1.8f, Ink.ACCENT);
            if (local < 1) out.rect(sx + active, y, 2.5f - active, 1.8f, Ink.DIM);
        }
    }

    /**
     * Draws a fixed dim frame, then a needle from a fixed pivot. In the vertical form the tip
     * moves from y+2 at 0 to y−2 at 1. In the other form it swings from x−2.6 to x+2.6.
     */
    private static void needle(float x, float y, float value, boolean vertical, Painter out) {
        if (vertical) {
            out.line(x - 2, y - 2.3f, x - 2, y + 2.3f, Ink.DIM);
            out.line(x - 2, y - 2.3f, x + 2.7f, y - 2.3f, Ink.DIM);
            out.line(x - 1, y, x + 2.6f, y + 2 - value * 4, Ink.ACCENT);
        } else {
            out.line(x - 3, y - 1, x, y - 3.3f, Ink.DIM);
            out.line(x, y - 3.3f, x + 3, y - 1, Ink.DIM);
            out.line(x, y, x - 2.6f + 5.2f * value, y - 2.5f, Ink.ACCENT);
        }
    }

    /**
     * The horizon is clipped to a box from top+2.1 to top+9.7 centred at cy = top+6. The box spans
     * x 3 to 37 unless a profile below narrows it, and those narrower bounds also limit the bank
     * pip.
     */
    private static void attitude(Profile profile, FighterCockpitTelemetry telemetry, Painter out) {
        float top = profile.horizonY;
        float cx = 20;
        float cy = top + 6;
        float left = 3;
        float right = 37;
        switch (profile) {
            case EAGLE -> {
                left = 7;
                right = 33;
                out.line(9, top + 1, 31, top + 1, Ink.DIM);
                out.line(9, top + 11, 31, top + 11, Ink.DIM);
                out.line(6, top + 5.5f, 9, top + 1, Ink.DIM);
                out.line(31, top + 1, 34, top + 5.5f, Ink.DIM);
            }
            case HORNET -> {
                out.rect(1, top + 1, 38, 0.6f, Ink.DIM);
                out.rect(1, top + 10.4f, 38, 0.6f, Ink.DIM);
            }
            case FLANKER, FELON -> {
                out.line(cx - 18f, top + 1.5f, cx - 12, top + 1.5f, Ink.DIM);
                out.line(cx + 11, top + 1.5f, cx + 17, top + 1.5f, Ink.DIM);
                out.line(cx - 18f, top + 10, cx - 12, top + 10, Ink.DIM);
                out.line(cx + 11, top + 10, cx + 17, top + 10, Ink.DIM);
            }
            case FALCON -> {
                out.rect(1, top + 10.8f, 38, 0.6f, Ink.DIM);
                out.rect(1, top + 3.0f, 1.7f, 5.3f, Ink.DIM);
                out.rect(37.3f, top + 3.0f, 1.7f, 5.3f, Ink.DIM);
            }
            case GRIFFIN -> {
                out.rect(1, top + 1, 38, 0.8f, Ink.DIM);
                out.rect(1, top + 10.3f, 38, 0.8f, Ink.DIM);
                out.rect(cx - 2, cy + 1.6f, 4, 0.7f, Ink.DIM);
            }
            case LIGHTNING, RAPTOR -> {
                out.rect(1, top + 0.6f, 38, 1.2f, Ink.DIM);
                out.rect(1, top + 10.1f, 38, 1.2f, Ink.DIM);
                out.rect(1.5f, top + 3, 0.65f, 6, Ink.DIM);
                out.rect(37.9f, top + 3, 0.65f, 6, Ink.DIM);
            }
            case FULCRUM, FULCRUM_F -> {
                left = 6;
                right = 34;
                out.line(cx - 17f, cy, cx - 13, top + 1, Ink.DIM);
                out.line(cx - 17f, cy, cx - 13, top + 11, Ink.DIM);
                out.line(cx + 13, top + 1, cx + 17, cy, Ink.DIM);
                out.line(cx + 13, top + 11, cx + 17, cy, Ink.DIM);
            }
            case TOMCAT -> {
                left = 8;
                right = 32;
                out.line(3, top + 2, 7, top + 2, Ink.DIM);
                out.line(33, top + 2, 37, top + 2, Ink.DIM);
                out.line(7, top + 10.5f, 33, top + 10.5f, Ink.DIM);
            }
            case TYPHOON, RAFALE -> {
                out.line(1, top + 2, 38, top + 2, Ink.DIM);
                out.rect(1, top + 9.5f, 6, 0.7f, Ink.DIM);
                out.rect(32, top + 9.5f, 6, 0.7f, Ink.DIM);
            }
        }

        // Bank is negated so the horizon tilts against the aircraft. Pitch moves it one pixel per
        // 6 units, capped at ±5; pitch 12 puts it 2 pixels below centre. The 30-pixel line is then
        // clipped, and nothing is drawn when it lies wholly outside the box.
        float angle = (float) Math.toRadians(-telemetry.bank());
        float pitch = cy + clamp(telemetry.pitch() / 6.0f, -5, 5);
        float half = 15;
        float dx = (float) Math.cos(angle) * half;
        float dy = (float) Math.sin(angle) * half;
        float[] line = clip(cx - dx, pitch - dy, cx + dx, pitch + dy, left, top + 2.1f, right, top + 9.7f);
        if (line != null) out.line(line[0], line[1], line[2], line[3], Ink.TEXT);

        /*— Fixed aircraft symbol, plus a bank pip along the top edge. —*/
        float wing = switch (profile) {
            case FLANKER, FELON, LIGHTNING, RAPTOR -> 9;
            case FULCRUM, TOMCAT, FULCRUM_F -> 5.5f;
            default -> 7;
        };
        out.line(cx - wing, cy, cx - 2, cy, Ink.ACCENT);
        out.line(cx + 2, cy, cx + wing, cy, Ink.ACCENT);
        out.rect(cx - 0.5f, cy - 0.5f, 1, 1, Ink.ACCENT);
        // The pip moves one pixel per 9 units of bank, kept one pixel inside the box edges. With
        // the default 3 to 37 bounds the range is −16 to +16, so bank 45 gives +5.
        out.rect(cx + clamp(telemetry.bank() / 9.0f, left - cx + 1, right - cx - 1), top + 1.3f, 1, 0.7f, Ink.ACCENT);
    }

    /**
     * Liang–Barsky clipping: the segment is x1 + t·dx for t in [start, end], and each edge narrows
     * that range. It returns the clipped endpoints, or null when no part of the segment is inside.
     * Callers must pass left ≤ right and top ≤ bottom.
     */
    public static float[] clip(float x1, float y1, float x2, float y2, float left, float top, float right, float bottom) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float start = 0;
        float end = 1;
        for (int edge = 0; edge < 4; edge++) {
            // Edges in order are left, right, top and bottom. p is the segment's direction against
            // the edge, and q is the start point's distance inside it.
            float p = edge == 0 ? -dx : edge == 1 ? dx : edge == 2 ? -dy : dy;
            float q = edge == 0 ? x1 - left : edge == 1 ? right - x1 : edge == 2 ? y1 - top : bottom - y1;
            // A segment parallel to this edge is either wholly inside or wholly outside it, and a
            // negative q means outside.
            if (p == 0) {
                if (q < 0) return null;
            } else {
                float ratio = q / p;
                // p < 0 means the segment enters through this edge, raising start; otherwise it
                // leaves through it, lowering end.
                if (p < 0) start = Math.max(start, ratio);
                else end = Math.min(end, ratio);
                if (start > end) return null;
            }
        }
        return new float[]{x1 + start * dx, y1 + start * dy, x1 + end * dx, y1 + end * dy};
    }
}
