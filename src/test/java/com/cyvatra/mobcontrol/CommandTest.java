/*
 * Drives the /mobcontrol command through ServerRun.run, from the console or as a player via
 * "standin as", and checks the printed replies and the mobs, events and counters that follow.
 * RULES gives zombies a named rule with three copies and 40 health, plus a natural rule, and
 * blocks cows with a block-type rule. The helper count tallies the output lines that contain a
 * text.
 */
package com.cyvatra.mobcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The /mobcontrol command at the console and for players. */
class CommandTest {
    static final String RULES = """
            [general]
            debug = 0
            [[mob]]
            name = "minecraft:zombie"
              [[mob.rule]]
              name = "big-zombie"
              spawn.count = 3
              set.health = 40
              [[mob.rule]]
              type = "natural"
            [[mob]]
            name = "minecraft:cow"
              [[mob.rule]]
              name = "no-cows"
              type = "block"
            """;

    static long count(String output, String text) {
        return output.lines().filter(line -> line.contains(text)).count();
    }

    @Test
    void ver() throws Exception {
        assertTrue(ServerRun.run(RULES, "mobcontrol ver").contains("Mob Control, version 2.0.1-beta-2 by Example Author"));
    }

    @Test
    void reloadReadsTheFileAgainAndReportsABrokenOne() throws Exception {
        Path dir = ServerRun.newWorld();
        String output = ServerRun.run(dir, List.of(), RULES, "mobcontrol admin reload", "mobcontrol admin show rules");
        assertTrue(output.contains("Reload finished") && output.contains("Rule:no-cows"), output);
        // The second run on the same world gives a config whose array-of-tables header is missing
        // a bracket, so reload must report the error.
        output = ServerRun.run(dir, List.of(), "[[mob]\nname = 1", "mobcontrol admin reload");
        assertTrue(output.contains("Error reloading, check logs and validate config"), output);
    }

    @Test
    void debugTogglesTheLogLevel() throws Exception {
        // Debug starts at 0, is toggled on, then off. The setMob log line must appear exactly
        // once, for the spawn made while debug was on.
        String output = ServerRun.run(RULES, "mobcontrol admin debug", "standin spawn minecraft:zombie 0 64 0",
                "mobcontrol admin debug", "standin spawn minecraft:zombie 0 64 0");
        assertTrue(output.contains("Debug toggled to: true") && output.contains("Debug toggled to: false"), output);
        assertEquals(1, count(output, "setMob: Checking rules for zombie"), output);
    }

    @Test
    void clearMobsRemovesMobsTicksAndStats() throws Exception {
        // Clear-mobs run by the operator must leave no mob lines, play the dragon fireball
        // explosion sound at 0 64 0, and drop big-zombie from the live counts.
        String output = ServerRun.run(RULES, "standin player Steve 0 64 0", "op Steve", "standin spawn minecraft:zombie 0 64 0",
                "standin as Steve mobcontrol admin clear-mobs", "standin mobs", "mobcontrol admin show mobs", "standin events");
        assertFalse(output.contains(" in minecraft:overworld at "), output);
        assertTrue(output.contains("sound minecraft:entity.dragon_fireball.explode at 0 64 0"), output);
        assertEquals(0, count(output, "big-zombie"), output);
    }

    @Test
    void forceSummonSkipsTheRulesAndMakesTheCopies() throws Exception {
        // All three force-summons answer Ok. The cow appears despite no-cows, big-zombie yields
        // three zombies with 40 health, and the unknown rule nope still yields one plain zombie
        // with 20 health.
        String output = ServerRun.run(RULES, "mobcontrol admin force-summon minecraft:cow",
                "mobcontrol admin force-summon minecraft:zombie big-zombie", "mobcontrol admin force-summon minecraft:zombie nope", "tick step 2", "standin mobs");
        assertEquals(3, count(output, "Ok"), output);
        assertEquals(1, count(output, "minecraft:cow "), output);
        assertEquals(3, count(output, "health 40.0/40.0"), output);
        assertEquals(1, count(output, "health 20.0/20.0"), output);
    }

