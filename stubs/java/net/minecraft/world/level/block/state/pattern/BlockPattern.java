/* Stand-in for Minecraft (not served here): a shape of blocks to look for, such as a golem. */
package net.minecraft.world.level.block.state.pattern;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockPattern {
    /** Offsets from the top block of the shape, with the block each must be. */
    private final Map<BlockPos, Block> parts;

    public BlockPattern(Map<BlockPos, Block> parts) {
        this.parts = parts;
    }

    /** The match with its top block at the given position, or null. */
    public BlockPatternMatch find(Level level, BlockPos top) {
        List<BlockPos> positions = new ArrayList<>();
        for (Map.Entry<BlockPos, Block> part : parts.entrySet()) {
            BlockPos pos = top.offset(part.getKey().getX(), part.getKey().getY(), part.getKey().getZ());
            if (!level.getBlockState(pos).is(part.getValue())) return null;
            positions.add(pos);
        }
        return new BlockPatternMatch(positions);
    }

    public record BlockPatternMatch(List<BlockPos> positions) {
    }
}
