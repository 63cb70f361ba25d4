/*
 * Reads optional takeoff and landing controllers from two companion mods by reflection and turns
 * them into an immutable TakeoffPolicy. sample first takes the takeoff controller's policy when
 * the aircraft is an instance of the getter's declaring class. It then sets controlsPitch to true
 * if the landing controller reports that it handles ground momentum, keeping the takeoff factors.
 * The getters are resolved once in a lazily initialized holder, and methods for each controller
 * class are cached in ClassValue tables. Any reflective, runtime or linkage failure yields the
 * native policy and logs one warning per process.
 */
package com.obvarex.f15c.entity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.ModList;

import org.slf4j.LoggerFactory;

/** Optional Landing/Takeoff authority checked without importing either companion. */
public final class FighterCompanionCompat {
    /**
     * When built by policyFrom both factors lie in [0, 1]; NATIVE keeps 1 for both, with pitch
     * control off.
     */
    public record TakeoffPolicy(boolean controlsPitch, float thrustFactor, float upwardFactor) {}

    private static final TakeoffPolicy NATIVE = new TakeoffPolicy(false, 1f, 1f);
    /**
     * Set by the first call to warn, so only the first failure is ever logged, whichever thread
     * reports it.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();

    private FighterCompanionCompat() {}

    /**
     * Holder class whose fields are computed when Integration is first used, so the mod-list
     * checks and class lookups run on the first sample call, not when the outer class loads.
     */
    private static final class Integration {
        static final Method GET_CONTROLLER = discover();
        static final Method GET_LANDING_CONTROLLER = discoverLanding();

        private static Method discoverLanding() {
            // Returns null when the companion mod is absent, which sample reads as no landing
            // authority; a failed lookup also warns.
            if (!ModList.get().isLoaded("immersive_aircraft_realistic_landing_addon")) return null;
            try {
                return Class.forName("com.obvarex.realistic_landing.LandingStateAccess")
                        .getMethod("realisticLanding$getController");
            } catch (ReflectiveOperationException | LinkageError error) {
                warn(error); return null;
            }
        }

        private static Method discover() {
            if (!ModList.get().isLoaded("immersive_aircraft_realistic_takeoff_addon")) return null;
            try {
                return Class.forName("com.obvarex.realistic_takeoff.TakeoffStateAccess")
                        .getMethod("realisticTakeoff$getController");
            } catch (ReflectiveOperationException | LinkageError error) {
                warn(error); return null;
            }
        }
    }

    private record Access(Method active, Method thrust, Method pitch) {}
    /**
     * Caches the three accessors for each concrete controller class; a class missing any of them
     * makes get throw IllegalArgumentException, which sample catches as a RuntimeException and
     * answers with the fallback.
     */
    private static final ClassValue<Access> METHODS = new ClassValue<>() {
        @Override protected Access computeValue(Class<?> type) {
            try {
                return new Access(type.getMethod("isTakeoffActive"),
                        type.getMethod("groundThrustFactor"), type.getMethod("thrustPitchFactor"));
            } catch (ReflectiveOperationException error) {
                throw new IllegalArgumentException("Unsupported takeoff controller", error);
            }
        }
    };
    private static final ClassValue<Method> LANDING_METHODS = new ClassValue<>() {
        @Override protected Method computeValue(Class<?> type) {
            try { return type.getMethod("handlesGroundMomentum"); }
            catch (ReflectiveOperationException error) { throw new IllegalArgumentException("Unsupported landing controller", error); }
        }
    };

    /** Never mutates either companion; every optional value falls back natively. */
    public static TakeoffPolicy sample(Object aircraft) {
        var result = NATIVE;
        try {
            var getter = Integration.GET_CONTROLLER;
            // The isInstance check keeps invoke from being called on an aircraft that does not
            // have the companion's accessor.
            if (getter != null && getter.getDeclaringClass().isInstance(aircraft))
                result = policyFrom(getter.invoke(aircraft));
            var landing = Integration.GET_LANDING_CONTROLLER;
            // Runs after the takeoff step, so a landing claim overrides only controlsPitch: a
            // takeoff policy (false, 1, 1) or NATIVE becomes (true, 1, 1), and (true, .4, .7)
            // stays (true, .4, .7).
            if (landing != null && landing.getDeclaringClass().isInstance(aircraft)
                    && landingOwnsGround(landing.invoke(aircraft)))
                result = new TakeoffPolicy(true, result.thrustFactor(), result.upwardFactor());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            warn(error);
        }
        return result;
    }

    static boolean landingOwnsGround(Object controller) throws ReflectiveOperationException {
        // Only an exact Boolean TRUE counts; null or any other return value means the landing
        // controller does not own the ground.
        return controller != null
                && Boolean.TRUE.equals(LANDING_METHODS.get(controller.getClass()).invoke(controller));
    }

    static TakeoffPolicy policyFrom(Object controller) throws ReflectiveOperationException {
        if (controller == null) return NATIVE;
        var access = METHODS.get(controller.getClass());
        // An inactive controller yields NATIVE whatever its factors, so the thrust and upward
        // factors apply only while takeoff is active.
        if (!Boolean.TRUE.equals(access.active.invoke(controller))) return NATIVE;
        return new TakeoffPolicy(true, factor(access.thrust.invoke(controller)),
                factor(access.pitch.invoke(controller)));
    }

    private static float factor(Object value) {
        float number = ((Number) value).floatValue();
        // Clamps to [0, 1] and maps NaN or infinity to 1: 1.3 gives 1, -0.2 gives 0. A return
        // value that is not a Number throws ClassCastException, which sample catches.
        return Float.isFinite(number) ? Math.max(0f, Math.min(1f, number)) : 1f;
    }
    private static void warn(Throwable error) {
        if (WARNED.compareAndSet(false, true))
            LoggerFactory.getLogger("f15c_immersive_aircraft")
                    .warn("Modern Fighters could not read optional Landing/Takeoff controls; using native fallback", error);
    }
}
