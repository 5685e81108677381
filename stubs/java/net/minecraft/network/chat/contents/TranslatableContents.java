/*
 * Stand-in for Minecraft (not served here): text looked up by key. The stand-in knows the few
 * English lines its commands print; an entity key such as entity.minecraft.iron_golem reads
 * "Iron Golem".
 */
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public record TranslatableContents(String key, Object[] args) implements ComponentContents {
    private static final Map<String, String> ENGLISH = Map.of(
            "commands.summon.success", "Summoned new %s",
            "commands.summon.failed", "Unable to summon entity",
            "commands.summon.failed.uuid", "Unable to summon entity due to duplicate UUIDs",
            "commands.summon.invalidPosition", "Invalid position for summon");

    public String getKey() {
        return key;
    }

    @Override
    public String text() {
        String format = ENGLISH.get(key);
        if (format == null && key.startsWith("entity.")) {
            format = Arrays.stream(key.substring(key.lastIndexOf('.') + 1).split("_"))
                    .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" "));
        }
        if (format == null) return key;
        return String.format(format, Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : String.valueOf(arg)).toArray());
    }
}
