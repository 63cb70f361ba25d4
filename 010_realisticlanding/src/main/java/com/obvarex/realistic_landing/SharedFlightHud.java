/*
 * Shares one HUD panel among several addons, each of which ships its own copy of this class. When
 * the class loads, SharedFlightHudPolicy.electHost elects a host from the listed names, counting
 * only classes that load and expose registerProvider. The copy that is itself the host stores
 * providers and draws; the other copies forward registrations to it by reflection. render gathers
 * rows from each provider, lets the policy choose which to show, and draws them in a box at the
 * right edge.
 */
package com.obvarex.realistic_landing;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_332;

public final class SharedFlightHud {
	// Copies of this class shipped by sibling addons; one of them is elected to draw the shared panel
	private static final String[] HOSTS = {
		"com.obvarex.aerial_rockets.SharedFlightHud",
		"com.obvarex.realistic_landing.SharedFlightHud",
		"com.obvarex.realistic_takeoff.SharedFlightHud",
		"com.obvarex.camera_zoom.SharedFlightHud"
	};
	/**
	 * Filled only in the host copy. It keeps insertion order, and registering an id again replaces
	 * that provider in its original position.
	 */
	private static final Map<String, Supplier<List<Map<String, Object>>>> PROVIDERS = new LinkedHashMap<>();
	private static final Class<?> HOST = findHost();

	private SharedFlightHud() {}

	private static Class<?> findHost() {
		String name = SharedFlightHudPolicy.electHost(List.of(HOSTS), candidateName -> {
			try {
				// Passing false finds the class without running its static initializer. A class
				// missing from this loader or lacking the method counts as absent.
				Class<?> candidate = Class.forName(candidateName, false, SharedFlightHud.class.getClassLoader());
				candidate.getMethod("registerProvider", String.class, Supplier.class);
				return true;
			} catch (ReflectiveOperationException | LinkageError ignored) {
				return false;
			}
		});
		if (name != null) {
			try {
				return Class.forName(name, false, SharedFlightHud.class.getClassLoader());
			} catch (ClassNotFoundException | LinkageError ignored) {
			}
		}
		// If no name is elected or loading it fails, this copy acts as the host.
		return SharedFlightHud.class;
	}

	public static boolean isHost() {
		// The comparison is by Class identity, so a class of the same name loaded by another
		// loader is a different host.
		return HOST == SharedFlightHud.class;
	}

	public static void registerProvider(String id, Supplier<List<Map<String, Object>>> provider) {
		if (id == null || id.isBlank() || provider == null) return;
		if (isHost()) {
			PROVIDERS.put(id, provider);
			return;
		}
		// Forward to the elected host
		try {
			Method register = HOST.getMethod("registerProvider", String.class, Supplier.class);
			// Errors are swallowed, so a failed forward silently drops the registration.
			register.invoke(null, id, provider);
		} catch (ReflectiveOperationException | LinkageError ignored) {
		}
	}

	public static void render(class_332 graphics) {
		if (!isHost()) return;
		var client = class_310.method_1551();
		// Nothing is drawn when the policy hides the HUD or the GUI is smaller than 100 by 70.
		if (!SharedFlightHudPolicy.visible(client.field_1724 != null, client.field_1690.field_1842, client.field_1755 != null)
			|| graphics.method_51421() < 100 || graphics.method_51443() < 70) return;
		Map<String, List<Map<String, Object>>> values = new LinkedHashMap<>();
		for (var entry : PROVIDERS.entrySet()) {
			try {
				// A provider that throws is skipped for this frame only, and the others still
				// render.
				values.put(entry.getKey(), entry.getValue().get());
			} catch (RuntimeException | LinkageError ignored) {
			}
		}
		List<Map<String, Object>> rows = SharedFlightHudPolicy.selectRows(values);
		if (rows.isEmpty()) return;
		// The width is the widest row, capped at maxWidth - 12, plus 12 of padding. For example,
		// rows 80 and 150 wide on a 400-wide GUI give width 162 and x = 226.
		int maxWidth = Math.min(250, graphics.method_51421() - 24);
		int width = 0;
		for (var row : rows) {
			width = Math.max(width, Math.min(maxWidth - 12, client.field_1772.method_1727((String) row.get("text"))));
		}
		width += 12;
		// Rows are 12 pixels apart with 6 pixels of padding, so three rows need a height of 42.
		int height = rows.size() * 12 + 6;
		int x = graphics.method_51421() - width - 12;
		// Move below the status effect icons when any are shown
		int y = client.field_1724.method_6026().isEmpty() ? 12 : 62;
		// This keeps the box bottom at least 12 pixels above the bottom of the GUI.
		y = Math.min(y, graphics.method_51443() - height - 12);
		graphics.method_25294(x, y, x + width, y + height, 0x9A10161B);
		for (int index = 0; index < rows.size(); index++) {
			var row = rows.get(index);
			String text = (String) row.get("text");
			if (client.field_1772.method_1727(text) > width - 12) {
				// Text wider than the box is cut short enough to leave room for the ellipsis,
				// which is then appended.
				text = client.field_1772.method_27523(text, Math.max(0, width - 12 - client.field_1772.method_1727("…"))) + "…";
			}
			// Each row must carry a String under "text" and a Number under "color" for these casts
			// to succeed.
			graphics.method_51433(client.field_1772, text, x + 6, y + 4 + index * 12, ((Number) row.get("color")).intValue(), false);
		}
	}
}
