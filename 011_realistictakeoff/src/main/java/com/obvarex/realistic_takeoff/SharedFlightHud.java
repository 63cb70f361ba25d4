/*
 * Lets one copy of this panel among several candidate classes with the same shape act as the
 * single host that draws a flight readout panel. The host is elected once, at class
 * initialization, through SharedFlightHudPolicy.electHost. A candidate qualifies only if it can be
 * loaded and exposes a static registerProvider(String, Supplier). On the host copy, providers are
 * stored in PROVIDERS and drawn by render. On other copies, registerProvider forwards each
 * provider to the host by reflection and render does nothing.
 */
package com.obvarex.realistic_takeoff;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class SharedFlightHud {
  /**
   * Candidate host class names, in the order they are handed to the election; this class's own
   * name is one of them.
   */
  private static final String[] HOSTS = {
      "com.obvarex.aerial_rockets.SharedFlightHud",
      "com.obvarex.realistic_landing.SharedFlightHud",
      "com.obvarex.realistic_takeoff.SharedFlightHud",
      "com.obvarex.camera_zoom.SharedFlightHud"
  };
  /**
   * Filled only on the host copy; insertion order is kept, and registering an existing id replaces
   * its provider.
   */
  private static final Map<String, Supplier<List<Map<String, Object>>>> PROVIDERS = new LinkedHashMap<>();
  /**
   * Falls back to this class when no candidate is elected or the elected one cannot be loaded, so
   * some copy always hosts.
   */
  private static final Class<?> HOST = findHost();

  private SharedFlightHud() {
  }

  private static Class<?> findHost() {
    String name = SharedFlightHudPolicy.electHost(
        List.of(HOSTS),
        candidateName -> {
          try {
            // Passing false loads the candidate without running its static initializer.
            Class<?> candidate = Class.forName(
                candidateName,
                false,
                SharedFlightHud.class.getClassLoader());
            // Throws NoSuchMethodException when the method is absent, which rejects the candidate.
            candidate.getMethod(
                "registerProvider",
                String.class,
                Supplier.class);
            return true;
          } catch (ReflectiveOperationException | LinkageError ignored) {
            return false;
          }
        });
    if (name != null) {
      try {
        return Class.forName(name, false, SharedFlightHud.class.getClassLoader());
      } catch (ClassNotFoundException | LinkageError ignored) {
        return SharedFlightHud.class;
      }
    }
    return SharedFlightHud.class;
  }

  public static boolean isHost() {
    return HOST == SharedFlightHud.class;
  }

  public static void registerProvider(
      String id, Supplier<List<Map<String, Object>>> provider) {
    if (id == null || id.isBlank() || provider == null) return;
    if (isHost()) {
      PROVIDERS.put(id, provider);
      return;
    }
    try {
      Method register = HOST.getMethod(
          "registerProvider", String.class, Supplier.class);
      // The target method is static, hence the null receiver; any reflective failure silently
      // drops this provider.
      register.invoke(null, id, provider);
    } catch (ReflectiveOperationException | LinkageError ignored) {
    }
  }

  public static void render(class_332 graphics) {
    if (!isHost()) return;
    class_310 client = class_310.method_1551();
    if (!SharedFlightHudPolicy.visible(
        client.field_1724 != null, client.field_1690.field_1842, client.field_1755 != null)
        || graphics.method_51421() < 100 || graphics.method_51443() < 70) {
      return;
    }

    Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
    for (var entry : PROVIDERS.entrySet()) {
      try {
        // A provider that throws is left out for this frame without stopping the others.
        values.put(entry.getKey(), entry.getValue().get());
      } catch (RuntimeException | LinkageError ignored) {
      }
    }
    List<Map<String, Object>> rows = SharedFlightHudPolicy.selectRows(values);
    if (rows.isEmpty()) return;

    // Example: screen width 400 with row text widths 80 and 300 gives maxWidth 250, rows capped at
    // 238, box width 250, and x = 138.
    int maxWidth = Math.min(250, graphics.method_51421() - 24);
    int width = 0;
    for (var row : rows) {
      width = Math.max(width,
          Math.min(maxWidth - 12, client.field_1772.method_1727((String) row.get("text"))));
    }
    width += 12;
    // 12 per row plus 6 of padding, so 3 rows give 42.
    int height = rows.size() * 12 + 6;
    int x = graphics.method_51421() - width - 12;
    int y = client.field_1724.method_6026().isEmpty() ? 12 : 62;
    // Keeps the box bottom at least 12 above the screen bottom.
    y = Math.min(y, graphics.method_51443() - height - 12);
    graphics.method_25294(x, y, x + width, y + height, 0x9A10161B);
    for (int index = 0; index < rows.size(); index++) {
      var row = rows.get(index);
      String text = (String) row.get("text");
      if (client.field_1772.method_1727(text) > width - 12) {
        text = client.field_1772.method_27523(text,
            Math.max(0, width - 12 - client.field_1772.method_1727("…"))) + "…";
      }
      graphics.method_51433(client.field_1772, text, x + 6,
          y + 4 + index * 12, ((Number) row.get("color")).intValue(), false);
    }
  }
}
