/*
 * Registers the player-day and player-tick custom stats in the custom stat registry when the Stats
 * class initializes. This registration must happen before ServerPlayerMix reads or updates those
 * stats through Stats.CUSTOM.
 */
package com.cyvatra.mobcontrol.mixin;

import com.cyvatra.mobcontrol.Constants;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.stats.StatFormatter;
import net.minecraft.stats.Stats;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Stats.class)
public class StatsMix {
    static {
        // Register the player days custom stat
        Registry.register(BuiltInRegistries.CUSTOM_STAT, Constants.STAT_PLAYER_DAYS.toString(), Constants.STAT_PLAYER_DAYS);
        // Getting the stat with a formatter creates the Stat entry for the key registered just
        // above.
        Stats.CUSTOM.get(Constants.STAT_PLAYER_DAYS, StatFormatter.DEFAULT);

        // Register the player ticks custom stat
        Registry.register(BuiltInRegistries.CUSTOM_STAT, Constants.STAT_PLAYER_TICKS.toString(), Constants.STAT_PLAYER_TICKS);
        Stats.CUSTOM.get(Constants.STAT_PLAYER_TICKS, StatFormatter.DEFAULT);
    }
}
