/*
 * Logs the mod name with the platform and environment names, then opens or creates the config.
 */
package com.cyvatra.mobcontrol;

import com.cyvatra.mobcontrol.platform.Services;

public class CommonClass {
    public static void init() {
        Constants.LOG.info("{}, Platform: {}, Env: {}", Constants.MOD_NAME, Services.PLATFORM.getPlatformName(), Services.PLATFORM.getEnvironmentName());
        Config.openOrCreateConfig();
    }
}
