/*
 * Reads optional takeoff and landing add-on controllers through reflection and reduces them to a
 * TakeoffPolicy: pitch ownership plus a thrust factor and an upward factor. The two controller
 * getters are looked up once, and only when their mod is loaded. The accessor methods of each
 * controller class are cached in ClassValue tables. sample returns the native policy unless a
 * controller reports that it is active, and it swallows any reflective or runtime failure after
 * logging it once.
 */
package com.obvarex.f15c.entity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** Optional read-only bridge to the Takeoff and Landing add-ons. Missing/foreign/faulting add-ons stay native. */
public final class FighterCompanionCompat {
    public record TakeoffPolicy(boolean controlsPitch, float thrustFactor, float upwardFactor) {}
    /**
     * NATIVE leaves control with the fighter and applies no reduction to either factor.
     */
    private static final TakeoffPolicy NATIVE = new TakeoffPolicy(false, 1f, 1f);
    /**
     * Makes sure only one warning is logged for the whole run, even across threads.
     */
    private static final AtomicBoolean WARNED = new AtomicBoolean();

    private FighterCompanionCompat() {}

    /**
     * The Integration fields are set when the class is first initialized, so the loader checks and
     * lookups run once, on the first sample call.
     */
    private static final class Integration {
        static final Method GET_CONTROLLER = discover();
        static final Method GET_LANDING_CONTROLLER = discoverLanding();

        private static Method discoverLanding() {
            // A null result disables the landing path in sample.
            if (!FabricLoader.getInstance().isModLoaded("immersive-aircraft-realistic-landing-addon")) return null;
            try {
                return Class.forName("com.obvarex.realistic_landing.LandingStateAccess")
                    .getMethod("realisticLanding$getController");
            } catch (ReflectiveOperationException | LinkageError error) {
                warn(error);
                return null;
            }
        }

        private static Method discover() {
            // A null result disables the takeoff path in sample.
            if (!FabricLoader.getInstance().isModLoaded("immersive-aircraft-realistic-takeoff-addon")) return null;
            try {
                return Class.forName("com.obvarex.realistic_takeoff.TakeoffStateAccess")
                    .getMethod("realisticTakeoff$getController");
            } catch (ReflectiveOperationException | LinkageError error) {
                warn(error);
                return null;
            }
        }
    }

    private record Access(Method active, Method thrust, Method pitch) {}
    /**
     * A controller class without the three methods throws IllegalArgumentException, which sample
     * catches as a RuntimeException.
     */
    private static final ClassValue<Access> METHODS = new ClassValue<>() {
        @Override protected Access computeValue(Class<?> type) {
            try {
                return new Access(type.getMethod("isTakeoffActive"), type.getMethod("groundThrustFactor"),
                    type.getMethod("thrustPitchFactor"));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException("Unsupported takeoff controller", exception);
            }
        }
    };

    private static final ClassValue<Method> LANDING_METHODS = new ClassValue<>() {
        @Override protected Method computeValue(Class<?> type) {
            try {
                return type.getMethod("handlesGroundMomentum");
            } catch (ReflectiveOperationException exception) {
                throw new IllegalArgumentException("Unsupported landing controller", exception);
            }
        }
    };

    /** Missing, foreign, or faulting integrations simply leave the fighter native. */
    public static TakeoffPolicy sample(Object entity) {
        TakeoffPolicy policy = NATIVE;
        try {
            Method getter = Integration.GET_CONTROLLER;
            // The entity must be an instance of the class that declares the getter; any other
            // entity keeps the native policy.
            if (getter != null && getter.getDeclaringClass().isInstance(entity)) {
                policy = policyFrom(getter.invoke(entity));
            }
            Method landingGetter = Integration.GET_LANDING_CONTROLLER;
            if (landingGetter != null && landingGetter.getDeclaringClass().isInstance(entity)) {
                Object landing = landingGetter.invoke(entity);
                // Landing ownership sets controlsPitch but keeps the takeoff factors, which stay
                // at 1 if no takeoff was active.
                if (landingOwnsGround(landing)) {
                    policy = new TakeoffPolicy(true, policy.thrustFactor(), policy.upwardFactor());
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) { warn(error); }
        return policy;
    }

    static boolean landingOwnsGround(Object controller) throws ReflectiveOperationException {
        // Only Boolean.TRUE counts; null or any other result means the landing add-on does not own
        // the ground.
        return controller != null && Boolean.TRUE.equals(LANDING_METHODS.get(controller.getClass())
            .invoke(controller));
    }

    /** Reads the takeoff controller's active flag and its thrust and pitch factors. */
    static TakeoffPolicy policyFrom(Object controller) throws ReflectiveOperationException {
        if (controller == null) return NATIVE;
        Access access = METHODS.get(controller.getClass());
        // The takeoff controller applies only while it reports exactly Boolean.TRUE.
        if (!Boolean.TRUE.equals(access.active().invoke(controller))) return NATIVE;
        return new TakeoffPolicy(true, factor(access.thrust().invoke(controller)), factor(access.pitch().invoke(controller)));
    }

    private static float factor(Object value) {
        // A null or non-Number result throws here, and sample catches it.
        float result = ((Number) value).floatValue();
        // The factor is clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. A non-finite value
        // becomes 1, which means no reduction.
        return Float.isFinite(result) ? Math.max(0f, Math.min(1f, result)) : 1f;
    }

    private static void warn(Throwable error) {
        if (WARNED.compareAndSet(false, true))
            LoggerFactory.getLogger("f15c_immersive_aircraft").warn(
                "Modern Fighters could not read optional Landing/Takeoff controls; using native fallback", error);
    }
}
