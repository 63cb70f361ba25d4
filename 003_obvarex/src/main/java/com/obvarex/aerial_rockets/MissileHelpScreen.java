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

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class MissileHelpScreen extends Screen {
    /**
     * Help text appears in this order, each section read from the key "help.aerial_rockets." plus
     * its name, followed by the key bindings text.
     */
    private static final String[] SECTIONS = {"air", "entity", "player", "standard",
            "coordinate", "countermeasure"};

    /**
     * Shown again when this screen closes.
     */
    private final Screen parent;
    /**
     * Holds already-wrapped lines; the wrap width depends on the screen width, so it is rebuilt in
     * every initialization.
     */
    private final List<FormattedCharSequence> lines = new ArrayList<>();
    /**
     * Set only during initialization; setPage and rendering both read it, so neither may run
     * before initialization.
     */
    private GuideLayout layout;
    private int page;
    private Button previous;
    private Button next;
    private Component pageText;

    public MissileHelpScreen(Screen parent) {
        super(Component.m_237115_("screen.aerial_rockets.help"));
        this.parent = parent;
    }

    /**
     * These label builders read the current preferences on each call, which lets a button relabel
     * itself right after its value changes.
     */
    private static Component telemetryText() {
        return Component.m_237110_("setting.aerial_rockets.telemetry",
                Component.m_237115_(HomingClientPreferences.get().telemetry ? "options.on" : "options.off"));
    }

    private static Component volumeText() {
        return Component.m_237110_("setting.aerial_rockets.cues",
                Math.round(HomingClientPreferences.get().cueVolume * 100.0f));
    }

    private static Component displayText() {
        return Component.m_237110_("setting.aerial_rockets.hud",
                Component.m_237115_(HomingClientPreferences.get().detailedHud
                        ? "setting.aerial_rockets.detailed"
                        : "setting.aerial_rockets.minimal"));
    }

    @Override
    protected void m_7856_() {
        // The layout must exist first, because the button positions and the wrap width come from
        // it.
        layout = new GuideLayout(this.f_96543_, this.f_96544_, this.f_96547_.f_92719_);
        int x = layout.left + 8;
        int w = layout.width - 16;
        int y = layout.footer + 3;
        // Initialization runs again on resize; without this clear, the help text would be appended
        // a second time.
        lines.clear();
        for (String section : SECTIONS) {
            lines.addAll(this.f_96547_.m_92923_(Component.m_237115_("help.aerial_rockets." + section), w));
        }
        lines.addAll(this.f_96547_.m_92923_(Component.m_237110_("help.aerial_rockets.keys",
                AerialRocketsControls.keyLabel("fire"), AerialRocketsControls.keyLabel("select"),
                AerialRocketsControls.keyLabel("target")), w));

        int half = (w - 4) / 2;
        m_142416_(Button.m_253074_(telemetryText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.telemetry = !preferences.telemetry;
            HomingClientPreferences.save();
            button.m_93666_(telemetryText());
        }).m_252987_(x, y, half, 20).m_253136_());
        m_142416_(Button.m_253074_(volumeText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.cueVolume = preferences.cueVolume >= 1.0f ? 0.0f
                    : (float) (Math.floor(preferences.cueVolume * 4.0f) + 1.0) / 4.0f;
            HomingClientPreferences.save();
            button.m_93666_(volumeText());
        }).m_252987_(x + half + 4, y, w - half - 4, 20).m_253136_());
        m_142416_(Button.m_253074_(displayText(), button -> {
            HomingClientPreferences preferences = HomingClientPreferences.get();
            preferences.detailedHud = !preferences.detailedHud;
            HomingClientPreferences.save();
            button.m_93666_(displayText());
        }).m_252987_(x, y + 22, w, 20).m_253136_());

        // The Back and Next buttons are at most 50 wide; Done fills the space between them,
        // leaving 4-pixel gaps.
        int arrow = Math.min(50, w / 4);
        previous = m_142416_(Button.m_253074_(Component.m_237115_("gui.back"),
                button -> setPage(page - 1)).m_252987_(x, y + 44, arrow, 20).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237115_("gui.next"),
                button -> setPage(page + 1)).m_252987_(x + w - arrow, y + 44, arrow, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(x + arrow + 4, y + 44, w - 2 * arrow - 8, 20).m_253136_());
        // Reapplies the stored page against the new line count and sets the button states;
        // previous and next must already exist here.
        setPage(page);
    }

    private void setPage(int requested) {
        page = layout.clampPage(requested, lines.size());
        int pages = layout.pages(lines.size());
        // Back is inactive on the first page and Next on the last.
        previous.f_93623_ = page > 0;
        next.f_93623_ = page + 1 < pages;
        // Shown as 1-based, e.g. "1/3".
        pageText = Component.m_237113_(page + 1 + "/" + pages);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        int x = layout.left;
        int y = layout.top;
        int right = x + layout.width;
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xa010161b);
        graphics.m_280509_(x, y, right, y + layout.height, 0xf0162029);
        graphics.m_280509_(x, y, right, y + 2, 0xff78cdb9);
        graphics.m_280614_(this.f_96547_, this.f_96539_, x + 8, y + 10, 0xffe8f0f1, false);
        graphics.m_280614_(this.f_96547_, pageText, right - 8 - this.f_96547_.m_92852_(pageText), y + 10,
                0xff9dd9ca, false);
        graphics.m_280509_(x + 8, y + 23, right - 8, y + 24, 0xff425762);
        // Each page shows layout.rows lines starting at page * rows; the last page may be shorter.
        int first = page * layout.rows;
        for (int i = 0; i < layout.rows && first + i < lines.size(); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(first + i), x + 8, y + 28 + i * layout.lineHeight,
                    0xffd2dfe5, false);
        }
        graphics.m_280509_(x + 8, layout.footer, right - 8, layout.footer + 1, 0xff425762);
        // Widgets are drawn here after the panel, so they sit on top of it.
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Renderable widget) widget.m_88315_(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public void m_7379_() {
        // Closing reopens the parent screen instead of leaving the menu entirely.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        // Returning false means opening this screen does not pause the game.
        return false;
    }
}
