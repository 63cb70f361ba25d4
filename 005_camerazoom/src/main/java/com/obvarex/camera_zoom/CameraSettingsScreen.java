/*
 * A settings panel that edits camera profiles live and previews each change, then keeps or undoes
 * the edits when it closes. At construction it captures a copy of the config, the current
 * perspective and the active id. Every widget callback writes into the live
 * CameraZoomClient.CONFIG through apply and then previews the result. rebuild clears all widgets
 * and re-runs method_25426, so toggled pages, scope and labels always come from current state. On
 * close, method_25432 puts back the snapshot unless save was pressed, restores the perspective and
 * ends the preview.
 */
package com.obvarex.camera_zoom;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5498;

public final class CameraSettingsScreen extends class_437 {
    /**
     * Copied when the screen is constructed; method_25432 swaps it back in unless save was
     * pressed, which undoes every live edit.
     */
    private final CameraZoomConfig snapshot = CameraZoomClient.CONFIG.copy();
    /**
     * The preview button changes the perspective, so this value is put back on close.
     */
    private final class_5498 originalPerspective = class_310.method_1551().field_1690.method_31044();
    private final String aircraft = CameraZoomClient.activeId();
    /**
     * True edits the active aircraft's profile and false edits the defaults; it starts true only
     * when an id exists and the snapshot remembers profiles per aircraft.
     */
    private boolean thisAircraft;
    private boolean responsePage;
    private boolean accepted;
    /**
     * Guards method_25432 so the restore runs once even if it is called again.
     */
    private boolean closed;
    private int x;
    private int y;
    private int panelWidth;

    public CameraSettingsScreen() {
        super(text("title"));
        thisAircraft = aircraft != null && snapshot.rememberPerAircraft;
    }

    private static class_2561 text(String key, Object... args) {
        return class_2561.method_43469("camera_zoom.settings." + key, args);
    }

    /**
     * Reads the live config rather than the snapshot, so each edit sees the earlier ones.
     */
    private CameraProfile selected() {
        return thisAircraft ? CameraZoomClient.CONFIG.profileFor(aircraft) : CameraZoomClient.CONFIG.defaults();
    }

    private void apply(CameraProfile profile) {
        // A null key writes the defaults; the profile is re-read before previewing so the preview
        // shows what was stored.
        CameraZoomClient.CONFIG.setProfile(thisAircraft ? aircraft : null, profile);
        CameraZoomClient.preview(selected());
    }

    @Override
    protected void method_25426() {
        // The panel is capped at 280 px and sits 8 px from the right edge; at width 200 it is 184
        // wide with x = 8. y centres the 232 px panel but never goes above 4; at height 300, y =
        // 34.
        panelWidth = Math.min(280, field_22789 - 16);
        x = field_22789 - panelWidth - 8;
        y = Math.max(4, (field_22790 - 232) / 2);
        int bx = x + 8;
        int bw = panelWidth - 16;

        class_4185 scope = button(bx, y + 22, bw, thisAircraft ? "scope_aircraft" : "scope_defaults", () -> {
            thisAircraft = !thisAircraft;
            rebuild();
        });
        // Cleared when there is no aircraft id or the live config has per-aircraft memory off.
        scope.field_22763 = aircraft != null && CameraZoomClient.CONFIG.rememberPerAircraft;

        button(bx, y + 43, bw, responsePage ? "page_response" : "page_framing", () -> {
            responsePage = !responsePage;
            rebuild();
        });

        CameraProfile p = selected();
        if (!responsePage) {
            // Each callback re-reads selected() instead of using p, which would go stale after the
            // first change and overwrite other fields.
            slider(bx, y + 64, bw, "distance", p.distance(), CameraZoomClient.CONFIG.minimumOffset,
                    CameraZoomClient.CONFIG.maximumOffset, v -> { var q = selected(); apply(new CameraProfile(v, q.height(), q.side(), q.strength(), q.mode())); });
            slider(bx, y + 85, bw, "height", p.height(), -3, 8, v -> { var q = selected(); apply(new CameraProfile(q.distance(), v, q.side(), q.strength(), q.mode())); });
            slider(bx, y + 106, bw, "side", p.side(), -6, 6, v -> { var q = selected(); apply(new CameraProfile(q.distance(), q.height(), v, q.strength(), q.mode())); });
            method_37063(class_4185.method_46430(text("mode", modeName(p.mode())), b -> {
                var q = selected();
                var modes = CameraProfile.Mode.values();
                // Steps to the next mode by ordinal and wraps from the last back to the first;
                // rebuild refreshes the label.
                apply(new CameraProfile(q.distance(), q.height(), q.side(), q.strength(), modes[(q.mode().ordinal() + 1) % modes.length]));
                rebuild();
            }).method_46434(bx, y + 127, bw, 18).method_46431());
            slider(bx, y + 148, bw, "strength", p.strength(), 0, 16, v -> { var q = selected(); apply(new CameraProfile(q.distance(), q.height(), q.side(), v, q.mode())); });
        } else {
            // Smoothing is a config-wide field, not part of a profile.
            slider(bx, y + 64, bw, "response", CameraZoomClient.CONFIG.smoothing, 0.02, 1, v -> CameraZoomClient.CONFIG.smoothing = v);
            // Restores the standard preset distance with height 0, side 0, strength 3 and SPEED
            // mode.
            button(bx, y + 106, bw, "reset_profile", () -> { apply(new CameraProfile(CameraZoomClient.CONFIG.standardPreset, 0, 0, 3, CameraProfile.Mode.SPEED)); rebuild(); });
            button(bx, y + 148, bw, CameraZoomClient.CONFIG.dynamicZoomEnabled ? "auto_enabled" : "auto_disabled", () -> {
                CameraZoomClient.CONFIG.dynamicZoomEnabled = !CameraZoomClient.CONFIG.dynamicZoomEnabled; rebuild();
            });
        }
        // Cycles through the three camera perspectives
        method_37063(class_4185.method_46430(text("preview", perspectiveName()), b -> {
            var current = field_22787.field_1690.method_31044();
            // Order is field_26665 → field_26666 → field_26664 → field_26665; the label is updated
            // in place without a rebuild.
            field_22787.field_1690.method_31043(current == class_5498.field_26665 ? class_5498.field_26666
                    : current == class_5498.field_26666 ? class_5498.field_26664 : class_5498.field_26665);
            CameraZoomClient.resetObstacleRecovery();
            b.method_25355(text("preview", perspectiveName()));
        }).method_46434(bx, y + 174, bw, 18).method_46431());
        // With bw = 265, half = 130 and cancel gets 131, so an odd pixel goes to cancel.
        int half = (bw - 4) / 2;
        button(bx, y + 195, half, "save", () -> {
            // Must be set before closing so method_25432 keeps the edits.
            accepted = true;
            CameraZoomClient.CONFIG.save();
            method_25419();
        });
        button(bx + half + 4, y + 195, bw - half - 4, "cancel", this::method_25419);
        // Runs on every rebuild so the preview follows scope and page switches.
        CameraZoomClient.preview(selected());
    }

