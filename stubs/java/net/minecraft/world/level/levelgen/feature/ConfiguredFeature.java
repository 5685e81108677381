/* Stand-in for Minecraft (not served here): a configured feature; the flower ones place their flower. */
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class ConfiguredFeature<FC, F> {
    private final Block block;

    public ConfiguredFeature(Block block) {
        this.block = block;
    }

    public static void bootstrap(Registry<ConfiguredFeature<?, ?>> registry) {
        Registry.register(registry, "flower_default", new ConfiguredFeature<>(Blocks.POPPY));
        Registry.register(registry, "flower_flower_forest", new ConfiguredFeature<>(Blocks.DANDELION));
        Registry.register(registry, "flower_swamp", new ConfiguredFeature<>(Blocks.BLUE_ORCHID));
        Registry.register(registry, "flower_plain", new ConfiguredFeature<>(Blocks.DANDELION));
        Registry.register(registry, "flower_meadow", new ConfiguredFeature<>(Blocks.POPPY));
        Registry.register(registry, "flower_cherry", new ConfiguredFeature<>(Blocks.PINK_PETALS));
        Registry.register(registry, "flower_pale_garden", new ConfiguredFeature<>(Blocks.POPPY));
        Registry.register(registry, "patch_grass", new ConfiguredFeature<>(Blocks.SHORT_GRASS));
    }

    /** Places the block at the position when it is free. */
    public boolean place(ServerLevel level, ChunkGenerator generator, RandomSource random, BlockPos pos) {
        // Only one block at the exact position is placed here; Minecraft's flower and grass
        // patches scatter many blocks at random around it.
        if (!level.getBlockState(pos).isAir()) return false;
        return level.setBlock(pos, block.defaultBlockState(), 3);
    }
}
