/* Stand-in for Minecraft (not served here): a block in the world (one state per block here). */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SupportType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(block).is(tag);
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /**
     * Every face of any solid block counts as sturdy for every support type here; Minecraft checks
     * the face's shape, so a slab's side is not full.
     */
    public boolean isFaceSturdy(Level level, BlockPos pos, Direction direction, SupportType type) {
        return block.isSolid();
    }

    public boolean isSuffocating(Level level, BlockPos pos) {
        return block.isSolid();
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.isSolid() ? Shapes.block() : Shapes.empty();
    }

    public FluidState getFluidState() {
        return block.getFluid().defaultFluidState();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
    }
}
