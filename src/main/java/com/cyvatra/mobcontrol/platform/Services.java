/*
 * Finds the platform's implementation of each service interface through ServiceLoader.
 */
package com.cyvatra.mobcontrol.platform;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

public class Services {
    /**
     * Resolved during Services' static initialisation; when no provider exists, the exception from
     * load makes that initialisation fail.
     */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    public static <T> T load(Class<T> clazz) {
        // Searches with Services' own class loader and keeps only the first provider found; an
        // empty search throws NullPointerException naming the interface.
        final T loadedService = ServiceLoader.load(clazz, Services.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new NullPointerException("Failed to load service for " + clazz.getName()));
        Constants.LOG.debug("Loaded {} for service {}", loadedService, clazz);
        return loadedService;
    }
}
