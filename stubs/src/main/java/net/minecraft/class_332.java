// Stand-in for Minecraft's DrawContext: draws nothing; it records the text and the fills drawn, so a
// screen or HUD can be read back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** The scaled window size of the stand-in client. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    /** One drawn string at its position, in its colour. */
    public record DrawnText(String text, int x, int y, int color) { }

    public final List<DrawnText> texts = new ArrayList<>();
    /** Each fill as {x1, y1, x2, y2, color}. */
    public final List<int[]> fills = new ArrayList<>();

    /** getScaledWindowWidth, getScaledWindowHeight */
    public int method_51421() {
        return WIDTH;
    }

    public int method_51443() {
        return HEIGHT;
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    /** drawText(renderer, string, x, y, color, shadow) */
    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        texts.add(new DrawnText(text, x, y, color));
        return x + renderer.method_1727(text);
    }

    /** drawText(renderer, text, x, y, color, shadow) */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.getString(), x, y, color, shadow);
    }

    /** drawWrappedText: one line per run of words that fits the width. */
    public void method_51440(class_327 renderer, class_2561 text, int x, int y, int width, int color) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && renderer.method_1727(line + " " + word) > width) {
                method_51433(renderer, line.toString(), x, y, color, false);
                y += renderer.field_2000;
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) method_51433(renderer, line.toString(), x, y, color, false);
    }

    /** All the text drawn, joined by new lines. */
    public String allText() {
        StringBuilder all = new StringBuilder();
        for (DrawnText text : texts) all.append(text.text()).append('\n');
        return all.toString();
    }
}
