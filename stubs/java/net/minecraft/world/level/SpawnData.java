/* Stand-in for Minecraft (not served here): what a spawner spawns next. */
package net.minecraft.world.level;

import net.minecraft.nbt.CompoundTag;

public record SpawnData(CompoundTag entityToSpawn) {
    public CompoundTag getEntityToSpawn() {
        return entityToSpawn;
    }
}
