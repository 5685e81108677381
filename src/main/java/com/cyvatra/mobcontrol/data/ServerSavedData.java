/*
 * World-saved state holding a tick count and a map of spawner counts keyed by string. init fetches
 * or creates it through computeIfAbsent on the level from getLevel, using load and create as
 * factories under MOD_ID. save writes ticks as a long and the map as a JSON string, which
 * load parses back. Each mutator calls setDirty afterwards. The per-spawner records (position,
 * spawned and killed) are saved the same way under spawnerData.
 */
package com.cyvatra.mobcontrol.data;

import com.cyvatra.mobcontrol.Constants;
import com.cyvatra.mobcontrol.Util;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.MinecraftServer;

public class ServerSavedData extends SavedData {
	private final Type SPAWNER_COUNT_TYPE_TOKEN = new TypeToken<Map<String, Integer>>() {}.getType();
	private long ticks;
	private Map<String, Integer> spawnerCount = new HashMap<String, Integer>();
	private final Type SPAWNER_DATA_TYPE_TOKEN = new TypeToken<Map<String, SpawnerExtraData>>() {}.getType();
	private Map<String, SpawnerExtraData> spawnerData = new HashMap<>();
	
	protected ServerSavedData(long ticks, String spawnerCountsJSON, String spawnerDataJSON) {
		this.ticks = ticks;
		// A null string, or JSON that parses to null, leaves the empty map in place.
		if (spawnerCountsJSON != null) {
			Map<String, Integer> possibleSpawnerCounts = Util.gson.fromJson(spawnerCountsJSON, SPAWNER_COUNT_TYPE_TOKEN);
			if (possibleSpawnerCounts != null) {
				this.spawnerCount = possibleSpawnerCounts;
			}
		}
		Map<String, SpawnerExtraData> possibleSpawnerData = spawnerDataJSON == null ? null : Util.gson.fromJson(spawnerDataJSON, SPAWNER_DATA_TYPE_TOKEN);
		if (possibleSpawnerData != null) {
			this.spawnerData = possibleSpawnerData;
		}
	}
	
	public static ServerSavedData init(MinecraftServer server) {
		return Objects.requireNonNull(server.getLevel(ServerLevel.OVERWORLD)).getDataStorage().computeIfAbsent(ServerSavedData::load, ServerSavedData::create, Constants.MOD_ID);
	}
	
	public static ServerSavedData load(CompoundTag nbt) {
		return new ServerSavedData(nbt.getLong("ticks"), nbt.getString("spawnerCounts"), nbt.getString("spawnerData"));
	}

	public static ServerSavedData create() {
		return new ServerSavedData(0, null, null);
	}

	@Override
	public CompoundTag save(CompoundTag compoundTag) {
		compoundTag.putLong("ticks", ticks);
		compoundTag.putString("spawnerCounts", Util.gson.toJson(spawnerCount, SPAWNER_COUNT_TYPE_TOKEN));
		compoundTag.putString("spawnerData", Util.gson.toJson(spawnerData, SPAWNER_DATA_TYPE_TOKEN));
		return compoundTag;
	}
	
	public void setTicks(long ticks) {
		// setDirty is skipped when the value is unchanged.
		if (this.ticks != ticks) {
			this.ticks = ticks;
			setDirty();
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
		setDirty();
	}

	/**
	 * Adds to the spawner's count and to its spawned total, and records where it stands.
	 */
	public void addSpawnerCount(String key, int count, BlockPos position) {
		SpawnerExtraData data = spawnerData.computeIfAbsent(key, k -> new SpawnerExtraData());
		data.position = position;
		data.spawned += count;
		addSpawnerCount(key, count);
	}

	public Map<String, SpawnerExtraData> getSpawnerData() {
		return spawnerData;
	}

	public BlockPos getSpawnerPosition(String key) {
		SpawnerExtraData data = spawnerData.get(key);
		return data == null ? null : data.position;
	}

	public void removeSpawnerData(String key) {
		spawnerData.remove(key);
		setDirty();
	}
	
	public void deleteSpawnerCount(String key) {
		spawnerCount.remove(key);
		spawnerData.remove(key);
		setDirty();
	}
	
	public Map<String, Integer> getSpawners() {
		// Returns the live map, so direct changes by callers do not call setDirty.
		return spawnerCount;
	}
}
