/* Stand-in for Minecraft (not served here): the top of each column. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        MOTION_BLOCKING, WORLD_SURFACE
    }
}
