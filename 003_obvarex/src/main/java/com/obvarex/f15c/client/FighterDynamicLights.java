/*
 * Feeds fighter exhaust and landing lights into whichever optional dynamic-lighting mod is
 * present. On its first run, tick looks for a backend by reflection. Each tick after that it drops
 * sources of aircraft that are gone, lighting sources for sampled fighters at rig points loaded
 * once per aircraft type. Each Source is the handler behind a Proxy of the backend's light-source
 * type, so the backend calls back into it for position, luminance and change flags. SOURCES,
 * POINTS and MODELS are static state reset on a level change, and any reflective or runtime
 * failure sets failed, which switches the feature off for the session.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.F15CConfig;
import com.obvarex.f15c.F15CImmersiveAircraft;
import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.FighterSocketTransform;
import com.obvarex.f15c.entity.JetTerrainLightModel;
import com.obvarex.f15c.entity.ReferenceFlightState;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.entity.AircraftEntity;
import immersive_aircraft.resources.BBModelLoader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix3f;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Optional terrain lighting through LambDynamicLights or RyoamicLights.
 *
 * Light sources sit at the exhaust bone centers and the landing light position read from the fighter's rig file.
 */
public final class FighterDynamicLights {
	/**
	 * Each tracked aircraft maps to one Source per rig point; every source must pass through
	 * backend.remove before its entry is dropped, or the backend would keep its proxy.
	 */
	private static final Map<AircraftEntity, List<Source>> SOURCES = new HashMap<>();
	/**
	 * Rig points per aircraft type id, loaded at most once until the level changes or that type's
	 * model object changes.
	 */
	private static final Map<String, List<Point>> POINTS = new HashMap<>();
	/**
	 * Last BBModelLoader model object seen per id; a different object on a later tick discards
	 * that id's points and sources.
	 */
	private static final Map<String, Object> MODELS = new HashMap<>();
	/**
	 * Level the caches belong to, compared by identity each tick.
	 */
	private static ClientLevel world;
	private static Backend backend;
	private static boolean discovered;
	/**
	 * Once set, tick and sampleTerrainLight do nothing for the rest of the session.
	 */
	private static boolean failed;

	private FighterDynamicLights() {
	}

	/**
	 * Rig coordinates relative to the aircraft; landing marks the landing light, all others are
	 * exhaust points.
	 */
	private record Point(float x, float y, float z, boolean landing) {
	}

	/**
	 * Replaced whole on each update, so one read of the volatile field gives a consistent
	 * position, luminance and aim.
	 */
	private record Sample(double x, double y, double z, int luminance, double aimX, double aimY, double aimZ) {
	}

