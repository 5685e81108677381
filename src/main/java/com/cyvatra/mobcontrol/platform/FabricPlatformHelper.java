/*
 * The Fabric implementation of IPlatformHelper, answering from Fabric Loader.
 */
package com.cyvatra.mobcontrol.platform;

import com.cyvatra.mobcontrol.platform.services.IPlatformHelper;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Every answer comes from the FabricLoader singleton at the moment of the call. Nothing is cached,
 * so results follow the loader's current state.
 */
public class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }
}
