/* Stand-in for Minecraft (not served here): one stat of a type, such as a custom stat. */
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value, StatFormatter formatter) {
    public T getValue() {
        return value;
    }
}
