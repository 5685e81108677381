/* Stand-in for Minecraft (not served here): makes a ValueInput over a tag. */
package net.minecraft.world.level.storage;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput {
    public static ValueInput create(ProblemReporter problems, RegistryAccess registries, CompoundTag tag) {
        return new ValueInput(tag);
    }
}
