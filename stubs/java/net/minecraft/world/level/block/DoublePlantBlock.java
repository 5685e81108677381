/* Stand-in for Minecraft (not served here): a two-block plant, broken at once and walked through. */
package net.minecraft.world.level.block;

public class DoublePlantBlock extends Block {
    public DoublePlantBlock() {
        super(0, false);
    }
}
