/*
 * Stand-in for Minecraft (not served here): each type's placement, and its spawn rule: monsters
 * need darkness (block light 0), other mobs only need to be inside the world.
 */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

public class SpawnPlacements {
    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        return type.placement();
    }

    public static boolean checkSpawnRules(EntityType<?> type, ServerLevel level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        return Level.isInSpawnableBounds(pos) && (!type.isMonster() || level.getBrightness(LightLayer.BLOCK, pos) == 0);
    }
}
