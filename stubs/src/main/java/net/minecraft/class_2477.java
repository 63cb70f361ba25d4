// Stand-in for Minecraft's Language: the en_us.json files of every loaded mod; an unknown key reads
// as itself.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();
    private final Map<String, String> translations = new HashMap<>();

    /** getInstance */
    public static class_2477 method_10517() {
        return INSTANCE;
    }

    /** get(key): the translation, or the key itself */
    public String method_48307(String key) {
        return translations.getOrDefault(key, key);
    }

    /** Adds one language file. */
    public static void load(InputStream in) {
        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                .entrySet().forEach(entry -> INSTANCE.translations.put(entry.getKey(), entry.getValue().getAsString()));
    }
}
