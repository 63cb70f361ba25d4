/*
 * Shows a paged guide of wrapped help text plus buttons that change client preferences, and
 * returns to the screen that opened it when closed. Initialization rebuilds the wrapped lines and
 * all widgets from the current size. Each preference button changes one value in
 * HomingClientPreferences, saves it at once and relabels itself. setPage clamps the page through
 * GuideLayout, which also supplies the panel geometry used by rendering, and page is kept across
 * re-initialization.
 */
package com.obvarex.aerial_rockets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4068;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_2561;
import net.minecraft.class_5481;

public final class MissileHelpScreen extends class_437 {
    /**
     * Help text appears in this order, each section read from the key "help.aerial_rockets." plus
     * its name, followed by the key bindings text.
     */
    private static final String[] SECTIONS = {"air", "entity", "player", "standard",
            "coordinate", "countermeasure"};

    /**
     * Shown again when this screen closes.
     */
    private final class_437 parent;
    /**
     * Holds already-wrapped lines; the wrap width depends on the screen width, so it is rebuilt in
     * every initialization.
     */
    private final List<class_5481> lines = new ArrayList<>();
    /**
     * Set only during initialization; setPage and rendering both read it, so neither may run
     * before initialization.
     */
    private GuideLayout layout;
    private int page;
    private class_4185 previous;
    private class_4185 next;
    private class_2561 pageText;

    public MissileHelpScreen(class_437 parent) {
        super(class_2561.method_43471("screen.aerial_rockets.help"));
        this.parent = parent;
    }

    /**
     * These label builders read the current preferences on each call, which lets a button relabel
     * itself right after its value changes.
     */
    private static class_2561 telemetryText() {
        return class_2561.method_43469("setting.aerial_rockets.telemetry",
                class_2561.method_43471(HomingClientPreferences.get().telemetry ? "options.on" : "options.off"));
    }

    private static class_2561 volumeText() {
        return class_2561.method_43469("setting.aerial_rockets.cues",
                Math.round(HomingClientPreferences.get().cueVolume * 100.0f));
    }

    private static class_2561 displayText() {
        return class_2561.method_43469("setting.aerial_rockets.hud",
                class_2561.method_43471(HomingClientPreferences.get().detailedHud
                        ? "setting.aerial_rockets.detailed"
                        : "setting.aerial_rockets.minimal"));
    }

    @Override
    protected void method_25426() {
        // The layout must exist first, because the button positions and the wrap width come from
        // it.
        layout = new GuideLayout(this.field_22789, this.field_22790, this.field_22793.field_2000);
        int x = layout.left + 8;
        int w = layout.width - 16;
        int y = layout.footer + 3;
        // Initialization runs again on resize; without this clear, the help text would be appended
        // a second time.
        lines.clear();
        for (String section : SECTIONS) {
            lines.addAll(this.field_22793.method_1728(class_2561.method_43471("help.aerial_rockets." + section), w));
        }
        lines.addAll(this.field_22793.method_1728(class_2561.method_43469("help.aerial_rockets.keys",
                AerialRocketsControls.keyLabel("fire"), AerialRocketsControls.keyLabel("select"),
                AerialRocketsControls.keyLabel("target")), w));

        int half = (w - 4) / 2;
        method_37063(class_4185.method_46430(telemetryText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.telemetry = !preferences.telemetry;
            HomingClientPreferences.save();
            button.method_25355(telemetryText());
        }).method_46434(x, y, half, 20).method_46431());
        method_37063(class_4185.method_46430(volumeText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.cueVolume = preferences.cueVolume >= 1.0f ? 0.0f
                    : (float) (Math.floor(preferences.cueVolume * 4.0f) + 1.0) / 4.0f;
            HomingClientPreferences.save();
            button.method_25355(volumeText());
        }).method_46434(x + half + 4, y, w - half - 4, 20).method_46431());
        method_37063(class_4185.method_46430(displayText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.detailedHud = !preferences.detailedHud;
            HomingClientPreferences.save();
            button.method_25355(displayText());
        }).method_46434(x, y + 22, w, 20).method_46431());

        // The Back and Next buttons are at most 50 wide; Done fills the space between them,
        // leaving 4-pixel gaps.
        int arrow = Math.min(50, w / 4);
        previous = method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"),
                button -> setPage(page - 1)).method_46434(x, y + 44, arrow, 20).method_46431());
        next = method_37063(class_4185.method_46430(class_2561.method_43471("gui.next"),
                button -> setPage(page + 1)).method_46434(x + w - arrow, y + 44, arrow, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434(x + arrow + 4, y + 44, w - 2 * arrow - 8, 20).method_46431());
        // Reapplies the stored page against the new line count and sets the button states;
        // previous and next must already exist here.
        setPage(page);
    }

    private void setPage(int requested) {
        page = layout.clampPage(requested, lines.size());
        int pages = layout.pages(lines.size());
        // Back is inactive on the first page and Next on the last.
        previous.field_22763 = page > 0;
        next.field_22763 = page + 1 < pages;
        // Shown as 1-based, e.g. "1/3".
        pageText = class_2561.method_43470(page + 1 + "/" + pages);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        int x = layout.left;
        int y = layout.top;
        int right = x + layout.width;
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xa010161b);
        graphics.method_25294(x, y, right, y + layout.height, 0xf0162029);
        graphics.method_25294(x, y, right, y + 2, 0xff78cdb9);
        graphics.method_51439(this.field_22793, this.field_22785, x + 8, y + 10, 0xffe8f0f1, false);
        graphics.method_51439(this.field_22793, pageText, right - 8 - this.field_22793.method_27525(pageText), y + 10,
                0xff9dd9ca, false);
        graphics.method_25294(x + 8, y + 23, right - 8, y + 24, 0xff425762);
        // Each page shows layout.rows lines starting at page * rows; the last page may be shorter.
        int first = page * layout.rows;
        for (int i = 0; i < layout.rows && first + i < lines.size(); i++) {
            graphics.method_51430(this.field_22793, lines.get(first + i), x + 8, y + 28 + i * layout.lineHeight,
                    0xffd2dfe5, false);
        }
        graphics.method_25294(x + 8, layout.footer, right - 8, layout.footer + 1, 0xff425762);
        // Widgets are drawn here after the panel, so they sit on top of it.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 widget) widget.method_25394(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public void method_25419() {
        // Closing reopens the parent screen instead of leaving the menu entirely.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }
}
