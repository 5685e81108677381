/*
 * Per-spawn record holding the spawn reason, a day check, a mount spawn count and an NBT tag.
 */
package com.cyvatra.mobcontrol.data;

import net.minecraft.nbt.CompoundTag;

public class MobSpawn {
	public String reason;
	public Long dayCheck = null;
	public int mountSpawnCount = 0;
	public CompoundTag compoundTag = null;

	public MobSpawn(String reason) {
		this.reason = reason;
	}

	/**
	 * The copy gets its own copy of the tag, but dayCheck is not carried over and stays null.
	 */
	public MobSpawn copy() {
		MobSpawn copy = new MobSpawn(reason);
		copy.mountSpawnCount = mountSpawnCount;
		copy.compoundTag = compoundTag == null ? null : compoundTag.copy();
		return copy;
	}
}
