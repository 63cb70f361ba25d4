// Stand-in for Fabric Loader: finds every fabric.mod.json on the class path, applies the mods'
// mixins with the real Mixin library, calls the "main" then the "client" entrypoints and opens a
// world with one player on flat ground.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** One loaded mod: its metadata and the root its fabric.mod.json was found in. */
    public record Mod(String id, String version, JsonObject metadata, Path root) {
        List<String> entrypoints(String kind) {
            List<String> names = new ArrayList<>();
            JsonObject all = metadata.getAsJsonObject("entrypoints");
            if (all != null && all.has(kind)) {
                for (JsonElement entry : all.getAsJsonArray(kind)) {
                    names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
            }
            return names;
        }
    }

    private final List<Mod> mods = new ArrayList<>();
    private final List<String> mixinConfigs = new ArrayList<>();
    private boolean booted;

    private FabricLoaderImpl() {
    }

    public List<Mod> getMods() {
        return Collections.unmodifiableList(mods);
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only ids from the fabric.mod.json files found count here; Fabric Loader also reports
        // built-in mods such as minecraft and java, and ids listed under provides.
        return mods.stream().anyMatch(mod -> mod.id().equals(id));
    }

    @Override
    public Path getConfigDir() {
        Path config = Path.of("config").toAbsolutePath();
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + config, e);
        }
        return config;
    }

    /**
     * Boots the program once per JVM, as the start and every test do: language, the "main" then the
     * "client" entrypoints, then the world.
     */
    public static synchronized FabricLoaderImpl boot() {
        if (!INSTANCE.booted) {
            INSTANCE.booted = true;
            INSTANCE.start();
        }
        return INSTANCE;
    }

    /**
     * Called by the agent before any game class loads: finds the mods and applies their mixins from
     * then on.
     */
    void discover() {
        try {
            // Every fabric.mod.json on the class path becomes a mod; Fabric Loader also loads
            // nested jars and refuses unmet depends or breaks.
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                JsonObject metadata;
                try (InputStream in = url.openStream()) {
                    metadata = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                // A missing version becomes "0" here; Fabric Loader rejects metadata without one.
                mods.add(new Mod(metadata.get("id").getAsString(),
                        metadata.has("version") ? metadata.get("version").getAsString() : "0", metadata, root(url)));
                JsonArray mixins = metadata.getAsJsonArray("mixins");
                if (mixins != null) {
                    for (JsonElement mixin : mixins) {
                        // An object entry's environment is ignored, so every config applies;
                        // Fabric Loader skips configs marked for the other side.
                        mixinConfigs.add(mixin.isJsonObject() ? mixin.getAsJsonObject().get("config").getAsString() : mixin.getAsString());
                    }
                }
            }
            startMixin(mixinConfigs);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the mods", e);
        }
    }

    private void start() {
        if (!MixinAgent.installed()) {
            throw new IllegalStateException("The loader needs its Java agent: run with -javaagent:stubs/target/stubs.jar");
        }
        try {
            for (Mod mod : mods) {
                loadLanguage(mod.root());
                loadBlockTags(mod.root());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the language and tag files", e);
        }
        System.out.println("[Loader] Loaded " + mods.size() + " mods with " + mixinConfigs.size() + " mixin configs:");
        for (Mod mod : mods) System.out.println("[Loader]   " + mod.id() + " " + mod.version());
        net.minecraft.class_310 client = new net.minecraft.class_310();
        try {
            for (Mod mod : mods) {
                for (String name : mod.entrypoints("main")) ((ModInitializer) instantiate(name)).onInitialize();
            }
            for (Mod mod : mods) {
                for (String name : mod.entrypoints("client")) ((ClientModInitializer) instantiate(name)).onInitializeClient();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start an entrypoint", e);
        }
        client.startWorld();
    }

    /**
     * Names are built as classes through a no-argument constructor and any adapter is ignored;
     * Fabric Loader's default adapter also takes Class::field and Class::method references.
     */
    private static Object instantiate(String name) throws ReflectiveOperationException {
        return Class.forName(name, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
    }

    private static void startMixin(List<String> configs) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : configs) Mixins.addConfiguration(config);
        // One JVM holds the client and its integrated server, so client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinAgent.setTransformer(MixinServiceStandIn.transformerFactory.createTransformer());
    }

    private static Path root(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException ignored) {
                    // Another mod file of the same jar opened it already.
                }
            }
            return Path.of(uri).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** data/<namespace>/tags/block/<path>.json lists the block ids of the tag namespace:path. */
    private static void loadBlockTags(Path root) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path folder = namespace.resolve("tags/block");
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                        String path = folder.relativize(file).toString().replace('\\', '/');
                        List<net.minecraft.class_2960> ids = new ArrayList<>();
                        try (InputStream in = Files.newInputStream(file)) {
                            JsonObject tag = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            // Values are read as plain block ids; Minecraft's tag files also allow
                            // #tag references, objects with id and required, and a replace flag.
                            for (JsonElement value : tag.getAsJsonArray("values")) ids.add(net.minecraft.class_2960.method_60654(value.getAsString()));
                        }
                        net.minecraft.class_6862.add(net.minecraft.class_6862.method_40092(net.minecraft.class_7924.field_41254,
                                net.minecraft.class_2960.method_60655(namespace.getFileName().toString().replace("/", ""),
                                        path.substring(0, path.length() - ".json".length()))), ids);
                    }
                }
            }
        }
    }

    private static void loadLanguage(Path root) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                // Only en_us is read; Minecraft loads the selected language's file over en_us.
                Path lang = namespace.resolve("lang/en_us.json");
                if (Files.isRegularFile(lang)) {
                    try (InputStream in = Files.newInputStream(lang)) {
                        net.minecraft.class_2477.load(in);
                    }
                }
            }
        }
    }
}
