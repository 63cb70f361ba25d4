// Stand-in for Fabric Loader's class loading: a Java agent that hands each class's bytes to
// Mixin's transformer once the loader has booted, so every mod's mixins apply for real.
package net.fabricmc.loader.impl;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    /** Names of the classes loaded so far, in dotted form, for Mixin's class tracker. */
    static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/", "org/junit/", "org/opentest4j/", "org/apache/", "org/slf4j/",
            "net/fabricmc/loader/"};
    private static volatile IMixinTransformer transformer;
    private static volatile boolean installed;
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new MixinAgent());
        installed = true;
        FabricLoaderImpl.INSTANCE.discover();
    }

    static boolean installed() {
        return installed;
    }

    static void setTransformer(IMixinTransformer mixinTransformer) {
        transformer = mixinTransformer;
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (className == null || loader == null) return null;
        String name = className.replace('/', '.');
        LOADED.add(name);
        IMixinTransformer active = transformer;
        if (active == null || BUSY.get()) return null;
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) return null;
        }
        BUSY.set(true);
        try {
            byte[] result = active.transformClassBytes(name, name, bytes);
            return result == bytes ? null : result;
        } catch (Throwable e) {
            // The JVM drops exceptions thrown here silently, so they are shown before the class
            // loads untransformed.
            System.err.println("[Loader] Mixin failed on " + name);
            e.printStackTrace();
            return null;
        } finally {
            BUSY.set(false);
        }
    }
}
