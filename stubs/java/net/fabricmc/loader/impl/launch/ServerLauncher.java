/*
 * Stand-in for Fabric Loader (not served here): starts the stand-in dedicated server with the mods
 * on the class path. It finds each fabric.mod.json (and standin/<id>.mod.json for each id in the
 * system property standin.mods), applies their Sponge Mixin configs through a transforming class
 * loader, calls their "main" entrypoints and then runs net.minecraft.server.Main.
 */
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class ServerLauncher {
    /** Comma separated ids of stand-in mods to load from standin/<id>.mod.json. */
    private static final String STANDIN_MODS_PROPERTY = "standin.mods";
    /** Where the loaded mod ids go for net.fabricmc.loader.api.FabricLoader. */
    private static final String LOADED_MODS_PROPERTY = "fabric.standin.loadedMods";
    private static final String GAME_MAIN = "net.minecraft.server.Main";

    private static final Logger LOGGER = LogManager.getLogger("Launcher");

    private record Mod(String id, String version, List<String> mainEntrypoints, List<String> mixinConfigs) {
    }

    private ServerLauncher() {
    }

    public static void main(String[] args) {
        try {
            launch(args);
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException ite && ite.getCause() != null ? ite.getCause() : t;
            LOGGER.fatal("The server could not start or crashed", cause);
            System.out.flush();
            System.exit(1);
        }
    }

    private static void launch(String[] args) throws Exception {
        ClassLoader launcherLoader = ServerLauncher.class.getClassLoader();
        List<Mod> mods = findMods(launcherLoader);
        LOGGER.info("Loading {} mod{}: {}", mods.size(), mods.size() == 1 ? "" : "s",
                mods.stream().map(mod -> mod.id() + " " + mod.version()).collect(Collectors.joining(", ")));
        System.setProperty(LOADED_MODS_PROPERTY, mods.stream().map(Mod::id).collect(Collectors.joining(",")));

        Map<String, String> configs = new LinkedHashMap<>();
        List<String> mixinPackages = new ArrayList<>();
        for (Mod mod : mods) {
            for (String config : mod.mixinConfigs()) {
                URL url = launcherLoader.getResource(config);
                if (url == null) {
                    throw new IllegalStateException("Mixin config " + config + " of mod " + mod.id()
                            + " is not on the class path");
                }
                String mixinPackage = string(readJson(url), "package");
                if (mixinPackage != null && !mixinPackage.isEmpty()) {
                    mixinPackages.add(mixinPackage + ".");
                }
                configs.put(config, mod.id());
            }
        }

        TransformingClassLoader gameLoader = new TransformingClassLoader(launcherLoader, mixinPackages);
        StandInMixinService.gameLoader = gameLoader;
        Thread.currentThread().setContextClassLoader(gameLoader);
        IMixinTransformer transformer = startMixin(configs);
        gameLoader.setTransformer(transformer);

        // Like Fabric Loader, make the config folder that mods read and write before they start.
        Files.createDirectories(Path.of("config"));
        Class<?> initializerType = Class.forName("net.fabricmc.api.ModInitializer", true, gameLoader);
        Method onInitialize = initializerType.getMethod("onInitialize");
        for (Mod mod : mods) {
            for (String entrypoint : mod.mainEntrypoints()) {
                Class<?> type = Class.forName(entrypoint, true, gameLoader);
                // Only a class name works here: Fabric Loader's default language adapter also
                // accepts Class::field and Class::method entrypoints, which Class.forName rejects.
                if (!initializerType.isAssignableFrom(type)) {
                    throw new IllegalStateException("Entrypoint " + entrypoint + " of mod " + mod.id()
                            + " is not a ModInitializer");
                }
                onInitialize.invoke(type.getDeclaredConstructor().newInstance());
            }
        }

        // With -Dstandin.auditMixins=true every mixin is applied to its target here, failing the start
        // on any missing target, instead of when each target class is first loaded.
        if (Boolean.getBoolean("standin.auditMixins")) {
            transformer.audit(MixinEnvironment.getCurrentEnvironment());
        }
        Class<?> game = Class.forName(GAME_MAIN, true, gameLoader);
        game.getMethod("main", String[].class).invoke(null, (Object) args);
    }

    /**
     * Boots Sponge Mixin with the stand-in service, adds the configs (mixin config name to the id of
     * the mod it belongs to, for Mixin's messages) and moves Mixin to the DEFAULT phase.
     */
    private static IMixinTransformer startMixin(Map<String, String> configs) throws ReflectiveOperationException {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (String config : configs.keySet()) {
            Mixins.addConfiguration(config);
        }
        for (Config config : Mixins.getConfigs()) {
            String modId = configs.get(config.getName());
            if (modId != null) {
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, modId);
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        if (!(MixinService.getService() instanceof StandInMixinService service) || service.transformer() == null) {
            throw new IllegalStateException("Mixin did not start with the stand-in service (got "
                    + MixinService.getService().getClass().getName() + ")");
        }
        return service.transformer();
    }

    private static List<Mod> findMods(ClassLoader loader) throws IOException {
        List<URL> descriptors = new ArrayList<>(Collections.list(loader.getResources("fabric.mod.json")));
        for (String id : System.getProperty(STANDIN_MODS_PROPERTY, "").split(",")) {
            if (id.isBlank()) {
                continue;
            }
            String resource = "standin/" + id.strip() + ".mod.json";
            URL url = loader.getResource(resource);
            if (url == null) {
                throw new IllegalStateException("Stand-in mod " + id.strip() + " asked for in -D"
                        + STANDIN_MODS_PROPERTY + " has no " + resource + " on the class path");
            }
            descriptors.add(url);
        }
        Map<String, Mod> mods = new LinkedHashMap<>();
        for (URL url : descriptors) {
            Mod mod = readMod(url);
            if (mods.putIfAbsent(mod.id(), mod) != null) {
                throw new IllegalStateException("Mod " + mod.id() + " is on the class path twice (again at "
                        + url + ")");
            }
        }
        return List.copyOf(mods.values());
    }

    private static Mod readMod(URL url) throws IOException {
        JsonObject json = readJson(url);
        String id = string(json, "id");
        if (id == null) {
            throw new IllegalStateException(url + " has no mod id");
        }
        String version = string(json, "version");
        List<String> entrypoints = List.of();
        // Only the main entrypoints are read, whereas Fabric Loader on a dedicated server also
        // runs each mod's server entrypoints after the main ones.
        if (json.get("entrypoints") instanceof JsonObject entrypointMap) {
            // An entrypoint given as an object keeps only its value, and its adapter key is
            // ignored. Every entrypoint is then built through its no-argument constructor instead
            // of the language adapter that Fabric Loader would use.
            entrypoints = strings(entrypointMap.get("main"), "value");
        }
        // A mixin entry given as an object keeps only its config, and its environment key is
        // ignored, so client-only configs are applied too, which Fabric Loader skips on a server.
        // A missing version becomes "?" here, while Fabric Loader requires it.
        return new Mod(id, version != null ? version : "?", entrypoints, strings(json.get("mixins"), "config"));
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (InputStream in = url.openStream();
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Cannot read " + url + ": " + e.getMessage(), e);
        }
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** The strings of a JSON array whose entries are strings or objects holding the string under objectKey. */
    private static List<String> strings(JsonElement element, String objectKey) {
        List<String> result = new ArrayList<>();
        if (element instanceof JsonArray array) {
            for (JsonElement entry : array) {
                String value = entry instanceof JsonObject object ? string(object, objectKey) : entry.getAsString();
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }
}
