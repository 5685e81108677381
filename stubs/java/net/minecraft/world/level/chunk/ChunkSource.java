/* Stand-in for Minecraft (not served here): the level's chunks and generator. */
package net.minecraft.world.level.chunk;

public class ChunkSource {
    private final ChunkGenerator generator = new ChunkGenerator();

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
