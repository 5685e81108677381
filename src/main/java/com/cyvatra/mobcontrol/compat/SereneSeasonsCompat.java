/*
 * Tracks the current Serene Seasons sub-season as a string in the static season field. The value
 * is read once at registration and then updated by a listener on season change events. Each
 * register call adds another listener.
 */
package com.cyvatra.mobcontrol.compat;

import com.cyvatra.mobcontrol.Constants;

import glitchcore.event.EventManager;

import net.minecraft.server.level.ServerLevel;

import sereneseasons.api.season.SeasonChangedEvent;
import sereneseasons.api.season.SeasonHelper;

@SuppressWarnings("UnstableApiUsage")
public class SereneSeasonsCompat {
	public static String season = null;
	public static void register(ServerLevel serverLevel) {
		Constants.LOG.debug("Added compatibility for Serene Seasons");
		season = SeasonHelper.getSeasonState(serverLevel).getSubSeason().toString();
		Constants.LOG.debug("Serene Seasons current season: {}", season);
		EventManager.addListener(event -> {
			if (event.getClass().getName().startsWith(SeasonChangedEvent.Standard.class.getName())) {
				season = ((SeasonChangedEvent<?>) event).getNewSeason().toString();
				Constants.LOG.debug("Serene Seasons changed season: {}", season);
			}
		});
	}
}
