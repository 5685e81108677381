/* Stand-in for Minecraft (not served here): how a stat's value is shown. */
package net.minecraft.stats;

public interface StatFormatter {
    StatFormatter DEFAULT = value -> Integer.toString(value);

    String format(int value);
}