    @Test
    void summonGoesThroughTheRulesAtThePlayer() throws Exception {
        // Summon applies the rules: the cow is blocked, only big-zombie answers Ok, and a player
        // type is refused. The zombie summoned at Steve at 200,64,200 must land within 129 blocks
        // of x = 200.
        String output = ServerRun.run(RULES, "standin player Steve 200 64 200", "mobcontrol admin summon minecraft:cow",
                "mobcontrol admin summon minecraft:zombie big-zombie Steve", "mobcontrol admin summon minecraft:player", "standin mobs");
        assertEquals(1, count(output, "Ok"), output);
        assertEquals(0, count(output, "minecraft:cow "), output);
        assertTrue(output.contains("Entity minecraft:player cannot be summoned"), output);
        String zombie = output.lines().filter(line -> line.startsWith("minecraft:zombie ")).findFirst().orElseThrow();
        double x = Double.parseDouble(zombie.split(" at ")[1].split(" ")[0]);
        assertTrue(Math.abs(x - 200) <= 129, zombie);
    }

    @Test
    void daysSetThePlayerAndServerCounters() throws Exception {
        // Days are stored as ticks at 24000 per day, so 3 server days read 72000 and 5 player days
        // read 120000.
        String output = ServerRun.run(RULES, "standin player Steve 0 64 0", "op Steve", "mobcontrol admin days Steve 5",
                "mobcontrol admin days server 3", "standin as Steve mobcontrol admin show server-info");
        assertTrue(output.contains("Days: 72000 (3 days)"), output);
        assertTrue(output.contains("Steve: 120000 (5 days)"), output);
    }

    @Test
    void showPrintsEachListFromTheLiveState() throws Exception {
        Path dir = ServerRun.newWorld();
        // Empty lists print "  (none)". After one zombie spawn, show lists "zombie: 1,
        // big-zombie", the tick is still 0, path prints the real config path, and Steve gets the
        // village and the plains biome with sky light 15.
        String output = ServerRun.run(dir, List.of(), RULES, "mobcontrol admin show max-spawner-counts", "mobcontrol admin show mobs",
                "standin spawn minecraft:zombie 0 64 0", "mobcontrol admin show", "mobcontrol admin show next-ticks", "mobcontrol admin show path",
                "standin player Steve 0 64 0", "op Steve", "standin structure minecraft:village_plains -5 60 -5 5 70 5",
                "standin as Steve mobcontrol admin show structures", "standin as Steve mobcontrol admin show server-info");
        assertTrue(output.contains("  (none)"), output);
        assertTrue(output.contains("zombie: 1, big-zombie"), output);
        assertTrue(output.contains("Current Tick: 0"), output);
        assertTrue(output.contains("Click to copy path to clipboard: " + dir.resolve("config/mobcontrol.toml").toRealPath()), output);
        assertTrue(output.contains("[to Steve]   minecraft:village_plains"), output);
        assertTrue(output.contains("Biome: minecraft:plains") && output.contains("Sky Light: 15 @ 0 64 0"), output);
    }

    @Test
    void onlyOperatorsReachAdminAndRulesAreSuggested() throws Exception {
        // Alex is not an operator, so admin is unknown to him while ver works. The suggestions
        // after "b" list every rule name, including no-cows, and never the internal marker.
        String output = ServerRun.run(RULES, "standin player Alex 0 64 0", "standin as Alex mobcontrol admin reload",
                "standin as Alex mobcontrol ver", "standin suggest mobcontrol admin force-summon minecraft:zombie b");
        assertTrue(output.contains("[to Alex] Unknown or incomplete command"), output);
        assertTrue(output.contains("[to Alex] Mob Control, version"), output);
        assertTrue(output.contains("Suggestions: ") && output.contains("big-zombie") && output.contains("no-cows"), output);
        assertFalse(output.contains("___INTERNAL___"), output);
    }
}
