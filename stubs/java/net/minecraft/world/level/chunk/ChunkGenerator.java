/* Stand-in for Minecraft (not served here): the level's generator (a flat world here). */
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
