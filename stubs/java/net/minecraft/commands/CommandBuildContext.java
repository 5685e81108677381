/* Stand-in for Minecraft (not served here): the registries commands parse against. */
package net.minecraft.commands;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.flag.FeatureFlagSet;

public record CommandBuildContext(RegistryAccess registries) {
    public static CommandBuildContext simple(RegistryAccess registries, FeatureFlagSet features) {
        return new CommandBuildContext(registries);
    }
}
