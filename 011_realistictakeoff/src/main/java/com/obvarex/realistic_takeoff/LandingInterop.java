package com.obvarex.realistic_takeoff;

import java.lang.reflect.Method;

/**
 * Optional read-only bridge to Realistic Landing, which has its own engine switch and idle detent.
 * A missing, foreign or faulting landing addon counts as absent.
 */
public final class LandingInterop {
    private static final String LANDING_ID = "immersive-aircraft-realistic-landing-addon";

    private LandingInterop() {}

    /**
     * Looked up once, on the first call, and only when the landing addon is loaded. A null method
     * means the landing addon is absent or unusable.
     */
    private static final class Bridge {
        static final Method OWNS_ENGINE_CONTROL = discover();

        private static Method discover() {
            if (!ModCompatibility.isModLoaded(LANDING_ID)) return null;
            try {
                return Class.forName("com.obvarex.realistic_landing.LandingEngineControl", true,
                        LandingInterop.class.getClassLoader()).getMethod("ownsEngineControl");
            } catch (ReflectiveOperationException | LinkageError error) {
                return null;
            }
        }
    }

    /**
     * True when Realistic Landing is loaded and reports that it owns the engine; the answer is read
     * on each call, so it follows the landing addon's config.
     */
    public static boolean engineControlAvailable() {
        Method owns = Bridge.OWNS_ENGINE_CONTROL;
        if (owns == null) return false;
        try {
            // Only Boolean.TRUE counts; null or any other result leaves the engine to this addon.
            return Boolean.TRUE.equals(owns.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            return false;
        }
    }
}
