/*
 * Per-spawner record kept in ServerSavedData: where the spawner stands and how many of its mobs
 * were spawned and killed.
 */
package com.cyvatra.mobcontrol.data;

import net.minecraft.core.BlockPos;

public class SpawnerExtraData {
	public BlockPos position = null;
	public int spawned = 0;
	public int killed = 0;
}
