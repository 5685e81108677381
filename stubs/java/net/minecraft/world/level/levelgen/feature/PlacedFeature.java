/* Stand-in for Minecraft (not served here): a configured feature as a biome places it. */
package net.minecraft.world.level.levelgen.feature;

import java.util.stream.Stream;

import net.minecraft.core.Holder;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
    public Stream<Holder<ConfiguredFeature<?, ?>>> getFeatures() {
        return Stream.of(feature);
    }
}
