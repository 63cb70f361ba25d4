/*
 * Coordinates one flight HUD panel shared by several mods that each carry a copy of this class. At
 * class load each copy asks SharedFlightHudPolicy to elect a host among the listed class names
 * that load and expose registerProvider. It keeps its own class when none is elected or the
 * elected one fails to load. Copies that are not the host forward registrations to it by
 * reflection and skip rendering, so only the host collects rows from all providers and draws a
 * single panel near the top right.
 */
package com.obvarex.aerial_rockets;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class SharedFlightHud {
    private static final String[] HOSTS = {
            "com.obvarex.aerial_rockets.SharedFlightHud",
            "com.obvarex.realistic_landing.SharedFlightHud",
            "com.obvarex.realistic_takeoff.SharedFlightHud",
            "com.obvarex.camera_zoom.SharedFlightHud",
    };
    /**
     * Keyed by provider id in registration order, so a second registration with the same id
     * replaces the first. Only filled when this copy is the host.
     */
    private static final Map<String, Supplier<List<Map<String, Object>>>> PROVIDERS = new LinkedHashMap<>();
    private static final Class<?> HOST = findHost();

    private SharedFlightHud() {}

    private static Class<?> findHost() {
        String name = SharedFlightHudPolicy.electHost(List.of(HOSTS), candidateName -> {
            try {
                // Loaded with initialize false, so probing a candidate does not run its static
                // initializers.
                Class<?> candidate = Class.forName(candidateName, false,
                        SharedFlightHud.class.getClassLoader());
                candidate.getMethod("registerProvider", String.class, Supplier.class);
                return true;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                return false;
            }
        });
        if (name != null) try {
            return Class.forName(name, false, SharedFlightHud.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ignored) {}
        // Falling back to this class makes this copy the host, so registrations are never
        // forwarded to a class that could not be loaded.
        return SharedFlightHud.class;
    }

    public static boolean isHost() { return HOST == SharedFlightHud.class; }

    public static void registerProvider(String id, Supplier<List<Map<String, Object>>> provider) {
        // Null or blank ids and null providers are dropped silently, as are reflection failures
        // while forwarding.
        if (id == null || id.isBlank() || provider == null) return;
        if (isHost()) { PROVIDERS.put(id, provider); return; }
        try {
            Method register = HOST.getMethod("registerProvider", String.class, Supplier.class);
            register.invoke(null, id, provider);
        } catch (ReflectiveOperationException | LinkageError ignored) {}
    }

    public static void render(class_332 graphics) {
        if (!isHost()) return;
        class_310 client = class_310.method_1551();
        boolean visible = SharedFlightHudPolicy.visible(client.field_1724 != null,
                HomingClientApi.hudHidden(client),
                HomingClientApi.screen(client) != null);
        // Nothing is drawn on screens narrower than 100 or shorter than 70.
        if (!visible || graphics.method_51421() < 100 || graphics.method_51443() < 70) return;
        // Collect rows from every registered provider; a failing provider is skipped.
        Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
        for (Map.Entry<String, Supplier<List<Map<String, Object>>>> entry : PROVIDERS.entrySet()) {
            try { values.put(entry.getKey(), entry.getValue().get()); }
            catch (RuntimeException | LinkageError ignored) {}
        }
        List<Map<String, Object>> rows = SharedFlightHudPolicy.selectRows(values);
        if (rows.isEmpty()) return;
        // The panel is as wide as its longest row plus 6 pixels of padding on each side, capped at
        // 250 or the screen width minus 24. For a 320-wide screen and a 150-pixel row, width is
        // 162 and x is 320 - 162 - 12 = 146.
        int maxWidth = Math.min(250, graphics.method_51421() - 24);
        int width = 0;
        for (Map<String, Object> row : rows)
            width = Math.max(width, Math.min(maxWidth - 12,
                    client.field_1772.method_1727((String) row.get("text"))));
        width += 12;
        // Each row takes 12 pixels, plus 6 for padding. Rows must carry a String under "text" and
        // a Number under "color".
        int height = rows.size() * 12 + 6;
        int x = graphics.method_51421() - width - 12;
        // The panel moves down to 62 while the player has any active effects. It is then clamped
        // to keep 12 pixels above the bottom edge.
        int y = client.field_1724.method_6026().isEmpty() ? 12 : 62;
        y = Math.min(y, graphics.method_51443() - height - 12);
        graphics.method_25294(x, y, x + width, y + height, 0x9A10161B);
        for (int index = 0; index < rows.size(); index++) {
            Map<String, Object> row = rows.get(index);
            String text = (String) row.get("text");
            // Text that is too wide is cut short to leave room for the appended ellipsis.
            if (client.field_1772.method_1727(text) > width - 12)
                text = client.field_1772.method_27523(text,
                        Math.max(0, width - 12 - client.field_1772.method_1727("…"))) + "…";
            graphics.method_51433(client.field_1772, text, x + 6, y + 4 + index * 12,
                    ((Number) row.get("color")).intValue(), false);
        }
    }
}
