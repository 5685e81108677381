/*
 * Stand-in for Minecraft (not served here): a carved pumpkin placed on two snow blocks, or on an
 * iron-block T, builds a golem.
 */
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.pattern.BlockPattern;

public class CarvedPumpkinBlock extends Block {
    public CarvedPumpkinBlock() {
        super(1, true);
    }

    @Override
    public void onPlace(Level level, BlockPos pos) {
        BlockPattern snowGolem = new BlockPattern(Map.of(new BlockPos(0, 0, 0), Blocks.CARVED_PUMPKIN,
                new BlockPos(0, -1, 0), Blocks.SNOW_BLOCK, new BlockPos(0, -2, 0), Blocks.SNOW_BLOCK));
        // Only arms along the x axis are tried here, and the cells beside the lowest iron block
        // are not checked; Minecraft tries both horizontal orientations and requires those cells
        // to be air.
        BlockPattern ironGolem = new BlockPattern(Map.of(new BlockPos(0, 0, 0), Blocks.CARVED_PUMPKIN,
                new BlockPos(0, -1, 0), Blocks.IRON_BLOCK, new BlockPos(0, -2, 0), Blocks.IRON_BLOCK,
                new BlockPos(-1, -1, 0), Blocks.IRON_BLOCK, new BlockPos(1, -1, 0), Blocks.IRON_BLOCK));
        BlockPattern.BlockPatternMatch snow = snowGolem.find(level, pos);
        BlockPattern.BlockPatternMatch iron = snow == null ? ironGolem.find(level, pos) : null;
        if (snow != null || iron != null) {
            Entity golem = (snow != null ? EntityType.SNOW_GOLEM : EntityType.IRON_GOLEM).create(level, EntitySpawnReason.TRIGGERED);
            spawnGolemInWorld(level, snow != null ? snow : iron, golem, pos.below().below());
        }
    }

    private static void spawnGolemInWorld(Level level, BlockPattern.BlockPatternMatch match, Entity entity, BlockPos pos) {
        match.positions().forEach(part -> level.setBlock(part, Blocks.AIR.defaultBlockState(), 2));
        entity.snapTo(pos.getX() + 0.5, pos.getY() + 0.05, pos.getZ() + 0.5, 0, 0);
        level.addFreshEntity(entity);
    }
}
