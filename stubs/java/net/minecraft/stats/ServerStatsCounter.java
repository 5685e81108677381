/* Stand-in for Minecraft (not served here): a player's stats, kept in world/stats/<name>.snbt. */
package net.minecraft.stats;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

public class ServerStatsCounter {
    private final Path file;
    private final Map<Stat<?>, Integer> values = new LinkedHashMap<>();

    public ServerStatsCounter(Path file) {
        this.file = file;
        CompoundTag custom = NbtIo.read(file);
        // Minecraft's stats file also holds item, block and entity stat types; this stub loads
        // custom stats only.
        custom.keySet().forEach(key -> values.put(Stats.CUSTOM.get(Identifier.parse(key)), custom.getInt(key).orElse(0)));
    }

    public int getValue(Stat<?> stat) {
        return values.getOrDefault(stat, 0);
    }

    public void setValue(Player player, Stat<?> stat, int value) {
        values.put(stat, value);
    }

    public void increment(Player player, Stat<?> stat, int amount) {
        setValue(player, stat, getValue(stat) + amount);
    }

    /** The custom stats with a registered name, as name=value. */
    public Map<String, Integer> customValues() {
        Map<String, Integer> named = new LinkedHashMap<>();
        values.forEach((stat, value) -> {
            if (stat.getValue() instanceof Identifier id && BuiltInRegistries.CUSTOM_STAT.getKey(id) != null) named.put(id.toString(), value);
        });
        return named;
    }

    public void save() {
        CompoundTag custom = new CompoundTag();
        customValues().forEach(custom::putInt);
        NbtIo.write(file, custom);
    }
}
