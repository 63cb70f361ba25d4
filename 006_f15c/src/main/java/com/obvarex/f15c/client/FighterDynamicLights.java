/*
 * Keeps an optional dynamic lighting mod's light registry in step with the fighter jets on the
 * client. On its first call, tick looks for a backend. On every call it drops lights whose
 * aircraft are gone or over budget, then works out a world position and luminance for each rig
 * point of each qualifying aircraft and adds or removes that point's Source. Each Source answers
 * the backend through a reflective Proxy, using the latest Sample that tick stored. The static
 * maps are emptied when the world changes. Any failure sets failed for good and unregisters
 * everything.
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

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7923;

import org.joml.Vector3d;
import org.joml.Vector3f;

/// Terrain lighting through whichever optional dynamic lighting mod is installed.
///
/// The installed backend is discovered once at runtime. LambDynamicLights 4
/// registers dynamic light behavior sources; Ryoamic Lights registers point
/// sources. Both are invoked reflectively, so neither is required at runtime.
public final class FighterDynamicLights {
    /**
     * A light position in model units read from the rig file. landing marks the one landing light
     * point, which uses landing luminance and an aimed direction instead of burner luminance.
     */
    private record Point(float x, float y, float z, boolean landing) {}
    /**
     * Snapshot that tick writes and the backend reads through invoke: world position, luminance
     * and aim direction.
     */
    private record Sample(double x, double y, double z, int luminance, double aimX, double aimY, double aimZ) {}

    /**
     * One Source per rig Point for each lit aircraft. An entry is dropped when its aircraft goes
     * dark, leaves the world or loses its lighting budget.
     */
    private static final Map<AircraftEntity, List<Source>> SOURCES = new HashMap<>();
    /**
     * Rig points cached by entity type path id and loaded lazily. The cache is cleared on a world
     * change, and an id's entry is dropped when the model object for that id changes.
     */
    private static final Map<String, List<Point>> POINTS = new HashMap<>();
    /**
     * Last model object seen for each id. It is compared by identity to notice that models were
     * reloaded.
     */
    private static final Map<String, Object> MODELS = new HashMap<>();
    private static class_638 world;
    private static Backend backend;
    /**
     * discovered stops discovery from running twice, even when it found nothing or threw. Nothing
     * here ever resets failed, so one failure disables lighting for the rest of the session.
     */
    private static boolean discovered;
    private static boolean failed;

    private FighterDynamicLights() {}

    /**
     * Each call unregisters stale sources first, then registers or updates the rest. Any
     * reflective or runtime error ends up in fail instead of propagating.
     */
    public static void tick(class_310 mc) {
        if (!discovered) {
            discovered = true;
            // A discovery error goes to fail, which sets failed, so the guard below returns on
            // every later call.
            try { backend = Backend.discover(); }
            catch (ReflectiveOperationException | LinkageError error) { fail(error); }
            if (backend != null)
                F15CImmersiveAircraft.LOGGER.info("Modern Fighters optional terrain lighting: {}", backend.name);
        }
        if (backend == null || failed) return;
        try {
            // On a world change, sources are removed through the backend while it still holds
            // them, and the point and model caches are dropped so rigs are read again.
            if (world != mc.field_1687) { clear(); POINTS.clear(); MODELS.clear(); world = mc.field_1687; }
            // Turning lighting off in the config unregisters every source but keeps the caches, so
            // turning it back on only re-adds sources.
            if (world == null || !F15CConfig.get().dynamicLightingEnabled) { clear(); return; }

            // An explicit Iterator lets entries be removed during the loop without a
            // ConcurrentModificationException.
            Iterator<Map.Entry<AircraftEntity, List<Source>>> existing =
                    SOURCES.entrySet().iterator();
            while (existing.hasNext()) {
                Map.Entry<AircraftEntity, List<Source>> entry = existing.next();
                if (entry.getKey().method_31481()
                        || entry.getKey().method_37908() != world
                        || !FighterRenderBudget.dynamicLighting(entry.getKey())) {
                    for (Source source : entry.getValue()) backend.remove(source);
                    existing.remove();
                }
            }

            // Only aircraft that are in FighterFleet, implement ReferenceFlightState and pass the
            // lighting budget get lights. All other sampled entities are skipped.
            for (class_1297 entity : FighterClientFleet.sample(world)) {
                if (!(entity instanceof AircraftEntity aircraft)
                        || !FighterFleet.contains(entity)
                        || !(entity instanceof ReferenceFlightState state)
                        || !FighterRenderBudget.dynamicLighting(aircraft))
                    continue;
                int luminance = JetTerrainLightModel.burnerLuminance(
                        state.getAfterburnerVisualLevel(1f));
                int landingLuminance = JetTerrainLightModel.landingLuminance(
                        aircraft.getEngineTarget(),
                        aircraft.getEnginePower(),
                        state.getLandingGearDeployment(1f));
                // The path part of the entity type's registry key serves both as the rig file name
                // and as the model lookup key.
                String id = class_7923.field_41177
                        .method_10221(aircraft.method_5864()).method_12832();
                Object currentModel = BBModelLoader.MODELS.get(
                        F15CImmersiveAircraft.id(id));
                // Runs only when the id was seen before with a different model object. It then
                // unregisters the sources of every aircraft of that type and drops its points, so
                // both are rebuilt from the rig. An id seen for the first time only gets recorded.
                if (MODELS.containsKey(id) && MODELS.get(id) != currentModel) {
                    for (Map.Entry<AircraftEntity, List<Source>> old : SOURCES.entrySet()) {
                        String oldId = class_7923.field_41177
                                .method_10221(old.getKey().method_5864()).method_12832();
                        if (oldId.equals(id))
                            for (Source source : old.getValue()) backend.remove(source);
                    }
                    // The loop above cannot remove map entries while iterating, so the matching
                    // entries are dropped here in a second pass.
                    SOURCES.entrySet().removeIf(
                            old -> class_7923.field_41177
                                    .method_10221(old.getKey().method_5864()).method_12832().equals(id));
                    POINTS.remove(id);
                }
                MODELS.put(id, currentModel);
                List<Source> sources = SOURCES.get(aircraft);
                // With both luminances at zero, the aircraft's sources are unregistered and
                // forgotten. The next time it is lit, they are recreated from the cached points.
                if (luminance == 0 && landingLuminance == 0) {
                    if (sources != null) {
                        for (Source source : sources) backend.remove(source);
                        SOURCES.remove(aircraft);
                    }
                    continue;
                }
                if (sources == null && (luminance > 0 || landingLuminance > 0)) {
                    sources = new ArrayList<>();
                    // loadPoints throws IllegalStateException when the rig is missing or
                    // malformed. That is caught at the end of tick, so one bad rig turns off
                    // terrain lighting entirely.
                    for (Point point : POINTS.computeIfAbsent(id, key -> loadPoints(mc, key)))
                        sources.add(new Source(aircraft, point));
                    SOURCES.put(aircraft, sources);
                }
                if (sources == null) continue;
                for (Source source : sources) {
                    // Exhaust points use burner luminance and the landing point uses landing
                    // luminance, so each light can switch on and off on its own.
                    int sourceLuminance = source.point.landing
                            ? landingLuminance : luminance;
                    var point = source.point;
                    var normal = aircraft.getVehicleNormalTransform();
                    float x = point.x, y = point.y, z = point.z;
                    // Backends without a bounding box type sample point sources,
                    // so the landing light is shifted by the point backend offset.
                    if (point.landing && backend.box == null) {
                        float[] offset = JetTerrainLightModel.pointBackendLandingOffset();
                        x += offset[0];
                        y += offset[1];
                        z += offset[2];
                    }
                    // Combines the aircraft's position and normal transform with the point's model
                    // offset to get the world position of the light.
                    Vector3d p = FighterSocketTransform.position(normal,
                            aircraft.method_23317(), aircraft.method_23318(), aircraft.method_23321(), x, y, z);
                    // Exhaust lights keep the forward aim (0, 0, 1). The landing light's Y
                    // component is tilted by landingAimY, which depends on the point's own height.
                    Vector3f aim = FighterSocketTransform.direction(normal,
                            0, point.landing
                                    ? JetTerrainLightModel.landingAimY(point.y)
                                    : 0, 1);
                    // A non-finite position unregisters the source but leaves it in the list, so
                    // it is re-added once the position is finite again.
                    if (!Double.isFinite(p.x())
                            || !Double.isFinite(p.y())
                            || !Double.isFinite(p.z())) {
                        if (source.registered) backend.remove(source);
                        continue;
                    }
                    // The Sample is stored before add, so the backend never reads a stale position
                    // or luminance after registering.
                    source.update(new Sample(p.x(), p.y(), p.z(),
                            sourceLuminance, aim.x(), aim.y(), aim.z()));
                    // add returns early for a source already registered, so calling it every tick
                    // does not register duplicates.
                    if (sourceLuminance > 0) backend.add(source);
                    else if (source.registered) backend.remove(source);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { fail(error); }
    }

    /**
     * Reads rigs/<id>.json. Each exhaustBones entry's centerBlocks triple becomes an exhaust
     * point, and an optional immersion.lights.landing triple adds one landing point last. For
     * example, two bones plus a landing entry give three points. Any read or parse error is
     * rethrown as IllegalStateException, and the returned list is unmodifiable.
     */
    private static List<Point> loadPoints(class_310 mc, String id) {
        List<Point> points = new ArrayList<>();
        try (var input = mc.method_1478().getResourceOrThrow(F15CImmersiveAircraft.id("rigs/" + id + ".json")).method_14482();
             var reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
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
     * Requires a non-null backend. Each source is unregistered before the map is emptied.
     */
    private static void clear() throws ReflectiveOperationException {
        for (List<Source> sources : SOURCES.values())
            for (Source source : sources) backend.remove(source);
        SOURCES.clear();
    }

    /**
     * Emissive rendering is unaffected. If unregistering itself throws, the map is still emptied
     * so no sources are tracked afterwards.
     */
    private static void fail(Throwable error) {
        failed = true;
        F15CImmersiveAircraft.LOGGER.warn(
                "Optional fighter terrain lighting unavailable; emissive aircraft lighting remains enabled",
                error);
        if (backend != null) {
            try { clear(); }
            catch (Exception ignored) { SOURCES.clear(); }
        }
    }

    /**
     * Reports "none" both when no mod was found and after a failure.
     */
    public static String backendName() {
        return backend == null || failed ? "none" : backend.name;
    }

    /**
     * Counts only sources whose registered flag is set, not every Source created.
     */
    public static int activeSources() {
        return SOURCES.values().stream()
                .mapToInt(list -> (int)list.stream().filter(source -> source.registered).count())
                .sum();
    }

    /**
     * Returns 0 when there is no backend or after a failure. A reflective error here is rethrown
     * as IllegalStateException and does not go through fail.
     */
    public static double sampleTerrainLight(class_2338 pos) {
        if (backend == null || failed) return 0;
        try {
            return ((Number)backend.query.invoke(backend.instance, pos)).doubleValue();
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Lighting backend query failed", error);
        }
    }

    /**
     * Handler behind a Proxy that implements the backend's source type. It answers hashCode,
     * equals and toString itself and dispatches every other call by method name.
     */
    private static final class Source implements InvocationHandler {
        final AircraftEntity aircraft;
        final Point point;
        /**
         * Written by tick and read through invoke, and volatile makes each new Sample visible
         * across threads. The initial sample is dark and aimed along +Z.
         */
        volatile Sample sample = new Sample(0, 0, 0, 0, 0, 0, 1);
        /**
         * Sample used at the last updateRyo rebuild. null forces the next call to rebuild.
         */
        Sample previous;
        boolean registered;
        boolean dirty = true;
        boolean removed;
        Object proxy;
        final JetTerrainLightModel.Motion movement = new JetTerrainLightModel.Motion();
        final JetTerrainLightModel.Direction aiming = new JetTerrainLightModel.Direction();
        /**
         * Sections lit at the last rebuild, kept so they can be rebuilt again once the light
         * leaves them.
         */
        final Set<class_2338> trackedSections = new HashSet<>();

        Source(AircraftEntity aircraft, Point point) {
            this.aircraft = aircraft;
            this.point = point;
        }

        /**
         * Marks the source dirty on a luminance change, a move of more than 0.1 blocks (squared
         * 0.01), or, for the landing light, an aim change over squared 1.0e-4. For example, moving
         * 0.05 blocks gives 0.0025 and stays clean, while moving 0.2 gives 0.04 and marks dirty.
         */
        void update(Sample next) {
            Sample old = sample;
            double ax = old.aimX - next.aimX, ay = old.aimY - next.aimY, az = old.aimZ - next.aimZ;
            if (old.luminance != next.luminance || distanceSquared(old, next) > 0.01
                    || (point.landing && ax * ax + ay * ay + az * az > 1.0e-4))
                dirty = true;
            sample = next;
        }

        private static double distanceSquared(Sample a, Sample b) {
            double x = a.x - b.x, y = a.y - b.y, z = a.z - b.z;
            return x * x + y * y + z * z;
        }

        /**
         * Combines the dirty flag with the Motion and Direction trackers, then clears dirty. A
         * second call in a row returns true only if a tracker reports a change.
         */
        boolean changed() {
            Sample p = sample;
            boolean moved = movement.changed(p.x, p.y, p.z, p.luminance);
            boolean turned = point.landing && aiming.changed(p.aimX, p.aimY, p.aimZ);
            boolean changed = dirty || moved || turned;
            dirty = false;
            return changed;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws ReflectiveOperationException {
            String name = method.getName();
            // Identity semantics let the backend store and compare proxies in hashed collections.
            if (name.equals("hashCode")) return System.identityHashCode(proxy);
            if (name.equals("equals")) return proxy == args[0];
            if (name.equals("toString")) return "FighterLight[" + aircraft.method_5628() + "," + point + "]";
            // The sample is read once so every value returned by one call comes from the same
            // snapshot.
            Sample p = sample;
            return switch (name) {
                // Passes the offset from the light to the block centre. For example, block (10,
                // 64, 10) and a light at (10.5, 65.5, 10.5) give (0, -1, 0).
                case "lightAtPos" -> {
                    class_2338 pos = (class_2338)args[0];
                    double ratio = ((Number)args[1]).doubleValue();
                    double x = pos.method_10263() + 0.5 - p.x;
                    double y = pos.method_10264() + 0.5 - p.y;
                    double z = pos.method_10260() + 0.5 - p.z;
                    yield point.landing
                            ? JetTerrainLightModel.landingAtPosition(
                                    x, y, z,
                                    p.aimX, p.aimY, p.aimZ,
                                    p.luminance, ratio)
                            : JetTerrainLightModel.atPosition(
                                    x, y, z, p.luminance, ratio);
                }
                // A one-block box around the floored light position. box is non-null only for the
                // LambDynamicLights backend.
                case "getBoundingBox" -> backend.box.newInstance(
                        (int)Math.floor(p.x), (int)Math.floor(p.y), (int)Math.floor(p.z),
                        (int)Math.floor(p.x) + 1, (int)Math.floor(p.y) + 1, (int)Math.floor(p.z) + 1);
                case "hasChanged" -> changed();
                // Also reports removed when the aircraft's world is no longer the client's current
                // one, so the backend drops the light after a world switch.
                case "isRemoved" -> removed || aircraft.method_31481() || aircraft.method_37908() != class_310.method_1551().field_1687;
                case "ryoamicLights$isDynamicLightEnabled" -> registered;
                // The backend's enabled flag is stored in registered, which add and activeSources
                // also read.
                case "ryoamicLights$setDynamicLightEnabled" -> { registered = (Boolean)args[0]; yield null; }
                case "ryoamicLights$dynamicLightTick" -> null;
                case "ryoamicLights$getDynamicLightWorld" -> aircraft.method_37908();
                case "ryoamicLights$getDynamicLightX" -> p.x;
                case "ryoamicLights$getDynamicLightY" -> p.y;
                case "ryoamicLights$getDynamicLightZ" -> p.z;
                case "ryoamicLights$getLuminance" -> p.luminance;
                case "ryoamicLights$shouldUpdateDynamicLight" -> dirty;
                // Clears previous so the next update rebuilds sections even if the light did not
                // move.
                case "ryoamicLights$resetDynamicLight" -> { dirty = true; previous = null; yield null; }
                case "ryoamiclights$updateDynamicLight" -> updateRyo((class_761)args[0]);
                // Rebuilds the sections lit last time and then forgets them.
                case "ryoamiclights$scheduleTrackedChunksRebuild" -> { rebuild((class_761)args[0], trackedSections); trackedSections.clear(); yield null; }
                default -> throw new UnsupportedOperationException("Unsupported optional lighting API method " + method);
            };
        }

        /**
         * Returns false when the source is clean, moved 0.1 blocks or less and kept its luminance.
         * Otherwise it rebuilds the union of the old and new sections, so sections the light just
         * left are relit too. ryoSectionBounds gives inclusive minimum then maximum x, y, z. At
         * zero luminance the new set is empty, so only the old sections are rebuilt and tracking
         * ends.
         */
        private boolean updateRyo(class_761 renderer) throws ReflectiveOperationException {
            if (!dirty && previous != null && distanceSquared(sample, previous) <= 0.01
                    && sample.luminance == previous.luminance) return false;
            Sample p = sample;
            Set<class_2338> next = new HashSet<>();
            if (p.luminance > 0) {
                int[] bounds = JetTerrainLightModel.ryoSectionBounds(
                        p.x, p.y, p.z);
                for (int x = bounds[0]; x <= bounds[3]; x++)
                    for (int y = bounds[1]; y <= bounds[4]; y++)
                        for (int z = bounds[2]; z <= bounds[5]; z++)
                            next.add(new class_2338(x, y, z));
            }
            Set<class_2338> union = new HashSet<>(trackedSections);
            union.addAll(next);
            rebuild(renderer, union);
            trackedSections.clear();
            trackedSections.addAll(next);
            dirty = false;
            previous = p;
            return true;
        }

        private void rebuild(class_761 renderer, Set<class_2338> sections) throws ReflectiveOperationException {
            // Skips the rebuild when the aircraft's world differs from the client's current world.
            if (aircraft.method_37908() != class_310.method_1551().field_1687) return;
            for (class_2338 section : sections)
                backend.rebuild.invoke(null, renderer, section.method_10263(), section.method_10264(), section.method_10260());
        }
    }

    /**
     * Reflective handles for one backend. contains and rebuild are null for LambDynamicLights, and
     * box is null for Ryoamic Lights.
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

        Backend(String name, Object instance, Object manager, Class<?> sourceType,
                Method add, Method remove, Method contains, Method query, Method rebuild,
                Constructor<?> box) {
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
         * Tries LambDynamicLights first, then Ryoamic Lights, and returns null when neither class
         * is present. Classes load with initialize false, so their static initializers do not run
         * here. A missing method or constructor throws and reaches fail in tick.
         */
        static Backend discover() throws ReflectiveOperationException {
            ClassLoader loader = FighterDynamicLights.class.getClassLoader();
            try {
                Class<?> api = Class.forName("dev.lambdaurora.lambdynlights.LambDynLights", false, loader);
                Class<?> source = Class.forName("dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior", false, loader);
                Class<?> managerType = Class.forName("dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager", false, loader);
                Class<?> bounds = Class.forName("dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior$BoundingBox", false, loader);
                Object instance = api.getMethod("get").invoke(null);
                Object manager = api.getMethod("dynamicLightBehaviorManager").invoke(instance);
                return new Backend("LambDynamicLights4", instance, manager, source,
                        managerType.getMethod("add", source),
                        managerType.getMethod("remove", source),
                        null,
                        api.getMethod("getDynamicLightLevel", class_2338.class),
                        null,
                        bounds.getConstructor(int.class, int.class, int.class, int.class, int.class, int.class));
            } catch (ClassNotFoundException legacy) {
                try {
                    Class<?> api = Class.forName("org.thinkingstudio.ryoamiclights.RyoamicLights", false, loader);
                    Class<?> source = Class.forName("org.thinkingstudio.ryoamiclights.DynamicLightSource", false, loader);
                    Object instance = api.getMethod("get").invoke(null);
                    // Ryoamic Lights' API instance also acts as the manager for add, remove and
                    // contains.
                    return new Backend("RyoamicLights", instance, instance, source,
                            api.getMethod("addLightSource", source),
                            api.getMethod("removeLightSource", source),
                            api.getMethod("containsLightSource", source),
                            api.getMethod("getDynamicLightLevel", class_2338.class),
                            api.getMethod("scheduleChunkRebuild", class_761.class, int.class, int.class, int.class),
                            null);
                } catch (ClassNotFoundException absent) {
                    return null;
                }
            }
        }

        /**
         * The proxy is created once and reused, so remove passes the backend the same object it
         * registered. Registration is skipped when the source is already registered and the
         * backend confirms it, or cannot be asked. Afterwards contains, where present, confirms
         * the registered flag.
         */
        void add(Source source) throws ReflectiveOperationException {
            if (source.proxy == null)
                source.proxy = Proxy.newProxyInstance(sourceType.getClassLoader(), new Class<?>[]{sourceType}, source);
            if (source.registered
                    && (contains == null || Boolean.TRUE.equals(contains.invoke(manager, source.proxy))))
                return;
            source.removed = false;
            source.dirty = true;
            add.invoke(manager, source.proxy);
            source.registered = contains == null || Boolean.TRUE.equals(contains.invoke(manager, source.proxy));
        }

        /**
         * Zeroes the sample's luminance, so any read after removal yields no light. It also marks
         * the source removed for isRemoved and dirty so its sections are refreshed. The backend is
         * called only if the source was registered.
         */
        void remove(Source source) throws ReflectiveOperationException {
            source.removed = true;
            Sample previous = source.sample;
            source.sample = new Sample(previous.x, previous.y, previous.z, 0,
                    previous.aimX, previous.aimY, previous.aimZ);
            source.dirty = true;
            if (source.proxy != null && source.registered) remove.invoke(manager, source.proxy);
            source.registered = false;
        }
    }
}
