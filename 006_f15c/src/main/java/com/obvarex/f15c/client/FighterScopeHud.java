/*
 * Runs a small cockpit scope for the aircraft the local player rides, but only while FighterFleet
 * accepts it. tick drains the scope key and rebuilds the plot frame on an interval set by the
 * style. Every 4 steps of the world's method_8510 counter, it also re-reads the lock and missile
 * warnings through the reflective Bridge. draw then paints whatever frame and warning the last
 * tick left, and only while the client's world and ridden aircraft still match the stored ones.
 * All state is static and shared by both methods, and clear returns it to its starting values.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.TyphoonEntity;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.entity.VehicleEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_7923;

import org.slf4j.LoggerFactory;

/** Projects the current fighter's sensor picture into a small cockpit scope. */
public final class FighterScopeHud {
	/**
	 * world and plane identify the current session; when either differs from the client's, tick
	 * calls clear so that selection, timers and toggles never carry over.
	 */
	private static class_638 world;
	private static AircraftEntity plane;
	private static FighterArcadeScope.View frame = new FighterArcadeScope.View(List.of(), 1);
	private static final FighterArcadeScope.Button BUTTON = new FighterArcadeScope.Button();
	private static final FighterArcadeScope.Selection SELECT = new FighterArcadeScope.Selection();
	private static boolean on = true;
	/**
	 * A value of -1 in last or warningRead means "refresh on the next tick"; tick and clear both
	 * rely on this.
	 */
	private static long last = -1, warningRead = -1;
	/**
	 * Both hold suffixes for "hud.f15c.scope." translation keys; an empty string means there is
	 * nothing to show.
	 */
	private static String warning = "", bearing = "";

	private FighterScopeHud() {}

	/** Maps an airframe to its scope symbology. */
	private static FighterArcadeScope.Style style(class_1297 e) {
		if (e instanceof F15CEntity) return FighterArcadeScope.Style.EAGLE;
		if (e instanceof F16Entity) return FighterArcadeScope.Style.FALCON;
		if (e instanceof GripenEntity) return FighterArcadeScope.Style.GRIFFIN;
		if (e instanceof Mig29Entity) return FighterArcadeScope.Style.FULCRUM;
		if (e instanceof FA18EEntity) return FighterArcadeScope.Style.HORNET;
		if (e instanceof F14Entity) return FighterArcadeScope.Style.TOMCAT;
		if (e instanceof F35Entity) return FighterArcadeScope.Style.LIGHTNING;
		if (e instanceof TyphoonEntity) return FighterArcadeScope.Style.TYPHOON;
		if (e instanceof Su35Entity) return FighterArcadeScope.Style.FLANKER;
		class_2960 id = class_7923.field_41177.method_10221(e.method_5864());
		if (id != null && id.method_12836().equals("f15c_immersive_aircraft")) return switch (id.method_12832()) {
			case "f22" -> FighterArcadeScope.Style.RAPTOR;
			case "mig35" -> FighterArcadeScope.Style.FULCRUM_F;
			case "su57" -> FighterArcadeScope.Style.FELON;
			case "rafale" -> FighterArcadeScope.Style.RAFALE;
			default -> FighterArcadeScope.Style.OTHER;
		};
		return FighterArcadeScope.Style.OTHER;
	}

	/**
	 * The seventh Dot argument is true when the observer's method_5722 accepts e, or when e has a
	 * method_5642 result that is the observer itself or one that method_5722 accepts. The last
	 * argument only records whether that result exists.
	 */
	private static FighterArcadeScope.Dot dot(class_1297 e, class_1297 observer) {
		class_1297 pilot = e.method_5642();
		return new FighterArcadeScope.Dot(e.method_5667(), e.method_23317(), e.method_23318(), e.method_23321(),
				e.method_36454(), style(e), observer.method_5722(e) || pilot != null && (pilot == observer || observer.method_5722(pilot)),
				pilot != null);
	}

