/* Stand-in for Minecraft (not served here): the blocks of the stand-in world, with their tags. */
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
    public static final Block AIR = register("air", new Block(0, false));
    public static final Block STONE = register("stone", new Block(1.5f, true));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(0.6f, true));
    public static final Block DIRT = register("dirt", new Block(0.5f, true));
    public static final Block BEDROCK = register("bedrock", new Block(-1, true));
    public static final Block BARRIER = register("barrier", new Block(-1, true));
    public static final Block OBSIDIAN = register("obsidian", new Block(50, true));
    public static final Block COBBLESTONE = register("cobblestone", new Block(2, true));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(2, true));
    public static final Block GLASS = register("glass", new Block(0.3f, true));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(0.1f, true));
    public static final Block NETHERRACK = register("netherrack", new Block(0.4f, true));
    public static final Block END_STONE = register("end_stone", new Block(3, true));
    public static final Block IRON_BLOCK = register("iron_block", new Block(5, true));
    public static final Block SNOW_BLOCK = register("snow_block", new Block(0.2f, true));
    public static final Block DRAGON_EGG = register("dragon_egg", new Block(3, true));
    public static final Block END_GATEWAY = register("end_gateway", new Block(-1, false));
    public static final Block GLOWSTONE = register("glowstone", light(new Block(0.3f, true), 15));
    public static final Block TORCH = register("torch", light(new Block(0, false), 14));
    public static final Block WATER = register("water", fluid(new Block(100, false), true));
    public static final Block LAVA = register("lava", light(fluid(new Block(100, false), false), 15));
    public static final Block SPAWNER = register("spawner", entity(new Block(5, true), true));
    public static final Block BEEHIVE = register("beehive", entity(new Block(0.6f, true), false));
    public static final Block CARVED_PUMPKIN = register("carved_pumpkin", new CarvedPumpkinBlock());
    public static final Block SHORT_GRASS = register("short_grass", new TallGrassBlock());
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock());
    public static final Block DANDELION = register("dandelion", new BushBlock());
    public static final Block POPPY = register("poppy", new BushBlock());
    public static final Block BLUE_ORCHID = register("blue_orchid", new BushBlock());
    public static final Block PINK_PETALS = register("pink_petals", new BushBlock());
    public static final Block WHEAT = register("wheat", new CropBlock());
    /**
     * Saplings are built as BushBlock here rather than Minecraft's SaplingBlock, which grows them
     * into trees.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", new BushBlock());
    public static final Block BIRCH_SAPLING = register("birch_sapling", new BushBlock());
    public static final Block SPRUCE_SAPLING = register("spruce_sapling", new BushBlock());
    public static final Block JUNGLE_SAPLING = register("jungle_sapling", new BushBlock());
    public static final Block ACACIA_SAPLING = register("acacia_sapling", new BushBlock());
    public static final Block DARK_OAK_SAPLING = register("dark_oak_sapling", new BushBlock());
    public static final Block CHERRY_SAPLING = register("cherry_sapling", new BushBlock());
    public static final Block PALE_OAK_SAPLING = register("pale_oak_sapling", new BushBlock());

    static {
        // Only three blocks carry this tag in this stub; Minecraft's tag holds more, among them
        // farmland and clay.
        BuiltInRegistries.BLOCK.bindTag(BlockTags.SUPPORTS_BIG_DRIPLEAF, "grass_block", "dirt", "moss_block");
    }

    public static void bootstrap() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, id, block);
    }

    private static Block light(Block block, int level) {
        block.lightEmission = level;
        return block;
    }

    private static Block fluid(Block block, boolean water) {
        block.fluid = water ? Fluids.WATER : Fluids.LAVA;
        return block;
    }

    private static Block entity(Block block, boolean spawner) {
        block.blockEntity = spawner ? SpawnerBlockEntity::new : BeehiveBlockEntity::new;
        return block;
    }
}
