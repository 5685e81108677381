/* Stand-in for Minecraft (not served here): a biome, the features it places, and the biome tags. */
package net.minecraft.world.level.biome;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.feature.PlacedFeature;

public class Biome {
    private final BiomeGenerationSettings generationSettings;

    /**
     * Only generation settings are kept here, whereas Minecraft's biome also holds climate,
     * special effects and mob spawn settings.
     */
    public Biome(BiomeGenerationSettings generationSettings) {
        this.generationSettings = generationSettings;
    }

    public BiomeGenerationSettings getGenerationSettings() {
        return generationSettings;
    }

    public static void bootstrap(Registry<Biome> registry) {
        String[][] biomes = {{"plains", "flower_plain"}, {"forest", "flower_default"}, {"flower_forest", "flower_flower_forest"},
                {"swamp", "flower_swamp"}, {"meadow", "flower_meadow"}, {"cherry_grove", "flower_cherry"}, {"pale_garden", "flower_pale_garden"},
                {"taiga"}, {"jungle"}, {"savanna"}, {"dark_forest"}, {"desert"}, {"ocean"}, {"nether_wastes"}, {"the_end"}};
        for (String[] biome : biomes) {
            // Each biome places at most its one flower feature here; Minecraft's biomes list many
            // placed features, grouped by generation step.
            List<HolderSet<PlacedFeature>> features = biome.length == 1 ? List.of()
                    : List.of(HolderSet.direct(List.of(Holder.direct(new PlacedFeature(BuiltInRegistries.CONFIGURED_FEATURE.get(Identifier.withDefaultNamespace(biome[1])).orElseThrow())))));
            Registry.register(registry, biome[0], new Biome(new BiomeGenerationSettings(features)));
        }
        tag(registry, "is_overworld", "plains", "forest", "flower_forest", "swamp", "meadow", "cherry_grove", "pale_garden", "taiga", "jungle", "savanna", "dark_forest", "desert", "ocean");
        tag(registry, "is_forest", "forest", "flower_forest", "dark_forest", "pale_garden");
        tag(registry, "is_taiga", "taiga");
        tag(registry, "is_jungle", "jungle");
        tag(registry, "is_savanna", "savanna");
        tag(registry, "is_mountain", "meadow", "cherry_grove");
        tag(registry, "is_ocean", "ocean");
        tag(registry, "is_nether", "nether_wastes");
        tag(registry, "is_end", "the_end");
    }

    private static void tag(Registry<Biome> registry, String tag, String... biomes) {
        registry.bindTag(TagKey.create(Registries.BIOME, Identifier.withDefaultNamespace(tag)), biomes);
    }
}
