/* Stand-in for Minecraft (not served here): where the end's exit portal stands. */
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;

public class EndPodiumFeature {
    public static BlockPos getLocation(BlockPos origin) {
        return origin;
    }
}
