/* Stand-in for Minecraft (not served here): a crop, broken at once and walked through. */
package net.minecraft.world.level.block;

public class CropBlock extends BushBlock {
    public CropBlock() {
        super();
    }
}
