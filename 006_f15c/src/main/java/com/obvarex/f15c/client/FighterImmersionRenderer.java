/*
 * Adds JSON-described cockpit and exterior detail to an aircraft model handler: canopy motion,
 * crew stick and lever, navigation, beacon and landing lamps, squadron markings with weapon bay
 * doors, and instrument displays. add reads the JSON once and captures the parsed points in
 * lambdas that run on every frame. Per-aircraft state lives in weak-keyed maps, so entries can be
 * dropped once an aircraft object is no longer referenced elsewhere. The instrument lambda samples
 * flight data at most once per entity tick and then blends between samples with the partial frame
 * value. Lamps, bays and panels are plain coloured geometry drawn over a white texture, so vertex
 * colour alone sets their look.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterCockpitLayout;
import com.obvarex.f15c.entity.FighterCockpitLighting;
import com.obvarex.f15c.entity.FighterCockpitPower;
import com.obvarex.f15c.entity.FighterCockpitTelemetry;
import com.obvarex.f15c.entity.FighterInstrumentFrame;
import com.obvarex.f15c.entity.FighterPresentationState;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.obvarex.f15c.entity.SquadronMark;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import immersive_aircraft.client.render.entity.renderer.utils.ModelPartRenderHandler;
import immersive_aircraft.entity.AircraftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7923;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FighterImmersionRenderer
{
	/**
	 * Per-aircraft instrument state; tick starts at Integer.MIN_VALUE so the first sample is never
	 * counted as following the previous tick.
	 */
	private static final class Dashboard
	{
		int tick = Integer.MIN_VALUE;
		FighterCockpitLayout.Profile profile;
		final FighterInstrumentFrame instruments = new FighterInstrumentFrame();
		final FighterCockpitPower electrical = new FighterCockpitPower();
		/**
		 * brightness is the value reached at the latest sampled tick and previousBrightness the
		 * value one tick earlier, so frames between ticks can blend the two.
		 */
		float brightness = 1f;
		float previousBrightness = 1f;
		/**
		 * Text lines produced from the latest instrument sample, rebuilt only when a new tick is
		 * sampled.
		 */
		String[] readouts;
	}

	/**
	 * A flat quad described by four corners: corner 0 is the origin, corner 1 ends the right edge
	 * and corner 3 ends the down edge; corner 2 is read by no field. The normal is right × down,
	 * e.g. right (1,0,0) and down (0,-1,0) give (0,0,-1).
	 */
	private static final class Surface
	{
		final Vector3f origin;
		final Vector3f right;
		final Vector3f down;
		final Vector3f normal;

		Surface(float[][] p)
		{
			origin = new Vector3f(p[0][0], p[0][1], p[0][2]);
			right = new Vector3f(p[1][0], p[1][1], p[1][2]).sub(origin);
			down = new Vector3f(p[3][0], p[3][1], p[3][2]).sub(origin);
			normal = new Vector3f(right).cross(down).normalize();
		}
	}

	/**
	 * Holds the last mark text with its parse result so SquadronMark.parse runs again only when
	 * the text changes.
	 */
	private static final class MarkCache
	{
		String raw;
		SquadronMark mark;
	}

	/**
	 * A single white texture, so vertex colour alone decides how lamps, bays and panels look.
	 */
	private static final class_2960 WHITE = new class_2960("minecraft", "textures/block/white_concrete.png");
	/**
	 * Weak keys keep this map from holding aircraft objects in memory by itself.
	 */
	private static final Map<AircraftEntity, Dashboard> DASHBOARDS = new WeakHashMap<>();
	// 3x5 bitmap glyphs, rows top to bottom
	private static final Map<Character, String> FONT = Map.ofEntries(
		Map.entry('0', "111101101101111"), Map.entry('1', "010110010010111"), Map.entry('2', "111001111100111"),
		Map.entry('3', "111001111001111"), Map.entry('4', "101101111001001"), Map.entry('5', "111100111001111"),
		Map.entry('6', "111100111101111"), Map.entry('7', "111001010010010"), Map.entry('8', "111101111101111"),
		Map.entry('9', "111101111001111"), Map.entry('%', "101001010100101"), Map.entry('A', "010101111101101"),
		Map.entry('B', "110101110101110"), Map.entry('C', "111100100100111"), Map.entry('D', "110101101101110"),
		Map.entry('E', "111100110100111"), Map.entry('F', "111100110100100"), Map.entry('G', "111100101101111"),
		Map.entry('H', "101101111101101"), Map.entry('I', "111010010010111"), Map.entry('K', "101101110101101"),
		Map.entry('L', "100100100100111"), Map.entry('M', "101111111101101"), Map.entry('N', "101111111111101"),
		Map.entry('O', "111101101101111"), Map.entry('P', "110101110100100"), Map.entry('R', "110101110101101"),
		Map.entry('S', "111100111001111"), Map.entry('T', "111010010010010"), Map.entry('U', "101101101101111"),
		Map.entry('V', "101101101101010"), Map.entry('W', "101101111111101"), Map.entry('Y', "101101010010010"),
		Map.entry('+', "000010111010000"), Map.entry('/', "001001010100100"), Map.entry('-', "000000111000000"),
		Map.entry(' ', "000000000000000"));
	/**
	 * One identifier per pattern name, shared by all aircraft and never cleared.
	 */
	private static final Map<String, class_2960> MARK_TEXTURES = new HashMap<>();
	/**
	 * Keyed weakly on the entity object, like DASHBOARDS.
	 */
	private static final Map<Object, MarkCache> MARK_CACHE = new WeakHashMap<>();

	private FighterImmersionRenderer() {}

	/**
	 * Canopy opening for the frame, taken directly from the entity.
	 */
	public static <T extends AircraftEntity & ReferenceFlightState> float canopy(T entity, float partial)
	{
		return entity.getVisualCanopyOpening(partial);
	}

	/**
	 * Everything is parsed here, once. canopy, lights (nav, beacon, landing) and displays are
	 * required, while crewControls, squadron, bays and flightCombiners are optional; a missing
	 * required object leaves a null that fails at this call, not during rendering.
	 */
	public static <T extends AircraftEntity & ReferenceFlightState> void add(ModelPartRenderHandler<T> handler, JsonObject immersion, Supplier<Float> partial)
	{
		JsonObject canopy = immersion.getAsJsonObject("canopy");
		var axis = vector(canopy.getAsJsonArray("axis"));
		var openDegrees = canopy.get("openDegrees").getAsFloat();
		// The canopy part is given the lift first and then a rotation about the JSON axis; opening
		// × openDegrees is turned into radians, so an opening of 0.5 with openDegrees 80 gives 40°
		// ≈ 0.698 rad.
		handler.add("immersion_canopy", (entity, yaw, time, pose) -> {
			float frame = partial.get();
			pose.method_46416(0, entity.getVisualCanopyLift(frame), 0);
			pose.method_22907(new Quaternionf().rotationAxis(canopy(entity, frame) * openDegrees * 0.017453292f,
				axis[0], axis[1], axis[2]));
		});
		// Any kind other than "stick" is drawn as a lever that follows the engine target.
		if (immersion.has("crewControls")) for (var item : immersion.getAsJsonArray("crewControls"))
		{
			var control = item.getAsJsonObject();
			var stick = control.get("kind").getAsString().equals("stick");
			handler.add(control.get("name").getAsString(), (entity, yaw, time, pose) -> {
				// Controls stay at rest when the render budget withholds mechanical detail.
				if (!FighterRenderBudget.mechanicalDetail(entity)) return;
				float rendered = partial.get();
				// Pitch input tilts the stick about X by 0.24 per unit and roll about Z by 0.22;
				// the lever uses (target − 0.5) × 0.69, so a target of 1 leans it +0.345 rad and 0
				// leans it −0.345 rad.
				if (stick) pose.method_22907(new Quaternionf()
					.rotateX(class_3532.method_15363(entity.getVisualPitchControl(rendered), -1f, 1f) * 0.24f)
					.rotateZ(class_3532.method_15363(entity.getVisualRollControl(rendered), -1f, 1f) * 0.22f));
				else pose.method_22907(new Quaternionf().rotationX((class_3532.method_15363(entity.getEngineTarget(), 0f, 1f) - 0.5f) * 0.69f));
			});
		}
		var lights = immersion.getAsJsonObject("lights");
		// Each nav light is a lamp whose lens is offset −0.35 radii in x for "red" and +0.35 for
		// any other colour, plus 0.3 up and 0.25 in z.
		for (var entry : lights.getAsJsonArray("nav"))
		{
			var item = entry.getAsJsonObject();
			var p = vector(item.getAsJsonArray("center"));
			boolean red = item.get("color").getAsString().equals("red");
			handler.add(item.get("name").getAsString(), (model, object, buffers, entity, pose, light, time, parts) -> {
				// Lamps are skipped in the shaders' shadow pass so they cast no shadows.
				if (JetShaderCompat.inShadowPass()) return;
				boolean on = FighterPresentationState.powered(entity.getEngineTarget(), entity.getEnginePower());
				lamp(buffers, pose, p, 0.038f, red ? 0xFFFF2920 : 0xFF26FF78,
					on, light, red ? -0.35f : 0.35f, 0.3f, 0.25f);
				// While powered and the strobe phase for the current age is active, a small bright
				// cube flashes 0.045 units above the lamp.
				if (on && FighterPresentationState.strobe(entity.field_6012))
					cube(buffers, pose, p[0], p[1] + 0.045f, p[2], 0.027f, 0xFFE4F2FF, 15728880);
			});
		}
		// The squadron and bay geometry is parsed here because it is drawn from the beacon part's
		// callback.
		var beacon = vector(lights.getAsJsonArray("beacon"));
		var squadron = immersion.getAsJsonObject("squadron");
		// tail entry 0 is the fuselage mark and entry 1 the vertical-fin mark, whose corner order
		// is swapped by outwardMark so it faces the other way.
		var fuselageMark = squadron == null ? null
			: points(squadron.getAsJsonArray("tail").get(0).getAsJsonArray());
		var verticalMark = squadron == null ? null
			: outwardMark(points(squadron.getAsJsonArray("tail").get(1).getAsJsonArray()));
		float[][] bayPoints = squadron == null || !squadron.has("bays")
			? null : points(squadron.getAsJsonArray("bays"));
		// Markings and bays need power for nothing but do need the mechanical detail budget; the
		// beacon itself only needs the pass not to be a shadow pass.
		handler.add("immersion_beacon", (model, object, buffers, entity, pose, light, time, parts) -> {
			if (!JetShaderCompat.inShadowPass() && fuselageMark != null
				&& FighterRenderBudget.mechanicalDetail(entity))
			{
				paintSquadron(buffers, pose, fuselageMark, verticalMark, entity, light);
				paintBays(buffers, pose, bayPoints, entity.bayOpening(partial.get()), light);
			}
			if (JetShaderCompat.inShadowPass()) return;
			// The beacon lights only when the aircraft is powered and the beacon phase for the
			// entity's age is on.
			boolean on = FighterPresentationState.powered(entity.getEngineTarget(), entity.getEnginePower()) && FighterPresentationState.beacon(entity.field_6012);
			lamp(buffers, pose, beacon, 0.033f, 0xFFFF342B, on, light, 0, 0.7f, 0);
		});
		var landing = vector(lights.getAsJsonArray("landing"));
		// The landing light is hidden while gear deployment is below 0.1; above that
		// FighterPresentationState.landingLight decides whether it is lit.
		handler.add("immersion_landing_light", (model, object, buffers, entity, pose, light, time, parts) -> {
			if (JetShaderCompat.inShadowPass() || entity.getLandingGearDeployment(partial.get()) < 0.1f) return;
			boolean on = FighterPresentationState.landingLight(entity.getLandingGearDeployment(partial.get()), FighterPresentationState.powered(entity.getEngineTarget(), entity.getEnginePower()));
			lamp(buffers, pose, landing, 0.052f, 0xFFF5F0D8, on, light, 0, 0, 0.65f);
		});
		// Displays of kind "engine" set firstPanel; flight combiners take their corners from
		// points, so each needs at least four of them for Surface.
		var displays = new ArrayList<Display>();
		for (var value : immersion.getAsJsonArray("displays"))
		{
			var item = value.getAsJsonObject();
			var corners = new float[4][];
			for (int i = 0; i < 4; i++) corners[i] = vector(item.getAsJsonArray("corners").get(i).getAsJsonArray());
			displays.add(new Display(new Surface(corners), item.get("kind").getAsString().equals("engine"), false));
		}
		if (immersion.has("flightCombiners")) for (var value : immersion.getAsJsonArray("flightCombiners"))
		{
			displays.add(new Display(new Surface(points(value.getAsJsonObject().getAsJsonArray("corners"))), false, true));
		}
		handler.add("immersion_instruments", (model, object, buffers, entity, pose, light, time, parts) -> {
			if (JetShaderCompat.inShadowPass()) return;
			if (!FighterRenderBudget.instruments(entity)) return;
			float rendered = partial.get();
			// The profile is resolved once per aircraft from the path of its entity type's
			// registry id.
			var dashboard = DASHBOARDS.computeIfAbsent(entity, ignored -> new Dashboard());
			if (dashboard.profile == null) dashboard.profile = FighterCockpitLayout.profile(class_7923.field_41177.method_10221(entity.method_5864()).method_12832());
			// Flight data is sampled at partial 1 once per tick; between ticks only the stored
			// samples are blended.
			if (dashboard.instruments.needsSample(entity.field_6012))
			{
				var velocity = entity.method_18798();
				var measured = FighterCockpitTelemetry.sample(
					velocity.field_1352, velocity.field_1351, velocity.field_1350, entity.method_23318(), entity.method_5705(1f), entity.method_5695(1f),
					entity.getRoll(1f), entity.getEngineTarget(), entity.getEnginePower(), entity.isAfterburnerActive(),
					entity.getLandingGearDeployment(1f),
					entity.getFuelUtilization(), entity.isFuelLow());
				// Long arithmetic keeps the gap from wrapping around when tick still holds
				// Integer.MIN_VALUE, so a first sample counts as a gap.
				boolean contiguous = (long) entity.field_6012 - dashboard.tick == 1;
				dashboard.instruments.update(entity.field_6012, measured);
				dashboard.electrical.update(entity.field_6012, dashboard.profile, entity.getEngineTarget() > 0.001f, entity.getEnginePower());
				dashboard.readouts = FighterCockpitLayout.readouts(dashboard.instruments.latest());
				float ambient = FighterCockpitLighting.target(entity.method_37908().method_8532(),
					entity.method_37908().method_8314(class_1944.field_9284, entity.method_24515()), entity.method_37908().method_8430(1f),
					entity.method_37908().method_8478(1f));
				// After a gap both values snap to the ambient target, so the panel does not fade
				// in from a stale level; on consecutive ticks the old value becomes
				// previousBrightness and the new one steps toward ambient.
				dashboard.previousBrightness = contiguous ? dashboard.brightness : ambient;
				dashboard.brightness = contiguous ? FighterCockpitLighting.approach(dashboard.brightness, ambient) : ambient;
				dashboard.tick = entity.field_6012;
			}
			// telemetry and brightness are both blended with the frame fraction so panels change
			// smoothly between ticks.
			var telemetry = dashboard.instruments.sample(rendered);
			float brightness = class_3532.method_16439(class_3532.method_15363(rendered, 0f, 1f),
				dashboard.previousBrightness, dashboard.brightness);
			for (var display : displays) screen(buffers, pose, display, dashboard.profile, telemetry,
				dashboard.readouts, dashboard.electrical.sample(rendered), brightness, light);
		});
	}

	/**
	 * Reads the first three elements as x, y and z; any further elements are ignored.
	 */
	private static float[] vector(JsonArray values)
	{
		return new float[] {values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat()};
	}

	/**
	 * Draws a dark housing cube 1.16 radii in size at p, then a lens cube offset by r times the
	 * lens factors; e.g. a red nav lamp with r 0.038 shifts its lens by −0.0133 in x. An unlit
	 * lens is grey and takes world light.
	 */
	private static void lamp(class_4597 buffers, class_4587 pose, float[] p, float r, int color,
		boolean on, int light, float lensX, float lensY, float lensZ)
	{
		cube(buffers, pose, p[0], p[1], p[2], r * 1.16f, 0xFF242B2E, light);
		cube(buffers, pose, p[0] + r * lensX, p[1] + r * lensY, p[2] + r * lensZ, r,
			on ? color : 0xFF424949, on ? 15728880 : light);
	}

	private record Display(Surface surface, boolean firstPanel, boolean flightCombiner) {}

	/**
	 * Panels use the electrical stage to decide whether anything beyond a dark face is drawn.
	 */
	private static void screen(class_4597 buffers, class_4587 pose, Display display,
		FighterCockpitLayout.Profile profile, FighterCockpitTelemetry telemetry,
		String[] readouts, FighterCockpitPower.Frame electrical, float brightness, int light)
	{
		boolean lit = electrical.stage() != FighterCockpitPower.Stage.OFF;
		var canvas = new Canvas(buffers, pose, display.surface, profile, brightness, electrical.brightness());
		if (display.flightCombiner)
		{
			// Combiner glass only shows the horizon bars and the centre marker
			if (electrical.stage() == FighterCockpitPower.Stage.OFF) return;
			// Pitch is scaled by 0.29 panel units per degree and bank is used in radians; a pitch
			// of 10 lifts both bars by 2.9 units.
			float gunsight = class_3532.method_15363(telemetry.pitch(), -32f, 32f) * 0.29f;
			float bank = class_3532.method_15363(telemetry.bank(), -75f, 75f) * 0.017453292f;
			float cosine = (float) Math.cos(bank), sine = (float) Math.sin(bank);
			// The two horizon bars run from 4 to 13 units on each side of (20, 20 + gunsight),
			// turned by the bank angle.
			for (int sign = -1; sign <= 1; sign += 2)
				canvas.line(20 + sign * 4 * cosine, 20 + gunsight + sign * 4 * sine,
					20 + sign * 13 * cosine, 20 + gunsight + sign * 13 * sine, FighterCockpitLayout.Ink.ACCENT);
			// A fixed centre marker that does not move with pitch or bank.
			canvas.line(16, 21, 19, 21, FighterCockpitLayout.Ink.DIM);
			canvas.line(21, 21, 24, 21, FighterCockpitLayout.Ink.DIM);
			canvas.line(20, 19, 20, 21, FighterCockpitLayout.Ink.TEXT);
		}
		else
		{
			// The background sits at depth 0.0005 and ink at 0.0025, so text and lines stay in
			// front of it; an unpowered panel is a dark face lit by the world.
			canvas.fill(0, 0, 40, 40, lit ? FighterCockpitPower.color(profile.backgroundColor, electrical.brightness())
				: 0xFF101719, 0.0005f, lit ? 15728880 : light);
			if (lit) FighterCockpitPower.paint(profile, display.firstPanel(), electrical, telemetry, readouts, canvas);
		}
	}

	/**
	 * Painter that maps the 40×40 panel space onto a Surface, feeding quads into one buffer.
	 */
	private static final class Canvas implements FighterCockpitLayout.Painter
	{
		final Surface surface;
		final class_4587 pose;
		final class_4588 out;
		final Vector3f normal;
		final FighterCockpitLayout.Profile profile;
		final float brightness;
		final float voltage;

		Canvas(class_4597 buffers, class_4587 pose, Surface surface,
			FighterCockpitLayout.Profile profile, float brightness, float voltage)
		{
			this.surface = surface;
			this.pose = pose;
			this.profile = profile;
			this.brightness = brightness;
			this.voltage = voltage;
			out = buffers.getBuffer(class_1921.method_23578(WHITE));
			// The surface normal is transformed by the pose once and shared by every vertex this
			// canvas emits.
			normal = pose.method_23760().method_23762().transform(new Vector3f(surface.normal));
		}

		/**
		 * The profile colour for the ink is first adjusted by cabin brightness and then by
		 * voltage.
		 */
		private int color(FighterCockpitLayout.Ink ink)
		{
			int base = switch (ink)
			{
				case TEXT -> profile.textColor;
				case DIM -> profile.dimColor;
				case ACCENT -> profile.accentColor;
			};
			return FighterCockpitPower.color(FighterCockpitLighting.color(base, brightness), voltage);
		}

		@Override
		public void text(String value, float x, float y, FighterCockpitLayout.Ink ink)
		{
			// Each character advances 4 units: a 3-unit glyph and one unit of spacing. Characters
			// not in FONT draw as the blank space glyph.
			for (int i = 0; i < value.length(); i++, x += 4)
			{
				String glyph = FONT.getOrDefault(value.charAt(i), FONT.get(' '));
				for (int row = 0; row < 5; row++) for (int col = 0; col < 3; col++)
					if (glyph.charAt(row * 3 + col) == '1')
					{
						// Merge horizontal runs of lit pixels into one quad
						int first = col;
						while (col + 1 < 3 && glyph.charAt(row * 3 + col + 1) == '1') col++;
						// A run from column 0 to 2 becomes one quad 2.85 units wide instead of
						// three; the 0.15 shortfall leaves a gap between pixels.
						fill(x + first, y + row, col - first + 0.85f, 0.85f, color(ink), 0.0025f, 15728880);
					}
			}
		}

		@Override
		public void rect(float x, float y, float width, float height, FighterCockpitLayout.Ink ink)
		{
			fill(x, y, width, height, color(ink), 0.0025f, 15728880);
		}

		@Override
		public void line(float x1, float y1, float x2, float y2, FighterCockpitLayout.Ink ink)
		{
			// A line is a quad 0.48 units wide, offset 0.24 each side along its perpendicular;
			// lines shorter than 0.0001 are skipped so the division cannot blow up.
			float dx = x2 - x1, dy = y2 - y1;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			if (length < 0.0001f) return;
			float nx = -dy / length * 0.24f, ny = dx / length * 0.24f;
			vertex(x1 + nx, y1 + ny, 0.0025f, color(ink), 15728880);
			vertex(x2 + nx, y2 + ny, 0.0025f, color(ink), 15728880);
			vertex(x2 - nx, y2 - ny, 0.0025f, color(ink), 15728880);
			vertex(x1 - nx, y1 - ny, 0.0025f, color(ink), 15728880);
		}

		/**
		 * Zero or negative sizes draw nothing.
		 */
		void fill(float x, float y, float width, float height, int color, float depth, int light)
		{
			if (width <= 0 || height <= 0) return;
			vertex(x, y, depth, color, light);
			vertex(x + width, y, depth, color, light);
			vertex(x + width, y + height, depth, color, light);
			vertex(x, y + height, depth, color, light);
		}

		/**
		 * x = 0 maps to the end of the right edge and x = 40 to the origin; depth moves the point
		 * along the surface normal.
		 */
		void vertex(float x, float y, float depth, int color, int light)
		{
			// Panel space is 40x40 units, mirrored horizontally onto the surface
			float u = 1f - x / 40f, v = y / 40f;
			float px = surface.origin.x + surface.right.x * u + surface.down.x * v + surface.normal.x * depth;
			float py = surface.origin.y + surface.right.y * u + surface.down.y * v + surface.normal.y * depth;
			float pz = surface.origin.z + surface.right.z * u + surface.down.z * v + surface.normal.z * depth;
			out.method_22918(pose.method_23760().method_23761(), px, py, pz).method_39415(color).method_22913(0.5f, 0.5f)
				.method_22922(class_4608.field_21444).method_22916(light).method_22914(normal.x, normal.y, normal.z).method_1344();
		}
	}

	/**
	 * The faces are wound so quad's computed normal points outward; e.g. face {0,3,2,1} at z − r
	 * gets normal (0,0,−1).
	 */
	private static void cube(class_4597 buffers, class_4587 pose, float x, float y, float z,
		float r, int color, int light)
	{
		float[][] v = {
			{x - r, y - r, z - r}, {x + r, y - r, z - r}, {x + r, y + r, z - r}, {x - r, y + r, z - r},
			{x - r, y - r, z + r}, {x + r, y - r, z + r}, {x + r, y + r, z + r}, {x - r, y + r, z + r}
		};
		int[][] faces = {{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{3,7,6,2},{0,1,5,4}};
		for (var f : faces) quad(buffers, pose, new float[][] {v[f[0]], v[f[1]], v[f[2]], v[f[3]]}, color, light);
	}

	/**
	 * The normal comes from (p1 − p0) × (p3 − p0), so corner order sets which way the face is lit;
	 * UVs stay within 0.45–0.55 of the white texture.
	 */
	private static void quad(class_4597 buffers, class_4587 pose, float[][] p, int color, int light)
	{
		var out = buffers.getBuffer(class_1921.method_23578(WHITE));
		var a = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]);
		var b = new Vector3f(p[3][0] - p[0][0], p[3][1] - p[0][1], p[3][2] - p[0][2]);
		var n = pose.method_23760().method_23762().transform(a.cross(b).normalize());
		for (int i = 0; i < 4; i++)
			out.method_22918(pose.method_23760().method_23761(), p[i][0], p[i][1], p[i][2]).method_39415(color)
				.method_22913(i == 1 || i == 2 ? 0.55f : 0.45f, i >= 2 ? 0.55f : 0.45f)
				.method_22922(class_4608.field_21444).method_22916(light).method_22914(n.x, n.y, n.z).method_1344();
	}

	/**
	 * The base layer (depth 0) uses alpha 0xB9 and pattern layers 0xD2, each combined with the
	 * colour's RGB and a fixed texture rectangle.
	 */
	private static void markQuad(class_4597 buffers, class_4587 pose, float[][] p,
		class_2960 texture, int color, int light, float depth)
	{
		var out = buffers.getBuffer(class_1921.method_23580(texture));
		int ink = (color & 0xFFFFFF) | (depth == 0f ? 0xB9000000 : 0xD2000000);
		var a = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]);
		var b = new Vector3f(p[3][0] - p[0][0], p[3][1] - p[0][1], p[3][2] - p[0][2]);
		var n = pose.method_23760().method_23762().transform(a.cross(b).normalize());
		for (int i = 0; i < 4; i++)
		{
			// Push each layer outward from the centreline to avoid z-fighting
			float side = Math.copySign(depth, p[i][0]);
			out.method_22918(pose.method_23760().method_23761(), p[i][0] + side, p[i][1], p[i][2])
				.method_39415(ink)
				.method_22913(i == 0 || i == 3 ? 0.0234375f : 0.3203125f, i < 2 ? 0.6328125f : 0.0234375f)
				.method_22922(class_4608.field_21444).method_22916(light).method_22914(n.x, n.y, n.z).method_1344();
		}
	}

	/**
	 * Reordering to 1,0,3,2 reverses the winding, which flips the normal quad and markQuad
	 * compute.
	 */
	private static float[][] outwardMark(float[][] p)
	{
		return new float[][] {p[1], p[0], p[3], p[2]};
	}

	/**
	 * Converts every nested array into a point, keeping their order.
	 */
	private static float[][] points(JsonArray p)
	{
		float[][] result = new float[p.size()][];
		for (int i = 0; i < p.size(); i++) result[i] = vector(p.get(i).getAsJsonArray());
		return result;
	}

	/**
	 * An empty mark text or one that fails to parse draws nothing; the parse result is cached per
	 * entity.
	 */
	private static void paintSquadron(class_4597 buffers, class_4587 pose, float[][] fuselage,
		float[][] vertical, ReferenceFlightState entity, int light)
	{
		String text = entity.squadronMark();
		if (text.isEmpty()) return;
		MarkCache cache = MARK_CACHE.computeIfAbsent(entity, ignored -> new MarkCache());
		if (!text.equals(cache.raw))
		{
			cache.raw = text;
			cache.mark = SquadronMark.parse(text);
		}
		SquadronMark mark = cache.mark;
		if (mark == null) return;

		int[] colors = SquadronMark.PALETTE;
		// The base colour covers both surfaces at depth 0, then each layer sits 0.002 further out,
		// e.g. three layers at 0.002, 0.004 and 0.006.
		markQuad(buffers, pose, fuselage, WHITE, colors[mark.base()], light, 0);
		markQuad(buffers, pose, vertical, WHITE, colors[mark.base()], light, 0);
		float depth = 0.002f;

		for (var layer : mark.layers())
		{
			// Each pattern name is turned into a banner texture path under the minecraft
			// namespace.
			class_2960 texture = MARK_TEXTURES.computeIfAbsent(layer.pattern(), key ->
				new class_2960("minecraft", "textures/entity/banner/" + key + ".png"));
			int color = colors[layer.color()];
			markQuad(buffers, pose, fuselage, texture, color, light, depth);
			markQuad(buffers, pose, vertical, texture, color, light, depth);
			depth += 0.002f;
		}
	}

	/**
	 * Each anchor is the centre of one bay, a cavity 0.46 wide and 2.08 long, with one door hinged
	 * 0.225 outboard of it on the side given by the sign of x.
	 */
	private static void paintBays(class_4597 buffers, class_4587 pose, float[][] anchors,
		float opening, int light)
	{
		if (anchors == null) return;
		for (float[] anchor : anchors)
		{
			float x = anchor[0], y = anchor[1], z = anchor[2];
			float side = Math.signum(x), hingeX = x + side * 0.225f;
			// The dark cavity is drawn only once the door is more than 0.025 open.
			if (opening > 0.025f) quad(buffers, pose, new float[][] {
				{x - 0.23f, y, z - 1.04f}, {x + 0.23f, y, z - 1.04f},
				{x + 0.23f, y, z + 1.04f}, {x - 0.23f, y, z + 1.04f}
			}, 0xFF25292D, light);
			// Opening 0 gives angle 0 and a flat door reaching from the hinge to x − side × 0.225;
			// opening 1 gives 1.22 rad, so the free edge moves 0.155 × side toward x and 0.423
			// down.
			float angle = opening * 1.22f;
			float offsetX = side * 0.45f * (float) Math.cos(angle);
			float offsetY = -0.45f * (float) Math.sin(angle);
			// The closed door sits 0.012 below the cavity plane, so the two never lie on the same
			// plane.
			float closedY = y - 0.012f;
			float ends = side < 0 ? -1.045f : 1.045f;
			float[][] door = {
				{hingeX, closedY, z + ends}, {hingeX, closedY, z - ends},
				{hingeX - offsetX, closedY + offsetY, z - ends},
				{hingeX - offsetX, closedY + offsetY, z + ends}
			};
			// Door thickness along the door's outward normal
			float dx = side * 0.035f * (float) Math.sin(angle);
			// The outer skin is offset 0.035 along the door's normal; a flat door is moved
			// straight down.
			float dy = -0.035f * (float) Math.cos(angle);
			float[][] outer = new float[4][];
			for (int i = 0; i < 4; i++) outer[i] = new float[] {door[i][0] + dx, door[i][1] + dy, door[i][2]};
			quad(buffers, pose, door, 0xFF41454A, light);
			quad(buffers, pose, outwardMark(outer), 0xFF555960, light);
			// Four edge strips join each door edge to the matching outer edge, giving the door
			// visible thickness.
			for (int i = 0; i < 4; i++) quad(buffers, pose, new float[][] {door[(i + 1) % 4], door[i], outer[i], outer[(i + 1) % 4]}, 0xFF484C52, light);
		}
	}
}
