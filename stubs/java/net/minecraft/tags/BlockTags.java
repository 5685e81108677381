/* Stand-in for Minecraft (not served here): the block tags the code reads. */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> SUPPORTS_BIG_DRIPLEAF = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("big_dripleaf_placeable"));
}