	/**
	 * Matches the field initialisers, so a new world or aircraft starts exactly like a first
	 * launch.
	 */
	private static void clear() {
		world = null;
		plane = null;
		frame = new FighterArcadeScope.View(List.of(), 1);
		warningRead = -1;
		last = -1;
		on = true;
		bearing = "";
		warning = "";
		SELECT.reset();
		BUTTON.reset();
	}

	/** Polls the scope key each client tick and refreshes the scope picture and warnings. */
	public static void tick(class_310 client, class_304 key) {
		boolean click = false;
		while (key.method_1436()) click = true;
		if (client.field_1687 == null || client.field_1724 == null || client.field_1724.method_7325()
				|| !client.field_1724.method_5805() || !(client.field_1724.method_5854() instanceof AircraftEntity next)
				|| !FighterFleet.contains(next)) {
			// Only a live session is cleared, so idle ticks outside a fleet aircraft do no work.
			if (world != null) clear();
			return;
		}
		if (world != client.field_1687 || plane != next) {
			clear();
			world = client.field_1687;
			plane = next;
		}
		// While client.field_1755 is set, the button state is reset and nothing is refreshed; draw
		// hides the scope under the same condition.
		if (client.field_1755 != null) {
			BUTTON.reset(); return;
		}
		long now = world.method_8510();
		int action = BUTTON.step(key.method_1434(), click);
		// BUTTON.step's result is read as 2 for toggle and 1 for cycling the selection. Toggling
		// also drops the selection and sets last to -1 to force an immediate resample.
		if (action == 2) {
			on = !on; SELECT.reset(); last = -1;
		}
		FighterArcadeScope.Style style = style(next);
		// Resamples when nothing has been sampled yet, when the counter moved backwards, or when
		// style.refresh has passed. For example, with refresh 10 and last 100, it skips at now 109
		// and resamples at 110.
		if (last < 0 || now < last || now - last >= style.refresh) {
			FighterArcadeScope.Dot own = dot(next, client.field_1724);
			last = now;
			ArrayList<FighterArcadeScope.Dot> candidates = new ArrayList<>();
			// FULCRUM and FULCRUM_F still gather contacts while the scope is off; draw labels that
			// state "passive".
			if (on || own.style() == FighterArcadeScope.Style.FULCRUM || own.style() == FighterArcadeScope.Style.FULCRUM_F) {
				class_1297 crew = next.method_5642();
				// Friend tests use the aircraft's method_5642 result, falling back to the player
				// when it is null.
				class_1297 observer = crew == null ? client.field_1724 : crew;
				// The search box is inflated by 30 (FULCRUM) or 42 (FULCRUM_F) when off. When on,
				// it is range + 68 for GRIFFIN and range + 20 for the rest; a range of 100 gives
				// 168 or 120.
				double bounds = !on
						? (own.style() == FighterArcadeScope.Style.FULCRUM_F ? 42 : 30)
						: own.style() == FighterArcadeScope.Style.GRIFFIN
						? own.style().range + 68
						: own.style().range + 20;
				// The own aircraft is excluded, as is any entity failing the method_5805,
				// method_5767 or method_31481 checks.
				for (AircraftEntity e : world.method_8390(AircraftEntity.class, next.method_5829().method_1014(bounds),
						e -> e != next && e.method_5805() && !e.method_5767() && !e.method_31481())) {
					candidates.add(dot(e, observer));
				}
			}
			frame = FighterArcadeScope.sample(own, candidates, on, now);
			// The selection receives the new plots before any cycle this tick, so a click always
			// works on the fresh frame.
			SELECT.retain(frame.plots());
		}
		if (action == 1) SELECT.cycle(frame.plots());
		if (warningRead < 0 || now < warningRead || now - warningRead >= 4) {
			warningRead = now;
			// Both strings are cleared before the bridge runs, so a missing or failing bridge
			// leaves the scope with no warning text.
			bearing = ""; warning = "";
			Bridge.update(next, style);
		}
	}

