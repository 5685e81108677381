/*
 * Checks how Config.load turns TOML text into rules. The load helper writes the file, resets the
 * shared world data and mob counts, builds a fresh overworld and returns Config.load's result. The
 * tests then read the rules back from Config.mobs by key and compare names, types, ranges, copies
 * and equipment tables.
 */
package com.cyvatra.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvatra.mobcontrol.data.ServerSavedData;
import com.cyvatra.mobcontrol.rule.MobExRule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ServerLevelData;

import org.junit.jupiter.api.Test;

/** Config.load reads config/mobcontrol.toml (in the test's working folder) into Config.mobs. */
class ConfigTest {
    static ServerLevelData levelData;
    static ServerLevel level;

    /** Writes the config, makes a fresh overworld and world data, and loads it. */
    static boolean load(String toml) throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/mobcontrol.toml"), toml);
        // Bootstrap runs before any game object is made. SERVER_DATA and MOB_STATS are static, so
        // they are replaced and cleared here, or state from an earlier test would carry over.
        Bootstrap.bootStrap();
        Constants.SERVER_DATA = ServerSavedData.create();
        Constants.MOB_STATS.clear();
        levelData = new ServerLevelData();
        level = new ServerLevel(new MinecraftServer(Path.of("world")), levelData, Level.OVERWORLD, Blocks.GRASS_BLOCK, true, "plains", Path.of("world/data"));
        return Config.load(level);
    }

    @Test
    void loadReadsNamesTypesRangesCopiesAndTables() throws Exception {
        assertTrue(load("""
                [general]
                debug = 0
                [[mob]]
                name = "minecraft:zombie, minecraft:husk{IsBaby:1b}"
                name-filter = "boss"
                  [[mob.rule]]
                  name = "spawner-only"
                  type = "spawner"
                  [[mob.rule]]
                  name = "rest"
                  spawn.count = "4,2"
                  run = 50.5
                    [[mob.rule.head]]
                    name = "minecraft:iron_helmet"
                    drop = 25
                  [[mob.rule]]
                  name = "copied"
                  copy = "rest"
                """));
        // A name-filter adds a third part to the key, and each comma-separated name gets its own
        // entry. The husk's {IsBaby:1b} is kept apart as the rule's snbt.
        List<MobExRule> rules = List.copyOf(Config.mobs.get("minecraft:zombie:boss").getAllRules());
        assertEquals(List.of("spawner-only", "rest", "copied"), rules.stream().map(rule -> rule.name).toList());
        // Rule rest has no type, so it gets "all", and because it is listed after spawner-only it
        // must ignore the spawner type. Its count "4,2" becomes 2 to 4, run 50.5 becomes 50, and
        // copied takes countTo 4 from rest.
        assertEquals(List.of("all"), rules.get(1).type);
        assertEquals(Set.of("spawner"), rules.get(1).ignoredTypes);
        assertEquals(2, rules.get(1).spawn.countFrom);
        assertEquals(4, rules.get(1).spawn.countTo);
        assertEquals(50, rules.get(1).run);
        assertEquals("minecraft:iron_helmet", rules.get(1).head.getWeighted().key());
        assertEquals(25, rules.get(1).head.getWeighted().drop());
        assertEquals("rest", rules.get(2).copy);
        assertEquals(4, rules.get(2).spawn.countTo);
        assertEquals("{IsBaby:1b}", Config.mobs.get("minecraft:husk:boss").getRule("rest").set.snbt);
    }

    @Test
    void rangesAreNormalisedAndWeightedGroupsDrawOncePerGroup() throws Exception {
        assertTrue(load("""
                [[mob]]
                name = "minecraft:zombie"
                  [[mob.rule]]
                  set.health = "<5"
                  set.damage = [7, 3]
                  set.xp = ">10"
                  day = -3
                  moon-phase = "2,9"
                    [[mob.rule.head]]
                    name = "minecraft:iron_helmet, minecraft:diamond_helmet"
                    group = "a"
                    [[mob.rule.head]]
                    name = "minecraft:leather_helmet"
                    group = "b"
                """));
        MobExRule rule = Config.mobs.get("minecraft:zombie").getAllRules().iterator().next();
        // Worked ranges: "<5" gives 0 to 4, [7, 3] gives 3 to 7, ">10" gives 11 to
        // Integer.MAX_VALUE, day -3 gives 0 to 0, and moon-phase "2,9" gives 2 to 7.
        assertEquals(List.of(0, 4, 3, 7, 11, Integer.MAX_VALUE, 0, 0, 2, 7), List.of(rule.set.healthFrom, rule.set.healthTo, rule.set.damageFrom,
                rule.set.damageTo, rule.set.xpFrom, rule.set.xpTo, rule.dayFrom, rule.dayTo, rule.moonPhaseFrom, rule.moonPhaseTo));
        // There is one record per group: group a gives iron or diamond, and group b gives the
        // leather helmet. The leather helmet sorts last since "l" comes after "d" and "i".
        List<String> heads = rule.head.getWeightedGroupRecords().stream().map(item -> item.key()).sorted().toList();
        assertEquals(2, heads.size());
        assertEquals("minecraft:leather_helmet", heads.get(1));
    }
}
