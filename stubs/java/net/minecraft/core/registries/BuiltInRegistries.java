/*
 * Stand-in for Minecraft (not served here): the registries. The world's data registries (biomes,
 * structures, configured features) live here too; Bootstrap fills them all.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.material.Fluid;

/**
 * Creates each registry empty and adds it to RegistryAccess.INSTANCE as the class initialises, so
 * touching any field registers all of them.
 */
public class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = RegistryAccess.INSTANCE.add(new Registry<>(Registries.ENTITY_TYPE));
    public static final Registry<Block> BLOCK = RegistryAccess.INSTANCE.add(new Registry<>(Registries.BLOCK));
    public static final Registry<Item> ITEM = RegistryAccess.INSTANCE.add(new Registry<>(Registries.ITEM));
    public static final Registry<Fluid> FLUID = RegistryAccess.INSTANCE.add(new Registry<>(Registries.FLUID));
    public static final Registry<MobEffect> MOB_EFFECT = RegistryAccess.INSTANCE.add(new Registry<>(Registries.MOB_EFFECT));
    public static final Registry<Identifier> CUSTOM_STAT = RegistryAccess.INSTANCE.add(new Registry<>(Registries.CUSTOM_STAT));
    public static final Registry<ConfiguredFeature<?, ?>> CONFIGURED_FEATURE = RegistryAccess.INSTANCE.add(new Registry<>(Registries.CONFIGURED_FEATURE));
    public static final Registry<Biome> BIOME = RegistryAccess.INSTANCE.add(new Registry<>(Registries.BIOME));
    public static final Registry<Structure> STRUCTURE = RegistryAccess.INSTANCE.add(new Registry<>(Registries.STRUCTURE));

}
