// Stand-in for Minecraft's DrawContext: draws nothing; it records the text and the fills drawn, so a
// screen or HUD can be read back.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;

public class class_332 {
    /** The scaled window size of the stand-in client. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    /** One drawn string at its position, in its colour. */
    public record DrawnText(String text, int x, int y, int color) { }

    public final List<DrawnText> texts = new ArrayList<>();
    /** Each fill as {x1, y1, x2, y2, color}. */
    public final List<int[]> fills = new ArrayList<>();
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    /** Set by the one background blur that a frame allows. */
    public boolean blurred;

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

    /** drawCenteredTextWithShadow(renderer, text or string, centerX, y, color) */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    /** drawItem: recorded as the stack's item id, in brackets */
    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) texts.add(new DrawnText("[" + class_7923.field_41178.method_10221(stack.method_7909()) + "]", x, y, 0));
    }

    /** drawStackOverlay: the count of a stack of more than one */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        if (stack.method_7947() > 1) method_51433(renderer, Integer.toString(stack.method_7947()), x, y, 0xFFFFFFFF, true);
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** enableScissor, disableScissor: nothing is clipped here. */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    /** drawText(renderer, orderedText, x, y, color, shadow) */
    public int method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(renderer, text.string(), x, y, color, shadow);
    }

    /** drawWrappedText */
    public void method_51440(class_327 renderer, class_2561 text, int x, int y, int width, int color) {
        for (class_5481 line : renderer.method_1728(text, width)) {
            method_51430(renderer, line, x, y, color, false);
            y += renderer.field_2000;
        }
    }

    /** All the text drawn, joined by new lines. */
    public String allText() {
        StringBuilder all = new StringBuilder();
        for (DrawnText text : texts) all.append(text.text()).append('\n');
        return all.toString();
    }
}
