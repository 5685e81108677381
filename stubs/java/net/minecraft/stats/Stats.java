/* Stand-in for Minecraft (not served here): the stat types (only custom stats here). */
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Stats {
    public static final StatType<Identifier> CUSTOM = new StatType<>(BuiltInRegistries.CUSTOM_STAT);

    public static void bootstrap() {
    }
}
