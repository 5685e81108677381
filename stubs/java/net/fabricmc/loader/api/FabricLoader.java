/*
 * Stand-in for Fabric Loader (not served here): answers which mods are loaded. This class is loaded
 * by the transforming class loader, so it reads the ids that the stand-in launcher
 * (net.fabricmc.loader.impl.launch.ServerLauncher) put in a system property.
 */
package net.fabricmc.loader.api;

import java.util.Arrays;

public final class FabricLoader {
    /** Comma separated ids of the mods that the launcher loaded. */
    private static final String LOADED_MODS_PROPERTY = "fabric.standin.loadedMods";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        String mods = System.getProperty(LOADED_MODS_PROPERTY, "");
        return Arrays.stream(mods.split(",")).map(String::strip).anyMatch(mod -> mod.equals(id));
    }

    public boolean isDevelopmentEnvironment() {
        return "true".equals(System.getProperty("fabric.development"));
    }
}
