/*
 * Fabric entry point. It runs the shared init at load time. On server start it loads Config for
 * the level from getLevel and hooks up season tracking.
 */
package com.cyvatra.mobcontrol;

import com.cyvatra.mobcontrol.compat.SereneSeasonsCompat;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;

public class MobControl implements ModInitializer {

	@Override
	public void onInitialize() {
		CommonClass.init();
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			ServerLevel serverLevel = server.getLevel(Level.OVERWORLD);

			Config.load(serverLevel);
			// This check runs first, so SereneSeasonsCompat and its references to that mod's
			// classes are only touched when the mod is installed.
			if (FabricLoader.getInstance().isModLoaded("sereneseasons")) SereneSeasonsCompat.register(serverLevel);
		});
	}
}
