/* Stand-in for Minecraft (not served here): looks up the biome at a position. */
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;

public class BiomeManager {
    private final Level level;

    public BiomeManager(Level level) {
        this.level = level;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return level.getBiome(pos);
    }
}
