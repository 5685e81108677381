/*
 * Shared constants and static state for the mod: metadata, logger, spawn reason tags, rule type
 * names, stat identifiers and the server saved data.
 */
package com.cyvatra.mobcontrol;

import com.cyvatra.mobcontrol.data.ServerSavedData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Constants {
	// MOD META DATA
	public static final String MOD_ID = "mobcontrol";
	public static final String MOD_NAME = "Mob Control";
	public static final String MOD_VERSION = "2.0.0-beta-4";
	
	public static final Logger LOG = LoggerFactory.getLogger(MOD_NAME);
	/**
	 * Reason tags are built from the upper-cased mod id; for example, ReasonOverride is
	 * OVERRIDE_MOBCONTROL.
	 */
	public static final String ReasonControl = MOD_ID.toUpperCase();
	public static final String ReasonOverride = "OVERRIDE_" + MOD_ID.toUpperCase();
	public static final String ReasonForceSummon = "FORCED_" + MOD_ID.toUpperCase();
	public static final String ReasonSummon = "SUMMON_WITH_RULE_" + MOD_ID.toUpperCase();
	public static final String ReasonOverrideWithChecks = "OVERRIDE_WITH_CHECKS_" + MOD_ID.toUpperCase();
		
	public static final List<String> ruleTypes = Arrays.asList("all", "link", "block", "command", "control", "spawner", "natural", "trigger");
	
	/**
	 * Both stat identifiers are namespaced under MOD_ID.
	 */
	public static final Identifier STAT_PLAYER_DAYS = new Identifier(MOD_ID, "player_days");
	public static final Identifier STAT_PLAYER_TICKS = new Identifier(MOD_ID, "player_ticks");
	
	/**
	 * The configured features that place flowers; plant-flowers uses the first one a biome lists.
	 */
	public static final List<ResourceKey<ConfiguredFeature<?, ?>>> FLOWER_FEATURES = Stream.of("flower_default", "flower_flower_forest", "flower_swamp", "flower_plain", "flower_meadow", "flower_cherry", "flower_pale_garden")
			.map(name -> ResourceKey.create(Registries.CONFIGURED_FEATURE, Identifier.withDefaultNamespace(name))).toList();

	public static final String DEFAULT_RULE_NAME = "___INTERNAL___";
	
	/**
	 * Static and mutable, so every user of this map sees the same entries.
	 */
	public static final Map<String, Integer> MOB_STATS = new HashMap<>();
	
	/**
	 * Null until it is assigned elsewhere, so readers must expect null before then.
	 */
	public static ServerSavedData SERVER_DATA = null;
}
