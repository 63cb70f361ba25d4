/*
 * Finds Iris shadow and shader-pack state by reflection, so the code runs with or without Iris
 * present. Lookups try each package root in turn and resolve once at class load, leaving null when
 * nothing is found. inShadowPass prefers the method handle and falls back to the API methods,
 * answering false when neither works. shaderPackOrUnknown treats any unclear answer as a pack in
 * use.
 */
package com.obvarex.f15c.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

/** Reflectively observes Iris shadow state without creating a compile-time dependency on Iris. */
public final class JetShaderCompat {
	/**
	 * Tried in this order; the first root whose class and method resolve wins.
	 */
	private static final String[] ROOTS = {"net.irisshaders.iris", "net.coderbot.iris"};
	private static final MethodHandle SHADOW_PASS = findShadowPass();
	private static final ShaderApi SHADER_API = findShaderApi();
	private JetShaderCompat() {}

	private static MethodHandle findShadowPass() {
		for (String root : ROOTS) {
			try {
				Class<?> state = Class.forName(root + ".shadows.ShadowRenderingState", false, JetShaderCompat.class.getClassLoader());
				// The handle's type is exactly () boolean, which the invokeExact call and its
				// boolean cast rely on.
				return MethodHandles.publicLookup().findStatic(state, "areShadowsCurrentlyBeingRendered", MethodType.methodType(boolean.class));
			} catch (ReflectiveOperationException | RuntimeException | LinkageError unsupportedVariant) {
				// Try the next Iris namespace.
			}
		}
		return null;
	}

	private record ShaderApi(Method instance, Method pack, Method shadow) {}

	private static ShaderApi findShaderApi() {
		for (String root : ROOTS) {
			try {
				Class<?> api = Class.forName(root + ".api.v0.IrisApi", false, JetShaderCompat.class.getClassLoader());
				return new ShaderApi(api.getMethod("getInstance"), api.getMethod("isShaderPackInUse"), api.getMethod("isRenderingShadowPass"));
			} catch (ReflectiveOperationException | RuntimeException | LinkageError unsupportedVariant) {
				// Try the next Iris namespace.
			}
		}
		return null;
	}

	static boolean shaderPackOrUnknown(boolean shaderModPresent) {
		// Without the API, the caller's flag for a shader mod being present decides the answer.
		if (SHADER_API == null) return shaderModPresent;
		try {
			Object active = SHADER_API.pack.invoke(SHADER_API.instance.invoke(null));
			// Any result other than Boolean.FALSE, including null, counts as a pack in use.
			return !Boolean.FALSE.equals(active);
		} catch (ReflectiveOperationException | RuntimeException | LinkageError unavailableApi) {
			return true;
		}
	}

	/** Returns false unless Iris reports a shadow pass. */
	public static boolean inShadowPass() {
		if (SHADOW_PASS != null) {
			try {
				return (boolean) SHADOW_PASS.invokeExact();
			} catch (Throwable shaderApiIncompatibility) {
				// VM errors and ThreadDeath are rethrown; any other failure falls through to the
				// API path.
				if (shaderApiIncompatibility instanceof VirtualMachineError error) throw error;
				if (shaderApiIncompatibility instanceof ThreadDeath cancellation) throw cancellation;
			}
		}
		if (SHADER_API == null) return false;
		// Only a Boolean.TRUE answer counts; null or any failure gives false.
		try { return Boolean.TRUE.equals(SHADER_API.shadow.invoke(SHADER_API.instance.invoke(null))); }
		catch (ReflectiveOperationException | RuntimeException | LinkageError unavailableApi) { return false; }
	}
}