    private class_4185 button(int bx, int by, int bw, String key, Runnable action) {
        return method_37063(class_4185.method_46430(text(key), b -> action.run()).method_46434(bx, by, bw, 18).method_46431());
    }

    private void slider(int bx, int by, int bw, String key, double value, double min, double max, DoubleConsumer action) {
        method_37063(new ValueSlider(bx, by, bw, key, value, min, max, action));
    }

    private void rebuild() {
        // Widgets must be cleared first or method_25426 would add duplicates.
        method_37067();
        method_25426();
    }

    public static class_2561 modeName(CameraProfile.Mode mode) {
        return text("mode_" + mode.name().toLowerCase(Locale.ROOT));
    }

    private class_2561 perspectiveName() {
        return text("view_" + class_310.method_1551().field_1690.method_31044().name().toLowerCase(Locale.ROOT));
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partial) {
        // The panel height of 232 matches the layout in method_25426.
        graphics.method_25294(x, y, x + panelWidth, y + 232, 0xDF081019);
        graphics.method_25294(x, y, x + panelWidth, y + 1, 0xFF630505);
        graphics.method_51439(field_22793, field_22785, x + 8, y + 8, 0xFFF3F8FC, false);
        if (responsePage) {
            graphics.method_51440(field_22793, text("response_help"), x + 10, y + 88, panelWidth - 20, 0xFFA5B5C1);
            graphics.method_51440(field_22793, text("scope_help"), x + 10, y + 128, panelWidth - 20, 0xFFA5B5C1);
        }
        // Trimmed to the panel's inner width so the footer cannot spill out.
        String footer = field_22793.method_27523(text("parked").getString(), panelWidth - 16);
        graphics.method_51433(field_22793, footer, x + 8, y + 220, 0xFFA5B5C1, false);
        super.method_25394(graphics, mouseX, mouseY, partial);
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Left empty so nothing is drawn behind the panel.
     */
    @Override public void method_25420(class_332 graphics, int mouseX, int mouseY, float partial) {}
    @Override public void method_25419() { field_22787.method_1507(null); }

    @Override
    public void method_25432() {
        if (closed) return;
        closed = true;
        // Replaces the whole config object, discarding profile, smoothing and auto-zoom changes
        // alike.
        if (!accepted) CameraZoomClient.CONFIG = snapshot;
        class_310.method_1551().field_1690.method_31043(originalPerspective);
        CameraZoomClient.endPreview();
    }

    private static final class ValueSlider extends class_357 {
        private final String key;
        private final double min;
        private final double max;
        private final DoubleConsumer action;

        ValueSlider(int x, int y, int width, String key, double current, double min, double max, DoubleConsumer action) {
            // Converts the value to a 0–1 position: height 2.5 in [-3, 8] gives 5.5 / 11 = 0.5.
            super(x, y, width, 18, class_2561.method_43473(), (current - min) / (max - min));
            this.key = key;
            this.min = min;
            this.max = max;
            this.action = action;
            method_25346();
        }

        private double selectedValue() {
            // The inverse of the constructor's mapping: 0.5 gives -3 + 0.5 × 11 = 2.5.
            return min + field_22753 * (max - min);
        }

        @Override
        protected void method_25346() {
            // Locale.ROOT keeps the decimal point the same in every language.
            method_25355(text(key, String.format(Locale.ROOT, "%.2f", selectedValue())));
        }

        @Override
        protected void method_25344() {
            action.accept(selectedValue());
        }
    }
}
