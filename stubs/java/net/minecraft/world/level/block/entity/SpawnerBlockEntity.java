/* Stand-in for Minecraft (not served here): the block entity of a spawner block. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public BaseSpawner getSpawner() {
        return spawner;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SpawnerBlockEntity spawner) {
        spawner.spawner.serverTick((ServerLevel) level, pos);
    }

    /**
     * Ticks itself through this override, whereas the game ticks a spawner through its block's
     * ticker.
     */
    @Override
    public void tick() {
        serverTick(level, worldPosition, blockState, this);
    }

    @Override
    public void load(CompoundTag tag) {
        spawner.load(tag);
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        spawner.save(tag);
    }
}
