// Stand-in for the Forgix multiversion index parser, which a Forgix container names in
// META-INF/forgix/parser-class.txt (Forgix relocates it, so its package is free): only the
// members the plug-in calls.
package io.github.pacifistmc.forgix;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.gson.Gson;

/**
 * The multiversion index of a Forgix container, read from JSON of the form
 * {"versions": {"[1.21.1,1.21.2)": "META-INF/forgix/multiversion/x.jar", ...}, "sharedLibrary": path}:
 * Maven version ranges mapped to nested jar paths, plus an optional shared library jar.
 */
public final class ForgixVersionJson {
    private Map<String, String> versions = Map.of();
    private String sharedLibrary;

    /** Reads an index from UTF-8 JSON; null when the stream is empty. */
    public static ForgixVersionJson getForgixVersionJson(InputStream in) {
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), ForgixVersionJson.class);
    }

    /**
     * The path whose range holds version; of several, the one with the highest lower bound; null
     * when none does. A range is one Maven range: [a,b), (a,b], [a,), (,b] or [a].
     */
    public String getPathForVersion(String version) {
        String best = null;
        String bestLow = null;
        for (Map.Entry<String, String> e : versions.entrySet()) {
            String range = e.getKey().trim();
            String body = range.substring(1, range.length() - 1);
            int comma = body.indexOf(',');
            String low = (comma < 0 ? body : body.substring(0, comma)).trim();
            String high = (comma < 0 ? body : body.substring(comma + 1)).trim();
            int lo = low.isEmpty() ? 1 : compare(version, low);
            int hi = high.isEmpty() ? -1 : compare(version, high);
            boolean inside = (range.startsWith("[") ? lo >= 0 : lo > 0) && (range.endsWith("]") ? hi <= 0 : hi < 0);
            if (inside && (best == null || !low.isEmpty() && (bestLow.isEmpty() || compare(low, bestLow) > 0))) {
                best = e.getValue();
                bestLow = low;
            }
        }
        return best;
    }

    /** The path of the jar shared by every version, or null. */
    public String getSharedLibrary() {
        return sharedLibrary;
    }

    /** Compares versions part by part (split at . and -): numbers as numbers, other parts as text, missing parts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("[.-]");
        String[] y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }
}
