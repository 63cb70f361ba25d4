/*
 * Reads strike coordinates out of clipboard text: "X Z" as a map shows them, or "X Y Z" as the
 * debug screen or a chat message does. Any separators between the numbers are allowed and decimals
 * are floored to their block.
 */
package com.obvarex.aerial_rockets;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CoordinateClipboard {
    private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+(?:\\.\\d+)?");

    private CoordinateClipboard() {}

    /** y is null when the text gave only X and Z. */
    record Target(int x, Integer y, int z) {}

    static Target parse(String text) {
        if (text == null || text.isBlank()) throw new IllegalArgumentException("Clipboard is empty");
        List<Integer> numbers = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            double value = Double.parseDouble(matcher.group());
            if (Math.abs(value) > 30_000_000.0) throw new IllegalArgumentException("Clipboard coordinates are outside the world");
            numbers.add((int) Math.floor(value));
        }
        return switch (numbers.size()) {
            case 2 -> new Target(numbers.get(0), null, numbers.get(1));
            case 3 -> new Target(numbers.get(0), numbers.get(1), numbers.get(2));
            default -> throw new IllegalArgumentException("Clipboard holds no X Z or X Y Z coordinates");
        };
    }
}
