// Stand-in for Minecraft's OrderedText: one line of text ready to draw.
package net.minecraft;

public interface class_5481 {
    String string();

    static class_5481 of(String text) {
        return () -> text;
    }
}
