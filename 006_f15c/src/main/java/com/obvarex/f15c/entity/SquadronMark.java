/*
 * Converts a squadron mark between a base colour digit with a list of layers and its compact
 * colon-separated string. parse returns null on the first rule broken, while encode skips layers
 * it cannot write instead of failing. Both use the same name check and six-layer limit, so output
 * from encode always parses back.
 */
package com.obvarex.f15c.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Squadron mark data. Encoded as a leading base digit followed by optional layer entries,
 * colon-separated: {@code base[:layer]*}, where each layer is {@code colorDigit patternName}.
 *
 * <p>Size budget: 194 chars max, with at most 6 layers.
 */
public record SquadronMark(int base, List<Layer> layers) {
    public record Layer(String pattern, int color) {}

    private static final int MAX_LAYERS = 6;
    private static final int MAX_STRING_LENGTH = 194;
    private static final java.util.regex.Pattern SAFE_PATTERN_NAME =
            java.util.regex.Pattern.compile("[a-z][a-z0-9_]{0,29}");

    private static boolean isSafeName(String name) {
        return name != null && SAFE_PATTERN_NAME.matcher(name).matches();
    }

    /** ARGB colours indexed by colour digit 0..15. */
    public static final int[] PALETTE = {
        -393218, -425955, -3715395, -12930086,
        -75715, -8337633, -816214, -12103854,
        -6447721, -15295332, -7785800, -12827478,
        -8170446, -10585066, -5231066, -14869215
    };

    public static SquadronMark parse(String s) {
        if (s == null || s.isEmpty() || s.length() > MAX_STRING_LENGTH) return null;
        // A limit of -1 keeps trailing empty entries, so "3:" yields an empty layer that is
        // rejected rather than silently dropped.
        String[] parts = s.split(":", -1);
        if (parts.length > 1 + MAX_LAYERS) return null;
        if (parts[0].length() != 1) return null;
        int base = Character.digit(parts[0].charAt(0), 16);
        if (base < 0) return null;
        List<Layer> out = new ArrayList<>(parts.length - 1);
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            if (p.length() < 2) return null;
            // Each layer is one hex colour digit followed by the pattern name, so "4stripe" gives
            // colour 4 and pattern "stripe".
            int color = Character.digit(p.charAt(0), 16);
            String pattern = p.substring(1);
            if (color < 0 || !isSafeName(pattern)) return null;
            out.add(new Layer(pattern, color));
        }
        return new SquadronMark(base, List.copyOf(out));
    }

    public static String encode(int base, List<Layer> layers) {
        // An out-of-range base gives an empty string, which parse rejects.
        if (base < 0 || base >= 16) return "";
        StringBuilder sb = new StringBuilder(Integer.toHexString(base));
        int i = 0;
        for (Layer l : layers) {
            // Only layers actually written count toward the limit; skipped ones do not use up a
            // slot.
            if (i >= MAX_LAYERS) break;
            if (l == null || !isSafeName(l.pattern)) continue;
            if (l.color < 0 || l.color >= 16) continue;
            sb.append(':').append(Integer.toHexString(l.color)).append(l.pattern);
            i++;
        }
        return sb.toString();
    }
}
