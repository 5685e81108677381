/*
 * Stand-in for Minecraft (not served here): a mob spawner's settings and tick. While a player is
 * near it counts its delay down, then spawns up to SpawnCount mobs within SpawnRange.
 */
package net.minecraft.world.level;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class BaseSpawner {
    private int spawnDelay = 20;
    private SpawnData nextSpawnData;
    private int minSpawnDelay = 200;
    private int maxSpawnDelay = 800;
    private int spawnCount = 4;
    private int maxNearbyEntities = 6;
    private int requiredPlayerRange = 16;
    private int spawnRange = 4;

    protected boolean isNearPlayer(Level level, BlockPos pos) {
        return level instanceof ServerLevel serverLevel && serverLevel.hasNearbyAlivePlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, requiredPlayerRange);
    }

    protected SpawnData getOrCreateNextSpawnData(Level level, RandomSource random, BlockPos pos) {
        if (nextSpawnData == null) nextSpawnData = new SpawnData(new CompoundTag());
        return nextSpawnData;
    }

    public void serverTick(ServerLevel level, BlockPos pos) {
        if (!isNearPlayer(level, pos)) return;
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        RandomSource random = level.getRandom();
        CompoundTag tag = getOrCreateNextSpawnData(level, random, pos).getEntityToSpawn();
        Optional<EntityType<?>> type = EntityType.by(tag);
        for (int i = 0; i < spawnCount && type.isPresent(); i++) {
            double x = pos.getX() + (random.nextDouble() - random.nextDouble()) * spawnRange + 0.5;
            double y = pos.getY() + random.nextInt(3) - 1;
            double z = pos.getZ() + (random.nextDouble() - random.nextDouble()) * spawnRange + 0.5;
            // Each try spawns without checking collision or the mob's spawn placement rules, both
            // of which Minecraft checks before placing a mob.
            List<Entity> nearby = level.getEntitiesOfClass(Entity.class, new AABB(pos).inflate(spawnRange), e -> e.getType() == type.get());
            if (nearby.size() >= maxNearbyEntities) break;
            Entity entity = EntityType.loadEntityRecursive(tag, level, EntitySpawnReason.SPAWNER, e -> {
                e.snapTo(x, y, z, random.nextFloat() * 360, 0);
                return e;
            });
            if (entity == null) break;
            if (entity instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.SPAWNER, null);
            if (level.tryAddFreshEntityWithPassengers(entity)) level.levelEvent(2004, pos, 0);
        }
        // The delay is reset after every attempt, even when nothing spawned, whereas Minecraft
        // resets it only after a spawn succeeds and otherwise retries on the next tick.
        spawnDelay = minSpawnDelay + random.nextInt(Math.max(1, maxSpawnDelay - minSpawnDelay));
    }

    /** Reads the keys a spawner's block data holds. */
    public void load(CompoundTag tag) {
        spawnDelay = tag.getShort("Delay").orElse((short) spawnDelay);
        minSpawnDelay = tag.getShort("MinSpawnDelay").orElse((short) minSpawnDelay);
        maxSpawnDelay = tag.getShort("MaxSpawnDelay").orElse((short) maxSpawnDelay);
        spawnCount = tag.getShort("SpawnCount").orElse((short) spawnCount);
        maxNearbyEntities = tag.getShort("MaxNearbyEntities").orElse((short) maxNearbyEntities);
        requiredPlayerRange = tag.getShort("RequiredPlayerRange").orElse((short) requiredPlayerRange);
        spawnRange = tag.getShort("SpawnRange").orElse((short) spawnRange);
        // Only the entity is read from SpawnData; SpawnPotentials and custom spawn rules in the
        // tag are ignored here, unlike Minecraft.
        tag.getCompound("SpawnData").flatMap(data -> data.getCompound("entity")).ifPresent(entity -> nextSpawnData = new SpawnData(entity.copy()));
    }

    public void save(CompoundTag tag) {
        tag.put("Delay", (short) spawnDelay);
        tag.put("MinSpawnDelay", (short) minSpawnDelay);
        tag.put("MaxSpawnDelay", (short) maxSpawnDelay);
        tag.put("SpawnCount", (short) spawnCount);
        tag.put("MaxNearbyEntities", (short) maxNearbyEntities);
        tag.put("RequiredPlayerRange", (short) requiredPlayerRange);
        tag.put("SpawnRange", (short) spawnRange);
        if (nextSpawnData != null) {
            CompoundTag data = new CompoundTag();
            data.put("entity", nextSpawnData.getEntityToSpawn().copy());
            tag.put("SpawnData", data);
        }
    }
}
