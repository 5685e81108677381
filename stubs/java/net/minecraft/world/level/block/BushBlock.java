/* Stand-in for Minecraft (not served here): plants that grow on soil, broken at once and walked through. */
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock() {
        super(0, false);
    }
}
