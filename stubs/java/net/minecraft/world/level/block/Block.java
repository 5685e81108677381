/*
 * Stand-in for Minecraft (not served here): a block type as plain state: how long it takes to
 * break, whether it is solid, the fluid and light it holds, and the block entity it carries.
 */
package net.minecraft.world.level.block;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final float destroyTime;
    final boolean solid;
    Fluid fluid = Fluids.EMPTY;
    int lightEmission = 0;
    BiFunction<BlockPos, BlockState, BlockEntity> blockEntity = null;
    private final BlockState defaultState = new BlockState(this);

    public Block(float destroyTime, boolean solid) {
        this.destroyTime = destroyTime;
        this.solid = solid;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float defaultDestroyTime() {
        return destroyTime;
    }

    public boolean isSolid() {
        return solid;
    }

    public Fluid getFluid() {
        return fluid;
    }

    public int getLightEmission() {
        return lightEmission;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntity == null ? null : blockEntity.apply(pos, state);
    }

    /** Called after the block is placed in a level. */
    public void onPlace(Level level, BlockPos pos) {
    }
}
