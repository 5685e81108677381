/* Stand-in for Minecraft (not served here): fills the registries in dependency order at start. */
package net.minecraft.server;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluids;

public class Bootstrap {
    private static boolean done = false;

    public static void bootStrap() {
        if (done) return;
        done = true;
        Fluids.bootstrap();
        Blocks.bootstrap();
        Items.bootstrap();
        MobEffects.bootstrap();
        EntityType.bootstrap();
        // Features, biomes and structures are built in here, where Minecraft loads them from data
        // packs.
        ConfiguredFeature.bootstrap(BuiltInRegistries.CONFIGURED_FEATURE);
        Biome.bootstrap(BuiltInRegistries.BIOME);
        Structure.bootstrap(BuiltInRegistries.STRUCTURE);
    }
}
