/* Stand-in for Minecraft (not served here): reads an entity's saved data from a tag. */
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

/**
 * A plain class over one tag, where the game's ValueInput is an interface.
 */
public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public Optional<String> getString(String key) {
        return tag.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    public Optional<Double> getDouble(String key) {
        return tag.getDouble(key);
    }

    public Optional<Integer> getInt(String key) {
        return tag.getInt(key);
    }

    public Optional<Boolean> getBoolean(String key) {
        return tag.getInt(key).map(value -> value != 0);
    }

    public Optional<CompoundTag> getCompound(String key) {
        return tag.getCompound(key);
    }

    public Optional<List<?>> getList(String key) {
        return tag.getList(key);
    }
}