	/**
	 * Links to the optional aerial_rockets classes through reflection. The nested class is only
	 * initialised on first use, so discover runs once, during the first update call.
	 */
	private static final class Bridge {
		private record Api(Method current, Method phase, Method sourceId, Method incoming, Method incomingEntity) {}
		/**
		 * API is null when any class or method is missing. unavailable is set after the first
		 * failed call, so a failing bridge is never tried again.
		 */
		private static final Api API = discover();
		private static boolean unavailable;
		static Api discover() {
			try {
				ClassLoader cl = FighterScopeHud.class.getClassLoader();
				Class<?> t = Class.forName("com.obvarex.aerial_rockets.TargetLockWarning", false, cl);
				Method current = t.getMethod("current", VehicleEntity.class);
				// phase and sourceVehicleId are looked up on whatever type current returns, and
				// missile on the return type of findPriority.
				Class<?> w = current.getReturnType();
				Method incoming = Class.forName("com.obvarex.aerial_rockets.IncomingMissileTracker", false, cl)
						.getMethod("findPriority", VehicleEntity.class);
				return new Api(current, w.getMethod("phase"), w.getMethod("sourceVehicleId"),
						incoming, incoming.getReturnType().getMethod("missile"));
			} catch (ReflectiveOperationException | LinkageError absent) {
				return null;
			}
		}
		static void update(AircraftEntity aircraft, FighterArcadeScope.Style style) {
			if (API == null || unavailable) return;
			try {
				Object w = API.current.invoke(null, aircraft);
				Object incoming = API.incoming.invoke(null, aircraft);
				// An incoming missile takes priority over lock warnings, and the method returns
				// before the lock state is read.
				if (incoming != null) {
					warning = "incoming";
					if (style == FighterArcadeScope.Style.TYPHOON && API.incomingEntity.invoke(incoming) instanceof class_1297 missile)
						bearing = quadrant(aircraft, missile);
					return;
				}
				if (w == null) return;
				// Only the enum constant named LOCKED yields "locked"; any other phase shows
				// "tracked".
				warning = "LOCKED".equals(((Enum<?>) API.phase.invoke(w)).name()) ? "locked" : "tracked";
				if (style == FighterArcadeScope.Style.TYPHOON) {
					// The source id is resolved in the stored world. When that yields nothing,
					// bearing stays empty and only the warning word is drawn.
					class_1297 src = world.method_8469((Integer) API.sourceId.invoke(w));
					if (src != null) bearing = quadrant(aircraft, src);
				}
			} catch (ReflectiveOperationException | LinkageError incompatible) {
				unavailable = true;
				LoggerFactory.getLogger("ModernFightersScope").warn("Optional cockpit warning bridge unavailable", incompatible);
			}
		}
		/**
		 * Rotates the offset into the aircraft's yaw frame and picks the dominant axis. At yaw 0,
		 * dx=0 and dz=10 give forward 10, so the result is "front". dx=5 and dz=0 give side -5, so
		 * the result is "left". Because the comparison is strict, equal magnitudes fall to front
		 * or rear.
		 */
		static String quadrant(class_1297 own, class_1297 displayed) {
			double yaw = Math.toRadians(own.method_36454());
			double dx = displayed.method_23317() - own.method_23317(), dz = displayed.method_23321() - own.method_23321();
			double side = -dx * Math.cos(yaw) - dz * Math.sin(yaw);
			double forward = -dx * Math.sin(yaw) + dz * Math.cos(yaw);
			return Math.abs(side) > Math.abs(forward) ? side > 0 ? "right" : "left" : (forward >= 0 ? "front" : "rear");
		}
	}

