/*
 * Decides once, when the class loads, how to ask the shader API whether opaque runs are allowed,
 * then answers on each call. find searches two package roots. A full API yields a probe that calls
 * it, the core class without the API yields one that always refuses, and finding neither yields
 * one that always allows.
 */
package com.obvarex.f15c.client;

import java.lang.reflect.Method;

/**
 * Detects whether an Iris shader pack or shadow pass is active.
 */
final class FighterOpaquePass {
    private static final Probe ABSENT = new Probe(null, null, null, true);
    private static final Probe UNKNOWN = new Probe(null, null, null, false);
    private static final Probe PROBE = find();

    private FighterOpaquePass() {
    }

    static boolean permitsRuns() {
        return PROBE.permitsRuns();
    }

    private record Probe(Method instance, Method pack, Method shadow, boolean absent) {
        boolean permitsRuns() {
            // With no methods the answer is fixed: true only when nothing was found.
            if (instance == null) return absent;
            try {
                Object api = instance.invoke(null);
                // Runs are allowed only when both queries return exactly Boolean.FALSE; null or
                // any other value refuses, and so does any failure during the calls.
                return Boolean.FALSE.equals(pack.invoke(api))
                        && Boolean.FALSE.equals(shadow.invoke(api));
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                return false;
            }
        }
    }

    private static Probe find() {
        ClassLoader loader = FighterOpaquePass.class.getClassLoader();
        for (String root : new String[]{"net.irisshaders.iris", "net.coderbot.iris"}) {
            try {
                // Loaded without initialization, so probing does not run the class's static code.
                Class<?> api = Class.forName(root + ".api.v0.IrisApi", false, loader);
                return new Probe(api.getMethod("getInstance"),
                        api.getMethod("isShaderPackInUse"),
                        api.getMethod("isRenderingShadowPass"), false);
            } catch (ClassNotFoundException missingApi) {
                // The API is missing, so check for the core class under this root; if it is absent
                // too, the next root is tried.
                try {
                    Class.forName(root + ".Iris", false, loader);
                    return UNKNOWN;
                } catch (ClassNotFoundException ignored) {
                } catch (RuntimeException | LinkageError failure) {
                    return UNKNOWN;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
                return UNKNOWN;
            }
        }
        return ABSENT;
    }
}