	public static void tick(Minecraft mc) {
		if (!discovered) {
			// Set before probing, so the mods are probed once even when none is found or discovery
			// throws.
			discovered = true;
			try {
				backend = Backend.discover();
			} catch (ReflectiveOperationException | LinkageError error) {
				fail(error);
			}
			if (backend != null)
				F15CImmersiveAircraft.LOGGER.info("Modern Fighters optional terrain lighting: {}", backend.name);
		}
		if (backend == null || failed)
			return;
		try {
			// A level change, including leaving to a null level, unregisters every source and
			// forgets the per-type caches.
			if (world != mc.f_91073_) {
				clear();
				POINTS.clear();
				MODELS.clear();
				world = mc.f_91073_;
			}
			// Turning the option off unregisters sources on every tick but keeps the caches.
			if (world == null || !F15CConfig.get().dynamicLightingEnabled) {
				clear();
				return;
			}

			// Prunes aircraft that are removed, in another level or denied lighting by the render
			// budget, removing through the iterator while walking the map.
			Iterator<Map.Entry<AircraftEntity, List<Source>>> iterator = SOURCES.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<AircraftEntity, List<Source>> entry = iterator.next();
				if (entry.getKey().m_213877_() || entry.getKey().m_9236_() != world
						|| !FighterRenderBudget.dynamicLighting(entry.getKey())) {
					for (Source source : entry.getValue())
						backend.remove(source);
					iterator.remove();
				}
			}

			for (Entity entity : FighterClientFleet.sample(world)) {
				if (!(entity instanceof AircraftEntity aircraft) || !FighterFleet.contains(entity)
						|| !(entity instanceof ReferenceFlightState state)
						|| !FighterRenderBudget.dynamicLighting(aircraft))
					continue;

				// A luminance of 0 means that light is off; both values use a partial tick of 1.0.
				int exhaustLight = JetTerrainLightModel.burnerLuminance(state.getAfterburnerVisualLevel(1.0F));
				int landingLight = JetTerrainLightModel.landingLuminance(aircraft.getEngineTarget(),
						aircraft.getEnginePower(), state.getLandingGearDeployment(1.0F));
				String id = BuiltInRegistries.f_256780_.m_7981_(aircraft.m_6095_()).m_135815_();
				Object model = BBModelLoader.MODELS.get(F15CImmersiveAircraft.id(id));
				// On the first sighting of an id there is no recorded model, so nothing is purged;
				// later, a different model object unregisters and drops every aircraft of that id
				// and its cached points, so they are rebuilt from the rig file below.
				if (MODELS.containsKey(id) && MODELS.get(id) != model) {
					for (Map.Entry<AircraftEntity, List<Source>> entry : SOURCES.entrySet())
						if (BuiltInRegistries.f_256780_.m_7981_(entry.getKey().m_6095_()).m_135815_().equals(id))
							for (Source source : entry.getValue())
								backend.remove(source);
					SOURCES.entrySet()
							.removeIf(staleEntry -> BuiltInRegistries.f_256780_.m_7981_(staleEntry.getKey().m_6095_())
									.m_135815_().equals(id));
					POINTS.remove(id);
				}
				MODELS.put(id, model);
				List<Source> sources = SOURCES.get(aircraft);
				// With both lights off the sources are unregistered and forgotten; they are
				// rebuilt from POINTS when a light comes back on.
				if (exhaustLight == 0 && landingLight == 0) {
					if (sources != null) {
						for (Source source : sources)
							backend.remove(source);
						SOURCES.remove(aircraft);
					}
					continue;
				}
				// Sources are created lazily; an IllegalStateException from loadPoints is caught
				// below and disables lighting.
				if (sources == null && (exhaustLight > 0 || landingLight > 0)) {
					sources = new ArrayList<>();
					for (Point point : POINTS.computeIfAbsent(id, key -> loadPoints(mc, key)))
						sources.add(new Source(aircraft, point));
					SOURCES.put(aircraft, sources);
				}
				if (sources == null)
					continue;
				for (Source source : sources) {
					int luminance = source.point.landing ? landingLight : exhaustLight;
					Point p = source.point;
					Matrix3f rotation = aircraft.getVehicleNormalTransform();
					float px = p.x;
					float py = p.y;
					float pz = p.z;
					// Only a backend without a bounding-box constructor, RyoamicLights as
					// discovered, moves the landing point by the fixed offset from
					// JetTerrainLightModel.
					if (p.landing && backend.box == null) {
						float[] offset = JetTerrainLightModel.pointBackendLandingOffset();
						px += offset[0];
						py += offset[1];
						pz += offset[2];
					}
					Vector3d position = FighterSocketTransform.position(rotation, aircraft.m_20185_(),
							aircraft.m_20186_(), aircraft.m_20189_(), px, py, pz);
					// Aim is unit z rotated with the aircraft; landing points add a y component
					// from landingAimY of their rig height.
					Vector3f aim = FighterSocketTransform.direction(rotation, 0, p.landing ? JetTerrainLightModel.landingAimY(p.y) : 0, 1);
					// A non-finite position unregisters the source but keeps it in SOURCES with
					// its last finite sample, so it comes back once the position is finite again.
					if (!Double.isFinite(position.x()) || !Double.isFinite(position.y())
							|| !Double.isFinite(position.z())) {
						if (source.registered)
							backend.remove(source);
						continue;
					}
					// update only flags dirty on a real change; add returns early for a source
					// already registered, and a dark source is unregistered.
					source.update(new Sample(position.x(), position.y(), position.z(), luminance, aim.x(), aim.y(), aim.z()));
					if (luminance > 0)
						backend.add(source);
					else if (source.registered)
						backend.remove(source);
				}
			}
		} catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
			fail(error);
		}
	}

	/**
	 * Every exhaustBones entry's centerBlocks [x, y, z] becomes an exhaust point, and
	 * immersion.lights.landing, if present, a landing point; any missing or malformed field
	 * becomes an IllegalStateException. The list is returned immutable.
	 */
	private static List<Point> loadPoints(Minecraft mc, String id) {
		List<Point> points = new ArrayList<>();
		try (InputStream input = mc.m_91098_().m_215593_(F15CImmersiveAircraft.id("rigs/" + id + ".json")).m_215507_();
				InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
			JsonObject rig = JsonParser.parseReader(reader).getAsJsonObject();
			for (JsonElement raw : rig.getAsJsonArray("exhaustBones")) {
				JsonArray p = raw.getAsJsonObject().getAsJsonArray("centerBlocks");
				points.add(new Point(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(), false));
			}
			if (rig.has("immersion")) {
				JsonObject immersion = rig.getAsJsonObject("immersion");
				if (immersion.has("lights")) {
					JsonArray p = immersion.getAsJsonObject("lights").getAsJsonArray("landing");
					points.add(new Point(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat(), true));
				}
			}
		} catch (Exception error) {
			throw new IllegalStateException("Missing measured light source points: " + id, error);
		}
		return List.copyOf(points);
	}

	/**
	 * Callers must hold a non-null backend.
	 */
	private static void clear() throws ReflectiveOperationException {
		for (List<Source> sources : SOURCES.values())
			for (Source source : sources)
				backend.remove(source);
		SOURCES.clear();
	}

	private static void fail(Throwable error) {
		// Set first, so lighting stays off even if clear below throws, in which case SOURCES is
		// simply dropped.
		failed = true;
		F15CImmersiveAircraft.LOGGER.warn(
				"Optional fighter terrain lighting unavailable; emissive aircraft lighting remains enabled", error);
		if (backend != null)
			try {
				clear();
			} catch (Exception ignored) {
				SOURCES.clear();
			}
	}

	public static String backendName() {
		return backend == null || failed ? "none" : backend.name;
	}

	/**
	 * Counts only sources the backend holds now, not every tracked source.
	 */
	public static int activeSources() {
		return SOURCES.values().stream()
				.mapToInt(list -> (int) list.stream().filter(source -> source.registered).count()).sum();
	}

	/**
	 * Returns the backend's total light level at pos, which includes light from any source and not
	 * just fighters, or 0 when lighting is unavailable; unlike tick, a reflective failure here
	 * throws and does not set failed.
	 */
	public static double sampleTerrainLight(BlockPos pos) {
		if (backend == null || failed)
			return 0;
		try {
			return ((Number) backend.query.invoke(backend.instance, pos)).doubleValue();
		} catch (ReflectiveOperationException error) {
			throw new IllegalStateException("Lighting backend query failed", error);
		}
	}

	/**
	 * One light at one rig point of one aircraft; tick writes its sample and the backend reads it
	 * through the proxy.
	 */
	private static final class Source implements InvocationHandler {
		final AircraftEntity aircraft;
		final Point point;
		/**
		 * Starts dark and aimed along +z; volatile lets a reader on another thread see the latest
		 * Sample.
		 */
		volatile Sample sample = new Sample(0, 0, 0, 0, 0, 0, 1);
		/**
		 * Sample at the last updateRyo rebuild; null forces the next rebuild.
		 */
		Sample previous;
		boolean registered;
		/**
		 * Starts true so the first query reports a change; cleared only by changed or updateRyo.
		 */
		boolean dirty = true;
		boolean removed;
		Object proxy;
		final JetTerrainLightModel.Motion movement = new JetTerrainLightModel.Motion();
		final JetTerrainLightModel.Direction aiming = new JetTerrainLightModel.Direction();
		/**
		 * Section coordinates lit at the last updateRyo, kept so they are rebuilt when the light
		 * moves away.
		 */
		final Set<BlockPos> trackedSections = new HashSet<>();

		Source(AircraftEntity aircraft, Point point) {
			this.aircraft = aircraft;
			this.point = point;
		}

		/**
		 * Marks dirty on a luminance change, a move over 0.1 block (squared 0.01) or, for landing
		 * lights, an aim shift over 0.01 (squared 0.0001); a 0.05-block move gives 0.0025 and
		 * leaves dirty unchanged.
		 */
		void update(Sample next) {
			Sample old = sample;
			double ax = old.aimX - next.aimX;
			double ay = old.aimY - next.aimY;
			double az = old.aimZ - next.aimZ;
			if (old.luminance != next.luminance || distanceSquared(old, next) > 0.01D
					|| point.landing && ax * ax + ay * ay + az * az > 0.0001D)
				dirty = true;
			sample = next;
		}

		private static double distanceSquared(Sample a, Sample b) {
			double x = a.x - b.x;
			double y = a.y - b.y;
			double z = a.z - b.z;
			return x * x + y * y + z * z;
		}

		/**
		 * Both trackers are consulted on every call so their state stays current; clearing dirty
		 * means each flagged change is reported once.
		 */
		boolean changed() {
			Sample p = sample;
			boolean moved = movement.changed(p.x, p.y, p.z, p.luminance);
			boolean turned = point.landing && aiming.changed(p.aimX, p.aimY, p.aimZ);
			boolean changed = dirty || moved || turned;
			dirty = false;
			return changed;
		}

		/**
		 * Answers calls made on the proxy that stands in for the backend's light source type.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws ReflectiveOperationException {
			String name = method.getName();
			// Identity-based object methods let the proxy act as a key in the backend's hash
			// collections.
			if (name.equals("hashCode"))
				return System.identityHashCode(proxy);
			if (name.equals("equals"))
				return proxy == args[0];
			if (name.equals("toString"))
				return "FighterLight[" + aircraft.m_19879_() + "," + point + "]";

			// Read once so every value in this call comes from one Sample.
			Sample p = sample;
			return switch (name) {
			case "lightAtPos" -> {
				BlockPos pos = (BlockPos) args[0];
				double ratio = ((Number) args[1]).doubleValue();
				// Offset from the light to the block centre; a light at x 10.2 and a block at x 12
				// gives 12 + 0.5 - 10.2 = 2.3.
				double x = pos.m_123341_() + 0.5D - p.x;
				double y = pos.m_123342_() + 0.5D - p.y;
				double z = pos.m_123343_() + 0.5D - p.z;
				yield point.landing
						? JetTerrainLightModel.landingAtPosition(x, y, z, p.aimX, p.aimY, p.aimZ, p.luminance, ratio)
						: JetTerrainLightModel.atPosition(x, y, z, p.luminance, ratio);
			}
			// A one-block box around the light cell; x -2.3 floors to -3, giving -3 to -2. The
			// constructor is found only for LambDynamicLights.
			case "getBoundingBox" -> backend.box.newInstance((int) Math.floor(p.x), (int) Math.floor(p.y),
					(int) Math.floor(p.z), (int) Math.floor(p.x) + 1, (int) Math.floor(p.y) + 1,
					(int) Math.floor(p.z) + 1);
			case "hasChanged" -> changed();
			// The backend can drop the source even before tick prunes it: after remove, when the
			// aircraft is removed, or when it is outside the current client level.
			case "isRemoved" -> removed || aircraft.m_213877_() || aircraft.m_9236_() != Minecraft.m_91087_().f_91073_;
			case "ryoamicLights$getDynamicLightX" -> p.x;
			case "ryoamicLights$getDynamicLightY" -> p.y;
			case "ryoamicLights$getDynamicLightZ" -> p.z;
			case "ryoamicLights$getDynamicLightWorld" -> aircraft.m_9236_();
			case "ryoamicLights$getLuminance" -> p.luminance;
			case "ryoamicLights$isDynamicLightEnabled" -> registered;
			case "ryoamicLights$setDynamicLightEnabled" -> {
				registered = (Boolean) args[0];
				yield null;
			}
			case "ryoamicLights$resetDynamicLight" -> {
				dirty = true;
				previous = null;
				yield null;
			}
			// Nothing to do here, because tick pushes fresh samples each tick.
			case "ryoamicLights$dynamicLightTick" -> null;
			case "ryoamicLights$shouldUpdateDynamicLight" -> dirty;
			case "ryoamiclights$updateDynamicLight" -> updateRyo((LevelRenderer) args[0]);
			case "ryoamiclights$scheduleTrackedChunksRebuild" -> {
				rebuild((LevelRenderer) args[0], trackedSections);
				trackedSections.clear();
				yield null;
			}
			default -> throw new UnsupportedOperationException("Unsupported optional lighting API method " + method);
			};
		}

		/**
		 * Skips when not dirty and, since the last rebuild, moved at most 0.1 block with the same
		 * luminance. Otherwise it fills the inclusive section box from ryoSectionBounds (indices
		 * 0-2 minimum, 3-5 maximum) and rebuilds old and new sections, so sections that lost light
		 * also refresh. A dark light yields an empty set, and only the old sections are rebuilt.
		 */
		private boolean updateRyo(LevelRenderer renderer) throws ReflectiveOperationException {
			if (!dirty && previous != null && distanceSquared(sample, previous) <= 0.01D
					&& sample.luminance == previous.luminance)
				return false;
			Sample p = sample;
			Set<BlockPos> next = new HashSet<>();
			if (p.luminance > 0) {
				int[] bounds = JetTerrainLightModel.ryoSectionBounds(p.x, p.y, p.z);
				for (int x = bounds[0]; x <= bounds[3]; x++)
					for (int y = bounds[1]; y <= bounds[4]; y++)
						for (int z = bounds[2]; z <= bounds[5]; z++)
							next.add(new BlockPos(x, y, z));
			}
			Set<BlockPos> union = new HashSet<>(trackedSections);
			union.addAll(next);
			rebuild(renderer, union);
			trackedSections.clear();
			trackedSections.addAll(next);
			dirty = false;
			previous = p;
			return true;
		}

		/**
		 * Skipped while the aircraft is outside the current client level; the rebuild method is
		 * static, hence the null receiver.
		 */
		private void rebuild(LevelRenderer renderer, Set<BlockPos> sections) throws ReflectiveOperationException {
			if (aircraft.m_9236_() != Minecraft.m_91087_().f_91073_)
				return;
			for (BlockPos section : sections)
				backend.rebuild.invoke(null, renderer, section.m_123341_(), section.m_123342_(), section.m_123343_());
		}
	}

	/**
	 * Reflective handles for one lighting mod; contains and rebuild are null for
	 * LambDynamicLights, box is null for RyoamicLights.
	 */
	private static final class Backend {
		final String name;
		final Object instance;
		final Object manager;
		final Class<?> sourceType;
		final Method add;
		final Method remove;
		final Method contains;
		final Method query;
		final Method rebuild;
		final Constructor<?> box;

		Backend(String name, Object instance, Object manager, Class<?> sourceType, Method add, Method remove,
				Method contains, Method query, Method rebuild, Constructor<?> box) {
			this.name = name;
			this.instance = instance;
			this.manager = manager;
			this.sourceType = sourceType;
			this.add = add;
			this.remove = remove;
			this.contains = contains;
			this.query = query;
			this.rebuild = rebuild;
			this.box = box;
		}

		/**
		 * LambDynamicLights is tried first; a missing class from it falls through to
		 * RyoamicLights, and null means neither is present. A missing method propagates, and tick
		 * turns it into a failure.
		 */
		static Backend discover() throws ReflectiveOperationException {
			ClassLoader loader = FighterDynamicLights.class.getClassLoader();
			try {
				Class<?> api = Class.forName("dev.lambdaurora.lambdynlights.LambDynLights", false, loader);
				Class<?> source = Class.forName("dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior",
						false, loader);
				Class<?> managerType = Class.forName(
						"dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager", false, loader);
				Class<?> bounds = Class.forName(
						"dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior$BoundingBox", false, loader);
				Object instance = api.getMethod("get").invoke(null);
				Object manager = api.getMethod("dynamicLightBehaviorManager").invoke(instance);
				// With no contains method, registered is taken as true after add.
				return new Backend("LambDynamicLights4", instance, manager, source, managerType.getMethod("add", source),
						managerType.getMethod("remove", source), null, api.getMethod("getDynamicLightLevel",
								BlockPos.class), null,
						bounds.getConstructor(int.class, int.class, int.class, int.class, int.class, int.class));
			} catch (ClassNotFoundException ignored) {
				try {
					Class<?> api = Class.forName("org.thinkingstudio.ryoamiclights.RyoamicLights", false, loader);
					Class<?> source = Class.forName("org.thinkingstudio.ryoamiclights.DynamicLightSource", false,
							loader);
					Object instance = api.getMethod("get").invoke(null);
					// RyoamicLights' API object is both the query target and the source manager.
					return new Backend("RyoamicLights", instance, instance, source,
							api.getMethod("addLightSource", source), api.getMethod("removeLightSource", source),
							api.getMethod("containsLightSource", source), api.getMethod("getDynamicLightLevel",
									BlockPos.class),
							api.getMethod("scheduleChunkRebuild", LevelRenderer.class, int.class, int.class, int.class),
							null);
				} catch (ClassNotFoundException absent) {
					return null;
				}
			}
		}

		void add(Source source) throws ReflectiveOperationException {
			// The proxy is made once and reused across removal and re-adding, keeping its
			// identity.
			if (source.proxy == null)
				source.proxy = Proxy.newProxyInstance(sourceType.getClassLoader(), new Class<?>[] { sourceType },
						source);
			// Already registered and, where checkable, still held by the backend: nothing to do.
			if (source.registered
					&& (contains == null || Boolean.TRUE.equals(contains.invoke(manager, source.proxy))))
				return;
			source.removed = false;
			source.dirty = true;
			add.invoke(manager, source.proxy);
			// With a contains method, registration is confirmed rather than assumed.
			source.registered = contains == null || Boolean.TRUE.equals(contains.invoke(manager, source.proxy));
		}

		void remove(Source source) throws ReflectiveOperationException {
			// The source reads as removed and dark but keeps its position, and dirty is set so a
			// pending update clears the light where it was.
			source.removed = true;
			Sample previous = source.sample;
			source.sample = new Sample(previous.x, previous.y, previous.z, 0, previous.aimX, previous.aimY,
					previous.aimZ);
			source.dirty = true;
			// The backend is called only for a source it holds; a source never added only changes
			// its own state.
			if (source.proxy != null && source.registered)
				remove.invoke(manager, source.proxy);
			source.registered = false;
		}
	}
}