	/** Draws the 52-pixel scope inset. */
	public static void draw(class_332 g) {
		class_310 client = class_310.method_1551();
		// Also skipped when client.field_1690.field_1842 is set or the scaled screen is smaller
		// than 160×112.
		if (plane == null || client.field_1687 != world || client.field_1724 == null || client.field_1724.method_5854() != plane
				|| client.field_1755 != null || client.field_1690.field_1842 || g.method_51421() < 160 || g.method_51443() < 112) return;
		FighterArcadeScope.Style style = style(plane);
		// The inset sits 6 pixels from the left, centred vertically but never above 16; a height
		// of 240 gives top 92 and centre (32, 118).
		int left = 6, top = Math.max(16, g.method_51443() / 2 - 28), n = 52, cx = left + n / 2, cy = top + n / 2;
		// The backdrop reaches 12 pixels above and below the square to hold the title and footer
		// text.
		g.method_25294(left - 1, top - 12, left + n + 1, top + n + 12, 0xC415252A);
		int edge = 0xCE569492, soft = 0x5C538481;
		g.method_25294(left, top, left + n, top + 1, edge); g.method_25294(left, top + n - 1, left + n, top + n, edge);
		g.method_25294(left, top, left + 1, top + n, edge); g.method_25294(left + n - 1, top, left + n, top + n, edge);
		g.method_25294(cx, top + 2, cx + 1, top + n - 2, soft); g.method_25294(left + 2, cy, left + n - 2, cy + 1, soft);
		g.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFEEEEEE); g.method_25294(cx, cy - 3, cx + 1, cy, 0xFFFFFFFF);
		g.method_51439(client.field_1772, class_2561.method_43471("hud.f15c.scope." + (!on
				? (style == FighterArcadeScope.Style.FULCRUM || style == FighterArcadeScope.Style.FULCRUM_F ? "passive" : "off")
				: style == FighterArcadeScope.Style.LIGHTNING ? "fusion" : "title")), left + 2, top - 10, 0xFFB5ECE5, false);
		for (FighterArcadeScope.Plot b : frame.plots()) {
			// side and forward are scaled by 22 pixels, with forward drawn upward, so side 0.5
			// lands at cx + 11. Clamping keeps each mark 3–4 pixels inside the border; side 2.0
			// would give 76 but is clamped to 54.
			int x = cx + Math.round(b.side() * (n / 2 - 4)); int y = cy - Math.round(b.forward() * (n / 2 - 4));
			x = Math.max(left + 3, Math.min(left + n - 4, x)); y = Math.max(top + 3, Math.min(top + n - 4, y));
			switch (b.mark()) {
				case FRIEND -> { g.method_25294(x - 2, y, x + 3, y + 1, 0xFF6DDDE0); g.method_25294(x, y - 2, x + 1, y + 3, 0xFF6DDDE0); }
				case UNKNOWN -> g.method_25294(x - 1, y - 1, x + 2, y + 2, 0xFFFFCA75);
				case RELAY -> { g.method_25294(x - 1, y - 1, x + 2, y, 0xFFAEBEF7); g.method_25294(x - 1, y + 1, x + 2, y + 2, 0xFFAEBEF7); }
				case FAINT -> g.method_25294(x, y, x + 1, y + 1, 0xFF93877B);
				case PASSIVE -> g.method_25294(x - 1, y, x + 2, y + 1, 0xFFCCC9AA);
				default -> {}
			}
			// The selected plot is bracketed by bars above and below its mark.
			if (b.id().equals(SELECT.id())) {
				g.method_25294(x - 3, y - 3, x + 4, y - 2, 0xFFEEE9D9); g.method_25294(x - 3, y + 3, x + 4, y + 4, 0xFFEEE9D9);
			}
		}
		// A warning, with the bearing appended when one was found, replaces the plot-count footer.
		if (!warning.isEmpty()) {
			class_2561 label = class_2561.method_43471("hud.f15c.scope." + warning);
			if (!bearing.isEmpty()) label = label.method_27661().method_27693(" ").method_10852(class_2561.method_43471("hud.f15c.scope." + bearing));
			g.method_51439(client.field_1772, label, left + 1, top + n + 2, 0xFFFF947D, false);
		} else g.method_51439(client.field_1772, class_2561.method_43469("hud.f15c.scope.count", frame.plots().size()), left + 2, top + n + 2, 0xFF9DCAC2, false);
	}
}
