/* Stand-in for Minecraft (not served here): writes an entity's saved data into a tag. */
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;

/**
 * A plain class over one tag, where the game's ValueOutput is an interface.
 */
public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    public CompoundTag tag() {
        return tag;
    }

    public void putString(String key, String value) {
        tag.putString(key, value);
    }

    public void putInt(String key, int value) {
        tag.putInt(key, value);
    }

    public void putFloat(String key, float value) {
        tag.putFloat(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tag.putBoolean(key, value);
    }

    public void put(String key, Object value) {
        tag.put(key, value);
    }
}
