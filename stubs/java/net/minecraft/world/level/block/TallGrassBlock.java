/* Stand-in for Minecraft (not served here): short grass and fern, broken at once and walked through. */
package net.minecraft.world.level.block;

public class TallGrassBlock extends Block {
    public TallGrassBlock() {
        super(0, false);
    }
}
