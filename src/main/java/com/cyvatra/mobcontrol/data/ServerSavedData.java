/*
 * World-saved state holding a tick count and a map of spawner counts keyed by string. init fetches
 * or creates it through method_17924 on the level from method_3847, using load and create as
 * factories under MOD_ID. method_75 writes ticks as a long and the map as a JSON string, which
 * load parses back. Each mutator calls method_80 afterwards.
 */
package com.cyvatra.mobcontrol.data;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

public class ServerSavedData extends class_18 {
	private final Type SPAWNER_COUNT_TYPE_TOKEN = new TypeToken<Map<String, Integer>>() {}.getType();
	private long ticks;
	private Map<String, Integer> spawnerCount = new HashMap<String, Integer>();
	
	protected ServerSavedData(long ticks, String spawnerCountsJSON) {
		this.ticks = ticks;
		// A null string, or JSON that parses to null, leaves the empty map in place.
		if (spawnerCountsJSON != null) {
			Map<String, Integer> possibleSpawnerCounts = Util.gson.fromJson(spawnerCountsJSON, SPAWNER_COUNT_TYPE_TOKEN);
			if (possibleSpawnerCounts != null) {
				this.spawnerCount = possibleSpawnerCounts;
			}
		}
	}
	
	public static ServerSavedData init(MinecraftServer server) {
		return Objects.requireNonNull(server.method_3847(class_3218.field_25179)).method_17983().method_17924(ServerSavedData::load, ServerSavedData::create, Constants.MOD_ID);
	}
	
	public static ServerSavedData load(class_2487 nbt) {
		return new ServerSavedData(nbt.method_10537("ticks"), nbt.method_10558("spawnerCounts"));
	}

	public static ServerSavedData create() {
		return new ServerSavedData(0, null);
	}

	@Override
	public class_2487 method_75(class_2487 compoundTag) {
		compoundTag.method_10544("ticks", ticks);
		compoundTag.method_10582("spawnerCounts", Util.gson.toJson(spawnerCount, SPAWNER_COUNT_TYPE_TOKEN));
		return compoundTag;
	}
	
	public void setTicks(long ticks) {
		// method_80 is skipped when the value is unchanged.
		if (this.ticks != ticks) {
			this.ticks = ticks;
			method_80();
		}
	}
	
	public long getTicks() {
		return this.ticks;
	}
	
	public int getSpawnerCount(String key) {
		return spawnerCount.getOrDefault(key, 0);
	}
	
	public void addSpawnerCount(String key, int count) {
		// Absent keys start at 0. For example, a count of 2 plus 3 stores 5, and a negative count
		// lowers the total.
		spawnerCount.put(key, spawnerCount.getOrDefault(key, 0) + count);
		method_80();
	}
	
	public void deleteSpawnerCount(String key) {
		spawnerCount.remove(key);
		method_80();
	}
	
	public Map<String, Integer> getSpawners() {
		// Returns the live map, so direct changes by callers do not call method_80.
		return spawnerCount;
	}
}
